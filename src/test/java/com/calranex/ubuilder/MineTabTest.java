/*
 * Robolectric tests of MineActivity, reached as the third tab of MainTabActivity, and its three
 * list tabs for scenes, stories and collections. They check the header's name, level, counts and
 * head photo, including the blurred copy behind it, and the two-column lists with their counts
 * broadcast back to the header. They also check the server-side lock on a scene, no-data toasts,
 * and bitmaps kept across a pause and recycled on destroy. Further tests cover profile and
 * head-photo editing and how logout empties the lists before the next user's data loads. The
 * helpers read a view's text, count cells over both columns and sample one pixel.
 */
package com.calranex.ubuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calranex.ubuilder.activity.EditInfoActivity;
import com.calranex.ubuilder.activity.MainTabActivity;
import com.calranex.ubuilder.activity.MineActivity;
import com.calranex.ubuilder.activity.MineScenesActivity;
import com.calranex.ubuilder.activity.MineShoucangActivity;
import com.calranex.ubuilder.activity.MineStoryActivity;
import com.calranex.ubuilder.activity.StoryWebViewActivity;
import com.calranex.ubuilder.model.WebService;
import com.calranex.ubuilder.obj.UserInfo;
import com.calranex.ubuilder.unity.UnityPlayerActivity;
import com.calranex.ubuilder.util.GetPic;
import com.calranex.ubuilder.util.LoginInfo;
import com.calranex.ubuilder.view.MineScenesCell;
import com.calranex.ubuilder.view.MineShoucangCell;
import com.calranex.ubuilder.view.MineStoryCell;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MineTabTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void backend() {
		Ui.backend();
	}

	/** The mine tab of the main tabs, logged in as this user. */
	private MineActivity mineTab(String name, String password) {
		// The login happens before the tabs are built, so the mine tab starts with a user's data
		// to show.
		Ui.logIn(name, password);
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		return Ui.<MineActivity>tab(tabs, MainTabActivity.TAB_THREE).get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Cells are split over two columns, so the list's size is the sum of both; 8 scenes show as 4
	 * on the left and 4 on the right.
	 */
	private static int count(Activity list, int left, int right) {
		return ((LinearLayout) list.findViewById(left)).getChildCount()
				+ ((LinearLayout) list.findViewById(right)).getChildCount();
	}

	private static int pixel(ImageView image) {
		Drawable drawable = image.getDrawable();
		// Reads the pixel at (2, 2), or 0 when the image does not yet hold a BitmapDrawable.
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getPixel(2, 2) : 0;
	}

	@Test
	public void headerShowsNameLevelCountsTabLabelsAndTheHeadPhotoOverItsBlurredCopy() throws Exception {
		MineActivity mine = mineTab("alice", "alice123");
		assertEquals("alice", text(mine, R.id.mine_username));
		assertEquals("高级用户", text(mine, R.id.mine_level));
		assertEquals("2 收藏", text(mine, R.id.mine_num_shoucang));
		assertEquals("8 截图", text(mine, R.id.mine_num_jietu));
		// The radio buttons put the count and the label on separate lines.
		assertEquals("8\n场景", text(mine, R.id.mine_scenes_radiobtn));
		assertEquals("5\n故事", text(mine, R.id.mine_story_radiobtn));
		assertEquals("2\n收藏", text(mine, R.id.mine_shoucang_radiobtn));

		// The expected colour is read from the same served picture the header loads.
		int served = GetPic.getBitmap("http://www.scenes-host.example/head/u101.png").getPixel(2, 2);
		ImageView head = (ImageView) mine.findViewById(R.id.mine_head_image);
		Ui.waitFor(() -> pixel(head) == served);
		Bitmap background = ((BitmapDrawable) mine.findViewById(R.id.head_image_fruzzy_bg).getBackground())
				.getBitmap();
		// The blurred background is a smaller copy of the head photo, so its corner still carries
		// the served colour.
		assertEquals(served, background.getPixel(0, 0));
		assertTrue(background.getWidth() < ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void myScenesInTwoColumnsWithALockThatTogglesOnTheServerAndA3DThumbnail() {
		MineActivity mine = mineTab("alice", "alice123");
		MineScenesActivity scenes = Ui.<MineScenesActivity>tab(mine, MineActivity.TAB_SCENES).get();
		// The 8 scenes fill 4 cells in the left column, and the first left cell is Private Office
		// 办公室.
		Ui.waitFor(() -> count(scenes, R.id.mine_scenes_left, R.id.mine_scenes_right) == 8);
		LinearLayout left = (LinearLayout) scenes.findViewById(R.id.mine_scenes_left);
		assertEquals(4, left.getChildCount());
		assertEquals("Private Office 办公室", Ui.texts(left, R.id.scenes_cell_name).get(0));
		// The list broadcasts its count with the scenesnum extra, and the header shows that
		// number.
		assertEquals(8, Ui.broadcast("com.calranex.ubuilder.activity.minescenes").getIntExtra("scenesnum", 0));
		assertEquals("8\n场景", text(mine, R.id.mine_scenes_radiobtn));

		ImageView lock = (ImageView) left.getChildAt(0).findViewById(R.id.scenes_isPrivate);
		// The lock's drawable starts as sence_lock; each click flips it and the open flag of scene
		// 208 on the server.
		assertEquals(R.drawable.sence_lock, shadowOf(lock.getDrawable()).getCreatedFromResId());
		lock.performClick();
		Ui.waitFor(() -> shadowOf(lock.getDrawable()).getCreatedFromResId() == R.drawable.sence_open);
		assertTrue(Ui.aliceScene("208").getIsOpen());
		lock.performClick();
		Ui.waitFor(() -> shadowOf(lock.getDrawable()).getCreatedFromResId() == R.drawable.sence_lock);
		assertEquals(false, Ui.aliceScene("208").getIsOpen());

		// Tapping the image title starts UnityPlayerActivity with the scene id and the cookie from
		// index 7.
		left.getChildAt(0).findViewById(R.id.scenes_image_title).performClick();
		Intent started = shadowOf(scenes).getNextStartedActivity();
		assertEquals(UnityPlayerActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("208", started.getStringExtra("id"));
		assertEquals(LoginInfo.getInfo(app)[7], started.getStringExtra("mycookie"));
	}

	@Test
	public void myStoriesInTwoColumnsOpenTheirPage() {
		MineActivity mine = mineTab("alice", "alice123");
		MineStoryActivity stories = Ui.<MineStoryActivity>tab(mine, MineActivity.TAB_STORY).get();
		// 5 stories split as 3 in the left column and 2 in the right, with the count broadcast as
		// storynum.
		Ui.waitFor(() -> count(stories, R.id.mine_story_left, R.id.mine_story_right) == 5);
		assertEquals(5, Ui.broadcast("com.calranex.ubuilder.activity.minestory").getIntExtra("storynum", 0));
		LinearLayout left = (LinearLayout) stories.findViewById(R.id.mine_story_left);
		assertEquals(3, left.getChildCount());
		assertEquals("外滩故事 Bund Story", Ui.texts(left, R.id.story_title).get(0));
		left.getChildAt(0).findViewById(R.id.story_img).performClick();
		Intent started = shadowOf(stories).getNextStartedActivity();
		assertEquals(StoryWebViewActivity.class.getName(), started.getComponent().getClassName());
		// The url extra carries the story's id, 301, and not a full address.
		assertEquals("301", started.getStringExtra("url"));
	}

	@Test
	public void noStoriesShowsItsToast() throws Exception {
		// A newly registered account has no stories, so the story list has nothing to show.
		WebService.Registered("dora", "dora123", "dora@example.com");
		MineActivity mine = mineTab("dora", "dora123");
		Ui.<MineStoryActivity>tab(mine, MineActivity.TAB_STORY);
		Ui.waitFor(() -> "\u6ca1\u6709\u6570\u636e!".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void withTheServerDownEachListSaysItHasNoData() {
		MineActivity mine = mineTab("alice", "alice123");
		// The server goes down after the header has loaded, so only the lists opened afterwards
		// fail.
		Ui.serverDown(true);
		Ui.tab(mine, MineActivity.TAB_SCENES);
		Ui.waitFor(() -> "没有数据!".equals(ShadowToast.getTextOfLatestToast()));
		// Resetting between tabs makes each wait see the toast from that tab and not an earlier
		// one.
		ShadowToast.reset();
		Ui.tab(mine, MineActivity.TAB_SHOUCANG);
		Ui.waitFor(() -> "没有数据!".equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
		Ui.tab(mine, MineActivity.TAB_STORY);
		Ui.waitFor(() -> "\u6ca1\u6709\u6570\u636e!".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The pictures the cells of a list hold now. */
	private static List<Bitmap> pictures(Activity list, int left, int right) {
		// Collects each cell's bitmapHead over both columns; a cell that is neither a scene nor a
		// story cell is treated as a collection cell.
		List<Bitmap> pictures = new ArrayList<Bitmap>();
		for (int column : new int[] { left, right }) {
			LinearLayout cells = (LinearLayout) list.findViewById(column);
			for (int i = 0; i < cells.getChildCount(); i++) {
				View cell = cells.getChildAt(i);
				pictures.add(cell instanceof MineScenesCell ? ((MineScenesCell) cell).bitmapHead
						: cell instanceof MineStoryCell ? ((MineStoryCell) cell).bitmapHead
								: ((MineShoucangCell) cell).bitmapHead);
			}
		}
		return pictures;
	}

	@Test
	public void aListKeepsItsPicturesWhilePausedAndFreesThemWhenDestroyed() {
		MineActivity mine = mineTab("alice", "alice123");
		List<ActivityController<? extends Activity>> tabs = new ArrayList<ActivityController<? extends Activity>>();
		tabs.add(Ui.tab(mine, MineActivity.TAB_SCENES));
		tabs.add(Ui.tab(mine, MineActivity.TAB_STORY));
		tabs.add(Ui.tab(mine, MineActivity.TAB_SHOUCANG));
		int[][] columns = { { R.id.mine_scenes_left, R.id.mine_scenes_right },
				{ R.id.mine_story_left, R.id.mine_story_right }, { R.id.mine_shoucang_left, R.id.mine_shoucang_right } };
		int[] sizes = { 8, 5, 2 };
		for (int t = 0; t < tabs.size(); t++) {
			Activity list = tabs.get(t).get();
			int[] c = columns[t];
			int size = sizes[t];
			// c and size are effectively final copies for the lambda, which cannot capture the
			// changing t; the wait ends once every cell holds a picture.
			Ui.waitFor(() -> pictures(list, c[0], c[1]).size() == size && !pictures(list, c[0], c[1]).contains(null));
			List<Bitmap> shown = pictures(list, c[0], c[1]);
			// A pause and resume must leave every shown picture unrecycled.
			tabs.get(t).pause().resume();
			Ui.settle();
			for (Bitmap picture : shown) {
				assertFalse(picture.isRecycled());
			}
			// Destroying the list tab recycles all its pictures.
			tabs.get(t).pause().stop().destroy();
			Ui.waitFor(() -> shown.stream().allMatch(Bitmap::isRecycled));
		}
	}

	private static boolean showsAPicture(View view) {
		return view.getBackground() instanceof BitmapDrawable
				&& ((BitmapDrawable) view.getBackground()).getBitmap() != null;
	}

	@Test
	public void aSceneWhosePicturePathHasNoFolderShowsItsPictureInMyScenesAndCollections() {
		// Uses the data set whose scene has a picture path without a folder; the user logged in
		// below has one such scene and one such collection.
		Ui.backend("picture-paths-data.txt");
		MineActivity mine = mineTab("dan", "dan12345");
		MineScenesActivity scenes = Ui.<MineScenesActivity>tab(mine, MineActivity.TAB_SCENES).get();
		LinearLayout myScenes = (LinearLayout) scenes.findViewById(R.id.mine_scenes_left);
		Ui.waitFor(() -> myScenes.getChildCount() == 1
				&& showsAPicture(((MineScenesCell) myScenes.getChildAt(0)).imageButton));
		MineShoucangActivity collections = Ui.<MineShoucangActivity>tab(mine, MineActivity.TAB_SHOUCANG).get();
		LinearLayout collected = (LinearLayout) collections.findViewById(R.id.mine_shoucang_left);
		Ui.waitFor(() -> collected.getChildCount() == 1
				&& showsAPicture(((MineShoucangCell) collected.getChildAt(0)).imageButton));
	}

	@Test
	public void myCollectionsInTwoColumnsAndTheirCountInTheHeader() {
		MineActivity mine = mineTab("bob", "bob123");
		MineShoucangActivity collections = Ui.<MineShoucangActivity>tab(mine, MineActivity.TAB_SHOUCANG).get();
		// This user has 3 collections, and the shoucangnum broadcast updates both header texts
		// that show the count.
		Ui.waitFor(() -> count(collections, R.id.mine_shoucang_left, R.id.mine_shoucang_right) == 3);
		assertEquals("Riverside Cafe 咖啡馆", Ui.texts((LinearLayout) collections.findViewById(R.id.mine_shoucang_left),
				R.id.shoucang_cell_name).get(0));
		assertEquals(3, Ui.broadcast("com.calranex.ubuilder.activity.mineshoucang").getIntExtra("shoucangnum", 0));
		Ui.waitFor(() -> text(mine, R.id.mine_shoucang_radiobtn).equals("3\n收藏"));
		assertEquals("3 收藏", text(mine, R.id.mine_num_shoucang));
	}

	@Test
	public void editingTheProfileSavesItAndANewHeadPhotoIsShownEverywhere() throws Exception {
		MineActivity mine = mineTab("alice", "alice123");
		mine.findViewById(R.id.mine_edit_info).performClick();
		// The edit screen is built from the intent the edit button started.
		EditInfoActivity edit = Robolectric
				.buildActivity(EditInfoActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
		// The form opens filled with the email and phone already stored for the user.
		assertEquals("alice@example.com", text(edit, R.id.edit_email));
		assertEquals("13800000001", text(edit, R.id.edit_phone));
		((TextView) edit.findViewById(R.id.edit_name)).setText("alicia");
		((TextView) edit.findViewById(R.id.edit_phone)).setText("13700000000");
		((TextView) edit.findViewById(R.id.edit_company)).setText("New Studio");
		edit.findViewById(R.id.edit_mine_info).performClick();
		Ui.waitFor(() -> "保存成功!".equals(ShadowToast.getTextOfLatestToast()));
		// Saving sends the new name, phone and company to the server; the header then shows the
		// new name.
		UserInfo onServer = WebService.getUserInfo(app);
		assertEquals("alicia|13700000000|New Studio",
				onServer.getUserName() + "|" + onServer.getPhone() + "|" + onServer.getCompany());
		Ui.waitFor(() -> text(mine, R.id.mine_username).equals("alicia"));

		Bitmap picked = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		// A 40 by 30 bitmap in one colour gives a known value that the head images can be checked
		// against.
		picked.eraseColor(0xffcc2211);
		File file = new File(app.getCacheDir(), "picked.png");
		FileOutputStream out = new FileOutputStream(file);
		picked.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Reset so the next wait needs a new save toast and not the one from the profile save.
		ShadowToast.reset();
		edit.findViewById(R.id.edit_mine_head_image).performClick();
		Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The picker is answered with the file's URI, as a gallery would, which triggers the
		// upload and save.
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		Ui.waitFor(() -> "保存成功!".equals(ShadowToast.getTextOfLatestToast()));
		// Index 13 of the login info now holds the new head path, which starts with head/.
		assertTrue(LoginInfo.getInfo(app)[13].startsWith("head/"));
		Ui.waitFor(() -> pixel((ImageView) mine.findViewById(R.id.mine_head_image)) == 0xffcc2211
				&& pixel((ImageView) edit.findViewById(R.id.edit_mine_head_image)) == 0xffcc2211);
		// The back button finishes the edit screen.
		edit.findViewById(R.id.edit_back).performClick();
		assertTrue(edit.isFinishing());
	}

	@Test
	public void logoutEmptiesTheListsAndTheNextUserSeesTheirOwn() {
		MineActivity mine = mineTab("alice", "alice123");
		ActivityController<MineScenesActivity> scenes = Ui.tab(mine, MineActivity.TAB_SCENES);
		ActivityController<MineStoryActivity> stories = Ui.tab(mine, MineActivity.TAB_STORY);
		ActivityController<MineShoucangActivity> collections = Ui.tab(mine, MineActivity.TAB_SHOUCANG);
		// The counts are 8, 5 and 2 before logout and must all drop to 0 after it.
		Ui.waitFor(() -> count(scenes.get(), R.id.mine_scenes_left, R.id.mine_scenes_right) == 8
				&& count(stories.get(), R.id.mine_story_left, R.id.mine_story_right) == 5
				&& count(collections.get(), R.id.mine_shoucang_left, R.id.mine_shoucang_right) == 2);

		mine.findViewById(R.id.scenes_quite_rel).performClick();
		Ui.waitFor(() -> count(scenes.get(), R.id.mine_scenes_left, R.id.mine_scenes_right) == 0
				&& count(stories.get(), R.id.mine_story_left, R.id.mine_story_right) == 0
				&& count(collections.get(), R.id.mine_shoucang_left, R.id.mine_shoucang_right) == 0);
		// After logout the login flag is false and the quit row is hidden.
		assertEquals(false, LoginInfo.isLogin(app));
		assertEquals(View.INVISIBLE, mine.findViewById(R.id.scenes_quite_rel).getVisibility());

		Ui.logIn("bob", "bob123");
		// A pause and resume makes each list load again, now for the newly logged-in user: 6
		// scenes, 4 stories and 3 collections.
		scenes.pause().resume();
		stories.pause().resume();
		collections.pause().resume();
		Ui.waitFor(() -> count(scenes.get(), R.id.mine_scenes_left, R.id.mine_scenes_right) == 6
				&& count(stories.get(), R.id.mine_story_left, R.id.mine_story_right) == 4
				&& count(collections.get(), R.id.mine_shoucang_left, R.id.mine_shoucang_right) == 3);
		assertEquals("Private Sketch 私有", Ui.texts((LinearLayout) scenes.get().findViewById(R.id.mine_scenes_left),
				R.id.scenes_cell_name).get(0));
	}
}
