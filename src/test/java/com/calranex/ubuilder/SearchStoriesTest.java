/*
 * Tests the story search screen against browse-data.txt. Matching stories are split between a left
 * and a right column. The test checks the toast for an empty keyword and a two-story result with
 * one story in each column. It also checks that a new search clears both columns before its own
 * result arrives.
 */
package com.calranex.ubuilder;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.LinearLayout;

import com.calranex.ubuilder.activity.SearchStoryActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchStoriesTest {

	@Before
	public void backend() {
		Ui.backend("browse-data.txt");
	}

	@Test
	public void keywordListsMatchingStoriesAndANewSearchReplacesTheLast() {
		SearchStoryActivity search = Robolectric.buildActivity(SearchStoryActivity.class).setup().get();
		search.findViewById(R.id.confirmSearchStory).performClick();
		assertEquals("请输入关键字!", ShadowToast.getTextOfLatestToast());

		((EditText) search.findViewById(R.id.searchEStoryText)).setText("harbour");
		search.findViewById(R.id.confirmSearchStory).performClick();
		LinearLayout left = (LinearLayout) search.findViewById(R.id.search_story_left);
		LinearLayout right = (LinearLayout) search.findViewById(R.id.search_story_right);
		// Waits on the total across both columns; which column each story lands in is asserted
		// separately.
		Ui.waitFor(() -> left.getChildCount() + right.getChildCount() == 2);
		assertEquals(Arrays.asList("Morning Harbour"), Ui.texts(left, R.id.story_title));
		assertEquals(Arrays.asList("Harbour Night"), Ui.texts(right, R.id.story_title));

		((EditText) search.findViewById(R.id.searchEStoryText)).setText("tea");
		search.findViewById(R.id.confirmSearchStory).performClick();
		assertEquals(0, left.getChildCount() + right.getChildCount());
		Ui.waitFor(() -> left.getChildCount() == 1);
		// waitFor returns as soon as the left column has one story, and settle then lets the
		// remaining worker threads post their work, so the empty right column is checked only
		// after all of it has run.
		Ui.settle();
		assertEquals(Arrays.asList("Tea Time"), Ui.texts(left, R.id.story_title));
		assertEquals(0, right.getChildCount());
	}
}
