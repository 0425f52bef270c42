/*
 * Shows the signed-in user's scenes in two half-width columns. onCreate sizes both columns, starts
 * getMyScenes on a worker thread and registers QuiteBroadcast. The worker fills mySceneResult and
 * myScenesList and posts MY_SCENES or MY_SCENES_NO_DATA to handler, which runs on the main thread,
 * broadcasts the scene count and adds one MineScenesCell per scene. A QUITE broadcast recycles the
 * cells' bitmapHead bitmaps, empties both columns and sets isQuite, so the next onResume fetches
 * again. onDestroy unregisters the receiver and recycles the bitmaps.
 */
package com.calranex.ubuilder.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.calranex.ubuilder.R;
import com.calranex.ubuilder.model.WebService;
import com.calranex.ubuilder.obj.Scene;
import com.calranex.ubuilder.obj.SceneResult;
import com.calranex.ubuilder.obj.SceneResultContent;
import com.calranex.ubuilder.util.FileUtils;
import com.calranex.ubuilder.util.GetAllData;
import com.calranex.ubuilder.util.LoginInfo;
import com.calranex.ubuilder.view.MineScenesCell;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class MineScenesActivity extends Activity {

	/**
	 * handler gets MY_SCENES only when the state is true and the list holds at least one scene; an
	 * empty list, a false state or a thrown request all give MY_SCENES_NO_DATA.
	 */
	private static final int MY_SCENES = 0;// 成功
	private static final int MY_SCENES_NO_DATA = 1;// 不成功
	private LruCache<String, Bitmap> mMemoryCache;

	FileUtils fileUtils;
	int windowWidth;
	int windowHeight;

	ScrollView scroll;
	LinearLayout linearLayoutLeft;
	LinearLayout linearLayoutRight;
	RelativeLayout relativeLayout;

	/**
	 * The worker thread in getMyScenes replaces this list, and handler reads it on the main
	 * thread. It is null when the result state is false, but handler reads it only after
	 * MY_SCENES, which needs a true state.
	 */
	private List<Scene> myScenesList = new ArrayList<Scene>();
	private SceneResult mySceneResult;
	MineScenesActivity.QuiteBroadcast quiteBroadcast;

	/**
	 * QuiteBroadcast sets this to true and handler sets it back to false, so onResume fetches
	 * again only between a QUITE broadcast and the next delivered message.
	 */
	Boolean isQuite = false;
	/**
	 * Holds every cell that handler builds, so recycleBitmap and clearView can recycle each
	 * bitmapHead; cells are only appended here.
	 */
	List<MineScenesCell> mineScenesCellList = new ArrayList<MineScenesCell>();

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mine_scenes);
		WindowManager wm = this.getWindowManager();
		// These Display getters are deprecated, hence the SuppressWarnings; the width is halved
		// below, and both sizes are passed to every cell.
		windowWidth = wm.getDefaultDisplay().getWidth();
		windowHeight = wm.getDefaultDisplay().getHeight();

		scroll = (ScrollView) findViewById(R.id.mine_scenes_scroll);
		relativeLayout = (RelativeLayout) findViewById(R.id.mine_scenes_rel);
		
		linearLayoutLeft = (LinearLayout) findViewById(R.id.mine_scenes_left);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) linearLayoutLeft.getLayoutParams();
		// Each column takes half the screen width: a 1080 px screen gives two 540 px columns side
		// by side.
		params.width = windowWidth / 2;
		params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		linearLayoutLeft.setLayoutParams(params);

		linearLayoutRight = (LinearLayout) findViewById(R.id.mine_scenes_right);
		RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) linearLayoutRight.getLayoutParams();
		params2.width = windowWidth / 2;
		params2.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		linearLayoutRight.setLayoutParams(params2);
		// The fetch starts before the receiver is registered, and its result arrives later through
		// handler.
		getMyScenes();
		
		// 注册广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.calranex.ubuilder.activity.QUITE");
		quiteBroadcast = new QuiteBroadcast();
		registerReceiver(quiteBroadcast, intentFilter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A plain resume keeps the cells already shown; only a QUITE broadcast makes it fetch
		// again.
		if(isQuite){
			getMyScenes();
		}		
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * On a new thread, walks every tracked cell and recycles its head bitmap if it is present and
	 * not yet recycled. It then nulls the field so a later call skips it, and requests System.gc
	 * after each recycle.
	 */
	public void recycleBitmap() {
		new Thread(new Runnable(){
			@Override
			public void run() {
				if (mineScenesCellList.size() > 0){
					for (int i = 0; i < mineScenesCellList.size(); i++){
						Log.i("mineScenesCell++++++", "" + mineScenesCellList.get(i).bitmapHead);
						if (mineScenesCellList.get(i).bitmapHead != null && !mineScenesCellList.get(i).bitmapHead.isRecycled()){
							mineScenesCellList.get(i).bitmapHead.recycle();
							mineScenesCellList.get(i).bitmapHead = null;
							System.gc();
						}
						Log.i("mineScenesCell------", "" + mineScenesCellList.get(i).bitmapHead);
					}
				}								
			}
		}).start();
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(quiteBroadcast);
		// The cells stay attached while the activity is paused, so their bitmaps are released
		// only here.
		recycleBitmap();
	}

	/**
	 * The no-argument Handler binds to the thread that builds the activity, which is the main
	 * thread, so handleMessage may touch the views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MY_SCENES:
				Intent intent = new Intent();// 我的分享里内容数量广播
				// The count goes out in the "scenesnum" extra before any cell is built.
				intent.putExtra("scenesnum", myScenesList.size());
				intent.setAction("com.calranex.ubuilder.activity.minescenes");
				MineScenesActivity.this.sendBroadcast(intent);
				for (int i = 0; i < myScenesList.size(); i++) {
					MineScenesCell mineScenesCell = new MineScenesCell(
							MineScenesActivity.this, myScenesList.get(i),
							windowWidth, windowHeight);
					mineScenesCellList.add(mineScenesCell);
					// 得到饼干
					String[] loginInfo = LoginInfo.getInfo(getApplicationContext());
					mineScenesCell.setCookieString(loginInfo[7]);
					// Even indices go to the left column and odd ones to the right: five scenes
					// put 0, 2 and 4 on the left and 1 and 3 on the right.
					if (i % 2 == 0) {						
						linearLayoutLeft.addView(mineScenesCell);
					} else {
						linearLayoutRight.addView(mineScenesCell);
					}

					// 设置layout的margin间距
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mineScenesCell
							.getLayoutParams();
					// 左右 间隙5，上 间隙10
					params.setMargins(5, 10, 5, 0);
					mineScenesCell.setLayoutParams(params);
					isQuite = false;
				}
				break;
			case MY_SCENES_NO_DATA:
				Toast.makeText(MineScenesActivity.this, "没有数据!", Toast.LENGTH_LONG).show();
				isQuite = false;
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Off the main thread, asks for page 1 with up to 1000 scenes ordered by "createtime" for the
	 * user id from WebService, then picks the message for handler.
	 */
	private void getMyScenes() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				mySceneResult = null;
				try {
					myScenesList = getMyScenesData("", "createtime",
							1, 1000, WebService.getUserInfo(getApplicationContext()).getUserId());
					Log.i("userid", WebService.getUserInfo(getApplicationContext()).getUserId());
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Message message = new Message();
				// A fetch that threw leaves mySceneResult null; it and a failed state count as no
				// data.
				if (mySceneResult != null && mySceneResult.getState() == true) {
					// A true state with an empty list still shows the no-data toast.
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
	 * Stores the raw result in mySceneResult, which getMyScenes checks afterwards, then unpacks
	 * content and scenes; returns null in place of the parsed list when the state is false.
	 */
	private List<Scene> getMyScenesData(String key, String order, int page,
			int pagesize, String userId) {
		Log.i("userId", userId);
		mySceneResult = GetAllData.getSceneData(key, order, page, pagesize,
				userId, getApplicationContext());
		SceneResultContent mySceneResultContent = GetAllData
				.getSceneContent(mySceneResult);
		List<Scene> mysceneList = GetAllData.getScene(mySceneResultContent);
		if (!mySceneResult.getState()) {
			mysceneList = null;
		}
		return mysceneList;
	}

	/**
	 * Works in this order: clearView starts recycling the bitmaps on a worker thread, isQuite is
	 * set, then both columns lose all their children.
	 */
	public class QuiteBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.calranex.ubuilder.activity.QUITE")) {
				Log.e("我的场景", "quite");
				clearView();
				isQuite = true;
				int countLeft = linearLayoutLeft.getChildCount();
				if (countLeft > 0){
					// Removing from the last index down keeps the remaining indices valid: with
					// three children it removes index 2, then 1, then 0.
					for (int i = countLeft; i > 0; i--){
						linearLayoutLeft.removeViewAt(i - 1);
					}
				}
				int countRight = linearLayoutRight.getChildCount();
				if (countRight > 0){
					for (int i = countRight; i > 0; i--){
						linearLayoutRight.removeViewAt(i - 1);
					}
				}
			}
		}
	}

	/**
	 * Does the same recycling as recycleBitmap but is called from QuiteBroadcast, and logs only
	 * cells whose bitmapHead was non-null when checked.
	 */
	public void clearView() {
		new Thread(new Runnable(){
			@Override
			public void run() {
				for (int i = 0; i < mineScenesCellList.size(); i++) {
					if (mineScenesCellList.get(i).bitmapHead != null){
						if (!mineScenesCellList.get(i).bitmapHead.isRecycled()){
							mineScenesCellList.get(i).bitmapHead.recycle();
							mineScenesCellList.get(i).bitmapHead = null;
							System.gc();
						}
						Log.i("mineScenesCellList", "" + mineScenesCellList.get(i).bitmapHead);
					}
				}
			}
		}).start();
	}
}
