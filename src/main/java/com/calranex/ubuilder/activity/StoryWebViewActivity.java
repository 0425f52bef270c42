/*
 * Shows a shared story page full-width in a WebView, with a back button and a share button. The
 * page URL is the "url" extra appended to Constant.STORYURL_STRING, and the image URL is the
 * "picurl" extra under the "files/" folder of the picture host. Both URLs and the "picname" extra
 * are set once in onCreate and then read by showShare to fill the ShareSDK one-key share dialog.
 */
package com.calranex.ubuilder.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.calranex.ubuilder.R;
import com.calranex.ubuilder.constant.Constant;

public class StoryWebViewActivity extends Activity {
	private WebView webview;
	private String url;
	private String picurl;
	private String picName;
	private ImageButton backImageButton;
	private ImageButton shareImageButton;
	/**
	 * Display size in pixels, read once in onCreate and used only to size the WebView.
	 */
	private int windowWidth;
	private int windowHeight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.story_webview);

		// 控制WebView的高度
		WindowManager wm = getWindowManager();
		windowWidth = wm.getDefaultDisplay().getWidth();
		windowHeight = wm.getDefaultDisplay().getHeight();

		// 返回
		backImageButton = (ImageButton) findViewById(R.id.back_to_story);
		backImageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}

		});
		// 分享
		shareImageButton = (ImageButton) findViewById(R.id.fenxiang);
		shareImageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showShare();
			}
		});

		// 设置网页视图
		Intent intent = getIntent();
		// A missing extra is concatenated as the text "null", so the URL is still built.
		url = Constant.STORYURL_STRING + intent.getStringExtra("url");
		picurl = Constant.relativePathsForPic + "files/" + intent.getStringExtra("picurl");
		picName = intent.getStringExtra("picname");

		webview = (WebView) findViewById(R.id.webview);
		ViewGroup.LayoutParams para;
		para = webview.getLayoutParams();
		// The height is 95% of the display, so a 1920-pixel-high display gives (int) 1824.0 =
		// 1824; the width is the full display width.
		para.height = (int) (windowHeight * 0.95);
		para.width = windowWidth;
		webview.setLayoutParams(para);

		WebSettings settings = webview.getSettings();
		// Lays the page out at its own declared width and zooms it out to fit the screen.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		webview.loadUrl(url);
		// The client is set right after loadUrl; links the user follows afterwards go through it.
		webview.setWebViewClient(new HelloWebViewClient());
	}

	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	private void showShare() {
		// The SDK is initialised before the share object is built and shown.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();

		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.ic_launcher,
				getString(R.string.app_name));
		// 标题
		oks.setTitle(picName);
		// 标题链接
		oks.setTitleUrl(url);
		// 分享文本
		oks.setText(picName);
		// 图片网络路径
		oks.setImageUrl(picurl);
		// 分享链接
		oks.setUrl(url);
		// 分享此内容的网站名称
		oks.setSite(picName);
		// 分享此内容的网站地址
		oks.setSiteUrl(url);

		// 启动分享GUI
		oks.show(this);
	}
}
