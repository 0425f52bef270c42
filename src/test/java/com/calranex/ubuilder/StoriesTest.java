/*
 * Tests the story list: two columns filled from pages of the stub backend, paging when scrolled to
 * the bottom, pull-to-refresh, and recovery after empty or failed loads. @Before builds the story
 * activity and waits until the first page's ten stories are placed; count sums both columns.
 * scrollToTheBottom and pullDown simulate the two gestures with raw touch events.
 */
package com.calranex.ubuilder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.calranex.ubuilder.activity.SearchStoryActivity;
import com.calranex.ubuilder.activity.StoryActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StoriesTest {
	/**
	 * The last test reassigns these fields when it builds its own activity with the server down.
	 */
	private StoryActivity stories;
	private LinearLayout left;
	private LinearLayout right;

	@Before
	public void firstPage() {
		Ui.backend("browse-data.txt");
		stories = Robolectric.buildActivity(StoryActivity.class).setup().get();
		left = (LinearLayout) stories.findViewById(R.id.story_left);
		right = (LinearLayout) stories.findViewById(R.id.story_right);
		// Ten is the size of the first page in this data.
		Ui.waitFor(() -> count() == 10);
	}

	private int count() {
		return left.getChildCount() + right.getChildCount();
	}

	private void scrollToTheBottom() {
		View scroll = stories.findViewById(R.id.story_scroll);
		// The left column's height is used as the scroll target to reach the end of the list.
		scroll.scrollTo(0, left.getHeight());
		Ui.dragUp(scroll);
	}

	@Test
	public void firstPageInTwoColumnsThenTheNextPageThenNoMoreData() {
		// The first page splits five stories to each column.
		assertEquals(Arrays.asList("Morning Harbour", "Tea Time", "Garden Rain", "Lobby Echo", "Pier Sunset"),
				Ui.texts(left, R.id.story_title));
		assertEquals(Arrays.asList("Atrium Light", "Library Hours", "Metro Rush", "Bridge Walk", "Harbour Night"),
				Ui.texts(right, R.id.story_title));

		scrollToTheBottom();
		Ui.waitFor(() -> count() == 11);
		// The eleventh story joins the left column as its sixth entry.
		assertEquals("First Sketch", Ui.texts(left, R.id.story_title).get(5));

		scrollToTheBottom();
		Ui.waitFor(() -> "没有数据!".equals(ShadowToast.getTextOfLatestToast()));
		// The third load is empty, so the toast shows and the count stays at eleven.
		assertEquals(11, count());
	}

	private void pullDown() {
		View refresh = stories.findViewById(R.id.story_refresh_root);
		// The list must be at the top, so that a downward drag pulls to refresh instead of
		// scrolling.
		stories.findViewById(R.id.story_scroll).scrollTo(0, 0);
		long time = SystemClock.uptimeMillis();
		refresh.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50, 50, 0));
		// Five moves of 60 px make a 300 px pull, and the release comes at 50 + 300 = 350.
		for (int i = 1; i <= 5; i++) {
			refresh.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, 50,
					50 + i * 60, 0));
		}
		refresh.dispatchTouchEvent(MotionEvent.obtain(time, time + 60, MotionEvent.ACTION_UP, 50, 350, 0));
	}

	@Test
	public void pullingTheListDownReloadsTheFirstPage() {
		scrollToTheBottom();
		Ui.waitFor(() -> count() == 11);

		pullDown();
		// The refresh replaces the list, so the count drops from eleven back to ten.
		Ui.waitFor(() -> count() == 10);
		assertEquals("Morning Harbour", Ui.texts(left, R.id.story_title).get(0));
		assertEquals(View.GONE, stories.findViewById(R.id.progress).getVisibility());
	}

	@Test
	public void aRefreshWithNoDataFinishesAndARefreshRestartsPagingStoppedAtTheEnd() {
		scrollToTheBottom();
		Ui.waitFor(() -> count() == 11);
		scrollToTheBottom();
		Ui.waitFor(() -> "没有数据!".equals(ShadowToast.getTextOfLatestToast()));

		ShadowToast.reset();
		// With the server down, a refresh gets no data and shows the same toast as the end of the
		// list.
		Ui.serverDown(true);
		pullDown();
		Ui.waitFor(() -> "没有数据!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, stories.findViewById(R.id.progress).getVisibility());

		Ui.serverDown(false);
		// After recovery, the refresh loads page one again and a later scroll loads page two
		// again, so reaching the end earlier did not stop paging.
		pullDown();
		Ui.waitFor(() -> count() == 10);
		scrollToTheBottom();
		Ui.waitFor(() -> count() == 11);
	}

	@Test
	public void afterAnEmptyFirstLoadTheFirstScrolledPageClosesItsDialog() {
		Ui.serverDown(true);
		// Replaces the activity built in @Before, so this one's first load fails.
		stories = Robolectric.buildActivity(StoryActivity.class).setup().get();
		left = (LinearLayout) stories.findViewById(R.id.story_left);
		right = (LinearLayout) stories.findViewById(R.id.story_right);
		Ui.waitFor(() -> "没有数据!".equals(ShadowToast.getTextOfLatestToast()));
		Ui.serverDown(false);
		scrollToTheBottom();
		Ui.waitFor(() -> count() == 10);
		// The dialog shown for the scrolled page has been dismissed.
		assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void searchButtonOpensTheStorySearch() {
		stories.findViewById(R.id.query_story).performClick();
		assertEquals(SearchStoryActivity.class.getName(),
				shadowOf(stories).getNextStartedActivity().getComponent().getClassName());
	}
}
