/*
 * Logs in and opens the scenes, map and mine screens, each of which has its own side menu. It
 * checks that a logout from the scenes menu turns all three menus to the guest state. menuState
 * reduces a menu to one string: the shown user name, the logout row's visibility, and whether the
 * mine row is clickable. DeviceGeocoder is installed so the map screen's Geocoder answers without
 * a network.
 */
package com.calranex.ubuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.calranex.ubuilder.activity.MapActivity;
import com.calranex.ubuilder.activity.MineActivity;
import com.calranex.ubuilder.activity.ScenesActivity;
import com.calranex.ubuilder.util.LoginInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class LogoutTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void backend() {
		Ui.backend();
	}

	private static String menuState(Activity screen, int menuId) {
		View menu = screen.findViewById(menuId);
		return ((TextView) menu.findViewById(R.id.scenes_username)).getText() + "|"
				+ menu.findViewById(R.id.scenes_quite_rel).getVisibility() + "|"
				+ menu.findViewById(R.id.scenes_mine_rel).isClickable();
	}

	@Test
	public void logoutFromTheSideMenuClearsCookiesAndInfoAndEveryScreenTurnsGuest() {
		Ui.logIn("carol", "carol123");
		Ui.geocoderAnswers("上海市", "黄浦区", "外滩");
		ScenesActivity scenes = Robolectric.buildActivity(ScenesActivity.class).setup().get();
		MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
		MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
		// Logged in: the user's name is shown, the logout row is VISIBLE (0), and the mine row is
		// clickable.
		String loggedIn = "carol|" + View.VISIBLE + "|true";
		assertEquals(loggedIn, menuState(scenes, R.id.scenes_below));
		assertEquals(loggedIn, menuState(map, R.id.map_below));
		assertEquals(loggedIn, menuState(mine, R.id.mine_below));

		scenes.findViewById(R.id.scenes_quite_rel).performClick();
		Ui.waitFor(() -> true);
		assertEquals("退出成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(false, LoginInfo.isLogin(app));
		// After logout the stored name is gone and the login flag reads "false".
		assertNull(LoginInfo.getInfo(app)[0]);
		assertEquals("false", LoginInfo.getInfo(app)[5]);
		// Guest state: the guest label is shown, the logout row is INVISIBLE (4), and the mine row
		// is not clickable. All three screens must show this without being rebuilt.
		String guest = "游客|" + View.INVISIBLE + "|false";
		assertEquals(guest, menuState(scenes, R.id.scenes_below));
		assertEquals(guest, menuState(map, R.id.map_below));
		assertEquals(guest, menuState(mine, R.id.mine_below));
	}
}
