/*
 * Shows a home screen of recommended scenes with a left slide-out menu. Scene pages are fetched on
 * worker threads, which store results in shared fields and post a message code to `handler`; the
 * handler then builds `ScenesCell` views on the UI thread. Reaching the bottom of the scroll view
 * requests the next page, and `isLoad` blocks a second request until the handler answers. Login
 * state comes from `LoginInfo` and is re-applied to the menu and to every cell on logout or on the
 * `mineinfo` broadcast. Menu open and close are translate animations whose end listener fixes the
 * final position through margins.
 */
package com.calranex.ubuilder.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.calranex.ubuilder.R;
import com.calranex.ubuilder.obj.Scene;
import com.calranex.ubuilder.obj.SceneResult;
import com.calranex.ubuilder.obj.SceneResultContent;
import com.calranex.ubuilder.util.GetAllData;
import com.calranex.ubuilder.util.GetPic;
import com.calranex.ubuilder.util.LoginInfo;
import com.calranex.ubuilder.view.CircularImage;
import com.calranex.ubuilder.view.RefreshableView;
import com.calranex.ubuilder.view.RefreshableView.RefreshListener;
import com.calranex.ubuilder.view.ScenesCell;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.ParseException;

public class ScenesActivity extends Activity implements OnClickListener,RefreshListener{

	
	RelativeLayout scenesLeft;
	RelativeLayout mapLeft;
	RelativeLayout storyLeft;
	RelativeLayout mineLeft;
	RelativeLayout quiteLeft;
	RelativeLayout scenesHead;
	RelativeLayout scenesList;
	Button showLeftBtn;
	Button homepageSearchBtn;
	TranslateAnimation translateAnimation;
	TextView mineTxt;
	TextView userNameTxt;
	int windowWidth; //得到手机窗口大小
	int windowHeight;
	int lastX; //按下时的坐标
	int lastY;
	/**
	 * Recorded but not read by any method here.
	 */
	Boolean isTouchToRight=false; //是否向右滑动
	Boolean isTouchToLeft=false; //是否向左滑动
	/**
	 * Flipped only in `HomepageAnimationListener.onAnimationEnd`, so it changes when a slide
	 * finishes, not when it starts.
	 */
	Boolean isMove=false; //左边菜单是否已滑出
	Bitmap bitmapHead;
	CircularImage headImg;
	
	ScrollView scrollview; //滑动布局
	
	LinearLayout linearLayout; //点击收起菜单的覆盖层
	LinearLayout linearLayoutIncludeScenes; //内部场景总布局
	RelativeLayout relativeLayoutAll;
	RelativeLayout topRelativeLayout; //头部布局
	RelativeLayout belowRelativeLayout; //底部布局
	
	BroadcastReceiver receiver;
	
	/**
	 * Message codes for `handler`; worker threads set one as `msg.what`.
	 */
	private static final int SET_HEAD=0; //设置头像
	private static final int RECOMMEND_SCENES=1; //获取推荐数据
	private static final int REFRESH_SUCCESS=2; //刷新数据成功
	private static final int LOAD_FALSE=3; //获取数据失败
	private static final int IS_LOGIN=8;
	private static final int IS_NOT_LOGIN=9;
	private SceneResult allsceneResult; //所有场景数据
	private SceneResultContent sceneResultContent; //场景内容
	private List<Scene> sceneList = new ArrayList<Scene>(); //场景集合
	private List<Scene> homepageScenesList = new ArrayList<Scene>(); //主页场景数据
	
	/**
	 * Filled by `LoginInfo.getInfo`: index 5 is the login flag compared with "false", index 7 the
	 * cookie, index 0 the user name and index 13 the avatar path.
	 */
	String[]  info = new String[16];

		
	/**
	 * Every cell added to the list, kept so a later login or logout can update each one's login
	 * flag and cookie.
	 */
	List<ScenesCell> scenesCellsList = new ArrayList<ScenesCell>();
	
	
	/**
	 * Page to request next; it starts at 1 and rises by one only after a page that returned
	 * scenes.
	 */
	int currentPage=1; //当前页数
	/**
	 * True until the first page answers; that first load opens no progress dialog, so the handler
	 * must not dismiss one.
	 */
	Boolean isFirstLoad=true; //判断是不是第一次加载
	
