/*
 * Shows the stories returned by WebService.getStory in two half-width columns, ten per page, with
 * pull-to-refresh and loading of the next page when the scroll view reaches its bottom. onCreate
 * loads the first page without a dialog; later pages come from the scroll listener, which opens a
 * progress dialog, and onRefresh restarts at page 1. Each fetch runs on a new thread that stores
 * its list in myStoryList and posts MY_STORY, MY_STORY_NO_DATA or REFRESH_SUCCESS to the handler.
 * The handler appends cells for MY_STORY and clears both columns first for REFRESH_SUCCESS.
 * currentPage, isLoad and isFirstLoad are shared by the listener, the threads and the handler, and
 * onDestroy frees the head bitmaps of every created cell on a background thread.
 */
package com.calranex.ubuilder.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.calranex.ubuilder.R;
import com.calranex.ubuilder.model.WebService;
import com.calranex.ubuilder.obj.Story;
import com.calranex.ubuilder.view.MineStoryCell;
import com.calranex.ubuilder.view.RefreshableView;
import com.calranex.ubuilder.view.RefreshableView.RefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的动态资源库
 * 
 * 
 */
public class StoryActivity extends Activity implements RefreshListener {

	/**
	 * MY_STORY is 0, the same as the default what of a new Message.
	 */
	public final static int MY_STORY = 0;
	public final static int MY_STORY_NO_DATA = 1;
	public final static int REFRESH_SUCCESS = 2;

	Button backBtn;
	ImageButton queryStory;
	LinearLayout linearLayoutLeft;
	LinearLayout linearLayoutRight;
	RelativeLayout relativeLayout;
	ProgressDialog progressDialog; // 进度条
	int windowHeight;
	int windowWidth;

	List<Story> myStoryList = new ArrayList<Story>();
	/**
	 * Page the next fetch asks for; the handler raises it after each successful page.
	 */
	int currentPage = 1; // 当前页面
	Boolean isQuite = false; // 初始值
	/**
	 * Every cell ever created, including those removed by a refresh, so recycleBitmap can free all
	 * their head bitmaps.
	 */
	List<MineStoryCell> mineStoryCellList = new ArrayList<MineStoryCell>();

	private RefreshableView mRefreshableView;
	private Context mContext;

