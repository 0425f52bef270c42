/*
 * Makes the android-async-http PersistentCookieStore available in this package under the same
 * name, adding nothing.
 */
package com.calranex.ubuilder.obj;

import android.content.Context;

/**
 * 保存在SharedPreferences中的cookie，即android-async-http的PersistentCookieStore
 */
public class PersistentCookieStore extends com.loopj.android.http.PersistentCookieStore {

	public PersistentCookieStore(Context context) {
		super(context);
	}
}
