/*
 * Runs LoginActivity against the backend that Ui.backend sets up before each test. submit builds
 * the activity, fills in name and password, and presses Login. Each test then waits with
 * Ui.waitFor and checks the screen opened, the toast shown and what LoginInfo stored. It covers a
 * right password, a wrong password and an unreachable server.
 */
package com.calranex.ubuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.calranex.ubuilder.activity.LoginActivity;
import com.calranex.ubuilder.activity.MainTabActivity;
import com.calranex.ubuilder.util.LoginInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void backend() {
		Ui.backend();
	}

	private LoginActivity submit(String name, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent().putExtra("iswelcome", "welcome")).setup().get();
		((EditText) login.findViewById(R.id.login_name)).setText(name);
		((EditText) login.findViewById(R.id.login_pwd)).setText(password);
		login.findViewById(R.id.login).performClick();
		return login;
	}

	@Test
	public void rightPasswordStoresCookiesAndUserAndOpensMainTabs() {
		LoginActivity login = submit("alice", "alice123");
		// The result arrives later, so the test waits for the activity to finish before asserting.
		Ui.waitFor(login::isFinishing);
		assertEquals(MainTabActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(LoginInfo.isLogin(app));
		// Stored info by index: 0 name, 4 the id that profile updates send, 5 the login flag as
		// text, 6 password, 7 cookies, 15 email.
		String[] info = LoginInfo.getInfo(app);
		assertEquals("alice", info[0]);
		assertEquals("101", info[4]);
		assertEquals("true", info[5]);
		assertEquals("alice123", info[6]);
		// Both session cookies are joined in one string. The message argument shows the real value
		// if the match fails.
		assertTrue(info[7], info[7].matches("JSESSIONID=[^;]+;CASTGC=.+"));
		assertEquals("alice@example.com", info[15]);
	}

	@Test
	public void wrongPasswordShowsItsToast() {
		LoginActivity login = submit("alice", "wrong-password");
		Ui.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("用户名或者密码错误", ShadowToast.getTextOfLatestToast());
		// A wrong password keeps the login screen open and stores no login.
		assertEquals(false, login.isFinishing());
		assertEquals(false, LoginInfo.isLogin(app));
	}

	@Test
	public void anUnreachableServerClosesTheDialogAndSaysSo() {
		// Makes the backend unreachable before the form is submitted.
		Ui.serverDown(true);
		LoginActivity login = submit("alice", "alice123");
		Ui.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("登录失败，请检查网络", ShadowToast.getTextOfLatestToast());
		// The last dialog shown has to be closed again after the failure.
		assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
		assertEquals(false, login.isFinishing());
	}
}
