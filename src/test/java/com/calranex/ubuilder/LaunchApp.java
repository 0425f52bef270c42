/*
 * Starts StubServer and builds the launcher activity under Robolectric. It then advances
 * main-looper time past the logo's fade and builds whichever activity the logo started, using that
 * same Intent. Finally it prints the new screen's visible view tree to standard out. It makes no
 * assertions.
 */
package com.calranex.ubuilder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calranex.ubuilder.activity.CalranexLogoActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * The start command (see README): starts the stub backend, launches the launcher activity under
 * Robolectric, lets the logo fade and opens the screen it leads to, then prints what that screen
 * shows. Not part of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		StubServer.start();
		Activity logo = Robolectric.buildActivity(CalranexLogoActivity.class).setup().get();
		// 3100 ms of main-looper time, just past the 3000 ms fade that LaunchTest checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		// The Intent the logo started. It is null if the logo started nothing, in which case the
		// next line throws.
		Intent next = shadowOf(logo).getNextStartedActivity();
		System.out.println("Launched " + logo.getClass().getSimpleName() + ", which opened "
				+ next.getComponent().getShortClassName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class
				.forName(next.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(type, next).setup().get();
		// Lets work the screen posted during setup run before the tree is printed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		System.out.println(screen.getClass().getSimpleName() + " shows:");
		print(screen.getWindow().getDecorView(), "  ");
	}

	private static void print(View view, String indent) {
		// A view that is not VISIBLE is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		// Only ids whose top byte is 0x7f are named; Android gives that byte to an app's own
		// resources. Framework and generated ids are skipped.
		String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
				? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
		System.out.println(indent + view.getClass().getSimpleName() + id + text);
		if (view instanceof ViewGroup) {
			// Depth first, with each level indented two more spaces.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
