/*
 * Runs registration end to end against the stub backend, which Ui.backend starts and resets before
 * each test so server state from one test does not carry into the next. The submit helper fills
 * name, email and password and clicks register. Each test then idles the main looper until the
 * activity finishes or a toast appears. The cases are a new user, a name the server already has,
 * and a server set to drop connections.
 */
package com.calranex.ubuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.calranex.ubuilder.activity.MainTabActivity;
import com.calranex.ubuilder.activity.RegisterActivity;
import com.calranex.ubuilder.model.WebService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	@Before
	public void backend() {
		Ui.backend();
	}

	/**
	 * The agreement box is left untouched, yet these tests expect the server to be reached, so
	 * they rely on the box's initial state passing the local check.
	 */
	private RegisterActivity submit(String name, String email, String password) {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
				new Intent().putExtra("iswelcome", "welcome")).setup().get();
		((EditText) register.findViewById(R.id.register_name)).setText(name);
		((EditText) register.findViewById(R.id.register_mail)).setText(email);
		((EditText) register.findViewById(R.id.register_pwd)).setText(password);
		register.findViewById(R.id.register).performClick();
		return register;
	}

	@Test
	public void newUserFromTheWelcomePagerLandsOnTheMainTabs() throws Exception {
		RegisterActivity register = submit("dora", "dora@example.com", "dora123");
		Ui.waitFor(register::isFinishing);
		assertEquals(MainTabActivity.class.getName(),
				shadowOf(register).getNextStartedActivity().getComponent().getClassName());
		// Logging in with the new credentials through WebService shows the account exists on the
		// server, not only that the screen moved on.
		assertTrue(WebService.userLogin("dora", "dora123").getState());
	}

	@Test
	public void takenNameShowsTheServersMessage() {
		RegisterActivity register = submit("alice", "someone@example.com", "secret1");
		Ui.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// The toast carries the server's message, so the test only requires that it names the
		// taken user.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("alice"));
		assertEquals(false, register.isFinishing());
	}

	@Test
	public void anUnreachableServerClosesTheDialogAndSaysSo() {
		// Set before submitting so that the register request itself is dropped.
		Ui.serverDown(true);
		RegisterActivity register = submit("dora", "dora@example.com", "dora123");
		Ui.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("注册失败，请检查网络", ShadowToast.getTextOfLatestToast());
		// The progress dialog must have been shown and then dismissed; the failure toast alone
		// does not prove that.
		assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
		assertEquals(false, register.isFinishing());
	}
}
