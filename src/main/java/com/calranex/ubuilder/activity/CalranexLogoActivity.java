/*
 * Shows the logo image, fades it out over three seconds, and then picks the next screen. On first
 * launch, as reported by LoginInfo, it clears that flag and opens WelcomeActivity; otherwise it
 * opens MainTabActivity. Either way it finishes itself, so Back never returns to the logo.
 */
package com.calranex.ubuilder.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.ImageView;

import com.calranex.ubuilder.R;
import com.calranex.ubuilder.util.LoginInfo;

public class CalranexLogoActivity extends Activity {
	ImageView imageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.uinnovalogo);

		imageView = (ImageView) findViewById(R.id.uinnovalogo);

		// 渐隐动画效果
		AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
		// Fades from fully opaque (1) to fully transparent (0) over 3000 ms.
		alphaAnimation.setDuration(3000);
		// Keeps the image transparent once the fade ends, so it does not reappear before the next
		// screen opens.
		alphaAnimation.setFillAfter(true);
		// The listener below is attached after startAnimation; it still gets the end callback
		// because the animation only runs once the view is drawn, after onCreate returns.
		imageView.startAnimation(alphaAnimation);

		// 动画结束后添加动作
		alphaAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// 动画结束后的操作
				if (LoginInfo.getIsFirstIn(CalranexLogoActivity.this)) {
					// The flag is cleared before navigating, so the welcome pages appear only on
					// the first launch.
					LoginInfo.saveIsFirstIn(CalranexLogoActivity.this, false);
					Intent intent = new Intent(CalranexLogoActivity.this,
							WelcomeActivity.class);
					startActivity(intent);
					finish();
				} else {
					Intent intent = new Intent(CalranexLogoActivity.this,
							MainTabActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});
	}
}
