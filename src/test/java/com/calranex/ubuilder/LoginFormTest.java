/*
 * Checks LoginActivity's checks on the form. With only the name filled in, pressing Login shows a
 * toast asking for name or password and opens no dialog. The forgotten-password link shows its own
 * toast. No backend is started in this test.
 */
package com.calranex.ubuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;

import com.calranex.ubuilder.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginFormTest {

	@Test
	public void emptyFieldsAndForgottenPasswordShowTheirToasts() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent().putExtra("iswelcome", "not_welcome")).setup().get();
		((EditText) login.findViewById(R.id.login_name)).setText("alice");
		login.findViewById(R.id.login).performClick();
		assertEquals("请输入用户名或密码", ShadowToast.getTextOfLatestToast());
		// No dialog was shown, so the empty password stopped the login before it began.
		assertNull(ShadowDialog.getLatestDialog());

		login.findViewById(R.id.forget_pwd).performClick();
		assertEquals("请在电脑上找回密码!", ShadowToast.getTextOfLatestToast());
	}
}
