/*
 * Tests the slide-out side menu on the scenes screen and where each menu entry leads. shift idles
 * the main looper long enough for the slide and reads the page's left margin. tap clears recorded
 * broadcasts and clicks an entry. It then reports either the started activity's short class name
 * or the action of the last broadcast with the package prefix removed. A logged-out user and a
 * logged-in user are compared for the head image.
 */
package com.calranex.ubuilder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.calranex.ubuilder.activity.LoginActivity;
import com.calranex.ubuilder.activity.ScenesActivity;
import com.calranex.ubuilder.activity.SearchScenesActivity;
import com.calranex.ubuilder.activity.StoryActivity;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void backend() {
		Ui.backend("browse-data.txt");
	}

	/** Lets the slide finish and gives how far the page stands shifted right. */
	private static int shift(ScenesActivity scenes) {
		// 600 ms of looper time lets the slide finish, and the left margin is what the slide
		// changes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		return ((FrameLayout.LayoutParams) scenes.findViewById(R.id.RelativeLayout_view).getLayoutParams()).leftMargin;
	}

	/** Taps a menu entry and says what it led to: the screen started or the broadcast sent. */
	private String tap(ScenesActivity scenes, int id) {
		// Cleared first so a broadcast from an earlier tap cannot be mistaken for this one.
		shadowOf(app).clearBroadcastIntents();
		scenes.findViewById(id).performClick();
		Intent started = shadowOf(scenes).getNextStartedActivity();
		if (started != null) {
			// The short class name starts with a dot relative to the package, so callers prepend
			// the package name to compare it with a full class name.
			return started.getComponent().getShortClassName();
		}
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The tap must have either started a screen or sent a broadcast; otherwise the list is
		// empty and the lookup of the last element throws.
		return sent.get(sent.size() - 1).getAction().replace("com.calranex.ubuilder.activity.", "");
	}

	@Test
	public void buttonAndOverlaySlideTheMenuOpenAndShut() {
		ScenesActivity scenes = Robolectric.buildActivity(ScenesActivity.class).setup().get();
		int width = scenes.getWindowManager().getDefaultDisplay().getWidth();
		scenes.findViewById(R.id.show_leftview).performClick();
		// Opening shifts the page by two thirds of the width, divided first: a width of 320 gives
		// 320 / 3 = 106, then 106 * 2 = 212.
		assertEquals(width / 3 * 2, shift(scenes));
		assertEquals(View.VISIBLE, scenes.findViewById(R.id.above_view).getVisibility());
		// Tapping the overlay shown while the menu is open closes the menu and hides the overlay.
		scenes.findViewById(R.id.above_view).performClick();
		assertEquals(0, shift(scenes));
		assertEquals(View.GONE, scenes.findViewById(R.id.above_view).getVisibility());
		scenes.findViewById(R.id.show_leftview).performClick();
		assertEquals(width / 3 * 2, shift(scenes));
		// A second tap on the same button closes the menu, so the button toggles it.
		scenes.findViewById(R.id.show_leftview).performClick();
		assertEquals(0, shift(scenes));
	}

	@Test
	public void entriesGoWhereTheCodeSendsThem() {
		ScenesActivity guest = Robolectric.buildActivity(ScenesActivity.class).setup().get();
		// When logged out, the head image leads to the login screen.
		assertEquals(LoginActivity.class.getName(), "com.calranex.ubuilder" + tap(guest, R.id.scenes_head_Img));

		Ui.logIn("ann", "ann12345");
		ScenesActivity scenes = Robolectric.buildActivity(ScenesActivity.class).setup().get();
		// When logged in, the recommend, map and mine entries send broadcasts instead of starting
		// screens, and the head image sends the same broadcast as mine.
		assertEquals("CHANGE", tap(scenes, R.id.scenes_recommend_rel));
		assertEquals("TOMAP", tap(scenes, R.id.scenes_map_rel));
		assertEquals("TOMINE", tap(scenes, R.id.scenes_mine_rel));
		assertEquals("TOMINE", tap(scenes, R.id.scenes_head_Img));
		assertEquals(StoryActivity.class.getName(), "com.calranex.ubuilder" + tap(scenes, R.id.scenes_story_rel));
		assertEquals(SearchScenesActivity.class.getName(),
				"com.calranex.ubuilder" + tap(scenes, R.id.homepage_search));
	}
}
