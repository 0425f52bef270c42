/*
 * Shows scenes as markers on an AMap map, with a horizontal strip of scene cards, a slide-out left
 * menu and the user's location dot. onCreate registers a receiver for logout and profile-update
 * broadcasts, sizes views from the window dimensions, loads the stored login info and starts
 * fetching public scenes. Background threads fill shared fields (scenesList, myScenesList,
 * mySceneResult, bitmapHead, isSave) and post a message code to handler, which rebuilds the strip
 * and markers on the UI thread. The text of publicOrMineMapBtn serves as the mode flag: it decides
 * what the toggle loads next and whether markers may be dragged. In my-scenes mode, a long press
 * on an unplaced card starts a drag overlay whose drop point becomes coordinates, and dragging a
 * marker onto the recycle box saves a zero position.
 */
package com.calranex.ubuilder.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.calranex.ubuilder.R;
import com.calranex.ubuilder.model.WebService;
import com.calranex.ubuilder.obj.Scene;
import com.calranex.ubuilder.obj.SceneResult;
import com.calranex.ubuilder.obj.SceneResultContent;
import com.calranex.ubuilder.unity.UnityPlayerActivity;
import com.calranex.ubuilder.util.CreateMyMapMarkerAsynaTask;
import com.calranex.ubuilder.util.FileUtils;
import com.calranex.ubuilder.util.GetAllData;
import com.calranex.ubuilder.util.GetPic;
import com.calranex.ubuilder.util.LoginInfo;
import com.calranex.ubuilder.util.MyMapMarkerAsynaTask;
import com.calranex.ubuilder.view.CircularImage;
import com.calranex.ubuilder.view.CustomDialog;
import com.calranex.ubuilder.view.MapScenesCell;
import com.calranex.ubuilder.view.MarkerCell;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class MapActivity extends Activity implements View.OnClickListener, LocationSource,
		AMapLocationListener, AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener,
		AMap.InfoWindowAdapter, AMap.OnMarkerDragListener {
	/**
	 * Values of msg.what that handler switches on; getMapMarkerImg posts the literal 22 rather
	 * than a named code.
	 */
	private final static int SET_HEAD = 0;
	private final static int MAP_SCENES = 1;
	private final static int IS_SAVE_JWD = 2;
	private final static int MY_SCENES = 3;
	private final static int MY_SCENES_NO_DATA = 4;
	private final static int IS_LOGIN = 8;
	private final static int IS_NOT_LOGIN = 9;
	RelativeLayout relativeLayoutAll;
	RelativeLayout topRelativeLayout;
	RelativeLayout belowRelativeLayout;
	RelativeLayout viewMap;
	RelativeLayout scenesLeft;
	RelativeLayout mapLeft;
	RelativeLayout storyLeft;
	RelativeLayout mineLeft;
	RelativeLayout quiteLeft;
	RelativeLayout mapHeadLeft;
	RelativeLayout mapListLeft;
	Button showLeftBtn;
	Button publicOrMineMapBtn;
	LinearLayout linearLayout;
	TranslateAnimation translateAnimation;
	TextView userNameTxt;
	TextView mineTxt;
	CircularImage headImg;

	/**
	 * Pixel size of the default display, set in onCreate. Layout sizes derive from it: with a
	 * width of 1080, the menu offset is 720 and the recycle box is 135 px square.
	 */
	int windowWidth;
	int windowHeight;

	private AMap aMap;
	private MapView mapView;
	private LocationSource.OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager;

	// 标志现在是移动后位置
	Boolean isMove = false;
	LinearLayout mapSceneslinearLayout;
	HorizontalScrollView horizontalScrollView;
	LinearLayout mapScenesView;
	Bitmap bitmapHead;
	MarkerCell markerCell;
	Button deleteMarkerBtn;
	Boolean isPreToDelete = false;
	/**
	 * True only while a newly created MarkerCell follows the finger; MapTopOnTouchToTrue moves the
	 * cell only while this is set.
	 */
	Boolean isExistMarkerCell = false;
	/**
	 * Last touch point inside topRelativeLayout, written on every event by both touch listeners;
	 * the long-press dialog places the new cell relative to it.
	 */
	int X;
	int Y;
	CircularImage recyclebox;
	/**
	 * Screen position of the recycle box and the map coordinates of three of its corners, all
	 * recomputed in onMarkerDrag and read in onMarkerDragEnd.
	 */
	int recycleX;
	int recycleY;
	int mapMarkerX;
	int mapMarkerY;
	LatLng latlng1;
	LatLng latlng2;
	LatLng latlng3;
	Boolean isSave;
	BroadcastReceiver receiver;
	FileUtils fileUtils;
	ProgressDialog progressDialog;
	/**
	 * Filled from LoginInfo.getInfo. The code reads index 0 as the user name, index 5 as the
	 * "true" logged-in flag, index 7 as the cookie passed to the 3D scene, and index 13 as the
	 * head photo path.
	 */
	String[] info = new String[16];
	// 保存公共场景的地理位置
	List<LatLng> publiclatLngs = new ArrayList<LatLng>();
	List<LatLng> minelatLngs = new ArrayList<LatLng>();
	private List<Scene> myScenesList = new ArrayList<Scene>();
	List<Scene> scenesList = new ArrayList<Scene>();
	/**
	 * Written as a side effect of getMyScenesData on the worker thread; getMyScenes reads it
	 * afterwards to choose the message code.
	 */
	private SceneResult mySceneResult;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_HEAD:
				// Stays null when the profile has no photo path, leaving the current image in
				// place.
				if (bitmapHead != null) {
					Log.i("setimg", "setimg");

					headImg.setImageBitmap(bitmapHead);
				}
				break;
			case MY_SCENES_NO_DATA:
				// Also reached from onClick, after it has shown the dialog.
				progressDialog.dismiss();
				Toast.makeText(MapActivity.this, "没有数据!", Toast.LENGTH_LONG).show();
				break;
			case MY_SCENES:
				// After "my scenes" are shown, the button offers the public list instead; onClick,
				// createIsExistMapMarkers and onMarkerDragStart all read this text.
				publicOrMineMapBtn.setText("公共场景");
				publiclatLngs.clear();
				// Drops every marker from the previous list; markers for the new list arrive later
				// through message 22.
				aMap.clear();
				int count1 = mapScenesView.getChildCount();
				if (count1 > 0) {
					// Removes from the end so the remaining indexes stay valid; with 3 children,
					// indexes 2, 1 and 0 are removed in turn.
					for (int i = count1; i > 0; i--) {
						mapScenesView.removeViewAt(i - 1);
					}
				}
				progressDialog.dismiss();
				for (int i = 0; i < myScenesList.size(); i++) {
					// Copied into a final so the long-click listener, which runs later, reads the
					// right scene.
					final int k = i;

					final MapScenesCell mapScenesCell = new MapScenesCell(MapActivity.this,
							myScenesList.get(k), windowWidth, windowHeight);
					// 添加长按创建地理位置对话框
					mapScenesCell.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							// 如果该地点没有存在在地图上
							if (myScenesList.get(k).getSlatitude() == 0
									&& myScenesList.get(k).getSlongitude() == 0) {
								new AlertDialog.Builder(MapActivity.this)
										.setTitle("注意")
										.setMessage("是否创建场景地理图标?\n(确认创建后请拖动图标到地图种的具体位置)")
										.setPositiveButton("确认创建",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog,
															int which) {
														markerCell = new MarkerCell(
																MapActivity.this,
																myScenesList.get(k), windowWidth,
																windowWidth);
														topRelativeLayout.addView(markerCell);
														RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) markerCell
																.getLayoutParams();
														// Offsets the cell so the touch point lies 80 px
														// right of and 15 px below its top-left corner;
														// ACTION_UP adds the same amounts back.
														params1.setMargins(X - 80, Y - 15, 0, 0);
														markerCell.setLayoutParams(params1);
														// The replacement listener consumes every following
														// touch, so the map does not pan while the cell is
														// dragged; ACTION_UP restores MapTopOnTouch.
														topRelativeLayout
																.setOnTouchListener(new MapTopOnTouchToTrue());
														isExistMarkerCell = true;
														// The flag on the card is shown at once, before any
														// position has been chosen or saved.
														mapScenesCell.imageMapFlag
																.setVisibility(View.VISIBLE);
													}
												})
										.setNegativeButton("取消",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog,
															int which) {
													}
												}).show();
							}
							return false;
						}
					});
					mapScenesView.addView(mapScenesCell);
					// 图片margin
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mapScenesCell
							.getLayoutParams();
					params.leftMargin = 10;
					params.bottomMargin = 10;
					params.topMargin = 10;
					mapScenesCell.setLayoutParams(params);
					// Only scenes with a nonzero latitude join the camera bounds;
					// createIsExistMapMarkers applies the same test when making markers.
					if (myScenesList.get(i).getSlatitude() != 0) {

						Log.i("myScenesList.get(i).getSlatitude() ", myScenesList.get(i)
								.getSlatitude() + "");
						LatLng latLng = new LatLng(myScenesList.get(i).getSlatitude(),
								myScenesList.get(i).getSlongitude());
						publiclatLngs.add(latLng);
					}
					// Starts one image thread per scene. Each thread posts message 22, so markers
					// appear in the order the downloads finish.
					getMapMarkerImg(myScenesList.get(i));
					// The camera is fitted once, on the last scene, with 50 px padding. If no
					// scene has a location it does not move, and an empty list skips the loop
					// entirely.
					if (i + 1 == myScenesList.size()) {
						if (publiclatLngs.size() > 0) {
							Log.i("xxx", "xxx");
							LatLngBounds.Builder builder = new LatLngBounds.Builder();
							for (int j = 0; j < publiclatLngs.size(); j++) {
								builder.include(publiclatLngs.get(j));
							}
							LatLngBounds bounds = builder.build();
							aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));

						}
					}

				}
				break;
			case MAP_SCENES:
				publicOrMineMapBtn.setText("我的场景");
				publiclatLngs.clear();
				aMap.clear();
				// Null on the first load from onCreate, because only onClick and the drag handlers
				// create the dialog.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				int count = mapScenesView.getChildCount();
				if (count > 0) {
					for (int i = count; i > 0; i--) {
						mapScenesView.removeViewAt(i - 1);
					}
				}
				// Unlike MY_SCENES, every scene's position joins the bounds here, 0,0 included,
				// and the cards get no long-press handler.
				for (int i = 0; i < scenesList.size(); i++) {
					MapScenesCell mapScenesCell = new MapScenesCell(MapActivity.this,
							scenesList.get(i), windowWidth, windowHeight);
					mapScenesView.addView(mapScenesCell);
					// 图片margin
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mapScenesCell
							.getLayoutParams();
					params.leftMargin = 10;
					params.bottomMargin = 10;
					params.topMargin = 10;
					mapScenesCell.setLayoutParams(params);
					LatLng latLng = new LatLng(scenesList.get(i).getSlatitude(), scenesList.get(i)
							.getSlongitude());
					publiclatLngs.add(latLng);
					getMapMarkerImg(scenesList.get(i));

					if (i + 1 == scenesList.size()) {
						Log.i("xxx", "xxx");
						LatLngBounds.Builder builder = new LatLngBounds.Builder();
						for (int j = 0; j < publiclatLngs.size(); j++) {
							builder.include(publiclatLngs.get(j));
						}
						LatLngBounds bounds = builder.build();
						aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));

					}

				}
				break;
			// Posted by getMapMarkerImg with the scene whose bitmap has just been set.
			case 22:
				createIsExistMapMarkers((Scene) msg.obj);
				break;
			case IS_SAVE_JWD:
				// Closes the dialog that onMarkerDragEnd opened before saving.
				progressDialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.map);
		receiver = new BroadcastQuite();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.calranex.ubuilder.activity.QUITE");
		intentFilter.addAction("com.calranex.ubuilder.activity.mineinfo");
		// Balanced by unregisterReceiver in onDestroy.
		registerReceiver(receiver, intentFilter);
		fileUtils = new FileUtils(this);
		WindowManager wm = this.getWindowManager();
		windowWidth = wm.getDefaultDisplay().getWidth();
		windowHeight = wm.getDefaultDisplay().getHeight();

		mapView = (MapView) findViewById(R.id.map);
		// MapView needs each lifecycle call forwarded; the overrides below pass on resume, pause,
		// save and destroy.
		mapView.onCreate(savedInstanceState);

		init();
		recyclebox = (CircularImage) this.findViewById(R.id.recycle_box);
		RelativeLayout.LayoutParams recycleboxParams = (RelativeLayout.LayoutParams) recyclebox
				.getLayoutParams();
		// Square of one eighth of the width, for example 1080 / 8 = 135 px. onMarkerDrag uses the
		// same size to find the box's corners.
		recycleboxParams.width = windowWidth / 8;
		recycleboxParams.height = windowWidth / 8;
		recyclebox.setLayoutParams(recycleboxParams);
		recyclebox.setVisibility(View.GONE);

		topRelativeLayout = (RelativeLayout) findViewById(R.id.map_top);
		// 这儿的OnTouch主要用来判断是否点击除地图以外的区域隐藏delete删除图标
		topRelativeLayout.setOnTouchListener(new MapTopOnTouch());
		linearLayout = (LinearLayout) findViewById(R.id.above_view_map);
		linearLayout.setOnClickListener(this);
		relativeLayoutAll = (RelativeLayout) findViewById(R.id.RelativeLayout_view_map);
		viewMap = (RelativeLayout) findViewById(R.id.view_map);
		showLeftBtn = (Button) findViewById(R.id.show_leftview_map);
		showLeftBtn.setOnClickListener(this);
		publicOrMineMapBtn = (Button) findViewById(R.id.map_mine_or_public);
		publicOrMineMapBtn.setOnClickListener(this);
		belowRelativeLayout = (RelativeLayout) findViewById(R.id.map_below);
		userNameTxt = (TextView) findViewById(R.id.scenes_username);
		mineTxt = (TextView) belowRelativeLayout.findViewById(R.id.mine_left_text);
		headImg = (CircularImage) belowRelativeLayout.findViewById(R.id.scenes_head_Img);
		headImg.setOnClickListener(this);
		scenesLeft = (RelativeLayout) belowRelativeLayout.findViewById(R.id.scenes_recommend_rel);
		scenesLeft.setOnClickListener(this);
		mapLeft = (RelativeLayout) belowRelativeLayout.findViewById(R.id.scenes_map_rel);
		mapLeft.setOnClickListener(this);
		storyLeft = (RelativeLayout) belowRelativeLayout.findViewById(R.id.scenes_story_rel);
		storyLeft.setOnClickListener(this);
		mineLeft = (RelativeLayout) belowRelativeLayout.findViewById(R.id.scenes_mine_rel);
		mineLeft.setOnClickListener(this);
		quiteLeft = (RelativeLayout) belowRelativeLayout.findViewById(R.id.scenes_quite_rel);
		quiteLeft.setOnClickListener(this);
		mapHeadLeft = (RelativeLayout) belowRelativeLayout.findViewById(R.id.scenes_head);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mapHeadLeft
				.getLayoutParams();
		// Integer division happens first: 1080 / 3 * 2 = 720, but 1000 / 3 * 2 = 666. This matches
		// the slide distance used in moveToRight and setToRightLocation.
		layoutParams.width = windowWidth / 3 * 2;
		layoutParams.height = windowHeight / 3;
		mapHeadLeft.setLayoutParams(layoutParams);

		mapListLeft = (RelativeLayout) belowRelativeLayout.findViewById(R.id.scenes_list);
		RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) mapListLeft
				.getLayoutParams();
		layoutParams1.width = windowWidth / 3 * 2;
		layoutParams1.height = windowHeight / 3 * 2;
		mapListLeft.setLayoutParams(layoutParams1);

		mapSceneslinearLayout = (LinearLayout) findViewById(R.id.map_scenes_linearlayout);
		RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) mapSceneslinearLayout
				.getLayoutParams();
		layoutParams2.width = LayoutParams.MATCH_PARENT;
		// The card strip is one fifth of the height, for example 384 px on a 1920 px display.
		layoutParams2.height = (int) (windowHeight * 0.2);
		mapSceneslinearLayout.setLayoutParams(layoutParams2);

		RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) mapView
				.getLayoutParams();
		layoutParams3.width = LayoutParams.MATCH_PARENT;
		layoutParams3.height = LayoutParams.MATCH_PARENT;
		mapView.setLayoutParams(layoutParams3);

		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.map_scenes_horizontalScrollView);
		mapScenesView = (LinearLayout) findViewById(R.id.map_scenes);
		// 初始化设置用户信息
		setInfo();
		// The first load shows no progress dialog; MAP_SCENES checks for null before dismissing.
		getPublicMapScenes();

	}

	/**
	 * Routes every click registered in onCreate; most branches call moveToLeft first to slide the
	 * content back.
	 */
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.scenes_head_Img:
			// Guests are sent to login with the "map" extra; logged-in users get a TOMINE
			// broadcast for another screen to act on.
			if (!LoginInfo.isLogin(getApplicationContext())) {
				moveToLeft();
				intent = new Intent(MapActivity.this, LoginActivity.class);
				intent.putExtra("iswelcome", "map");
				startActivity(intent);
			} else {
				// 发广播过去，点击头像直接可以进入个人资料界面
				moveToLeft();
				Intent intentHeadToMine = new Intent();
				intentHeadToMine.setAction("com.calranex.ubuilder.activity.TOMINE");
				MapActivity.this.sendBroadcast(intentHeadToMine);
			}
			break;
		case R.id.scenes_recommend_rel:
			moveToLeft();
			Intent intentToScenes = new Intent();
			intentToScenes.setAction("com.calranex.ubuilder.activity.CHANGE");
			MapActivity.this.sendBroadcast(intentToScenes);
			break;
		case R.id.scenes_map_rel:
			moveToLeft();
			Intent intentToMap = new Intent();
			intentToMap.setAction("com.calranex.ubuilder.activity.TOMAP");
			MapActivity.this.sendBroadcast(intentToMap);
			break;
		case R.id.scenes_story_rel:
			moveToLeft();
			Intent intentToStory = new Intent(MapActivity.this, StoryActivity.class);
			startActivity(intentToStory);
			break;
		case R.id.scenes_mine_rel:
			moveToLeft();
			Intent intentToMine = new Intent();
			intentToMine.setAction("com.calranex.ubuilder.activity.TOMINE");
			MapActivity.this.sendBroadcast(intentToMine);
			break;
		case R.id.scenes_quite_rel:
			moveToLeft();
			// Logging out clears the cookie and stored info, resets the menu to guest state and
			// broadcasts QUITE. This activity's own receiver also gets that broadcast and recycles
			// the head bitmap.
			LoginInfo.deleteCookie(getApplicationContext());
			LoginInfo.delete(getApplicationContext());
			quiteLeft.setVisibility(View.INVISIBLE);
			mineLeft.setClickable(false);
			mineTxt.setTextColor(Color.GRAY);
			headImg.setImageResource(R.drawable.nohead);
			userNameTxt.setText("游客");
			Toast.makeText(MapActivity.this, "退出成功!", Toast.LENGTH_LONG).show();
			Intent intentQuite = new Intent();
			intentQuite.setAction("com.calranex.ubuilder.activity.QUITE");
			MapActivity.this.sendBroadcast(intentQuite);
			break;
		case R.id.above_view_map:
			moveToLeft();
			break;
		case R.id.show_leftview_map:
			if (!isMove) {
				moveToRight();
			} else {
				moveToLeft();
			}
			break;
		case R.id.map_mine_or_public:
			// "我的场景" on the button means the public list is showing, so this loads the user's own
			// scenes. info[5] comes from the last setInfo call.
			if (publicOrMineMapBtn.getText().toString().equals("我的场景")) {
				if (info[5].equals("true")) {
					// Dismissed by handler under either MY_SCENES or MY_SCENES_NO_DATA.
					progressDialog = ProgressDialog.show(this, "请等待...", "加载中...", true);
					getMyScenes();
				} else {
					Intent intentToLogin = new Intent(MapActivity.this, LoginActivity.class);
					intentToLogin.putExtra("iswelcome", "map");
					startActivity(intentToLogin);
				}
			} else {
				progressDialog = ProgressDialog.show(this, "请等待...", "加载中...", true);
				getPublicMapScenes();

			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获取公共场景，获取后通过handler的消息在handler里面显示。
	 */
	public void getPublicMapScenes() {
		// Replaces scenesList on a worker thread and then posts MAP_SCENES; handler reads the list
		// only after the message arrives.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Log.i("get", "getmap");
				Message message = new Message();
				scenesList = GetAllData.getScene(GetAllData.getSceneData());
				message.what = MAP_SCENES;
				handler.sendMessage(message);
			}
		}).start();
	}

	// 初始化设置用户信息
	public void setInfo() {
		// Rereads the stored login info. It is called from onCreate and again when a mineinfo
		// broadcast arrives.
		info = LoginInfo.getInfo(getApplicationContext());

		// Reads indexes 0 to 14, so the returned array must hold at least 15 entries.
		Log.i("xxxxinfo", info[0] + info[1] + info[2] + info[3] + info[4] + info[5] + info[6]
				+ info[7] + info[8] + info[9] + "+" + info[10] + "+" + info[11] + "+" + info[12]
				+ "+" + info[13] + "+" + info[14]);

		if (info[5].equals("true")) {
			quiteLeft.setVisibility(View.VISIBLE);
			mineLeft.setClickable(true);
			mineTxt.setTextColor(Color.WHITE);
			userNameTxt.setText(info[0]);
			// The head photo loads on its own thread and arrives later through SET_HEAD.
			setHeadPhoto(info[13]);
		} else {
			quiteLeft.setVisibility(View.INVISIBLE);
			mineLeft.setClickable(false);
			mineTxt.setTextColor(Color.GRAY);
		}

	}

	private void setHeadPhoto(final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// With a null path, bitmapHead is cleared and SET_HEAD changes nothing. If an
					// exception is thrown, no message is posted at all.
					if (url != null) {
						// The stored path is relative and is appended to a fixed host.
						String headUrl = "http://www.builder-host.example/" + url;
						Log.i("headUrl", headUrl);
						bitmapHead = GetPic.getBitmap(headUrl);
						bitmapHead = GetPic.compPhoneImage(bitmapHead);
					} else {
						bitmapHead = null;
					}

					Message message = new Message();
					message.what = SET_HEAD;
					handler.sendMessage(message);
				} catch (ParseException e) {
					e.printStackTrace();

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * 左还是右移动
	 */
	public void moveToRight() {

		linearLayout.setVisibility(View.VISIBLE);
		// The overlay turns visible but fully transparent, forming an invisible layer over the
		// content; tapping it calls moveToLeft.
		linearLayout.setAlpha(0);
		// Slides both layers right by two thirds of the width over 500 ms. The animation moves
		// only the drawing, so MapAnimationListener applies the shift as margins when it ends.
		translateAnimation = new TranslateAnimation(0, windowWidth / 3 * 2, 0, 0);
		translateAnimation.setDuration(500);
		translateAnimation.setAnimationListener(new MapAnimationListener());
		topRelativeLayout.startAnimation(translateAnimation);
		relativeLayoutAll.startAnimation(translateAnimation);
	}

	public void moveToLeft() {

		linearLayout.setVisibility(View.GONE);
		// Same animation toward the left, by the same two-thirds distance.
		translateAnimation = new TranslateAnimation(0, windowWidth / 3 * -2, 0, 0);
		translateAnimation.setDuration(500);
		translateAnimation.setAnimationListener(new MapAnimationListener());
		topRelativeLayout.startAnimation(translateAnimation);
		relativeLayoutAll.startAnimation(translateAnimation);

	}

	class MapAnimationListener implements Animation.AnimationListener {
		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// The direction is chosen from isMove, not from which animation just ran: false means
			// the menu is now open.
			if (!isMove) {

				isMove = true;
				// Clears the finished animation before setting margins, so the moved position is
				// kept as real layout and receives touches.
				topRelativeLayout.clearAnimation();
				relativeLayoutAll.clearAnimation();
				setToRightLocation(topRelativeLayout);
				setToRightLocation(relativeLayoutAll);

			} else {

				isMove = false;
				topRelativeLayout.clearAnimation();
				relativeLayoutAll.clearAnimation();
				setToleftLocation(topRelativeLayout);
				setToleftLocation(relativeLayoutAll);

			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

	}

	public void setToRightLocation(RelativeLayout relativeLayout) {
		// The cast requires both sliding layouts to sit inside a FrameLayout.
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) relativeLayout
				.getLayoutParams();

		// Shifts the view right by two thirds of the width; the matching negative right margin
		// keeps its width unchanged, for example +720 and -720.
		layoutParams.leftMargin = windowWidth / 3 * 2;
		layoutParams.rightMargin = windowWidth / 3 * -2;
		layoutParams.topMargin = 0;
		layoutParams.bottomMargin = 0;
		relativeLayout.setLayoutParams(layoutParams);
	}

	public void setToleftLocation(RelativeLayout relativeLayout) {
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) relativeLayout
				.getLayoutParams();

		// Zero margins return the view to its unshifted place.
		layoutParams.leftMargin = 0;
		layoutParams.rightMargin = 0;
		layoutParams.topMargin = 0;
		layoutParams.bottomMargin = 0;
		relativeLayout.setLayoutParams(layoutParams);
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {

		// 设置定位监听
		aMap.setLocationSource(this);
		// 设置默认定位按钮是否显示
		aMap.getUiSettings().setMyLocationButtonEnabled(false);
		// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
		aMap.setMyLocationEnabled(true);
		// 设置定位的类型为定位模式
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
		// The activity itself handles marker drags, marker clicks and info windows, and supplies
		// info-window views.
		aMap.setOnMarkerDragListener(MapActivity.this);
		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setInfoWindowAdapter(this);
		// Initial zoom, kept until a loaded list moves the camera to its bounds.
		aMap.moveCamera(CameraUpdateFactory.zoomTo(16));

	}

	/**
	 * 初始化AMap对象
	 */
	private void init() {
		// Sets up the map only once, even if init is called again.
		if (aMap == null) {
			Log.i("setmap", "setmap");
			aMap = mapView.getMap();
			setUpMap();
		}
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Stops location updates whenever the activity pauses.
		deactivate();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		mapView.onDestroy();
	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// Keeps the map's listener and creates one manager that requests network fixes every 2000
		// ms or 10 m.
		mListener = listener;
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			// 参数依次为定位provider、时间间隔(毫秒)、距离间隔(米)、定位监听者
			mAMapLocationManager.requestLocationUpdates(LocationProviderProxy.AMapNetwork, 2000,
					10, this);
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		// Clearing the manager lets a later activate create a new one.
		mAMapLocationManager = null;
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// After deactivate, mListener is null and late fixes are dropped.
		if (mListener != null && aLocation != null) {
			mListener.onLocationChanged(aLocation);// 显示系统小蓝点
		}
	}

	@Override
	public boolean onMarkerClick(final Marker arg0) {
		// Expects each marker's attached object to be a Scene.
		Scene scene = (Scene) arg0.getObject();
		Log.i("marker被点击", scene.getName());
		CustomDialog.Builder builder = new CustomDialog.Builder(this, windowWidth, windowHeight,
				scene);
		builder.setMessage("");
		builder.setTitle(scene.getName());

		// Opens the 3D view with the scene id, the owner's id, a fixed package label and the login
		// cookie from info[7].
		builder.setPositiveButton("进入3D场景", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				Intent intent = new Intent(MapActivity.this, UnityPlayerActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", scene.getSceneID());
				bundle.putString("sceneuserid", scene.getUserID());
				bundle.putString("ThePackageName", "selfApp");
				bundle.putString("mycookie", info[7]);
				intent.putExtras(bundle);
				MapActivity.this.startActivity(intent);

			}
		});

		builder.setNegativeButton("", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();

		// Returning false leaves the map's default click handling in place after the dialog is
		// shown.
		return false;
	}

	@Override
	public void onInfoWindowClick(Marker arg0) {

	}

	// 获取已经存在的地图图标
	public void createIsExistMapMarkers(Scene scene) {
		// Only latitude is tested, so a scene with latitude 0 and a nonzero longitude gets no
		// marker.
		if (scene.getSlatitude() != 0) {
			LatLng latLng = new LatLng(scene.getSlatitude(), scene.getSlongitude());
			Log.i("createIsExistMapMarkers", latLng + "+" + scene.getName());
			Geocoder coder = new Geocoder(this);
			MarkerOptions markerOptions = new MarkerOptions();
			View view = createMapMarkerView(scene);
			BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromView(view);
			markerOptions.icon(markerIcon);
			markerOptions.position(latLng);
			markerOptions.title(scene.getName());
			markerOptions.visible(true);
			markerOptions.perspective(true);
			// Only my own scenes ("公共场景" on the button) can be moved or deleted.
			markerOptions.draggable(publicOrMineMapBtn.getText().toString().equals("公共场景"));
			/**
			 * 创建异步
			 */
			final MyMapMarkerAsynaTask myMapMarkerAsynaTask = new MyMapMarkerAsynaTask(
					markerOptions, coder, latLng, aMap, scene);
			// The options, geocoder, position and scene go to the task's constructor, and the
			// geocoder is passed again as its execute argument.
			myMapMarkerAsynaTask.execute(coder);
		}

	}

	// 创建地图图标
	public void createMapMarkers(LatLng latLng, Scene scene) {
		Log.i("createMapMarkers", latLng + "+" + scene.getName());
		Geocoder coder = new Geocoder(this);
		MarkerOptions markerOptions = new MarkerOptions();
		View view = createMapMarkerView(scene);
		BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromView(view);
		markerOptions.icon(markerIcon);
		markerOptions.position(latLng);
		markerOptions.title(scene.getName());
		markerOptions.visible(true);
		markerOptions.perspective(true);
		markerOptions.draggable(true);
		/**
		 * 创建异步
		 */
		final CreateMyMapMarkerAsynaTask myMapMarkerAsynaTask = new CreateMyMapMarkerAsynaTask(this,
				markerOptions, coder, latLng, aMap, scene, progressDialog);
		myMapMarkerAsynaTask.execute(coder);
	}

	@Override
	public View getInfoContents(Marker arg0) {
		return null;
	}

	public View createMapMarkerView(Scene scene) {
		// Each call overwrites deleteMarkerBtn, so the field holds the delete button of the most
		// recently built marker view.
		View view = LayoutInflater.from(this).inflate(R.layout.map_marker, null);
		TextView name = (TextView) view.findViewById(R.id.map_marker_text);
		name.setText(scene.getName());
		CircularImage circularImage = (CircularImage) view.findViewById(R.id.map_marker_img);
		deleteMarkerBtn = (Button) view.findViewById(R.id.delete_marker);
		// Uses the bitmap that getMapMarkerImg stored on the scene.
		circularImage.setImageBitmap(scene.getMapBitmap());
		return view;
	}

	@Override
	public View getInfoWindow(Marker arg0) {
		return null;
	}

	public void getMapMarkerImg(final Scene scene) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Message msg = new Message();
					final String mapurl = scene.getSceneURL();
					// The cache file name is the second path segment of the scene URL. For "a/b/c"
					// it is "b"; a URL with no "/" is fetched and not cached.
					String[] mapUrlTemp = scene.getSceneURL().split("/");
					Bitmap bitmapMap;
					if (mapUrlTemp.length > 1 && fileUtils.isFileExists(mapUrlTemp[1])) {
						Log.i("map有缓存", "有缓存");
						bitmapMap = fileUtils.getBitmap(mapUrlTemp[1]);
					} else {
						bitmapMap = GetPic.getBitmap("http://www.scene-host.example/" + mapurl);
						Log.i("mapurl", mapurl);
						// The compressed image is what gets cached, so later cache hits return the
						// compressed version.
						bitmapMap = GetPic.compPhoneImage(bitmapMap);
						if (mapUrlTemp.length > 1) {
							fileUtils.savaBitmap(mapUrlTemp[1], bitmapMap);
						}
					}
					scene.setMapBitmap(bitmapMap);
					msg.what = 22;
					msg.obj = scene;
					handler.sendMessage(msg);
				} catch (IOException e) {
					// On failure no message is posted, and that scene gets no marker.
					e.printStackTrace();
				}

			}
		}).start();

	}

	// 判断捕捉marker手势
	class MapTopOnTouch implements View.OnTouchListener {

		/**
		 * Records the touch point for every event and returns false, so the map still handles the
		 * gesture.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			X = (int) event.getX();
			Y = (int) event.getY();
			switch (event.getAction()) {// 判断手势动作
			case MotionEvent.ACTION_DOWN:

				Log.i("x+y", X + "+" + Y);
				if (isPreToDelete) {
					deleteMarkerBtn.setVisibility(View.GONE);
				}
				break;
			}
			return false;
		}

	}

	// 判断捕捉marker手势
	class MapTopOnTouchToTrue implements View.OnTouchListener {

		/**
		 * Returns true for every event, so the map does not see touches while a new cell is being
		 * placed.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			X = (int) event.getX();
			Y = (int) event.getY();
			switch (event.getAction()) {// 判断手势动作
			case MotionEvent.ACTION_DOWN:
				if (isPreToDelete) {
					deleteMarkerBtn.setVisibility(View.GONE);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (isExistMarkerCell) {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) markerCell
							.getLayoutParams();
					params.setMargins(X - 80, Y - 15, 0, 0);
					markerCell.setLayoutParams(params);
				}
				break;
			case MotionEvent.ACTION_UP:

				// On release, the cell's screen corner plus the 80,15 offset gives back the touch
				// point, which the map projection turns into coordinates.
				isExistMarkerCell = false;
				int[] position = new int[2];
				markerCell.getLocationOnScreen(position);
				mapMarkerX = position[0];
				mapMarkerY = position[1];
				Log.i("!!!!!!", "(" + mapMarkerX + "," + mapMarkerY + ")");
				Projection myProjection = aMap.getProjection();
				Point point = new Point(mapMarkerX + 80, mapMarkerY + 15);
				LatLng latlng = myProjection.fromScreenLocation(point);
				Log.i("latlng", latlng + "");
				// The coordinates are written to the scene before createMapMarkers uses it.
				markerCell.scene.setSlatitude(latlng.latitude);
				markerCell.scene.setSlongitude(latlng.longitude);
				createMapMarkers(latlng, markerCell.scene);
				// Treats the cell as the child at index 2, the one added by the long-press dialog;
				// with two or fewer children, nothing is removed.
				int count = topRelativeLayout.getChildCount();
				if (count > 2) {
					topRelativeLayout.removeViewAt(2);
				}
				// Restores the pass-through listener so the map responds to gestures again.
				topRelativeLayout.setOnTouchListener(new MapTopOnTouch());

				break;
			}
			return true;
		}

	}

	private void getMyScenes() {

		// Asks for page 1 with up to 1000 of the user's scenes, ordered by "createtime", with an
		// empty key.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Reset first so a result left from an earlier call cannot count if this fetch
				// throws.
				mySceneResult = null;
				try {
					myScenesList = getMyScenesData("", "createtime", 1, 1000, WebService
							.getUserInfo(MapActivity.this.getApplicationContext()).getUserId());
					Log.i("userid",
							WebService.getUserInfo(MapActivity.this.getApplicationContext())
									.getUserId());
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Message message = new Message();
				// A fetch that threw (mySceneResult null) or failed counts as no data.
				if (mySceneResult != null && mySceneResult.getState()) {
					if (myScenesList.size() > 0) {
						message.what = MY_SCENES;
					} else {
						message.what = MY_SCENES_NO_DATA;
					}
				} else {
					message.what = MY_SCENES_NO_DATA;
				}
				handler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Sets mySceneResult as a side effect and returns null when the result's state is false; the
	 * content is parsed before that check.
	 */
	private List<Scene> getMyScenesData(String key, String order, int page, int pagesize,
			String userId) {
		Log.i("userId", userId);
		mySceneResult = GetAllData.getSceneData(key, order, page, pagesize, userId,
				getApplicationContext());
		SceneResultContent mySceneResultContent = GetAllData.getSceneContent(mySceneResult);
		List<Scene> mysceneList = GetAllData.getScene(mySceneResultContent);
		if (!mySceneResult.getState()) {
			mysceneList = null;
		}
		return mysceneList;
	}

	@Override
	public void onMarkerDrag(Marker arg0) {
		// 获取回收箱的位置坐标点
		int[] locations = new int[2];
		// Runs on each drag event and recomputes the map coordinates of three box corners:
		// top-left, top-right (x plus width/8) and bottom-left (y plus width/8).
		recyclebox.getLocationOnScreen(locations);

		recycleX = locations[0];
		recycleY = locations[1];
		Projection myProjection = aMap.getProjection();
		Point point = new Point(recycleX, recycleY);
		latlng1 = myProjection.fromScreenLocation(point);

		Point point2 = new Point(recycleX + windowWidth / 8, recycleY);
		latlng2 = myProjection.fromScreenLocation(point2);

		Point point3 = new Point(recycleX, recycleY + windowWidth / 8);
		latlng3 = myProjection.fromScreenLocation(point3);

		Log.i("latlng", latlng1 + "+" + latlng2 + "+" + latlng3);
	}

	@Override
	public void onMarkerDragEnd(Marker arg0) {
		recyclebox.setVisibility(View.GONE);
		Log.i("arg0", "" + arg0.getPosition());
		double latitude = arg0.getPosition().latitude;
		double longitude = arg0.getPosition().longitude;

		// The drop counts as inside the box when its longitude lies between the left and right
		// corners and its latitude lies between the bottom and top. This test relies on north
		// being up on the map.
		if (longitude > latlng1.longitude && longitude < latlng2.longitude
				&& latitude < latlng1.latitude && latitude > latlng3.latitude) {
			Log.i("xxxxxx", "" + arg0.getPosition());

			progressDialog = ProgressDialog.show(this, "请等待...", "正在删除地理位置...", true);
			Scene scene = (Scene) arg0.getObject();
			// Removes the marker and saves 0,0, the value the rest of the code reads as "no
			// location".
			arg0.destroy();
			latitude = 0;
			longitude = 0;
			toSaveJwd(scene, latitude, longitude);
		} else {
			// A drop outside the box saves the marker's new position.
			progressDialog = ProgressDialog.show(this, "请等待...", "正在更改地理位置...", true);
			Scene scene = (Scene) arg0.getObject();
			toSaveJwd(scene, latitude, longitude);
		}
	}

	@Override
	public void onMarkerDragStart(Marker arg0) {
		// The recycle box appears only in my-scenes mode, which is also the only mode where
		// createIsExistMapMarkers makes markers draggable.
		if (publicOrMineMapBtn.getText().toString().equals("公共场景")) {
			recyclebox.setVisibility(View.VISIBLE);
			Log.i("arg0111", "" + arg0.getPosition());
		}
	}

	public void toSaveJwd(final Scene scene, final double la, final double lon) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				try {
					// Sends the new coordinates as strings. IS_SAVE_JWD is posted whatever the
					// outcome, so the progress dialog always closes.
					isSave = WebService.setJwd(MapActivity.this, scene.getSceneID(), la + "", lon
							+ "");
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				message.what = IS_SAVE_JWD;
				handler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * QUITE resets the menu to guest state and frees the head bitmap; mineinfo rereads the stored
	 * info through setInfo.
	 */
	public class BroadcastQuite extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.calranex.ubuilder.activity.QUITE")) {
				Log.e("Map", "QUITE");
				quiteLeft.setVisibility(View.INVISIBLE);
				mineLeft.setClickable(false);
				mineTxt.setTextColor(Color.GRAY);
				// The placeholder is set before recycling, so the ImageView no longer draws the
				// bitmap that is about to be recycled.
				headImg.setImageResource(R.drawable.nohead);
				userNameTxt.setText("游客");
				if (bitmapHead != null && !bitmapHead.isRecycled()) {
					bitmapHead.recycle();
					// Nulling the field after recycling means a later SET_HEAD or QUITE does not
					// touch the recycled bitmap.
					bitmapHead = null;
					System.gc();
				}
			} else if (intent.getAction().equals("com.calranex.ubuilder.activity.mineinfo")) {
				Log.e("com.calranex.ubuilder.activity.mineinfo", "mapinfo@@@");
				setInfo();
			}

		}

	}
}