	ScrollView scroll;
	private int page = 0;
	Boolean isLoad = false;
	/**
	 * True until the first MY_STORY is handled; that first load, started from onCreate, opened no
	 * dialog.
	 */
	Boolean isFirstLoad = true; // 判断当前是否是刚加载第一页

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.story_activity);

		WindowManager wm = this.getWindowManager();
		windowWidth = wm.getDefaultDisplay().getWidth();
		windowHeight = wm.getDefaultDisplay().getHeight();

		backBtn = (Button) findViewById(R.id.story_back); // 返回按钮
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		queryStory = (ImageButton) findViewById(R.id.query_story);

		queryStory.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StoryActivity.this, SearchStoryActivity.class);
				startActivity(intent);
			}
		});

		mContext = this;
		mRefreshableView = (RefreshableView) findViewById(R.id.story_refresh_root);
		mRefreshableView.setRefreshListener(this);

		scroll = (ScrollView) findViewById(R.id.story_scroll); // 图文滑动 ScrollView
		scroll.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					page++;
					View child = ((ScrollView) v).getChildAt(0);
					int scrollY1 = v.getScrollY();
					// At the bottom, with no load in progress, the next page is requested. isLoad
					// blocks repeat requests until the handler gets MY_STORY or a refresh succeeds.
					if (child.getMeasuredHeight() <= scrollY1 + v.getHeight()) {
						if (!isLoad) {
							Log.i("到底了", "到底了");
							// The dialog is opened here before the thread starts; the handler
							// dismisses it when the result arrives.
							progressDialog = ProgressDialog.show(StoryActivity.this, "请等待...", "加载中...", true);
							getMyStory(); // 加载查询数据
							// Reached only when isLoad was false, so this always sets it to true
							// and blocks further bottom loads.
							isLoad = !isLoad;
						}

					} else {
						int scrollY = v.getScrollY();
					}
					break;
				}
				return false;
			}
		});

		relativeLayout = (RelativeLayout) findViewById(R.id.story_rel);

		linearLayoutLeft = (LinearLayout) findViewById(R.id.story_left); // 左侧LinearLayout布局
		RelativeLayout.LayoutParams linearParam = (RelativeLayout.LayoutParams) linearLayoutLeft
				.getLayoutParams();
		// Each column gets half the screen width, for example 720 pixels gives 360 per column.
		linearParam.width = windowWidth / 2;
		linearParam.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		linearLayoutLeft.setLayoutParams(linearParam);

		linearLayoutRight = (LinearLayout) findViewById(R.id.story_right);
		RelativeLayout.LayoutParams linearParam1 = (RelativeLayout.LayoutParams) linearLayoutRight
				.getLayoutParams();
		linearParam1.width = windowWidth / 2;
		linearParam1.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		linearLayoutRight.setLayoutParams(linearParam1);

		// First page loaded without a dialog; isFirstLoad tells the handler that there is none to
		// dismiss.
		getMyStory();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Recycles each cell's head bitmap that is not null and not yet recycled, then nulls the
	 * reference, all on a new thread so the caller is not held up.
	 */
	public void recycleBitmap() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (mineStoryCellList.size() > 0) {
					for (int i = 0; i < mineStoryCellList.size(); i++) {
						Log.i("mineStoryCellList++++++", "" + mineStoryCellList.get(i).bitmapHead);
						if ((mineStoryCellList.get(i).bitmapHead != null)
								&& !mineStoryCellList.get(i).bitmapHead.isRecycled()) {
							mineStoryCellList.get(i).bitmapHead.recycle();
							mineStoryCellList.get(i).bitmapHead = null;
							System.gc();
						}
						Log.i("mineStoryCellList------", "" + mineStoryCellList.get(i).bitmapHead);
					}
				}
			}
		}).start();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Bitmaps are freed only after the activity is torn down, when the cells are no longer
		// drawn.
		recycleBitmap();
	}

	/**
	 * 获得数据
	 */
	private void getMyStory() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.i("currentPage", currentPage + "");
				// Fetches page currentPage with 10 stories, an empty keyword and datetime
				// ordering.
				myStoryList = WebService.getStory("", "datetime", currentPage, 10);
				for (int i = 0; i < myStoryList.size(); i++) {
					Log.i("currentPage", currentPage + "l");
				}
				Message message = new Message();
				// If the first story's state is false, what keeps its default 0, which the handler
				// also treats as MY_STORY.
				if (myStoryList.size() > 0) {
					if (myStoryList.get(0).getState() && myStoryList.size() > 0) {
						message.what = MY_STORY;
					}
				} else {
					message.what = MY_STORY_NO_DATA;
				}
				handler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * 处理查询数据的显示
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MY_STORY:
				// Moves to the next page, for example after page 1 loads the next bottom load asks
				// for page 2.
				currentPage++;

				// The first load opened no dialog, so nothing is dismissed and isLoad keeps its
				// value. A bottom-scroll load (isLoad) that comes first, after an empty first
				// load, dismisses its dialog.
				if (isFirstLoad && !isLoad) {
					isFirstLoad = false;
				} else {
					isLoad = false;
					progressDialog.dismiss();
				}

				// Appends below the cells already shown, dealing even indices to the left column
				// and odd ones to the right.
				for (int i = 0; i < myStoryList.size(); i++) {
					MineStoryCell mineStoryCell = new MineStoryCell(StoryActivity.this, myStoryList.get(i),
							windowWidth, windowHeight);
					mineStoryCellList.add(mineStoryCell);
					if (i % 2 == 0) {
						linearLayoutLeft.addView(mineStoryCell);
					} else {
						linearLayoutRight.addView(mineStoryCell);
					}
					LinearLayout.LayoutParams linearParam = (LinearLayout.LayoutParams) mineStoryCell
							.getLayoutParams();
					linearParam.setMargins(5, 10, 5, 0);
					mineStoryCell.setLayoutParams(linearParam);
					isQuite = false;
				}
				break;
			case MY_STORY_NO_DATA:
				// isLoad stays true here after a bottom load, so no more bottom loads start until
				// a refresh succeeds.
				Toast.makeText(StoryActivity.this, "没有数据!", Toast.LENGTH_LONG).show();
				isQuite = false;
				// 下拉刷新没有数据时也要收起头部
				mRefreshableView.finishRefresh();
				// 关闭滑动到底部时显示的进度条
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			case REFRESH_SUCCESS:
				// The refresh fetched page 1, so the counter moves to 2 for the next bottom load.
				currentPage++;
				// Paging starts again, so bottom-scroll loads stopped by an empty page may run.
				isLoad = false;

				mRefreshableView.finishRefresh();
				// Both columns are emptied from the last child down before the fresh page is
				// added, so the refresh replaces rather than appends.
				int count1 = linearLayoutLeft.getChildCount();
				if (count1 > 0) {
					for (int i = count1; i > 0; i--) {
						linearLayoutLeft.removeViewAt(i - 1);
					}
				}
				int count2 = linearLayoutRight.getChildCount();
				if (count2 > 0) {
					for (int i = count2; i > 0; i--) {
						linearLayoutRight.removeViewAt(i - 1);
					}
				}
				for (int i = 0; i < myStoryList.size(); i++) {
					MineStoryCell mineStoryCell = new MineStoryCell(StoryActivity.this, myStoryList.get(i),
							windowWidth, windowHeight);
					mineStoryCellList.add(mineStoryCell);
					if (i % 2 == 0) {
						linearLayoutLeft.addView(mineStoryCell);
					} else {
						linearLayoutRight.addView(mineStoryCell);
					}
					LinearLayout.LayoutParams linearParam = (LinearLayout.LayoutParams) mineStoryCell
							.getLayoutParams();
					linearParam.setMargins(5, 10, 5, 0);
					mineStoryCell.setLayoutParams(linearParam);
					isQuite = false;
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onRefresh(RefreshableView view) {
		// A pull-to-refresh restarts paging at 1. An empty result comes back as
		// MY_STORY_NO_DATA, which also finishes the refresh view.
		currentPage = 1;
		refreshAll();
	}

	/**
	 * 刷新操作
	 */
	public void refreshAll() {
		// Fetches page currentPage with the same query as getMyStory but reports success as
		// REFRESH_SUCCESS so the handler clears the columns first.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.i("currentPage", currentPage + "");
				myStoryList = WebService.getStory("", "datetime", currentPage, 10);
				Message message = new Message();
				if (myStoryList.size() > 0) {
					// getStory only hands back stories whose state is true.
					if (myStoryList.get(0).getState() && myStoryList.size() > 0) {
						message.what = REFRESH_SUCCESS;
					}
				} else {
					message.what = MY_STORY_NO_DATA;
				}
				handler.sendMessage(message);
			}
		}).start();
	}
}
