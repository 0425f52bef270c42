/*
 * Drives the register screen under Robolectric through its local checks and its policy link. The
 * submit helper fills the four inputs and clicks register. It then asserts that no progress dialog
 * appeared and that the activity did not finish, and returns the latest toast. In the first test,
 * each input set breaks a single rule. The second test follows the policy button into the web view
 * activity, checks the URL it loads and checks that its back button closes it.
 */
package com.calranex.ubuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.calranex.ubuilder.activity.RegisterActivity;
import com.calranex.ubuilder.activity.RegisteredWebViewActivity;
import com.calranex.ubuilder.constant.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterFormTest {

	/**
	 * Each call builds a fresh activity, so every case starts from an empty form with the same
	 * "iswelcome" extra that RegisterTest uses.
	 */
	private String submit(String name, String email, String password, boolean agree) {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
				new Intent().putExtra("iswelcome", "welcome")).setup().get();
		((EditText) register.findViewById(R.id.register_name)).setText(name);
		((EditText) register.findViewById(R.id.register_mail)).setText(email);
		((EditText) register.findViewById(R.id.register_pwd)).setText(password);
		((CheckBox) register.findViewById(R.id.agree_clause)).setChecked(agree);
		register.findViewById(R.id.register).performClick();
		// nothing is sent: no progress dialog, and the screen stays
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(false, register.isFinishing());
		// The latest toast holds the message of whichever check rejected the form.
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void eachLocalCheckShowsItsOwnToastAndSendsNothing() {
		assertEquals("\u8bf7\u8f93\u5165\u7528\u6237\u540d", submit("", "a@b.com", "secret1", true));
		assertEquals("\u8bf7\u8f93\u5165Email", submit("dora", "", "secret1", true));
		assertEquals("\u8bf7\u8f93\u5165\u5bc6\u7801", submit("dora", "a@b.com", "", true));
		// Lengths 5 and 17 sit one either side of the allowed range, and both get the same
		// message.
		assertEquals("\u8bf7\u8f93\u51656-16\u4e2a\u5b57\u7b26", submit("dora", "a@b.com", "12345", true));
		assertEquals("\u8bf7\u8f93\u51656-16\u4e2a\u5b57\u7b26",
				submit("dora", "a@b.com", "12345678901234567", true));
		// Every field is valid here and only the agreement box is unchecked, so only the agreement
		// check can reject.
		assertEquals("\u8bf7\u9605\u8bfb\u670d\u52a1\u6761\u6b3e\u548c\u9690\u79c1\u653f\u7b56",
				submit("dora", "a@b.com", "secret1", false));
		// One address has no at sign and the other has nothing after the at sign that contains a
		// dot; both get the same format message.
		assertEquals("email\u683c\u5f0f\u4e0d\u6b63\u786e\uff01", submit("dora", "dora.example.com", "secret1", true));
		assertEquals("email\u683c\u5f0f\u4e0d\u6b63\u786e\uff01", submit("dora", "dora@example", "secret1", true));
	}

	@Test
	public void policyButtonOpensTheAgreementPage() {
		// No extra is given, since only the clause button is exercised.
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		register.findViewById(R.id.clause).performClick();
		Intent started = shadowOf(register).getNextStartedActivity();
		assertEquals(RegisteredWebViewActivity.class.getName(), started.getComponent().getClassName());

		// Building the policy activity from the captured intent runs it with whatever extras the
		// register screen put there.
		RegisteredWebViewActivity policy = Robolectric.buildActivity(RegisteredWebViewActivity.class, started)
				.setup().get();
		WebView webView = (WebView) policy.findViewById(R.id.registered_webview);
		assertEquals(Constant.POLICY, shadowOf(webView).getLastLoadedUrl());
		policy.findViewById(R.id.back_To).performClick();
		assertEquals(true, policy.isFinishing());
	}
}
