package com.calranex.ubuilder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.calranex.ubuilder.activity.LoginActivity;
import com.calranex.ubuilder.activity.MainTabActivity;
import com.calranex.ubuilder.activity.RegisterActivity;
import com.calranex.ubuilder.activity.WelcomeActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

	/** Swipes the pager page by page to the last one, as a finger would: drag past half, let go. */
	private WelcomeActivity onLastPage() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.welcomepage);
		for (int page = 1; page <= 3; page++) {
			assertEquals(View.GONE, welcome.findViewById(R.id.login_btn).getVisibility());
			pager.beginFakeDrag();
			for (int i = 0; i < 6; i++) {
				pager.fakeDragBy(-pager.getWidth() / 10f);
			}
			pager.endFakeDrag();
			for (int i = 0; i < 50; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				pager.computeScroll();
			}
			assertEquals(page, pager.getCurrentItem());
		}
		return welcome;
	}

	private String clickAndGetStarted(int buttonId) {
		WelcomeActivity welcome = onLastPage();
		assertEquals(View.VISIBLE, welcome.findViewById(buttonId).getVisibility());
		welcome.findViewById(buttonId).performClick();
		Intent started = shadowOf(welcome).getNextStartedActivity();
		assertEquals(true, welcome.isFinishing());
		return started.getComponent().getClassName() + "|" + started.getStringExtra("iswelcome");
	}

	@Test
	public void lastPageButtonsOpenLoginMainTabsAndRegister() {
		assertEquals(LoginActivity.class.getName() + "|welcome", clickAndGetStarted(R.id.login_btn));
		assertEquals(MainTabActivity.class.getName() + "|null", clickAndGetStarted(R.id.not_login_btn));
		assertEquals(RegisterActivity.class.getName() + "|welcome",
				clickAndGetStarted(R.id.welcome_register));
	}
}
