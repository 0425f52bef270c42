/*
 * Checks that the launcher activity fades its logo over 3000 ms and starts nothing before the fade
 * ends. When the fade ends it finishes and opens WelcomeActivity on the first run and
 * MainTabActivity on a later one. runLogo performs one launch and returns the Intent that was
 * started. The test calls it twice in the same app, so what the first launch leaves behind decides
 * the second.
 */
package com.calranex.ubuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.calranex.ubuilder.activity.CalranexLogoActivity;
import com.calranex.ubuilder.activity.MainTabActivity;
import com.calranex.ubuilder.activity.WelcomeActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	private Intent runLogo() {
		ActivityController<CalranexLogoActivity> controller = Robolectric
				.buildActivity(CalranexLogoActivity.class).create();
		CalranexLogoActivity logo = controller.get();
		// The animation is already attached after create, before start and resume.
		Animation fade = logo.findViewById(R.id.uinnovalogo).getAnimation();
		assertTrue(fade instanceof AlphaAnimation);
		assertEquals(3000, fade.getDuration());
		// Nothing is started before the activity resumes and the looper is advanced.
		assertEquals(null, shadowOf(logo).getNextStartedActivity());
		controller.start().resume().visible();
		// Moves main-looper time past the fade so the end of the animation is reached.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		assertTrue(logo.isFinishing());
		return shadowOf(logo).getNextStartedActivity();
	}

	@Test
	public void logoFadesThenWelcomeOnFirstRunAndMainTabsLater() {
		assertEquals(WelcomeActivity.class.getName(), runLogo().getComponent().getClassName());
		// This second launch runs in the same test, so it sees the state the first launch left.
		assertEquals(MainTabActivity.class.getName(), runLogo().getComponent().getClassName());
	}
}
