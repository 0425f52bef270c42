/*
 * Shows the user's stories as cells laid out in two side-by-side columns, each half the screen
 * wide. onCreate sizes the columns and starts a worker thread that loads stories through
 * WebService. That thread posts a message code to handler, which runs on the main thread. For a
 * list of stories it broadcasts the count and adds the cells to the columns in turn; for an empty
 * list it shows a toast. A receiver for the QUITE action empties both columns, frees the cells'
 * head bitmaps and sets isQuite, so the next onResume loads the stories again. The receiver is
 * registered in onCreate and unregistered in onDestroy.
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
import com.calranex.ubuilder.obj.Story;
import com.calranex.ubuilder.view.MineStoryCell;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的故事
 * @Description 我的故事，显示创建故事的列表；收到退出登录广播时清空列表，回到前台时重新加载
 */
public class MineStoryActivity extends Activity{
	
	/**
	 * Message codes sent from the loading thread to handler: MY_STORY means cells are built from
	 * myStoryList, and MY_STORY_NO_DATA means the load returned no stories.
	 */
	public static final int MY_STORY = 0;
	public static final int MY_STORY_NO_DATA = 1;
	
	/**
	 * Each loading thread replaces this list as a whole, and handler reads it on the main thread
	 * after the message arrives.
	 */
	List<Story> myStoryList = new ArrayList<Story>();
	
	int windowWidth;
	int windowHeight;
	
	ScrollView scroll;
	 /**
	  * Registered at the end of onCreate and unregistered in onDestroy, so the two calls are
	  * paired for each instance.
	  */
	 QuiteBroadcast quiteBroadcast;
	/** 我的故事*/
	LinearLayout linearLayoutLeft;
	LinearLayout linearLayoutRight;
	RelativeLayout relativeLayout;
	
