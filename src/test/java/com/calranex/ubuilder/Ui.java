package com.calranex.ubuilder;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.location.Address;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calranex.ubuilder.activity.LoginActivity;
import com.calranex.ubuilder.obj.Scene;
import com.calranex.ubuilder.util.GetAllData;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import stubserver.StubServer;

/**
 * Helpers for the tests: the main looper is paused, and the app's work on worker threads
 * reaches the screen through Handlers, so a test idles the main looper until an answer shows.
 */
final class Ui {
	private Ui() {
	}

	/** The stub backend, running, with its data as the data file gives it. */
	static void backend() {
		backend(null);
	}

	/** The stub backend with the data of a test's own file (a test resource), or the default. */
	static void backend(String dataResource) {
		// Null clears the property, so the stub falls back to its default data. A resource is
		// turned into a file path for the stub to read.
		if (dataResource == null) {
			System.clearProperty("stubserver.data");
		} else {
			try {
				System.setProperty("stubserver.data",
						new File(Ui.class.getResource("/" + dataResource).toURI()).getPath());
			} catch (URISyntaxException e) {
				throw new AssertionError(e);
			}
		}
		// Besides the data, every call brings the server back up and empties the geocoder answer.
		// A previous test's settings do not carry over.
		StubServer.start();
		StubServer.reset();
		serverDown(false);
		DeviceGeocoder.answer = Collections.emptyList();
	}

	/** The backend as good as unreachable, or back: while down it drops every connection unanswered. */
	static void serverDown(boolean down) {
		// The stub reads this as a system property, so it takes effect on the next connection.
		System.setProperty("stubserver.down", String.valueOf(down));
	}

	/** Builds the activity of a tab as the TabHost would start it, with the tab activity as parent. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> tab(TabActivity host, String tag) {
		// The tab's intent lives only in the shadow of its spec. Setting the parent lets the child
		// reach the tab activity, as under a real TabHost.
		ShadowTabHost tabHost = Shadow.extract(host.getTabHost());
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(tabHost.getSpecByTag(tag));
		Intent intent = spec.getContentAsIntent();
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> child = Robolectric.buildActivity(type, intent).setup();
			shadowOf(child.get()).setParent(host);
			return child;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** A finger dragging the content of a scroll view upwards, as at the end of a list. */
	static void dragUp(View view) {
		// Starts at the centre and moves up in 3 steps of 60 px, lifting 180 px above where it
		// started.
		long time = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 3; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, x,
					y - i * 60, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_UP, x, y - 180, 0));
	}

	/** Every cell of a list shows its content: the scene cells add it once their pictures load. */
	static boolean cellsLoaded(ViewGroup list) {
		// Scene cells stay empty until their pictures load. A child that is not a ViewGroup throws
		// ClassCastException.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (((ViewGroup) list.getChildAt(i)).getChildCount() == 0) {
				return false;
			}
		}
		return true;
	}

	/** The texts of the views with this id in each child of a list, in order. */
	static List<String> texts(ViewGroup list, int id) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Every child must hold a TextView with this id, or this throws.
			texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
		}
		return texts;
	}

	/** The last broadcast sent with this action, or null. */
	static Intent broadcast(String action) {
		Intent found = null;
		// The loop goes on past a match, so the last matching broadcast is returned.
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				found = intent;
			}
		}
		return found;
	}

	/** What the device's geocoder answers for any place (tests using it configure DeviceGeocoder). */
	static void geocoderAnswers(String area, String district, String feature) {
		Address address = new Address(Locale.CHINA);
		address.setAdminArea(area);
		address.setSubLocality(district);
		address.setFeatureName(feature);
		DeviceGeocoder.answer = Collections.singletonList(address);
	}

	/** One of alice's (user 101's) scenes as the server has it now, read back as the app reads it. */
	static Scene aliceScene(String id) {
		// Reads page 1 of user 101's scenes by createtime with room for 100, through the same
		// parsing the app uses. A scene beyond those 100, or one that does not exist, fails with
		// its id.
		for (Scene scene : GetAllData.getScene(GetAllData.getSceneContent(GetAllData.getSceneData("", "createtime",
				1, 100, "101", RuntimeEnvironment.getApplication())))) {
			if (scene.getSceneID().equals(id)) {
				return scene;
			}
		}
		throw new AssertionError(id);
	}

	/** Logs in through the login screen, as a user would, and waits until it closes. */
	static void logIn(String name, String password) {
		// Tagged not_welcome, so the login screen is opened as from inside the app.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent().putExtra("iswelcome", "not_welcome")).setup().get();
		((EditText) login.findViewById(R.id.login_name)).setText(name);
		((EditText) login.findViewById(R.id.login_pwd)).setText(password);
		login.findViewById(R.id.login).performClick();
		waitFor(login::isFinishing);
	}

	/** Lets worker threads that wait for no answer finish, then runs what they posted. */
	static void settle() {
		try {
			// There is no condition to wait on, so it sleeps a fixed 500 ms and then runs
			// everything posted.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Idles the main looper every 10 ms until the condition holds, for up to 15 s. A last idle and
	 * check let a condition met at the deadline still pass. Otherwise it fails with "timed out".
	 */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", condition.getAsBoolean());
	}
}
