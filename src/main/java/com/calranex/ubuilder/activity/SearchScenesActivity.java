/*
 * Lets the user search scenes by keyword and lists the matches as ScenesCell views in one vertical
 * layout. A click on the search button clears the earlier results, opens a progress dialog and
 * starts a worker thread that fetches the first eight matches, ordered by createtime, through
 * GetAllData. The thread stores the list in sceneList and posts RECOMMEND_SCENES or LOAD_FALSE to
 * the handler, which closes the dialog and adds the cells on the UI thread. A touch listener on
 * the scroll view sets isLoad when the content is scrolled to its bottom, and the handler clears
 * it after each successful search.
 */
package com.calranex.ubuilder.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.calranex.ubuilder.R;
import com.calranex.ubuilder.obj.Scene;
import com.calranex.ubuilder.obj.SceneResult;
import com.calranex.ubuilder.obj.SceneResultContent;
import com.calranex.ubuilder.util.GetAllData;
import com.calranex.ubuilder.view.RefreshableView;
import com.calranex.ubuilder.view.RefreshableView.RefreshListener;
import com.calranex.ubuilder.view.ScenesCell;

import java.util.ArrayList;
import java.util.List;

/**
 * 控件管理：初始化控件 与布局管理
 *
 */
public class SearchScenesActivity extends Activity implements OnClickListener,RefreshListener{
	/**
	 * Screen size read once in onCreate and handed to every ScenesCell so each cell can size
	 * itself to the display.
	 */
	int windowWidth;											//屏幕宽
	int windowHeight;											//屏幕高
	ImageButton searchBtn;										//搜索按钮
	EditText contentTxt;										//关键字输入框
	ScrollView scrollview;                                      //上下滚动scrollview
	LinearLayout linearLayoutIncludeScenes;
	ProgressDialog progressDialog;                              //进度条
	ImageButton backBtn;                                        //返回
	/**
	 * Raw touch position stored on ACTION_DOWN by HomepageOnTouch.
	 */
	int lastX;
	int lastY;
	private static final int REFRESH_SUCCESS = 2;
	/**
	 * Message codes the worker thread posts; handleMessage acts on RECOMMEND_SCENES and
	 * LOAD_FALSE.
	 */
	private static final int RECOMMEND_SCENES = 1;
	private static final int LOAD_FALSE = 3;
	private SceneResult allsceneResult;
	private SceneResultContent sceneResultContent;
	/**
	 * Replaced, not appended to, by the worker thread and read by the handler, so each search
	 * shows only its own results.
	 */
	private List<Scene> sceneList=new ArrayList<Scene>();
	private List<Scene> homepageScenesList=new ArrayList<Scene>();
	int currentPage=1;											//当前页面
	/**
	 * Set by the touch listener when the bottom is reached and cleared when a search result
	 * arrives.
	 */
	Boolean isLoad=false;
	String content;												//关键字
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.search);
			WindowManager wm = this.getWindowManager();  
        
	        windowWidth = wm.getDefaultDisplay().getWidth();
	        windowHeight = wm.getDefaultDisplay().getHeight();
		scrollview=(ScrollView)findViewById(R.id.quary_scenes_layout_scroll);
		scrollview.setOnTouchListener(new HomepageOnTouch());
		linearLayoutIncludeScenes=(LinearLayout)findViewById(R.id.quary_scenes_layout_linear);
		searchBtn=(ImageButton)findViewById(R.id.confirmSearch);
		searchBtn.setOnClickListener(this);  
		backBtn=(ImageButton)findViewById(R.id.backToHomePage);
		backBtn.setOnClickListener(this);
		contentTxt=(EditText)findViewById(R.id.searchEText);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backToHomePage:
			finish();
			break;

		case R.id.confirmSearch:
			int count=linearLayoutIncludeScenes.getChildCount();
			if (count>0) {
				// Views are removed from the last index down, so the indices still to be removed
				// stay valid as the count shrinks.
				for (int i = count; i >0; i--) {
					linearLayoutIncludeScenes.removeViewAt(i-1);
				}
			}
			content=contentTxt.getText().toString();			//获取关键字
			// An empty keyword shows a toast and starts no thread, so no dialog is left open.
			if (!content.equals("")) {
				// The indeterminate dialog stays up until the handler dismisses it on either
				// result code.
				progressDialog = ProgressDialog.show(SearchScenesActivity.this, "请等待...", "加载中...", true);
				getSearchScenes();								//查询操作
			}else {
				Toast.makeText(SearchScenesActivity.this, "请输入关键字!", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}

	}
    
	/**
	 * 查询操作
	 */
	private void getSearchScenes() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Always asks for page 1 with 8 items sorted by createtime, whatever currentPage
				// holds.
				allsceneResult = GetAllData.getQuerySceneData(content,"createtime", 1, 8);
				sceneResultContent = GetAllData.getSceneContent(allsceneResult);
				sceneList = GetAllData.getScene(sceneResultContent);
				Message message = new Message();
				// A false state is sent as LOAD_FALSE, which closes the progress dialog.
				if (allsceneResult.getState()) {			
					message.what = RECOMMEND_SCENES;
				} else {
					message.what = LOAD_FALSE;
				}
				// The handler was created on the main thread, so the message is handled there and
				// the views can be touched safely.
				handler.sendMessage(message);
			}
		}).start();
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RECOMMEND_SCENES:
				progressDialog.dismiss();
				isLoad=false;
				// A successful query with no scenes leaves the layout empty and shows a "no more
				// data" toast instead.
				if (sceneList.size()>0) {
					currentPage++;
				for (int i = 0; i < sceneList.size(); i++) {
					ScenesCell scenesCell = new ScenesCell(SearchScenesActivity.this,sceneList.get(i),windowWidth,windowHeight);
					linearLayoutIncludeScenes.addView(scenesCell);				//添加场景
				}

			}else {
				Toast.makeText(SearchScenesActivity.this, "没有数据了!", Toast.LENGTH_LONG).show();
			}
				break;
			case LOAD_FALSE:
				progressDialog.dismiss();
				Toast.makeText(SearchScenesActivity.this, "加载失败!", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	class HomepageOnTouch implements OnTouchListener {                 //主页面滑动检测                         
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int rawX = (int) event.getRawX();
			int rawY = (int) event.getRawY();
			int y=(int)event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastX = rawX;
				lastY = rawY;
				break;
			case MotionEvent.ACTION_MOVE:
				int scrollY1 = v.getScrollY();
				View child1 = ((ScrollView) v).getChildAt(0);
				// Bottom test, for example child height 2000, scrollY 1200 and view height 800
				// gives 2000 <= 2000, so the bottom is reached.
				if (child1.getMeasuredHeight() <= scrollY1+ v.getHeight()) {
					if (!isLoad) {
					Log.i("底部了", "底部了");
					isLoad=true;
					}
				}else {
					int scrollY= v.getScrollY();
				}
				break;
			default:
				break;
			}
			// Returning false leaves the event to the ScrollView, so normal scrolling still works.
			return false;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public void onRefresh(RefreshableView view) {
		// Resets the page counter to 0; the search itself always asks for page 1.
		currentPage=0;
	}
}
