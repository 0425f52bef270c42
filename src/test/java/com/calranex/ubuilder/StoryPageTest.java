/*
 * Follows a story from the list into its web page and out through sharing. The test opens the
 * first story in the right column and builds the web view activity from the captured intent. It
 * checks the URL loaded, then taps share and unpacks the chooser to check the send intent's
 * subject and text.
 */
package com.calranex.ubuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.calranex.ubuilder.activity.StoryActivity;
import com.calranex.ubuilder.activity.StoryWebViewActivity;
import com.calranex.ubuilder.constant.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoryPageTest {

	@Test
	public void aStoryCellOpensItsPageAndShareHandsTitleAndLinkOn() {
		Ui.backend("browse-data.txt");
		StoryActivity stories = Robolectric.buildActivity(StoryActivity.class).setup().get();
		LinearLayout right = (LinearLayout) stories.findViewById(R.id.story_right);
		// Waits for the right column's five first-page stories.
		Ui.waitFor(() -> right.getChildCount() == 5);
		// The first story in the right column is the one whose title is checked as the share
		// subject below.
		right.getChildAt(0).findViewById(R.id.story_img).performClick();
		Intent opened = shadowOf(stories).getNextStartedActivity();
		assertEquals(StoryWebViewActivity.class.getName(), opened.getComponent().getClassName());

		StoryWebViewActivity page = Robolectric.buildActivity(StoryWebViewActivity.class, opened).setup().get();
		// The page URL is the story URL constant followed by this story's id.
		String url = Constant.STORYURL_STRING + "32";
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

		page.findViewById(R.id.fenxiang).performClick();
		Intent chooser = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the actual send intent in its EXTRA_INTENT extra.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Atrium Light", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The shared text only has to contain the link; any other text beside it is not checked.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(url));
	}
}
