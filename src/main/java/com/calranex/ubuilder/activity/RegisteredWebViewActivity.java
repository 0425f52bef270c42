/*
 * Shows the page at Constant.POLICY in a full-screen WebView, with a back button that closes the
 * activity.
 */
package com.calranex.ubuilder.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.calranex.ubuilder.R;
import com.calranex.ubuilder.constant.Constant;

/**
 * 注册协议：服务条款和隐私政策
 */
public class RegisteredWebViewActivity extends Activity {
	private WebView webview;
	private Button backBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.registered_webview);

		backBtn = (Button) findViewById(R.id.back_To);
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		webview = (WebView) findViewById(R.id.registered_webview);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing the
		// link to another app.
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(Constant.POLICY);
	}
}
