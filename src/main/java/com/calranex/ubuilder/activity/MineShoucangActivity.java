/*
 * Shows the scenes in the user's shoucang list in two half-width columns. onCreate sizes the
 * columns, starts getMyScenes on a worker thread and registers QuiteBroadcast. The worker fills
 * myShoucangSceneResult and myShoucangScenesList, then posts MY_SHOUCANG or MY_SHOUCANG_NO_DATA to
 * handler. On the main thread, handler broadcasts the count and places one MineShoucangCell per
 * scene. A QUITE broadcast empties the columns, recycles the cells' bitmaps and sets isQuite, so
 * onResume fetches again; onDestroy unregisters the receiver and recycles what is left.
 */
package com.calranex.ubuilder.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.calranex.ubuilder.util.GetAllData;
import com.calranex.ubuilder.util.LoginInfo;
import com.calranex.ubuilder.view.MineShoucangCell;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class MineShoucangActivity extends Activity {

	/**
	 * Chosen only for a true state with a non-empty list; every other outcome, including a thrown
	 * request, gives MY_SHOUCANG_NO_DATA.
	 */
	private static final int MY_SHOUCANG = 0;// 成功
	private static final int MY_SHOUCANG_NO_DATA = 1;// 不成功

	int windowWidth;
	int windowHeight;

	ScrollView scroll;
	LinearLayout linearLayoutLeft;
	LinearLayout linearLayoutRight;
	RelativeLayout relativeLayout;

	/**
	 * Written by the worker thread and read by handler on the main thread. It is null after a
	 * false state, which handler never sees as MY_SHOUCANG.
	 */
	private List<Scene> myShoucangScenesList = new ArrayList<Scene>();
	private SceneResult myShoucangSceneResult;
	MineShoucangActivity.QuiteBroadcast quiteBroadcast;

	/**
	 * True from a QUITE broadcast until handler processes the next fetch result; onResume checks
	 * it to decide whether to reload.
	 */
	Boolean isQuite = false;
	/**
	 * Each cell that handler creates is appended here so that clearView and recycleBitmap can
	 * later reach its bitmapHead.
	 */
	List<MineShoucangCell> mineShoucangCellList = new ArrayList<MineShoucangCell>();
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mine_shoucang);
		WindowManager wm = this.getWindowManager();
		// Uses the deprecated Display size getters, hence the SuppressWarnings; both dimensions go
		// to every cell, and the width sets the columns.
		windowWidth = wm.getDefaultDisplay().getWidth();
		windowHeight = wm.getDefaultDisplay().getHeight();

		scroll = (ScrollView) findViewById(R.id.mine_shoucang_scroll);
		relativeLayout = (RelativeLayout) findViewById(R.id.mine_shoucang_rel);
		
		linearLayoutLeft = (LinearLayout) findViewById(R.id.mine_shoucang_left);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) linearLayoutLeft.getLayoutParams();
		// Both columns get half the width: a 720 px screen gives two 360 px columns.
		params.width = windowWidth / 2;
		params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		linearLayoutLeft.setLayoutParams(params);

		linearLayoutRight = (LinearLayout) findViewById(R.id.mine_shoucang_right);
		RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) linearLayoutRight.getLayoutParams();
		params2.width = windowWidth / 2;
		params2.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		linearLayoutRight.setLayoutParams(params2);
		// The request starts before the receiver is registered, and its outcome reaches the views
		// only through handler.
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
		// Reloads only after a QUITE broadcast; a plain return to the activity leaves the current
		// cells in place.
		if(isQuite){
			getMyScenes();
		}		
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Starts a thread that recycles each tracked cell's head bitmap when it is present and not yet
	 * recycled, then nulls the field so a repeat call skips it; System.gc is requested after each
	 * recycle.
	 */
	public void recycleBitmap() {
		new Thread(new Runnable(){
			@Override
			public void run() {
				if (mineShoucangCellList.size() > 0){
					for (int i = 0; i < mineShoucangCellList.size(); i++){
						Log.i("mineShoucangCellList++++++", "" + mineShoucangCellList.get(i).bitmapHead);
						if (mineShoucangCellList.get(i).bitmapHead != null && !mineShoucangCellList.get(i).bitmapHead.isRecycled()){
							mineShoucangCellList.get(i).bitmapHead.recycle();
							mineShoucangCellList.get(i).bitmapHead = null;
							System.gc();
						}
						Log.i("mineShoucangCellList------", "" + mineShoucangCellList.get(i).bitmapHead);
					}
				}								
			}
		}).start();
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(quiteBroadcast);
		// The cells stay shown while the activity is paused, so their bitmaps are recycled only
		// here.
		recycleBitmap();
	}

	/**
	 * Built during activity construction on the main thread, so it handles messages there, where
	 * adding views and showing toasts are allowed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MY_SHOUCANG:
				Intent intent = new Intent();// 我的分享里内容数量广播
				// The count is broadcast under "shoucangnum" before any cell is built.
				intent.putExtra("shoucangnum", myShoucangScenesList.size());
				intent.setAction("com.calranex.ubuilder.activity.mineshoucang");
				MineShoucangActivity.this.sendBroadcast(intent);
				for (int i = 0; i < myShoucangScenesList.size(); i++) {
					MineShoucangCell myshoucangCell = new MineShoucangCell(
							MineShoucangActivity.this, myShoucangScenesList.get(i),
							windowWidth, windowHeight);
					// 得到饼干
					String[] loginInfo = LoginInfo.getInfo(getApplicationContext());
					myshoucangCell.setCookieString(loginInfo[7]);
					
					mineShoucangCellList.add(myshoucangCell);				
					// Alternates by index: four scenes put 0 and 2 on the left and 1 and 3 on the
					// right.
					if (i % 2 == 0) {
						linearLayoutLeft.addView(myshoucangCell);
					} else {
						linearLayoutRight.addView(myshoucangCell);
					}

					// 设置layout的margin间距
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) myshoucangCell
							.getLayoutParams();
					// 左右 间隙5，上 间隙10
					params.setMargins(5, 10, 5, 0);
					myshoucangCell.setLayoutParams(params);
					isQuite = false;
				}
				break;
			case MY_SHOUCANG_NO_DATA:
				Toast.makeText(MineShoucangActivity.this, "没有数据!", Toast.LENGTH_LONG).show();
				isQuite = false;
				break;
			default:
				break;
			}
		}
	};

	/**
	 * On a worker thread, requests page 1 with up to 1000 scenes ordered by "createtime" for the
	 * user id from WebService, then decides which message handler gets.
	 */
	private void getMyScenes() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				myShoucangSceneResult = null;
				try {
					myShoucangScenesList = getMyScenesData("",
							"createtime", 1, 1000, WebService.getUserInfo(getApplicationContext()).getUserId());
					Log.i("userid", WebService.getUserInfo(getApplicationContext()).getUserId());
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Message message = new Message();
				// If the request threw, myShoucangSceneResult is null; that and a failed state
				// count as no data.
				if (myShoucangSceneResult != null && myShoucangSceneResult.getState() == true) {
					// A successful response with no scenes still ends in the no-data toast.
					if (myShoucangScenesList.size() > 0) {
						message.what = MY_SHOUCANG;
					} else {
						message.what = MY_SHOUCANG_NO_DATA;
					}
				} else {
					message.what = MY_SHOUCANG_NO_DATA;
				}
				handler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Saves the raw result in myShoucangSceneResult first, because getMyScenes checks that field;
	 * this request takes no Context. Returns null in place of the list when the state is false.
	 */
	private List<Scene> getMyScenesData(String key, String order, int page,
			int pagesize, String userId) {
		Log.i("userId", userId);
		myShoucangSceneResult = GetAllData.getMyShoucangSceneData(key, order, page,
				pagesize, userId);
		SceneResultContent mySceneResultContent = GetAllData
				.getSceneContent(myShoucangSceneResult);
		List<Scene> mysceneList = GetAllData.getScene(mySceneResultContent);
		if (!myShoucangSceneResult.getState()) {
			mysceneList = null;
		}
		return mysceneList;
	}

	/**
	 * Here the order is: set isQuite, remove all children from both columns, then start clearView
	 * to recycle the bitmaps on another thread.
	 */
	public class QuiteBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.calranex.ubuilder.activity.QUITE")) {
				isQuite = true;
				int countLeft = linearLayoutLeft.getChildCount();
				if (countLeft > 0){
					// Counting down from the last index keeps each removeViewAt index valid: with
					// two children it removes index 1, then 0.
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
				clearView();
			}
		}
	}
	
	/**
	 * Recycles the same bitmaps as recycleBitmap, for the QUITE case, and logs only cells whose
	 * bitmapHead was non-null when checked.
	 */
	public void clearView() {
		new Thread(new Runnable(){
			@Override
			public void run() {
				for (int i = 0; i < mineShoucangCellList.size(); i++) {
					if (mineShoucangCellList.get(i).bitmapHead != null){
						if (!mineShoucangCellList.get(i).bitmapHead.isRecycled()){
							mineShoucangCellList.get(i).bitmapHead.recycle();
							mineShoucangCellList.get(i).bitmapHead = null;
							System.gc();
						}
						Log.i("mineShoucangCellList", "" + mineShoucangCellList.get(i).bitmapHead);
					}
				}
			}
		}).start();
	}
}