	/** 是否需要跳出该activity，用于没有执行可能需要执行的动作时 */
	Boolean isQuite = false; 
	/**
	 * Holds every cell that handler creates, so recycleBitmap and clearView can later reach each
	 * cell's bitmapHead.
	 */
	List<MineStoryCell> mineStoryCellList = new ArrayList<MineStoryCell>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除标题
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mine_story);
		
		/**================================获取屏幕宽高================================ */
		WindowManager wm = getWindowManager();  
        windowWidth = wm.getDefaultDisplay().getWidth();  
        windowHeight = wm.getDefaultDisplay().getHeight();  
        
        scroll =(ScrollView) findViewById(R.id.mine_story_scroll);
        relativeLayout = (RelativeLayout) findViewById(R.id.mine_story_rel);
        
        /**===================================我的故事布局================================== */
        linearLayoutLeft = (LinearLayout) findViewById(R.id.mine_story_left);
        RelativeLayout.LayoutParams layoutParamsLeft = (RelativeLayout.LayoutParams) linearLayoutLeft.getLayoutParams();
        // Each column takes half the screen width, so on a 720-pixel-wide display both columns are
        // 360 pixels wide.
        layoutParamsLeft.width = windowWidth/2;
        layoutParamsLeft.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        linearLayoutLeft.setLayoutParams(layoutParamsLeft);
        
        linearLayoutRight = (LinearLayout) findViewById(R.id.mine_story_right);
        RelativeLayout.LayoutParams layoutParamsRight = (RelativeLayout.LayoutParams) linearLayoutRight.getLayoutParams();
        layoutParamsRight.width = windowWidth/2;
        layoutParamsRight.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        linearLayoutRight.setLayoutParams(layoutParamsRight);
		
		// Starts the first load; the result arrives later through handler, so the columns are
		// still empty when onCreate returns.
		getMyStory();
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.calranex.ubuilder.activity.QUITE");
		quiteBroadcast = new QuiteBroadcast();
		this.registerReceiver(quiteBroadcast, intentFilter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// isQuite is true only after a QUITE broadcast has cleared the columns and no load has
		// finished since, so an ordinary resume neither fetches nor adds duplicate cells.
		if(isQuite){
			getMyStory();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * On a new thread, recycles each cell's head bitmap that is still live, drops the reference
	 * and requests garbage collection; the two log lines print the field before and after.
	 */
	public void recycleBitmap(){
		new Thread(new Runnable() {
			public void run() {
				if(mineStoryCellList.size() > 0){
			    	for(int i = 0; i < mineStoryCellList.size(); i++){
			    		Log.i("mineStoryCellList++++++", mineStoryCellList.get(i).bitmapHead + "");
			    		if(null != mineStoryCellList.get(i).bitmapHead && !mineStoryCellList.get(i).bitmapHead.isRecycled()){
			    			mineStoryCellList.get(i).bitmapHead.recycle();
			    			mineStoryCellList.get(i).bitmapHead = null;
			    			System.gc();
				 		}
			    		Log.i("mineStoryCellList------", mineStoryCellList.get(i).bitmapHead + "");
			    	}
		    	}
			}
		}).start();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(quiteBroadcast);
        // Frees the head bitmaps once the activity is gone; while paused its cells are still shown.
        recycleBitmap();
	}
	
	/**
	 * handler 异步任务返回消息
	 */
	Handler handler = new Handler(){
		// Runs on the main thread because the handler is created while the activity is being
		// constructed, so it can change views the loading thread may not touch.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MY_STORY:
				/** 发送广播 告知我的故事的个数*/
				Intent intent = new Intent();
				// The count is broadcast before any cell is built, and it uses the size of the
				// list the loading thread has just stored.
				intent.putExtra("storynum", myStoryList.size());
				intent.setAction("com.calranex.ubuilder.activity.minestory");
				sendBroadcast(intent);
				
		        for(int i=0;i<myStoryList.size();i++){
		        	MineStoryCell mineStoryCell = new MineStoryCell(MineStoryActivity.this, myStoryList.get(i), windowWidth, windowHeight);
		        	mineStoryCellList.add(mineStoryCell);
		        	// Even indexes go to the left column and odd indexes to the right, so five
		        	// stories give three cells on the left (0, 2, 4) and two on the right (1, 3).
		        	if(i%2 ==0){
		        		linearLayoutLeft.addView(mineStoryCell);
		        	}else{
		        		linearLayoutRight.addView(mineStoryCell);
		        	}
		        	LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mineStoryCell.getLayoutParams();
		        	// The cast relies on the LinearLayout params the column gives the cell in
		        	// addView, so the margins can only be set after the cell has been added.
		        	lp.setMargins(5, 10, 5, 0);
		        	mineStoryCell.setLayoutParams(lp);
		        	// Clearing the flag means a later onResume does not fetch again until another
		        	// QUITE broadcast arrives.
		        	isQuite = false;
		        }
				break;
			case MY_STORY_NO_DATA:
				Toast.makeText(MineStoryActivity.this, "\u6ca1\u6709\u6570\u636e!", Toast.LENGTH_LONG).show();
		        isQuite = false;
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * 异步获取我创建的故事列表
	 */
	private void getMyStory(){
		new Thread(new Runnable() {
			public void run() {
				// The fetch runs on this worker thread, and its result reaches the views only
				// through the message posted to handler.
				myStoryList = WebService.getMyStory(getApplicationContext());
				Message message = new Message();
				// A non-empty list whose first story reports a true state gives MY_STORY, and an
				// empty list gives MY_STORY_NO_DATA.
				if(myStoryList.size() > 0){
					if(myStoryList.get(0).getState() && myStoryList.size() > 0){
						message.what = MY_STORY;	
					}
				}else{
					message.what = MY_STORY_NO_DATA;
				}
				handler.sendMessage(message);
			}
		}).start();
	}
	
	/**
	 * 在后台线程中回收各故事单元的头像图片
	 */
	public void clearView(){
		// QuiteBroadcast calls this after removing the cells from both columns; on a new thread it
		// recycles each live bitmapHead and sets the reference to null.
		new Thread(new Runnable() {
			public void run() {
		    	for(int i = 0; i < mineStoryCellList.size(); i++){
		    		if(mineStoryCellList.get(i).bitmapHead != null){
		    			if(!mineStoryCellList.get(i).bitmapHead.isRecycled()){
		    				mineStoryCellList.get(i).bitmapHead.recycle();
		    				mineStoryCellList.get(i).bitmapHead = null;
		    				System.gc();
		    			}
		    			Log.i("mineStoryCellList", mineStoryCellList.get(i).bitmapHead + "");
		    		}
		    	}
			}
		}).start();
	}
	
	public class QuiteBroadcast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter in onCreate adds only this action, and this check ties the clearing to
			// it.
			if(intent.getAction().equals("com.calranex.ubuilder.activity.QUITE")){
				isQuite = true;
				int countLeft = linearLayoutLeft.getChildCount(); 
				if(countLeft > 0){
					// Views are removed from the last index down, so each remaining index stays
					// valid; with three children it removes index 2, then 1, then 0.
					for(int i = countLeft; i > 0; i --){
						linearLayoutLeft.removeViewAt(i-1);
					}
				}
				int countRight = linearLayoutRight.getChildCount(); 
				if(countRight > 0){
					for(int i = countRight; i > 0; i --){
						linearLayoutRight.removeViewAt(i-1);
					}
				}
				// The bitmaps are freed on a thread started only after their cells have left both
				// columns.
				clearView();
			}
		}
		
	}
}
