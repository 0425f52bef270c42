/*
 * Builds the profile screen: a header with a blurred avatar backdrop and stats, three embedded
 * tabs (scenes, stories, collected items) switched by a radio group, and a side menu revealed by
 * sliding the main content right. onCreate sizes views from the display, builds the tabs, fills
 * them from the stored login data through setInfo and registers a receiver. A background thread in
 * setHeadPhoto loads the avatar into the shared field bitmapHead and hands it to the UI thread
 * through the handler. Sibling screens keep counts and login state in sync through the broadcasts
 * handled by BroadcastToGetActivityData.
 */
package com.calranex.ubuilder.activity;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.calranex.ubuilder.R;
import com.calranex.ubuilder.util.BlurPic;
import com.calranex.ubuilder.util.GetPic;
import com.calranex.ubuilder.util.LoginInfo;
import com.calranex.ubuilder.view.CircularImage;

import java.io.IOException;

import org.apache.http.ParseException;

public class MineActivity extends TabActivity implements View.OnClickListener {

	/**
	 * Only SET_HEAD is sent to the handler; IS_LOGIN and IS_NOT_LOGIN are never used in this
	 * class.
	 */
	private static final int IS_LOGIN = 8;
	private static final int IS_NOT_LOGIN = 9;
	private static final int SET_HEAD = 0;

	int windowWidth;
	int windowHeight;
	LinearLayout linearLayout;
	RelativeLayout topRelativeLayout;
	RelativeLayout relativeLayoutAll;
	RelativeLayout relativeLayoutHead;
	Button showLeftBtn;
	Button editInfoBtn;
	RelativeLayout relativeLayoutInfo;
	RelativeLayout relativeLayoutTemp;
	TranslateAnimation translateAnimation;
	/**
	 * True while the content is slid right and the side menu shows. Only MineAnimationListener
	 * flips it, when an animation ends.
	 */
	Boolean isMove = false;
	CircularImage mineHeadImage;
	TextView mineUserNameTxt;
	TextView mineNumJietuTxt;
	TextView mineNumShoucangTxt;
	TextView mineLevelTxt;
	/**
	 * Login fields loaded by LoginInfo.getInfo. setInfo reads indexes 0 to 14 and treats a
	 * non-empty info[6] as being logged in.
	 */
	String[] info = new String[16];
	RelativeLayout belowRelativeLayout;
	TextView mineTxt;
	TextView userNameTxt;
	CircularImage headImg;
	CircularImage headImage;
	RelativeLayout mineHeadLeft;
	RelativeLayout scenesLeft;
	RelativeLayout mapLeft;
	RelativeLayout storyLeft;
	RelativeLayout mineLeft;
	RelativeLayout quiteLeft;
	RelativeLayout mineListLeft;
	
	/**
	 * Set to false at the end of onCreate, so the check in onResume never finds it true
	 * afterwards.
	 */
	Boolean isFirstIn = true;

	private RadioGroup mTabButtonGroup;
	private TabHost mTabHost;
	public static final String TAB_SCENES = "SCENES";
	public static final String TAB_STORY = "STORY";
	public static final String TAB_SHOUCANG = "SHOUCANG";

	RadioButton mineScenesRadiobtn;
	RadioButton mineShoucangRadiobtn;
	RadioButton mineStoryRadiobtn;

	BroadcastToGetActivityData broadcastToGetActivityData;
	
