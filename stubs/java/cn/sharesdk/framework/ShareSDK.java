// Stand-in for ShareSDK: the SDK's entry point. Nothing needs setting up.
package cn.sharesdk.framework;

import android.content.Context;

public final class ShareSDK {
	private ShareSDK() {
	}

	public static void initSDK(Context context) {
	}
}
