/*
 * Tests the scene search screen against browse-data.txt: the toast for an empty keyword, results
 * for two keywords, and a dropped connection. Results land in one linear layout of scene cells.
 * Each search is awaited until the expected number of cells is present and every cell has loaded
 * its content.
 */
package com.calranex.ubuilder;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.LinearLayout;

import com.calranex.ubuilder.activity.SearchScenesActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchScenesTest {

	@Before
	public void backend() {
		Ui.backend("browse-data.txt");
	}


	@Test
	public void keywordListsMatchingOpenScenesAndANewSearchReplacesTheLast() {
		SearchScenesActivity search = Robolectric.buildActivity(SearchScenesActivity.class).setup().get();
		EditText keyword = (EditText) search.findViewById(R.id.searchEText);
		LinearLayout results = (LinearLayout) search.findViewById(R.id.quary_scenes_layout_linear);

		search.findViewById(R.id.confirmSearch).performClick();
		// With the field empty the check is local and synchronous, so the toast is read without
		// waiting.
		assertEquals("请输入关键字!", ShadowToast.getTextOfLatestToast());

		// A lowercase keyword matches the capitalised names below, so matching ignores case.
		keyword.setText("harbour");
		search.findViewById(R.id.confirmSearch).performClick();
		Ui.waitFor(() -> results.getChildCount() == 2 && Ui.cellsLoaded(results));
		assertEquals(Arrays.asList("Harbour Pier", "Harbour Tower"), Ui.texts(results, R.id.scenes_cell_name_home));

		keyword.setText("tea");
		search.findViewById(R.id.confirmSearch).performClick();
		// The old results are cleared on the click itself, before the new answer arrives.
		assertEquals(0, results.getChildCount());
		Ui.waitFor(() -> results.getChildCount() == 1 && Ui.cellsLoaded(results));
		assertEquals(Arrays.asList("Tea House"), Ui.texts(results, R.id.scenes_cell_name_home));
	}

	@Test
	public void anUnreachableServerClosesTheDialogAndSaysSo() {
		SearchScenesActivity search = Robolectric.buildActivity(SearchScenesActivity.class).setup().get();
		((EditText) search.findViewById(R.id.searchEText)).setText("harbour");
		// Set after setup, so only the search request is dropped.
		Ui.serverDown(true);
		search.findViewById(R.id.confirmSearch).performClick();
		Ui.waitFor(() -> "加载失败!".equals(ShadowToast.getTextOfLatestToast()));
		// The progress dialog exists and has been dismissed after the failure.
		assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
	}
}