	/**
	 * Avatar bitmap shared between the download thread, the handler and the logout paths, which
	 * recycle it and set it to null.
	 */
	Bitmap bitmapHead;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mine);

		WindowManager wm = this.getWindowManager();
		windowWidth = wm.getDefaultDisplay().getWidth();
		windowHeight = wm.getDefaultDisplay().getHeight();
		topRelativeLayout = (RelativeLayout) findViewById(R.id.mine_top);
		linearLayout = (LinearLayout) findViewById(R.id.above_view_mine);
		linearLayout.setOnClickListener(this);

		relativeLayoutAll = (RelativeLayout) findViewById(R.id.RelativeLayout_view_mine);
		relativeLayoutHead = (RelativeLayout) findViewById(R.id.head_image_fruzzy_bg);

		// Until the avatar downloads, the header backdrop is a blurred copy of the placeholder
		// image.
		Bitmap bkg = BitmapFactory.decodeResource(getResources(), R.drawable.nohead);
		Drawable mDrawable = new BitmapDrawable(BlurPic.blur(bkg, MineActivity.this));

		relativeLayoutHead.setBackgroundDrawable(mDrawable);
		// Sizes come from integer division of the display size. On a 1080x1920 screen the backdrop
		// is 1080x480 and the round avatar is 213x213 (1920 / 9).
		android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) relativeLayoutHead
				.getLayoutParams();
		params.width = windowWidth;
		params.height = windowHeight / 4;
		relativeLayoutHead.setLayoutParams(params);

		mineHeadImage = (CircularImage) findViewById(R.id.mine_head_image);
		android.widget.RelativeLayout.LayoutParams params1 = (android.widget.RelativeLayout.LayoutParams) mineHeadImage
				.getLayoutParams();
		params1.width = windowHeight / 9;
		params1.height = windowHeight / 9;
		mineHeadImage.setLayoutParams(params1);

		relativeLayoutInfo = (RelativeLayout) findViewById(R.id.mine_num_info);
		android.widget.RelativeLayout.LayoutParams params2 = (android.widget.RelativeLayout.LayoutParams) relativeLayoutInfo
				.getLayoutParams();
		params2.width = windowWidth / 2;
		params2.height = LayoutParams.WRAP_CONTENT;
		relativeLayoutInfo.setLayoutParams(params2);

		showLeftBtn = (Button) findViewById(R.id.show_leftview_mine);
		showLeftBtn.setOnClickListener(this);

		editInfoBtn = (Button) findViewById(R.id.mine_edit_info);
		editInfoBtn.setOnClickListener(this);

		relativeLayoutTemp = (RelativeLayout) findViewById(R.id.mine_num_info_temp);
		android.widget.RelativeLayout.LayoutParams params3 = (android.widget.RelativeLayout.LayoutParams) relativeLayoutTemp
				.getLayoutParams();
		params3.width = windowWidth / 3;
		params3.height = LayoutParams.WRAP_CONTENT;
		relativeLayoutTemp.setLayoutParams(params3);

		mineUserNameTxt = (TextView) findViewById(R.id.mine_username);
		mineNumJietuTxt = (TextView) findViewById(R.id.mine_num_jietu);
		mineNumShoucangTxt = (TextView) findViewById(R.id.mine_num_shoucang);
		mineLevelTxt = (TextView) findViewById(R.id.mine_level);


		// The side menu sits underneath the main content. It is sized to two thirds of the screen
		// width, the same distance that moveToRight slides the content.
		belowRelativeLayout = (RelativeLayout) findViewById(R.id.mine_below);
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

		mineHeadLeft = (RelativeLayout) belowRelativeLayout.findViewById(R.id.scenes_head);
		android.widget.RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) mineHeadLeft
				.getLayoutParams();
		// Division comes before multiplication, so a 1000 px width gives 333 * 2 = 666 rather than
		// 667. setToRightLocation uses the same expression, so the menu width and the slide
		// distance stay equal.
		layoutParams.width = windowWidth / 3 * 2;
		layoutParams.height = windowHeight / 3;
		mineHeadLeft.setLayoutParams(layoutParams);

		mineListLeft = (RelativeLayout) belowRelativeLayout.findViewById(R.id.scenes_list);
		android.widget.RelativeLayout.LayoutParams layoutParams1 = (android.widget.RelativeLayout.LayoutParams) mineListLeft
				.getLayoutParams();
		layoutParams1.width = windowWidth / 3 * 2;
		layoutParams1.height = windowHeight / 3 * 2;
		mineListLeft.setLayoutParams(layoutParams1);

		// initView must run before setInfo, because setInfo writes to the three tab radio buttons
		// that initView looks up.
		initView();

		setInfo();
		
		isFirstIn = false;

		// The receiver is unregistered in onDestroy. The QUITE action also catches the broadcast
		// this activity sends itself on logout.
		broadcastToGetActivityData = new BroadcastToGetActivityData();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.calranex.ubuilder.activity.minescenes");
		intentFilter.addAction("com.calranex.ubuilder.activity.minestory");
		intentFilter.addAction("com.calranex.ubuilder.activity.mineshoucang");
		intentFilter.addAction("com.calranex.ubuilder.activity.mineinfo");
		intentFilter.addAction("com.calranex.ubuilder.activity.QUITE");
		registerReceiver(broadcastToGetActivityData, intentFilter);

	}

	/**
	 * Refreshes the header, the tab labels and the side menu from the stored login data. It is
	 * called at creation and again whenever a mineinfo broadcast arrives.
	 */
	public void setInfo() {
		info = LoginInfo.getInfo(getApplicationContext());
		Log.i("!!!!!!!!!!info", info[0] + info[1] + info[2] + info[3] + info[4] + info[5] + info[6] + info[7]
				+ info[8] + info[9] + "+" + info[10] + "+" + info[11] + "+" + info[12] + "+"
				+ info[13] + "+" + info[14]);
		// Logged-in case: fills the counts, shows the logout entry, enables the profile entry and
		// starts the avatar download. Logged-out case: only hides and greys those entries and
		// leaves the texts as they are.
		if (!info[6].equals("")) {
			mineNumShoucangTxt.setText(info[9] + " 收藏");
			mineNumJietuTxt.setText(info[8] + " 截图");
			// The scenes label is the numeric sum of two fields, so "3" and "4" give "7". Either
			// field must parse as an integer, or parseInt throws.
			mineScenesRadiobtn.setText(Integer.parseInt(info[11])
					+ Integer.parseInt(info[12]) + "\n" + "场景");
			mineShoucangRadiobtn.setText(info[9] + "\n" + "收藏");
			mineStoryRadiobtn.setText(info[10] + "\n" + "故事");
			mineLevelTxt.setText(info[14]);
			quiteLeft.setVisibility(View.VISIBLE);
			mineLeft.setClickable(true);
			// -1 is the ARGB value of opaque white.
			mineTxt.setTextColor(-1);
			// Relative path of the avatar on the server. The download runs on a background thread,
			// so the images change later, through the handler.
			setHeadPhoto(info[13]);
			userNameTxt.setText(info[0]);
			mineUserNameTxt.setText(info[0]);
		} else {
			quiteLeft.setVisibility(View.INVISIBLE);
			mineLeft.setClickable(false);
			mineTxt.setTextColor(Color.GRAY);
		}
	}

	/**
	 * Each tab hosts a separate activity started from an intent. The tab widget's own indicators
	 * are not the visible controls; the radio group switches tabs by tag.
	 */
	private void initView() {
		mTabButtonGroup = (RadioGroup) findViewById(R.id.mine_radio_button_group);
		mTabHost = getTabHost();

		mineScenesRadiobtn = (RadioButton) findViewById(R.id.mine_scenes_radiobtn);
		mineStoryRadiobtn = (RadioButton) findViewById(R.id.mine_story_radiobtn);
		mineShoucangRadiobtn = (RadioButton) findViewById(R.id.mine_shoucang_radiobtn);

		Intent scenesIntent = new Intent(this, MineScenesActivity.class);
		Intent storyIntent = new Intent(this, MineStoryActivity.class);
		Intent shoucangIntent = new Intent(this, MineShoucangActivity.class);

		mTabHost.addTab(mTabHost.newTabSpec(TAB_SCENES).setIndicator(TAB_SCENES)
				.setContent(scenesIntent));
		mTabHost.addTab(mTabHost.newTabSpec(TAB_STORY).setIndicator(TAB_STORY)
				.setContent(storyIntent));
		mTabHost.addTab(mTabHost.newTabSpec(TAB_SHOUCANG).setIndicator(TAB_SHOUCANG)
				.setContent(shoucangIntent));
		mTabHost.setCurrentTabByTag(TAB_SCENES);
		mTabButtonGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			@SuppressWarnings("deprecation")
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.mine_scenes_radiobtn:
					mTabHost.setCurrentTabByTag(TAB_SCENES);

					break;
				case R.id.mine_story_radiobtn:

					mTabHost.setCurrentTabByTag(TAB_STORY);
					break;
				case R.id.mine_shoucang_radiobtn:

					mTabHost.setCurrentTabByTag(TAB_SHOUCANG);
					break;

				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intentToScenes;
		Intent intentInfo;
		Intent intentHeadToMine;
		Intent intentToEdit;
		switch (v.getId()) {
		case R.id.scenes_head_Img:
			// Both branches close the side menu first. A guest is sent to login, with an extra
			// that tells the login screen where it came from, and a logged-in user triggers a
			// broadcast.
			if (!LoginInfo.isLogin(getApplicationContext())) {
				moveToLeft();
				intentInfo = new Intent(MineActivity.this, LoginActivity.class);
				intentInfo.putExtra("iswelcome", "mine");
				startActivity(intentInfo);
			} else {
				moveToLeft();
				intentHeadToMine = new Intent();
				intentHeadToMine.setAction("com.calranex.ubuilder.activity.TOMINE");
				sendBroadcast(intentHeadToMine);
			}
			break;
		case R.id.scenes_recommend_rel:
			moveToLeft();
			intentToScenes = new Intent();
			intentToScenes.setAction("com.calranex.ubuilder.activity.CHANGE");
			sendBroadcast(intentToScenes);
			break;
		case R.id.scenes_map_rel:
			moveToLeft();
			Intent intentToMap = new Intent();
			intentToMap.setAction("com.calranex.ubuilder.activity.TOMAP");
			sendBroadcast(intentToMap);
			break;
		case R.id.scenes_story_rel:
			moveToLeft();
			Intent intentToStory = new Intent(MineActivity.this, StoryActivity.class);
			startActivity(intentToStory);
			break;
		case R.id.scenes_mine_rel:
			moveToLeft();
			Intent intentToMine = new Intent();
			intentToMine.setAction("com.calranex.ubuilder.activity.TOMINE");
			sendBroadcast(intentToMine);
			break;
		// Logout clears the stored cookie and login data, then resets this screen's menu and
		// avatar to the guest state.
		case R.id.scenes_quite_rel:
			moveToLeft();
			LoginInfo.deleteCookie(getApplicationContext());
			LoginInfo.delete(getApplicationContext());
			quiteLeft.setVisibility(View.INVISIBLE);
			mineLeft.setClickable(false);
			mineTxt.setTextColor(Color.GRAY);
			headImg.setImageResource(R.drawable.nohead);
			mineHeadImage.setImageResource(R.drawable.nohead);
			userNameTxt.setText("游客");
			// The success toast appears only if an avatar bitmap was still held, so a logout
			// without a loaded avatar shows no message.
			if (bitmapHead != null && !bitmapHead.isRecycled()) {
				Toast.makeText(MineActivity.this, "退出成功!", Toast.LENGTH_LONG).show();
				bitmapHead.recycle();
				bitmapHead = null;
				System.gc();
			}
			// Other screens clear their views on QUITE. This activity's receiver gets it too and
			// repeats the reset above. The CHANGE broadcast that follows switches to the scenes
			// screen.
			Intent toClearView = new Intent();
			toClearView.setAction("com.calranex.ubuilder.activity.QUITE");
			sendBroadcast(toClearView);

			Intent toScenes = new Intent();
			toScenes.setAction("com.calranex.ubuilder.activity.CHANGE");
			sendBroadcast(toScenes);
			break;
		case R.id.above_view_mine:
			moveToLeft();
			break;
		case R.id.show_leftview_mine:
			// The same button opens or closes the menu, depending on isMove.
			if (!isMove) {
				moveToRight();
			} else {
				moveToLeft();
			}
			break;
		case R.id.mine_edit_info:
			intentToEdit = new Intent(MineActivity.this, EditInfoActivity.class);
			startActivity(intentToEdit);
			break;

		default:
			break;
		}

	}
	
	/**
	 * Runs the network fetch off the UI thread and then posts SET_HEAD. A null path stores null,
	 * and the handler then leaves the images unchanged.
	 */
	private void setHeadPhoto(final String url) {

		new Thread(new Runnable() {

			public void run() {
				try {
					if (url != null) {
						String headUrl = "http://www.scenes-host.example/" + url;
						Log.i("headUrl", headUrl);

						// The downloaded bitmap is replaced by the compressed one from
						// compPhoneImage before the UI sees it.
						bitmapHead = GetPic.getBitmap(headUrl);
						bitmapHead = GetPic.compPhoneImage(bitmapHead);
					} else {
						bitmapHead = null;
					}

					// The message is sent only if no exception was thrown, so a failed download
					// leaves the current images in place.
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
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case SET_HEAD:
				// bitmapHead is read here, after the worker thread wrote it. A logout in between
				// can already have set it to null, and this check skips that case.
				if (bitmapHead != null) {
					Log.i("setimg", "setimg");
					Drawable mDrawable = new BitmapDrawable(BlurPic.blur(bitmapHead,
							MineActivity.this));

					relativeLayoutHead.setBackgroundDrawable(mDrawable);
					headImg.setImageBitmap(bitmapHead);
					mineHeadImage.setImageBitmap(bitmapHead);
				}
				break;
			}
		}
	};

	/**
	 * Shows the transparent overlay so that a tap anywhere on the content closes the menu. Top bar
	 * and body then get the same 500 ms slide by two thirds of the width.
	 */
	public void moveToRight() {
		linearLayout.setVisibility(View.VISIBLE);
		linearLayout.setAlpha(0);
		translateAnimation = new TranslateAnimation(0, windowWidth / 3 * 2, 0, 0);
		translateAnimation.setDuration(500);
		translateAnimation.setAnimationListener(new MineAnimationListener());
		topRelativeLayout.startAnimation(translateAnimation);
		relativeLayoutAll.startAnimation(translateAnimation);
	}

	/**
	 * The overlay is hidden at once. Both layouts slide back by the same distance, and
	 * MineAnimationListener moves them for real when the animation ends.
	 */
	public void moveToLeft() {
		linearLayout.setVisibility(View.GONE);
		translateAnimation = new TranslateAnimation(0, windowWidth / 3 * -2, 0, 0);
		translateAnimation.setDuration(500);
		translateAnimation.setAnimationListener(new MineAnimationListener());
		topRelativeLayout.startAnimation(translateAnimation);
		relativeLayoutAll.startAnimation(translateAnimation);
	}

	/**
	 * A TranslateAnimation only moves the drawing. When the animation ends, this listener clears
	 * it and applies the matching margins. The branch is chosen from isMove alone, not from which
	 * method started the animation.
	 */
	class MineAnimationListener implements Animation.AnimationListener {

		@Override
		public void onAnimationEnd(Animation animation) {
			if (!isMove) {
				isMove = true;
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

		@Override
		public void onAnimationStart(Animation animation) {

		}
	}

	/**
	 * Casts to FrameLayout.LayoutParams, so both layouts must sit in a FrameLayout parent. The
	 * negative right margin keeps their width while the left margin pushes them off screen to the
	 * right.
	 */
	public void setToRightLocation(RelativeLayout relativeLayout) {
		LayoutParams params = (LayoutParams) relativeLayout.getLayoutParams();
		params.leftMargin = windowWidth / 3 * 2;
		params.rightMargin = windowWidth / 3 * -2;
		params.topMargin = 0;
		params.bottomMargin = 0;
		relativeLayout.setLayoutParams(params);
	}

	public void setToleftLocation(RelativeLayout relativeLayout) {
		LayoutParams params = (LayoutParams) relativeLayout.getLayoutParams();
		params.leftMargin = 0;
		params.rightMargin = 0;
		params.topMargin = 0;
		params.bottomMargin = 0;
		relativeLayout.setLayoutParams(params);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if(isFirstIn){
			isFirstIn = false;
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(broadcastToGetActivityData);
	}
	/**
	 * Updates the tab labels from counts sent by the embedded tab activities. A missing extra
	 * shows as 0. The mineinfo action reloads everything through setInfo, and QUITE resets the
	 * side menu to guest.
	 */
	class BroadcastToGetActivityData extends BroadcastReceiver {

		@SuppressWarnings("deprecation")
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.calranex.ubuilder.activity.minescenes")) {
				Log.e("com.calranex.ubuilder.activity.minescenes", "场景");
				mineScenesRadiobtn.setText(intent.getIntExtra("scenesnum", 0)
						+ "\n" + "场景");
			} else if (intent.getAction()
					.equals("com.calranex.ubuilder.activity.minestory")) {
				mineStoryRadiobtn.setText(intent.getIntExtra("storynum", 0)
						+ "\n" + "故事");
				Log.e("com.calranex.ubuilder.activity.minestory", "故事");
			} else if (intent.getAction()
					.equals("com.calranex.ubuilder.activity.mineshoucang")) {
				Log.e("com.calranex.ubuilder.activity.mineshoucang", "收藏");
				mineShoucangRadiobtn.setText(intent.getIntExtra("shoucangnum", 0)
						+ "\n" + "收藏");
				// The collected-items count appears in two places, the tab label and the header,
				// and both are updated from the same extra.
				mineNumShoucangTxt.setText(intent.getIntExtra("shoucangnum", 0) + " 收藏");
			} else if(intent.getAction().equals("com.calranex.ubuilder.activity.mineinfo")){
				Log.e("com.calranex.ubuilder.activity.mineinfo", "info@@@");
				setInfo();
			}  else if(intent.getAction().equals("com.calranex.ubuilder.activity.QUITE")){
				Log.e("Map", "QUITE");
				// Unlike the logout click, this path leaves the large header avatar image
				// untouched and shows no toast.
				quiteLeft.setVisibility(View.INVISIBLE);
				mineLeft.setClickable(false);
				mineTxt.setTextColor(Color.GRAY);
				headImg.setImageResource(R.drawable.nohead);
				userNameTxt.setText("游客");
				if (bitmapHead != null && !bitmapHead.isRecycled()) {
					bitmapHead.recycle();
					bitmapHead = null;
					System.gc();
				}
			}
		}
	}
}
