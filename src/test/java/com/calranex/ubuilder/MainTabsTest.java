/*
 * Robolectric tests of MainTabActivity and the login state it reacts to. Setting the activity up
 * with a saved login logs in again, which replaces the value at index 7 of LoginInfo and sends the
 * mineinfo broadcast, while a guest gets no toast. The mine radio button sends a logged-out user
 * to LoginActivity and leaves the first tab current. Side-menu broadcasts move both the current
 * tab and the checked radio button.
 */
package com.calranex.ubuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.RadioButton;

import com.calranex.ubuilder.activity.LoginActivity;
import com.calranex.ubuilder.activity.MainTabActivity;
import com.calranex.ubuilder.util.LoginInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void backend() {
		Ui.backend();
	}

	@Test
	public void onResumeALoggedInUserIsLoggedInAgainAndMineinfoIsBroadcast() {
		Ui.logIn("bob", "bob123");
		// Index 7 is the value the app sends as the mycookie extra, so keeping the first one lets
		// the test prove the resume step logged in again.
		String firstCookie = LoginInfo.getInfo(app)[7];
		// Cleared so that any mineinfo broadcast found afterwards comes from the activity and not
		// from the login above.
		shadowOf(app).clearBroadcastIntents();

		Robolectric.buildActivity(MainTabActivity.class).setup();
		Ui.waitFor(() -> Ui.broadcast("com.calranex.ubuilder.activity.mineinfo") != null);
		String[] info = LoginInfo.getInfo(app);
		// A differing value shows a second login happened; index 0 keeps the name and index 5
		// holds the string true.
		assertNotEquals(firstCookie, info[7]);
		assertEquals("bob", info[0]);
		assertEquals("true", info[5]);
	}

	@Test
	public void aGuestIsNotToldThatALoginFailed() {
		Robolectric.buildActivity(MainTabActivity.class).setup();
		Ui.settle();
		// A null latest toast means no toast was shown at all while the activity was set up.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mineTabAsksALoggedOutUserToLogIn() {
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		tabs.findViewById(R.id.mineradiobtn).performClick();
		Intent started = shadowOf(tabs).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
		// The tab must not switch: the login screen opens with iswelcome set to not_welcome, and
		// the scenes tab and its button stay selected.
		assertEquals("not_welcome", started.getStringExtra("iswelcome"));
		assertEquals(MainTabActivity.TAB_ONE, tabs.getTabHost().getCurrentTabTag());
		assertTrue(((RadioButton) tabs.findViewById(R.id.scenesradiobtn)).isChecked());
	}

	@Test
	public void sideMenuBroadcastsSwitchTabs() {
		Ui.logIn("bob", "bob123");
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// Each row pairs an action suffix with the tab tag it must select, and buttons holds, at
		// the same index, the radio button that must end up checked; ending on CHANGE shows a
		// broadcast can bring back the first tab.
		String[][] cases = { { "TOMAP", MainTabActivity.TAB_TWO }, { "TOMINE", MainTabActivity.TAB_THREE },
				{ "CHANGE", MainTabActivity.TAB_ONE } };
		int[] buttons = { R.id.mapradiobtn, R.id.mineradiobtn, R.id.scenesradiobtn };
		for (int i = 0; i < cases.length; i++) {
			app.sendBroadcast(new Intent("com.calranex.ubuilder.activity." + cases[i][0]));
			Ui.waitFor(() -> true);
			assertEquals(cases[i][1], tabs.getTabHost().getCurrentTabTag());
			assertTrue(((RadioButton) tabs.findViewById(buttons[i])).isChecked());
		}
	}
}
