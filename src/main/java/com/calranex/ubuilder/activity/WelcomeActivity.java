/*
 * Shows four full-screen welcome images in a ViewPager and reveals the login, no-login and
 * register buttons only while the last image is current. onPageSelected records the current page,
 * and onPageScrolled reads that value to set the button visibility. The adapter hands the pager
 * the ImageViews that onCreate builds once. Each button opens its screen and finishes this
 * activity; the login and register buttons pass the extra iswelcome="welcome", while the no-login
 * button opens the main tabs without it.
 */
package com.calranex.ubuilder.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.calranex.ubuilder.R;

import java.util.ArrayList;

public class WelcomeActivity extends Activity implements OnClickListener {
	/**
	 * Index of the last selected page; it starts at 0 and is written only by onPageSelected.
	 */
	int currentPage;
	Button loginBtn;
	Button notLoginBtn;
	Button registerBtn;
	ViewPager viewPager;
	/**
	 * One prebuilt ImageView per drawable; the adapter adds these same objects to the pager and
	 * removes them again, and never creates new views.
	 */
	ImageView[] imageViews;
	int[] imageViewArray;
	ArrayList<View> pageview = new ArrayList<View>();
	/**
	 * True only while currentPage is the last index, which is 3 for four images.
	 */
	Boolean isLast = false;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome);

		viewPager = (ViewPager) findViewById(R.id.welcomepage);

		loginBtn = (Button) findViewById(R.id.login_btn);
		loginBtn.setOnClickListener(this);

		notLoginBtn = (Button) findViewById(R.id.not_login_btn);
		notLoginBtn.setOnClickListener(this);

		registerBtn = (Button) findViewById(R.id.welcome_register);
		registerBtn.setOnClickListener(this);

		// 添加图片数组
		imageViewArray = new int[] { R.drawable.welcome1, R.drawable.welcome2,
				R.drawable.welcome3, R.drawable.welcome4 };

		// 将图片装载到数组中
		imageViews = new ImageView[imageViewArray.length];
		for (int i = 0; i < imageViewArray.length; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setBackgroundResource(imageViewArray[i]);
			imageViews[i] = imageView;
		}

		// The adapter is set only after imageViews is filled, because getCount and instantiateItem
		// read that array.
		viewPager.setAdapter(new welcomeAdapter());

		// 设置viewPager初始为第一张图片
		viewPager.setCurrentItem(0);

		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int page) {
				Log.i("onPageSelected", "onPageSelected");
				currentPage = page;
			}

			@Override
			public void onPageScrolled(int page, float positionOffset,
					int positionOffsetPixels) {
				Log.i("onPageScrolled", "onPageScrolled");
				// 如果当前为最后一页isLast为true，否则为false
				if (currentPage == imageViews.length - 1) {
					Log.i("true", "true");
					isLast = true;
				} else {
					Log.i("false", "false");
					isLast = false;
				}
				// With four images, the buttons show only while currentPage is 3; after a swipe
				// back selects page 2, the next scroll callback hides them with GONE.
				if (currentPage == imageViews.length - 1 && isLast) {
					loginBtn.setVisibility(View.VISIBLE);
					notLoginBtn.setVisibility(View.VISIBLE);
					registerBtn.setVisibility(View.VISIBLE);
				} else {
					loginBtn.setVisibility(View.GONE);
					notLoginBtn.setVisibility(View.GONE);
					registerBtn.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageScrollStateChanged(int pageIndex) {
				Log.i("onPageScrollStateChanged", "onPageScrolled");
			}
		});
	}

	/**
	 * Each page is one of the prebuilt ImageViews, and the view itself is the key object returned
	 * by instantiateItem, so isViewFromObject compares by identity.
	 */
	class welcomeAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return imageViews.length;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// 移出一个给定位置的页面。
			((ViewPager) container).removeView(imageViews[position]);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Log.i("================", position + "");
			((ViewPager) container).addView(imageViews[position]);
			return imageViews[position];
		}
	}

	@Override
	public void onClick(View view) {
		// Every branch starts its screen and then finishes this activity, so the welcome pages are
		// not kept on the back stack.
		switch (view.getId()) {
		case R.id.login_btn:
			Intent loginIntent = new Intent(this, LoginActivity.class);
			// The register branch passes the same extra; the no-login branch passes none.
			loginIntent.putExtra("iswelcome", "welcome");
			startActivity(loginIntent);
			finish();
			break;
		case R.id.not_login_btn:
			Intent intent = new Intent(this, MainTabActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.welcome_register:
			Intent intent2 = new Intent(this, RegisterActivity.class);
			intent2.putExtra("iswelcome", "welcome");
			startActivity(intent2);
			finish();
			break;
		}
	}
}
