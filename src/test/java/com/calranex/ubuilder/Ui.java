package com.calranex.ubuilder;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.os.Looper;
import android.widget.EditText;

import com.calranex.ubuilder.activity.LoginActivity;

import java.util.Collections;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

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
		StubServer.start();
		StubServer.reset();
		DeviceGeocoder.answer = Collections.emptyList();
	}

	/** What the device's geocoder answers for any place (tests using it configure DeviceGeocoder). */
	static void geocoderAnswers(String area, String district, String feature) {
		Address address = new Address(Locale.CHINA);
		address.setAdminArea(area);
		address.setSubLocality(district);
		address.setFeatureName(feature);
		DeviceGeocoder.answer = Collections.singletonList(address);
	}

	/** Logs in through the login screen, as a user would, and waits until it closes. */
	static void logIn(String name, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent().putExtra("iswelcome", "not_welcome")).setup().get();
		((EditText) login.findViewById(R.id.login_name)).setText(name);
		((EditText) login.findViewById(R.id.login_pwd)).setText(password);
		login.findViewById(R.id.login).performClick();
		waitFor(login::isFinishing);
	}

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