	ProgressDialog progressDialog;
	
	/**
	 * Set when a bottom-of-list load starts and cleared when the handler gets its answer, so
	 * repeated move events at the bottom start only one request.
	 */
	Boolean isLoad=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.scenes);
		Log.i("onCreate","onCreate");
		
		// Registered here and unregistered in `onDestroy`, so QUITE and `mineinfo` broadcasts
		// reach this screen only while it exists.
		receiver=new BroadcastQuite();
		IntentFilter intentfilter=new IntentFilter();
		intentfilter.addAction("com.calranex.ubuilder.activity.QUITE");
		intentfilter.addAction("com.calranex.ubuilder.activity.mineinfo");
		registerReceiver(receiver, intentfilter);
		
		WindowManager wm=this.getWindowManager();
		windowWidth=wm.getDefaultDisplay().getWidth(); //得到窗口大小
		windowHeight=wm.getDefaultDisplay().getHeight();
	
		showLeftBtn=(Button)findViewById(R.id.show_leftview); //左边按钮
		showLeftBtn.setOnClickListener(this);
		
		homepageSearchBtn=(Button)findViewById(R.id.homepage_search); //查询
		homepageSearchBtn.setOnClickListener(this);
		
		scrollview=(ScrollView)findViewById(R.id.homepage_scroll); //滑动布局
		
		topRelativeLayout=(RelativeLayout)findViewById(R.id.homepage_top); //头部布局
		
		
		linearLayout=(LinearLayout)findViewById(R.id.above_view);
		linearLayout.setOnClickListener(this);
		
		relativeLayoutAll=(RelativeLayout)findViewById(R.id.RelativeLayout_view); //总体布局
	
		scrollview.setOnTouchListener(new HomepageOnTouch());
		
		linearLayoutIncludeScenes=(LinearLayout)findViewById(R.id.include_scenes);//内部场景总布局
		
		belowRelativeLayout=(RelativeLayout)findViewById(R.id.scenes_below);//底部布局
		
		userNameTxt=(TextView)findViewById(R.id.scenes_username); //主页用户名
		
		mineTxt=(TextView)belowRelativeLayout.findViewById(R.id.mine_left_text); //左边我的是否可以点击
		
		headImg=(CircularImage)belowRelativeLayout.findViewById(R.id.scenes_head_Img); //获取头像
		headImg.setOnClickListener(this);
		
		scenesLeft=(RelativeLayout)belowRelativeLayout.findViewById(R.id.scenes_recommend_rel);// 推荐左边界面
		scenesLeft.setOnClickListener(this);
		
		mapLeft=(RelativeLayout)belowRelativeLayout.findViewById(R.id.scenes_map_rel);// 导览图左边界面
		mapLeft.setOnClickListener(this);   
		
		storyLeft=(RelativeLayout)belowRelativeLayout.findViewById(R.id.scenes_story_rel);// 看故事左边界面
		storyLeft.setOnClickListener(this);
		
		mineLeft=(RelativeLayout)belowRelativeLayout.findViewById(R.id.scenes_mine_rel);// 我的左边界面
		mineLeft.setOnClickListener(this);
		
		quiteLeft=(RelativeLayout)belowRelativeLayout.findViewById(R.id.scenes_quite_rel);// 退出左边界面
		quiteLeft.setOnClickListener(this);
		
		scenesHead=(RelativeLayout)belowRelativeLayout.findViewById(R.id.scenes_head);
		LayoutParams paramHead=(LayoutParams)scenesHead.getLayoutParams(); 
		// Integer division comes first: a width of 1000 gives 333*2 = 666 px, the same distance
		// the slide animations and `setToRightLocation` use.
		paramHead.width=windowWidth/3*2;
		paramHead.height=windowHeight/3;
		scenesHead.setLayoutParams(paramHead);
		
		scenesList=(RelativeLayout)belowRelativeLayout.findViewById(R.id.scenes_list);
		LayoutParams paramList=(LayoutParams)scenesList.getLayoutParams(); 
		paramList.width=windowWidth/3*2;
		paramList.height=windowHeight/3*2;
		scenesList.setLayoutParams(paramList);
		
		
		
		
		// Runs before any page loads, so `scenesCellsList` is still empty and only the menu is
		// updated.
		setInfo(); //获取基本信息
		
		
		
		getRecommendScenes();
		
	
		
	}
	
	@Override
	public void onClick(View v) {
		// Every menu item first closes the menu with `moveToLeft`, since these items can only be
		// tapped while it is open.
		switch (v.getId()) {
		case R.id.scenes_head_Img: //头像点击事件
			// A logged-in user gets a TOMINE broadcast; a guest is sent to `LoginActivity` with
			// `iswelcome` set to "not_welcome".
			if(LoginInfo.isLogin(getApplicationContext())){
				moveToLeft();
				Intent intentHeadToMine=new Intent();
				intentHeadToMine.setAction("com.calranex.ubuilder.activity.TOMINE");
				sendBroadcast(intentHeadToMine);
			}
			else{
				moveToLeft();
		    	Intent intent=new Intent(this,LoginActivity.class);
		    	intent.putExtra("iswelcome", "not_welcome");
		    	startActivity(intent);
			}
			break;
		case R.id.scenes_recommend_rel: //推荐左边
			moveToLeft();
			Intent intentToScenes=new Intent();
			intentToScenes.setAction("com.calranex.ubuilder.activity.CHANGE");
			sendBroadcast(intentToScenes);
			break;
		case R.id.scenes_map_rel: //导览图左边
			moveToLeft();
			Intent intentToMap=new Intent();
			intentToMap.setAction("com.calranex.ubuilder.activity.TOMAP");
			sendBroadcast(intentToMap);
			break;
		case R.id.scenes_story_rel: //看故事左边
			moveToLeft();
			Intent intentToStory=new Intent(this,StoryActivity.class);
			startActivity(intentToStory);
			break;
		case R.id.scenes_mine_rel: //我的左边
			moveToLeft();
			Intent intentToMine=new Intent();
			intentToMine.setAction("com.calranex.ubuilder.activity.TOMINE");
			sendBroadcast(intentToMine);
			break;
		case R.id.scenes_quite_rel: //退出
    		moveToLeft();
			// The stored login is cleared before the QUITE broadcast. This screen's own
			// `BroadcastQuite` also receives that broadcast and repeats the UI reset, then frees
			// the avatar bitmap and marks every cell as logged out.
			LoginInfo.deleteCookie(getApplicationContext()); //删除cookie
			LoginInfo.delete(getApplicationContext());//删除登录数据库信息
			quiteLeft.setVisibility(View.INVISIBLE); //退出不可点击
			mineLeft.setClickable(false);//进入'我的'不可点击
			mineTxt.setTextColor(Color.GRAY);
			headImg.setImageResource(R.drawable.nohead); //头像
			userNameTxt.setText("游客");
			Toast.makeText(this,"退出成功!",Toast.LENGTH_LONG).show();				
			Intent intentQuite=new Intent();
			intentQuite.setAction("com.calranex.ubuilder.activity.QUITE");
			sendBroadcast(intentQuite);
			break;
		case R.id.above_view: //如果点击剩下区域
			moveToLeft();			
			break;	
		case R.id.show_leftview: //左边按钮	
			// The button toggles the menu according to `isMove`, which reflects the last finished
			// slide.
			if (!isMove) {
				moveToRight();
			}
			else {
				moveToLeft();
			}
			break;
		case R.id.homepage_search: //搜索
			Intent intentToSearchScenes=new Intent(this,SearchScenesActivity.class);
			startActivity(intentToSearchScenes);
			break;
		}
	}
	/*****
	 * 获取推荐场景
	 */
	private void getRecommendScenes() {
		// The network call must stay off the UI thread. `homepageScenesList` and `allsceneResult`
		// are written here and read later on the UI thread through `handler`.
		new Thread(new Runnable() {
		
			@Override
			public void run() {
				// Empty key, "point" ordering, eight scenes per page.
				homepageScenesList=getAllScenesData("", "point", currentPage, 8);
			
			
				Message msg=new Message();
				// msg.what is RECOMMEND_SCENES when the result state is true, LOAD_FALSE otherwise.
				if (allsceneResult.getState()) {
					msg.what=RECOMMEND_SCENES;
				} else {
					msg.what=LOAD_FALSE;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}
	/*****
	 *  获取所有场景数据
	 * @param key
	 * @param order
	 * @param page
	 * @param pagesize
	 * @return
	 */
	private  List<Scene> getAllScenesData(String key,String order,int page,int pagesize) {
		// Chains result, then content, then list. The fields are overwritten even when the request
		// fails, and the list is returned only when the state is true.
		allsceneResult=GetAllData.getSceneData(key,order,page, pagesize);	
		sceneResultContent=GetAllData.getSceneContent(allsceneResult);
		sceneList=GetAllData.getScene(sceneResultContent);
		if (allsceneResult.getState()) {
			return sceneList;
		}
		else {
			return null;
		}
	}
	/*****
	 * 获取登录信息
	 */
	public void setInfo() {
		info=LoginInfo.getInfo(getApplicationContext()); //获取本地信息
		// Index 14 is the highest read, so `LoginInfo.getInfo` must return at least 15 entries.
		Log.i("*******info", info[0]+info[1]+info[2]+info[3]+info[4]+info[5]+info[6]+info[8]+info[9]+"+"+info[10]+"+"+info[11]+"+"+info[12]+"+"+info[13]+"+"+info[14]);
		// Cells built before this call carry the old login flag and cookie, so each gets the new
		// values.
		if (scenesCellsList.size()>0) {
		for (int i = 0; i < scenesCellsList.size(); i++) {
			scenesCellsList.get(i).setIsLogin(info[5]);
			scenesCellsList.get(i).setCookieString(info[7]);
		}
		}
			// Any value other than the exact string "false" counts as logged in.
			if (!info[5].equals("false")) {
				quiteLeft.setVisibility(View.VISIBLE); //退出
				mineLeft.setClickable(true);//进入'我的'
				mineTxt.setTextColor(Color.WHITE);
				setHeadPhoto(info[13]);
				userNameTxt.setText(info[0]);
			}
			else {
				quiteLeft.setVisibility(View.INVISIBLE); //退出不可点击
				mineLeft.setClickable(false);//进入'我的'不可点击
				mineTxt.setTextColor(Color.GRAY);
			}
	}
	@Override
	protected void onResume() {
		
		super.onResume();
	
	}
	
	/**
	 * Downloads and compresses the avatar off the UI thread and hands it to `handler` through
	 * `bitmapHead`.
	 */
	private void setHeadPhoto(final String url) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					String headUrl="";
					// With a null path, `bitmapHead` becomes null and the handler keeps whatever
					// image is already shown.
					if (url!=null) {
						// The stored path is relative and is appended to the server base.
						headUrl="http://www.scenes-host.example/"+url;		
						bitmapHead=GetPic.getBitmap(headUrl);	
						bitmapHead=GetPic.compPhoneImage(bitmapHead); //压缩头像
					}
					else {
						bitmapHead=null;
					}
					
					Message msg=new Message();
					msg.what=SET_HEAD;
					handler.sendMessage(msg);
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			
			}
		}).start();
	}
	/**
	 * Created while the activity is constructed on the main thread, so `handleMessage` runs there
	 * and may touch views.
	 */
	Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_HEAD:
				if (bitmapHead!=null) { //如果不是空只显示
					Log.i("setimg", "setimg");
					headImg.setImageBitmap(bitmapHead);
				}
				break;
			case RECOMMEND_SCENES: //列表功能
				// Later loads come from the bottom-of-list listener, which opened `progressDialog`
				// and set `isLoad`. Both are undone here.
				if (!isFirstLoad) { //如果不是最开始加载
					progressDialog.dismiss();
					isLoad=false;
				}
				isFirstLoad=false;
				
				// Scenes are appended below the existing ones. An empty page leaves `currentPage`
				// as it is, so the next bottom reach asks for the same page again.
				if (homepageScenesList.size()>0) {
					currentPage=currentPage+1;
					for(int i=0;i<homepageScenesList.size();i++) {
						ScenesCell sc=new ScenesCell(ScenesActivity.this, homepageScenesList.get(i), windowWidth, windowHeight);
						sc.setIsLogin(info[5]);
						sc.setCookieString(info[7]);
						linearLayoutIncludeScenes.addView(sc);
						scenesCellsList.add(sc);
					}
							
				}
				else {
					Toast.makeText(ScenesActivity.this, "没有数据了!", Toast.LENGTH_LONG).show();
				}
			
				break;
			// Also clears `isLoad`, so scrolling to the bottom again retries the same page.
			case LOAD_FALSE: //获取失败，同样关闭进度条
				if (!isFirstLoad) {
					progressDialog.dismiss();
					isLoad=false;
				}
				isFirstLoad=false;
				Toast.makeText(ScenesActivity.this, "加载失败!", Toast.LENGTH_LONG).show();
				break;
		}
			
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the `registerReceiver` call in `onCreate`.
		unregisterReceiver(receiver);
	}
	/*****
	 * 主页向右滑动
	 */
	public void moveToRight() {
		// The overlay covers the shifted content so a tap outside the menu closes it. It is made
		// visible but fully transparent.
		linearLayout.setVisibility(View.VISIBLE);
		linearLayout.setAlpha(0);
		// The animation alone only moves the drawing. `HomepageAnimationListener` then sets real
		// margins so the layouts stay shifted and receive touches there.
		translateAnimation=new TranslateAnimation(0, windowWidth/3*2,0,0);
		translateAnimation.setDuration(500);
		translateAnimation.setAnimationListener(new HomepageAnimationListener());
		topRelativeLayout.startAnimation(translateAnimation);
		relativeLayoutAll.startAnimation(translateAnimation);
		
	}
	/*****
	 * 主页向左滑动
	 */
	public void moveToLeft() {
		linearLayout.setVisibility(View.GONE);
		// Assumes the menu is open, so the layouts already sit 2/3 of the width to the right. A
		// shift of -666 px on a 1000 px screen brings them back to x = 0, where
		// `setToleftLocation` pins them.
		translateAnimation=new TranslateAnimation( 0, windowWidth/3*-2,0,0);
		translateAnimation.setDuration(500);
		translateAnimation.setAnimationListener(new HomepageAnimationListener());
		topRelativeLayout.startAnimation(translateAnimation);
		relativeLayoutAll.startAnimation(translateAnimation);
		
	}
	
	/*****
	 * 设置成向右滑
	 * @param relativeLayout
	 */
	public void setToRightLocation(RelativeLayout relativeLayout) {
		// The cast requires the layout's parent to be a `FrameLayout`.
		FrameLayout.LayoutParams param=(FrameLayout.LayoutParams)relativeLayout.getLayoutParams();
		param.leftMargin=windowWidth/3*2;
		// The negative right margin equal to the left margin keeps the layout at full screen width
		// while it is pushed right.
		param.rightMargin=windowWidth/3*-2;
		param.topMargin=0;
		param.bottomMargin=0;
		relativeLayout.setLayoutParams(param);
	}
	/*****
	 * 设置成向左滑
	 * @param relativeLayout
	 */
	public void setToleftLocation(RelativeLayout relativeLayout) {
		FrameLayout.LayoutParams param=(FrameLayout.LayoutParams)relativeLayout.getLayoutParams();
		param.leftMargin=0;
		param.rightMargin=0;
		param.topMargin=0;
		param.bottomMargin=0;
		relativeLayout.setLayoutParams(param);
		
	}
	
	/*****
	 * 滑动到底部时加载更多的触摸监听
	 *
	 */
	class HomepageOnTouch implements OnTouchListener {

	
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {		
			int x = (int) event.getRawX();
			int y = (int) event.getRawY();
			// Read but not used.
			int ey = (int) event.getY();
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				lastX = x;
				lastY = y;
				break;							
			
			case MotionEvent.ACTION_MOVE:
				ScrollView scrollView= (ScrollView) v;
				View view=scrollView.getChildAt(0);
				
				
				// True when the scrolled distance plus the visible height reaches the content
				// height. For example, content of 2000 px, view of 800 px and scrollY 1200 gives
				// 2000 <= 2000, which triggers a load.
				if (view.getMeasuredHeight()<=scrollView.getScrollY()+scrollView.getHeight()) { //如果到底了
					if (!isLoad) {
						Log.i("底部了", "底部了");
						// The dialog is shown on the parent activity, so this screen is expected
						// to run inside another activity.
						progressDialog=ProgressDialog.show(ScenesActivity.this.getParent(), "请等待...","加载中...",true);
						getRecommendScenes();
					
						isLoad=true;					
					}
				
				}
				else if(scrollView.getScrollY()==0){
						
				}		
				break;
			}
			
			// Returning false lets the `ScrollView` handle the event and keep scrolling normally.
			return false;
		}
	}
	/*****
	 * 滑动动画监听
	 */
	class HomepageAnimationListener implements AnimationListener { //动画事件

		@Override
		public void onAnimationStart(Animation animation) {
			
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			// The final position is chosen from the prior `isMove`, not from the animation's
			// direction, so open and close calls must alternate.
			if (!isMove) {
				isMove=true;
				// Clearing the animation before setting margins prevents a jump; otherwise the
				// translate offset would be added on top of the new margins for a frame.
				topRelativeLayout.clearAnimation();
				relativeLayoutAll.clearAnimation();
				setToRightLocation(topRelativeLayout);
				setToRightLocation(relativeLayoutAll);
			}
			else {
				isMove=false;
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
	/*****
	 * 刷新回调
	 * @param view
	 */
	@Override
	public void onRefresh(RefreshableView view) {
		// Resets paging to 0 and fetches that page with the same query and page size as
		// `getRecommendScenes`.
		currentPage=0;
		refreshAll();
	}
	
	/*****
	 * 刷新全部
	 */
	private void refreshAll() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				homepageScenesList=getAllScenesData("", "point", currentPage, 8);
			
			
				Message msg=new Message();
				// On a false state, the message is sent with `what` left at its default of 0.
				if (allsceneResult.getState()) {
					msg.what=REFRESH_SUCCESS;
				}			
				handler.sendMessage(msg);
			}
		}).start();
	}
	public class BroadcastQuite extends BroadcastReceiver{


		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.calranex.ubuilder.activity.QUITE")) {			
			 	Log.e("scenes", "QUITE");
				quiteLeft.setVisibility(View.INVISIBLE); //退出不可点击
				mineLeft.setClickable(false);//进入'我的'不可点击
				mineTxt.setTextColor(Color.GRAY);
				// The view is switched to the default image before the bitmap is recycled, so the
				// view never draws a recycled bitmap.
				headImg.setImageResource(R.drawable.nohead); //头像
				userNameTxt.setText("游客");
				if (bitmapHead!=null) {
					if (!bitmapHead.isRecycled()) {
						bitmapHead.recycle();
						bitmapHead=null;
						System.gc();
					}
				}
				// Only the login flag is reset; each cell keeps its cookie string until `setInfo`
				// runs again.
				for (int i = 0; i < scenesCellsList.size();i++) {
					scenesCellsList.get(i).setIsLogin("false");
				}
				
			}			
			   // Reloads the stored login info and re-applies it to the menu and to every existing
			   // cell.
			   if (intent.getAction().equals("com.calranex.ubuilder.activity.mineinfo")) {			
				   Log.e("com.calranex.ubuilder.activity.mineinfo", "scenesinfo@@@");
				setInfo();
				
			}			
		}		
	}
}
