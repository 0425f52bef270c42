/*
 * Exercises the scenes tab of the main tabs against the stub backend loaded with browse-data.txt.
 * scenesTab builds the tab host, starts the tab's activity through Ui.tab, and waits until the
 * list holds eight cells that have each added their content; most tests start from that state. The
 * tests cover ordering and cell details, paging on scroll, empty and failed loads, like and
 * collect, redirects to login when logged out, opening a scene in the 3D player, and the preview
 * lookup. Login comes from Ui.logIn, which goes through the real login screen.
 */
package com.calranex.ubuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calranex.ubuilder.activity.LoginActivity;
import com.calranex.ubuilder.activity.MainTabActivity;
import com.calranex.ubuilder.activity.ScenesActivity;
import com.calranex.ubuilder.model.WebService;
import com.calranex.ubuilder.unity.UnityPlayerActivity;
import com.calranex.ubuilder.util.LoginInfo;
import com.calranex.ubuilder.view.ScenesCell;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScenesTabTest {
	/**
	 * Used to resolve view ids by name and to read the stored login info.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void backend() {
		Ui.backend("browse-data.txt");
	}

	/** The scenes tab of the main tabs, once its first page of cells has loaded. */
	private ScenesActivity scenesTab() {
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// Ui.tab sets the tab host as the parent, as the real TabHost would.
		ScenesActivity scenes = Ui.<ScenesActivity>tab(tabs, MainTabActivity.TAB_ONE).get();
		LinearLayout list = (LinearLayout) scenes.findViewById(R.id.include_scenes);
		// Eight is the size of the first page in this data; a cell count alone is not enough,
		// because cells add their children only once their pictures load.
		Ui.waitFor(() -> list.getChildCount() == 8 && Ui.cellsLoaded(list));
		return scenes;
	}


	private static ScenesCell cell(ScenesActivity scenes, int index) {
		return (ScenesCell) ((LinearLayout) scenes.findViewById(R.id.include_scenes)).getChildAt(index);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void firstPageShowsACellPerSceneByPointWithItsDetailsAndScreenshots() {
		ScenesActivity scenes = scenesTab();
		LinearLayout list = (LinearLayout) scenes.findViewById(R.id.include_scenes);
		assertEquals(Arrays.asList("Harbour Tower", "Glass Atrium", "Tea House", "Old Library", "Roof Garden",
				"Metro Hall", "Tower Lobby", "Canal Bridge"), Ui.texts(list, R.id.scenes_cell_name_home));
		ScenesCell first = cell(scenes, 0);
		assertEquals("ann", text(first, R.id.scenes_cell_username_home));
		// Only the suffix is checked, because the exact number of years depends on the current
		// date.
		assertTrue(text(first, R.id.scenes_cell_time_home).endsWith("年前"));
		assertEquals("1", text(first, R.id.scenes_zan_num));
		assertEquals("1", text(first, R.id.scenes_shoucang_num));
		assertTrue(((ImageView) first.findViewById(R.id.scenes_cell_head_home)).getDrawable() instanceof BitmapDrawable);
		// The second cell has no head photo and falls back to the nohead drawable, while the first
		// cell's photo loads as a bitmap.
		assertEquals(shadowOf(((ImageView) cell(scenes, 1).findViewById(R.id.scenes_cell_head_home)).getDrawable()).getCreatedFromResId(), R.drawable.nohead);
		ViewPager pager = (ViewPager) first.findViewById(R.id.viewPager);
		assertEquals(3, pager.getAdapter().getCount());
		// The indicator text is set asynchronously, so the test waits for it instead of asserting
		// at once.
		Ui.waitFor(() -> text(first, R.id.scene_screen_num).equals("1/3"));
		// The third cell's pager holds no page views.
		assertEquals(0, ((ViewPager) cell(scenes, 2).findViewById(R.id.viewPager)).getChildCount());
	}

	@Test
	public void scrollingToTheBottomLoadsTheNextPageThenSaysThereIsNoMore() {
		ScenesActivity scenes = scenesTab();
		LinearLayout list = (LinearLayout) scenes.findViewById(R.id.include_scenes);
		View scroll = scenes.findViewById(R.id.homepage_scroll);
		// Scrolling by the list's height reaches the bottom, where the drag starts the next-page
		// load.
		scroll.scrollTo(0, list.getHeight());
		Ui.dragUp(scroll);
		// The second page adds exactly one scene.
		Ui.waitFor(() -> list.getChildCount() == 9 && Ui.cellsLoaded(list));
		assertEquals("Harbour Pier", text(cell(scenes, 8), R.id.scenes_cell_name_home));

		// A condition that is already true still idles the main looper once, so pending work runs
		// before the next drag.
		Ui.waitFor(() -> true);
		scroll.scrollTo(0, list.getHeight());
		Ui.dragUp(scroll);
		Ui.waitFor(() -> "没有数据了!".equals(ShadowToast.getTextOfLatestToast()));
		// The third load finds nothing, so the list keeps its nine cells.
		assertEquals(9, list.getChildCount());
	}

	@Test
	public void aLoadThatComesBackEmptyOrFailsClosesItsDialogAndTheNextLoadRuns() {
		// Replaces the data set in @Before, so the first load comes back empty and shows the
		// no-data toast.
		Ui.backend("no-scenes-data.txt");
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		ScenesActivity scenes = Ui.<ScenesActivity>tab(tabs, MainTabActivity.TAB_ONE).get();
		LinearLayout list = (LinearLayout) scenes.findViewById(R.id.include_scenes);
		View scroll = scenes.findViewById(R.id.homepage_scroll);
		Ui.waitFor(() -> "没有数据了!".equals(ShadowToast.getTextOfLatestToast()));
		// Cleared so that a second identical toast can be told apart from the first.
		ShadowToast.reset();
		Ui.dragUp(scroll);
		Ui.waitFor(() -> "没有数据了!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		Ui.backend("browse-data.txt");
		// Real data is back, but connections are dropped, so the next load fails with the
		// load-failure toast.
		Ui.serverDown(true);
		Ui.dragUp(scroll);
		Ui.waitFor(() -> "加载失败!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Ui.serverDown(false);
		Ui.dragUp(scroll);
		// After recovery a full page loads, showing that neither the empty load nor the failed one
		// blocked later loads.
		Ui.waitFor(() -> list.getChildCount() == 8);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void likeAndCollectCountOnceAndASecondLikeTakesItBack() {
		// Logs in before building the tab so the cells see a logged-in user.
		Ui.logIn("ann", "ann12345");
		ScenesCell atrium = cell(scenesTab(), 1);
		// Each row holds the view clicked, the count view, the expected count and the expected
		// toast. The rows run in order because each step depends on the server state the previous
		// one left: like, unlike, collect, collect again.
		String[][] steps = { { "scenes_zan_img", "scenes_zan_num", "1", "点赞成功！" },
				{ "scenes_zan_img", "scenes_zan_num", "0", "赞已取消！" },
				{ "scenes_shoucang_img_home", "scenes_shoucang_num", "1", "收藏成功！" },
				{ "scenes_shoucang_img_home", "scenes_shoucang_num", "1", "该作品已收藏！" } };
		for (String[] step : steps) {
			ShadowToast.reset();
			// Ids are resolved by name at run time from the strings in the row.
			atrium.findViewById(app.getResources().getIdentifier(step[0], "id", app.getPackageName()))
					.performClick();
			Ui.waitFor(() -> step[3].equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(step[2], text(atrium,
					app.getResources().getIdentifier(step[1], "id", app.getPackageName())));
		}
	}

	@Test
	public void loggedOutLikeOrCollectOpensTheLoginScreen() {
		ScenesActivity scenes = scenesTab();
		for (int id : new int[] { R.id.scenes_zan_img, R.id.scenes_shoucang_img_home }) {
			cell(scenes, 0).findViewById(id).performClick();
			Intent started = shadowOf(scenes).getNextStartedActivity();
			assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
			// The login intent carries "scenes" in its iswelcome extra.
			assertEquals("scenes", started.getStringExtra("iswelcome"));
		}
	}

	@Test
	public void tappingAScreenshotOpensTheSceneIn3DWithTheCookie() {
		Ui.logIn("ben", "ben12345");
		ScenesActivity scenes = scenesTab();
		ViewPager pager = (ViewPager) cell(scenes, 0).findViewById(R.id.viewPager);
		// The pager's first page view is the first screenshot.
		pager.getChildAt(0).performClick();
		Intent started = shadowOf(scenes).getNextStartedActivity();
		assertEquals(UnityPlayerActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("11", started.getStringExtra("id"));
		assertEquals("1", started.getStringExtra("sceneuserid"));
		// mycookie must equal the eighth field of the stored login info.
		assertEquals(LoginInfo.getInfo(app)[7], started.getStringExtra("mycookie"));
		UnityPlayerActivity player = Robolectric.buildActivity(UnityPlayerActivity.class, started).setup().get();
		// The player activity's content view shows text that includes the scene id.
		assertTrue(((TextView) ((android.view.ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0))
				.getText().toString().contains("11"));
	}

	@Test
	public void previewGivesAScenesResourcePathAndNullForAnUnknownScene() throws Exception {
		// A known id maps to a model path and an unknown id returns null.
		assertEquals("model/11.unity3d", WebService.previewSence("11"));
		assertNull(WebService.previewSence("99"));
	}
}
