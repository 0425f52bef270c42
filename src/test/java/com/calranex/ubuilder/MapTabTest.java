/*
 * Robolectric tests of MapActivity in its public mode and its own-scenes mode. They cover the
 * thumbnail strip and markers, the scene dialog with its 3D button, the mine/public toggle,
 * placing a scene by dragging its strip cell onto the map, and moving or deleting a marker by
 * dragging. They also cover server outages and network location fixes. The helpers find the map,
 * the strip, a marker by title and a cell by scene id, and stored reads a scene's location back
 * from the server. Public mode shows 8 markers and 8 thumbnails; own mode shows 8 cells but only 5
 * markers, since a scene without a location gets a cell and no marker.
 */
package com.calranex.ubuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.calranex.ubuilder.activity.LoginActivity;
import com.calranex.ubuilder.activity.MapActivity;
import com.calranex.ubuilder.obj.Scene;
import com.calranex.ubuilder.unity.UnityPlayerActivity;
import com.calranex.ubuilder.util.GetAllData;
import com.calranex.ubuilder.util.LoginInfo;
import com.calranex.ubuilder.view.MapScenesCell;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * DeviceGeocoder is registered as a shadow, so address lookups made by the map answer with
 * whatever the test has configured.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class MapTabTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void backend() {
		Ui.backend();
		// The three address parts come back joined with no separator, which is why every snippet
		// is expected to read 上海市黄浦区外滩.
		Ui.geocoderAnswers("上海市", "黄浦区", "外滩");
	}

	private static AMap map(MapActivity activity) {
		// The AMap comes from the MapView in the layout, so the helpers and the activity share one
		// map and one projection.
		return ((MapView) activity.findViewById(R.id.map)).getMap();
	}

	private static LinearLayout strip(MapActivity activity) {
		// The strip holds one cell per loaded scene, so its child count is the number of scenes in
		// the current mode.
		return (LinearLayout) activity.findViewById(R.id.map_scenes);
	}

	private static List<String> markerTitles(MapActivity activity) {
		List<String> titles = new ArrayList<String>();
		for (Marker marker : map(activity).getMapScreenMarkers()) {
			titles.add(marker.getTitle());
		}
		// Natural String order compares code points, so Latin titles such as Private Draft 草稿 sort
		// ahead of titles that start with Chinese characters, matching the expected list in the
		// mode test.
		java.util.Collections.sort(titles);
		return titles;
	}

	private MapActivity publicMap() {
		MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
		// Returns only once all 8 public markers are on screen; the tests that start from here
		// rely on that count.
		Ui.waitFor(() -> map(activity).getMapScreenMarkers().size() == 8);
		return activity;
	}

	/** Alice's scenes on the map: the mine/public button pressed, logged in as alice. */
	private MapActivity myScenesMap() {
		// The login happens before the activity is built, so the mine/public button finds a
		// logged-in user instead of opening the login screen.
		Ui.logIn("alice", "alice123");
		MapActivity activity = publicMap();
		activity.findViewById(R.id.map_mine_or_public).performClick();
		// Eight cells but five markers: three of the user's scenes, 204 among them, have no
		// location and so get no marker.
		Ui.waitFor(() -> strip(activity).getChildCount() == 8 && map(activity).getMapScreenMarkers().size() == 5);
		return activity;
	}

	/** Where the server has the scene now, as the app reads it back: null when it has none. */
	private static LatLng stored(String sceneId) {
		Scene scene = Ui.aliceScene(sceneId);
		// A stored latitude of exactly 0 counts as no location, whatever the longitude holds.
		return scene.getSlatitude() == 0 ? null : new LatLng(scene.getSlatitude(), scene.getSlongitude());
	}

	private static Marker marker(MapActivity activity, String title) {
		// Returns the first marker with exactly this title, or null, which tests use to assert
		// that a marker is gone.
		for (Marker marker : map(activity).getMapScreenMarkers()) {
			if (marker.getTitle().equals(title)) {
				return marker;
			}
		}
		return null;
	}

	@Test
	public void publicScenesWithALocationBecomeThumbnailsAndMarkersInView() {
		MapActivity activity = publicMap();
		assertEquals(8, strip(activity).getChildCount());
		// In public mode the button offers the user's own scenes; in own mode it reads 公共场景
		// instead.
		assertEquals("我的场景", ((Button) activity.findViewById(R.id.map_mine_or_public)).getText().toString());
		View mapView = activity.findViewById(R.id.map);
		int[] origin = new int[2];
		// The map view's screen position plus its size bound where every projected marker point
		// must fall.
		mapView.getLocationOnScreen(origin);
		Projection projection = map(activity).getProjection();
		for (Marker marker : map(activity).getMapScreenMarkers()) {
			assertEquals("上海市黄浦区外滩", marker.getSnippet());
			// Each marker carries its Scene as the attached object, and its title is that scene's
			// name.
			assertEquals(marker.getTitle(), ((Scene) marker.getObject()).getName());
			// Public markers are fixed; only the user's own markers can be dragged.
			assertFalse(marker.isDraggable());
			Point point = projection.toScreenLocation(marker.getPosition());
			assertTrue(point.x >= origin[0] && point.x <= origin[0] + mapView.getWidth());
			assertTrue(point.y >= origin[1] && point.y <= origin[1] + mapView.getHeight());
		}
		// The private draft appears in own mode but never among the public markers.
		assertEquals(null, marker(activity, "Private Draft 草稿"));
	}

	@Test
	public void aSceneWhosePicturePathHasNoFolderGetsItsThumbnailAndMarker() {
		// Loads a different data set in which the one scene, Flat Scene, has a picture path with
		// no folder part.
		Ui.backend("picture-paths-data.txt");
		MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
		Ui.waitFor(() -> marker(activity, "Flat Scene") != null && strip(activity).getChildCount() == 1
				&& ((MapScenesCell) strip(activity).getChildAt(0)).imageView.getBackground() instanceof BitmapDrawable);
		assertNotNull(((BitmapDrawable) ((MapScenesCell) strip(activity).getChildAt(0)).imageView.getBackground())
				.getBitmap());
	}

	@Test
	public void withTheServerDownTheSceneDialogOpensWithNoPictures() {
		MapActivity activity = publicMap();
		// The server goes down only after the markers have loaded, so only the dialog's picture
		// fetch fails.
		Ui.serverDown(true);
		activity.onMarkerClick(marker(activity, "外滩夜景 Bund Night"));
		Ui.settle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// A dialog that is still showing with a null adapter means it opened without any pictures.
		assertEquals(null, ((ViewPager) dialog.findViewById(R.id.map_cell_viewPager)).getAdapter());
	}

	@Test
	public void aMarkerOpensTheSceneDialogAndIts3DButtonTheScene() {
		// Logging in first gives the 3D intent a cookie to carry.
		Ui.logIn("bob", "bob123");
		MapActivity activity = publicMap();
		activity.onMarkerClick(marker(activity, "外滩夜景 Bund Night"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("外滩夜景 Bund Night", ((TextView) dialog.findViewById(R.id.map_cell_title)).getText().toString());
		Ui.waitFor(() -> ((ViewPager) dialog.findViewById(R.id.map_cell_viewPager)).getAdapter() != null);
		assertEquals(3, ((ViewPager) dialog.findViewById(R.id.map_cell_viewPager)).getAdapter().getCount());
		// The counter reads position over total, so with 3 pictures the first page shows 1/3.
		Ui.waitFor(() -> "1/3".equals(((TextView) dialog.findViewById(R.id.map_cell_screen_num)).getText().toString()));

		dialog.findViewById(R.id.go_3d).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		// The 3D button starts UnityPlayerActivity with the scene id and the cookie from index 7,
		// then closes the dialog.
		assertEquals(UnityPlayerActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("201", started.getStringExtra("id"));
		assertEquals(LoginInfo.getInfo(app)[7], started.getStringExtra("mycookie"));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void mineOrPublicButtonSwitchesBetweenMyScenesAndThePublicOnes() {
		MapActivity guest = publicMap();
		guest.findViewById(R.id.map_mine_or_public).performClick();
		// For a guest the button opens LoginActivity with iswelcome set to map and does not switch
		// modes.
		Intent started = shadowOf(guest).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("map", started.getStringExtra("iswelcome"));

		MapActivity activity = myScenesMap();
		assertEquals("公共场景", ((Button) activity.findViewById(R.id.map_mine_or_public)).getText().toString());
		assertEquals(java.util.Arrays.asList("Private Draft 草稿", "外滩夜景 Bund Night", "豫园 Garden",
				"陆家嘴 Skyline", "静安寺 Temple"), markerTitles(activity));
		for (Marker marker : map(activity).getMapScreenMarkers()) {
			assertTrue(marker.isDraggable());
		}

		// A second press returns to public mode, restoring the 8 markers and the 我的场景 label.
		activity.findViewById(R.id.map_mine_or_public).performClick();
		Ui.waitFor(() -> map(activity).getMapScreenMarkers().size() == 8);
		assertEquals("我的场景", ((Button) activity.findViewById(R.id.map_mine_or_public)).getText().toString());
	}

	@Test
	public void aGuestTappingTheMenuHeadLogsInAndComesBack() {
		MapActivity activity = publicMap();
		activity.findViewById(R.id.scenes_head_Img).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
		// The login screen is built from the started intent, so it receives the same extras the
		// map sent.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started).setup().get();
		((TextView) login.findViewById(R.id.login_name)).setText("bob");
		((TextView) login.findViewById(R.id.login_pwd)).setText("bob123");
		login.findViewById(R.id.login).performClick();
		Ui.waitFor(login::isFinishing);
		// Once the login succeeds the screen only finishes, returning to the map, and starts
		// nothing new.
		assertEquals(null, shadowOf(login).getNextStartedActivity());
		assertTrue(LoginInfo.isLogin(app));
	}

	private static void touch(View view, int action, int x, int y) {
		long time = SystemClock.uptimeMillis();
		// Sends one event whose down time and event time are both now, with no meta state,
		// straight to the view at view-relative coordinates.
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
	}

	/** The strip's cell of one of my scenes. */
	private static MapScenesCell cell(MapActivity activity, String sceneId) {
		// Scans the strip's cells by scene id and returns null when no cell holds that scene.
		for (int i = 0; i < strip(activity).getChildCount(); i++) {
			MapScenesCell cell = (MapScenesCell) strip(activity).getChildAt(i);
			if (cell.scene.getSceneID().equals(sceneId)) {
				return cell;
			}
		}
		return null;
	}

	/** Places Studio Lobby (204) as a user does, dropping its marker cell at (150, 200) of the map top; where that is. */
	private static LatLng placeLobby(MapActivity activity) {
		ViewGroup top = (ViewGroup) activity.findViewById(R.id.map_top);
		// The finger goes down on the map top before the long click, as it would be for a user.
		touch(top, MotionEvent.ACTION_DOWN, 100, 400);
		cell(activity, "204").performLongClick();
		// Confirming the dialog starts the placement, and the map top gains a third child for the
		// dragged cell.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Ui.waitFor(() -> top.getChildCount() == 3);

		touch(top, MotionEvent.ACTION_DOWN, 100, 400);
		touch(top, MotionEvent.ACTION_MOVE, 150, 200);
		Ui.waitFor(() -> true);
		int[] at = new int[2];
		top.getLocationOnScreen(at);
		// The drop point is converted before the UP event, while the map still matches the screen;
		// with the top at screen (0, 75) the point is (150, 275).
		LatLng dropped = map(activity).getProjection().fromScreenLocation(new Point(at[0] + 150, at[1] + 200));
		touch(top, MotionEvent.ACTION_UP, 150, 200);
		Ui.waitFor(() -> marker(activity, "Studio Lobby 展厅") != null);
		// After the drop the map top is back to its two children, so the dragged cell has been
		// removed.
		assertEquals(2, top.getChildCount());
		return dropped;
	}

	@Test
	public void placingASceneSavesWhereItsMarkerCellIsDropped() {
		MapActivity activity = myScenesMap();
		assertEquals(null, stored("204"));
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		cell(activity, "201").performLongClick(); // already on the map: nothing to ask
		// The same latest dialog shows that a long press on a scene already on the map asks
		// nothing.
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

		LatLng expected = placeLobby(activity);
		assertEquals("上海市黄浦区外滩", marker(activity, "Studio Lobby 展厅").getSnippet());
		// Marker and server must agree with the dropped point to within 1e-9 degrees.
		assertEquals(expected.latitude, marker(activity, "Studio Lobby 展厅").getPosition().latitude, 1e-9);
		assertEquals(expected.latitude, stored("204").latitude, 1e-9);
		assertEquals(expected.longitude, stored("204").longitude, 1e-9);
	}

	@Test
	public void whereTheGeocoderFindsNoAddressMarkersStillShowAndAPlacedSceneIsSaved() {
		// An empty answer means the geocoder finds no address, so every snippet falls back to the
		// empty string.
		DeviceGeocoder.answer = Collections.emptyList();
		MapActivity activity = myScenesMap();
		for (Marker marker : map(activity).getMapScreenMarkers()) {
			assertEquals("", marker.getSnippet());
		}
		LatLng expected = placeLobby(activity);
		assertEquals("", marker(activity, "Studio Lobby 展厅").getSnippet());
		assertEquals(expected.latitude, stored("204").latitude, 1e-9);
	}

	@Test
	public void draggingMyMarkerMovesItAndDroppingItOnTheRecycleBoxRemovesIt() {
		MapActivity activity = myScenesMap();
		Marker temple = marker(activity, "静安寺 Temple");
		Projection projection = map(activity).getProjection();
		int[] origin = new int[2];
		activity.findViewById(R.id.map).getLocationOnScreen(origin);
		// The target is the point 60 pixels right of and 90 pixels below the map's top-left
		// corner.
		LatLng moved = projection.fromScreenLocation(new Point(origin[0] + 60, origin[1] + 90));

		// The marker drag callbacks are called directly in the order the map uses: start, drag,
		// end; start shows the recycle box.
		activity.onMarkerDragStart(temple);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.recycle_box).getVisibility());
		temple.setPosition(moved);
		activity.onMarkerDrag(temple);
		activity.onMarkerDragEnd(temple);
		// The server saves the new location after the drag ends, so the test waits until it reads
		// back equal.
		Ui.waitFor(() -> stored("206") != null && Math.abs(stored("206").latitude - moved.latitude) < 1e-9);
		assertEquals(moved.longitude, stored("206").longitude, 1e-9);

		activity.onMarkerDragStart(temple);
		Ui.waitFor(() -> true);
		View box = activity.findViewById(R.id.recycle_box);
		int[] boxAt = new int[2];
		box.getLocationOnScreen(boxAt);
		// x is the box's horizontal centre, and y lies half the box's width below its top; for a
		// box at (300, 900) that is 80 wide, the point is (340, 940).
		temple.setPosition(projection.fromScreenLocation(
				new Point(boxAt[0] + box.getWidth() / 2, boxAt[1] + box.getWidth() / 2)));
		activity.onMarkerDrag(temple);
		activity.onMarkerDragEnd(temple);
		// Dropping on the box removes the marker, clears scene 206's stored location and hides the
		// box again.
		assertEquals(null, marker(activity, "静安寺 Temple"));
		Ui.waitFor(() -> stored("206") == null);
		assertEquals(View.GONE, box.getVisibility());
		// Scene 206 also leaves the list GetAllData returns, while scene 201's location is kept.
		for (Scene scene : GetAllData.getScene(GetAllData.getSceneData())) {
			assertFalse(scene.getSceneID().equals("206"));
		}
		assertNotNull(stored("201"));
	}

	@Test
	public void withTheServerDownSavingAMarkerAndLoadingMyScenesStillCloseTheirDialogs() {
		MapActivity activity = myScenesMap();
		Marker temple = marker(activity, "静安寺 Temple");
		// Taking the server down before the drag makes the save fail; the progress dialog must
		// still close.
		Ui.serverDown(true);
		activity.onMarkerDragStart(temple);
		activity.onMarkerDrag(temple);
		activity.onMarkerDragEnd(temple);
		Ui.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

		Button mode = (Button) activity.findViewById(R.id.map_mine_or_public);
		// The first press returns to public mode; the second tries to load the user's scenes while
		// the server is down.
		mode.performClick();
		Ui.waitFor(() -> mode.getText().toString().equals("我的场景"));
		mode.performClick();
		Ui.waitFor(() -> "没有数据!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// A failed load shows the no-data toast, closes its dialog and leaves the label at 我的场景,
		// so the mode did not change.
		assertEquals("我的场景", mode.getText().toString());
	}

	/** A network fix at the given latitude, the given seconds into the day. */
	private void networkFix(double latitude, long seconds) {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(latitude);
		// Only the latitude changes between fixes; the longitude stays the same.
		fix.setLongitude(121.49);
		// Location time is in milliseconds, so 100 seconds become 100000.
		fix.setTime(seconds * 1000);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// Idling the main looper runs the location listeners before the caller makes its
		// assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void networkFixesBecomeMyLocationWhileTheMapIsShown() {
		ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class).setup();
		AMap map = map(controller.get());
		networkFix(31.24, 100);
		assertEquals(31.24, map.getMyLocation().getLatitude(), 1e-9);
		// While the activity is paused, a fix must not reach the map, so its location stays at
		// 31.24.
		controller.pause();
		networkFix(31.25, 200);
		assertEquals(31.24, map.getMyLocation().getLatitude(), 1e-9);
		controller.resume();
		// After the resume, fixes reach the map again; the rising times make each fix newer than
		// the one before.
		networkFix(31.26, 300);
		assertEquals(31.26, map.getMyLocation().getLatitude(), 1e-9);
	}
}
