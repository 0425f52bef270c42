/*
 * Searches stories by keyword and shows up to twenty matches in two half-width columns. onCreate
 * sizes both columns to half the screen; a click on the search button empties them, opens a
 * progress dialog and calls search. search fetches the stories through WebService on a worker
 * thread, keeps them in storiesList and posts LOAD_SUCCESS or LOAD_FALSE to the handler. The
 * handler closes the dialog and, on success, deals the stories alternately into the left and right
 * column. A touch listener on the scroll view marks isLoad when the content is scrolled to the
 * bottom.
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
 * 控件管理：初始化控件 与布局管理
 *
 */
public class SearchStoryActivity extends Activity implements OnClickListener{
	/**
	 * Screen size used both to halve the column widths and to size each MineStoryCell.
	 */
	int windowWidth;											//屏幕宽
	int windowHeight;											//屏幕高
	ImageButton searchBtn;										//搜索按钮
	EditText contentTxt;										//关键字输入框
	ScrollView scrollview;                                      //上下滚动scrollview
	ProgressDialog progressDialog;                              //进度条
	ImageButton backBtn;                                        //返回
	LinearLayout linearLayoutLeft;
	LinearLayout linearLayoutRight;
	int lastX;
	int lastY;
	
	/**
	 * Codes posted by the search thread to the handler; an empty result counts as LOAD_FALSE.
	 */
	private static final int LOAD_SUCCESS = 0;                  //加载成功
	private static final int LOAD_FALSE = 1;                    //没有数据
	int currentPage=1; 
	Boolean isLoad=false; 										//加载标志
	String content;												//关键字
	/**
	 * Replaced by the search thread and read by the handler on the UI thread.
	 */
	private List<Story> storiesList=new ArrayList<Story>();
	/**
	 * Keeps every cell created in this activity, across searches.
	 */
	List<MineStoryCell> mineStoryCellList = new ArrayList<MineStoryCell>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.search_story);
		
		WindowManager wm = this.getWindowManager();  
        
        windowWidth = wm.getDefaultDisplay().getWidth();
        windowHeight = wm.getDefaultDisplay().getHeight();
		scrollview=(ScrollView)findViewById(R.id.quary_story_layout_scroll);
		scrollview.setOnTouchListener(new HomepageOnTouch());		
		searchBtn=(ImageButton)findViewById(R.id.confirmSearchStory);
		searchBtn.setOnClickListener(this);  
		backBtn=(ImageButton)findViewById(R.id.backToStory);
		backBtn.setOnClickListener(this);
		contentTxt=(EditText)findViewById(R.id.searchEStoryText);
		
		linearLayoutLeft = (LinearLayout) findViewById(R.id.search_story_left); // 左侧LinearLayout布局
		RelativeLayout.LayoutParams linearParam = (RelativeLayout.LayoutParams) linearLayoutLeft
				.getLayoutParams();
		// Each column takes half the screen width, for example 1080 pixels gives two columns of
		// 540.
		linearParam.width = windowWidth / 2;
		linearParam.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		linearLayoutLeft.setLayoutParams(linearParam);

		linearLayoutRight = (LinearLayout) findViewById(R.id.search_story_right);
		RelativeLayout.LayoutParams linearParam1 = (RelativeLayout.LayoutParams) linearLayoutRight
				.getLayoutParams();
		linearParam1.width = windowWidth / 2;
		linearParam1.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		linearLayoutRight.setLayoutParams(linearParam1);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backToStory:
			finish();
			break;

		case R.id.confirmSearchStory:
			// 新的搜索从空列表开始
			linearLayoutLeft.removeAllViews();
			linearLayoutRight.removeAllViews();
			content=contentTxt.getText().toString();			//获取关键字
			// An empty keyword only shows a toast; no dialog is opened and no thread started.
			if (!content.equals("")) {
				progressDialog = ProgressDialog.show(SearchStoryActivity.this, "请等待...", "加载中...", true);
				search();										//查询操作
			}else {
				Toast.makeText(SearchStoryActivity.this, "请输入关键字!", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}

	}
	/**
	 * 查询操作
	 */
	private void search() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Always asks for page 1 with 20 stories ordered by datetime.
				storiesList=WebService.queryStory(content, "datetime", 1, 20);
				Message message = new Message();
				// An empty list becomes LOAD_FALSE, which only closes the dialog and shows no
				// message.
				if (storiesList.size()==0) {			
					message.what = LOAD_FALSE;
				} else {
					message.what = LOAD_SUCCESS;
				}
				handler.sendMessage(message);
			}
		}).start();
	}
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_SUCCESS:
				progressDialog.dismiss();
				isLoad=false;
				// The columns were emptied when the search started, so only this search's results
				// are shown.
				for (int i = 0; i < storiesList.size(); i++) {
					MineStoryCell mineStoryCell = new MineStoryCell(SearchStoryActivity.this, storiesList.get(i),
							windowWidth, windowHeight);
					mineStoryCellList.add(mineStoryCell);
					// Even indices go left and odd ones right, for example stories 0, 2, 4 left
					// and 1, 3 right, which keeps the two columns close in length.
					if (i % 2 == 0) {
						linearLayoutLeft.addView(mineStoryCell);
					} else {
						linearLayoutRight.addView(mineStoryCell);
					}
					LinearLayout.LayoutParams linearParam = (LinearLayout.LayoutParams) mineStoryCell
							.getLayoutParams();
					// The margins are set after addView, so the cast reads the params the cell has
					// once it sits in a column.
					linearParam.setMargins(5, 10, 5, 0);
					mineStoryCell.setLayoutParams(linearParam);
				}
				break;
			case LOAD_FALSE:
				progressDialog.dismiss();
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
				// Bottom test: the child's measured height is no larger than the scroll offset
				// plus the visible height, so nothing more can scroll into view.
				if (child1.getMeasuredHeight() <= scrollY1+ v.getHeight()) {
					// isLoad guards the log so it fires once per bottom reach; LOAD_SUCCESS clears
					// it again.
					if (!isLoad) {
					Log.i("底部了", "底部了");
					isLoad=true;						
					}
					
				}else {
					int scrollY= v.getScrollY();
				}
				break;
				}
			// Returning false passes the touch on so the ScrollView still scrolls.
			return false;
		}
	}
}
