/*
 * A list cell that shows one Scene: its author, name, formatted creation time, two counters, the
 * author's round avatar and a pager of screenshots. The constructor inflates the layout and starts
 * MyHomepageAsynaTask, which fetches the screenshot paths and the avatar in the background. On the
 * UI thread it then builds one ImageView per path, installs MyAdapter, and only then attaches the
 * inflated layout to this cell. MyAdapter starts a GetScreenPicAsynaTask for each page it
 * instantiates, which reads the image from the FileUtils cache or downloads, compresses and caches
 * it. The two icon taps run WebService calls on plain threads and post the outcome to handler,
 * which updates the icons and counters.
 */
package com.calranex.ubuilder.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calranex.ubuilder.R;
import com.calranex.ubuilder.activity.LoginActivity;
import com.calranex.ubuilder.model.WebService;
import com.calranex.ubuilder.obj.Scene;
import com.calranex.ubuilder.unity.UnityPlayerActivity;
import com.calranex.ubuilder.util.FileUtils;
import com.calranex.ubuilder.util.FormatTime;
import com.calranex.ubuilder.util.GetPic;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ScenesCell extends RelativeLayout {

	/**
	 * Read directly by initView and every task, so the constructor that sets it must be used for
	 * the cell to build.
	 */
	Scene scene;// 模型
	CircularImage circularImage;
	/**
	 * The tap listeners compare this against "true"; any other value opens LoginActivity with
	 * "iswelcome" set to "scenes". It must be set before the first tap, since equals is called on
	 * it.
	 */
	public String isLogin;

	public String getIsLogin() {
		return isLogin;
	}

	public void setIsLogin(String isLogin) {
		this.isLogin = isLogin;
	}

	/**
	 * Filled in the background by MyHomepageAsynaTask; its length is the page count and the
	 * denominator of the "n/m" label.
	 */
	String[] imageUrArray;
	/**
	 * Read at tap time and passed to UnityPlayerActivity as "mycookie", so a value set after
	 * construction still takes effect.
	 */
	public String cookieString = "";// cookie

	public String getCookieString() {
		return cookieString;
	}

	public void setCookieString(String c) {
		this.cookieString = c;
	}

	/**
	 * Values of Message.what sent by the worker threads in doTaskZan and doTaskCollectnum to
	 * handler.
	 */
	private static final int ZAN_SUCCESS = 0;
	private static final int ZAN_FALSE = 1;
	private static final int SHOUCANG_SUCCESS = 2;
	private static final int SHOUCANG_FALSE = 3;

	public ScenesCell(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	Context context;
	View view;// 引入的XML
	public String headurl;

	FileUtils fileUtils;
	public Bitmap bitmapHead;

	/**
	 * Indexed by pager position, parallel to imageUrArray and imageViewArray; allocated by
	 * MyHomepageAsynaTask.
	 */
	public Bitmap[] bitmapArray;
	public Bitmap bitmapScene;
	String[] strings = new String[2];
	ViewPager viewPager;

	int screenWidth, screenHeight;
	TextView screenNum, dianzan, shoucang;
	public ImageButton imageButton;
	List<String> imageUrlList = new ArrayList<String>();
	ImageView imageViewArray[];
	public ImageView zanImg, shoucangImg;

	public ScenesCell(Context context, Scene scene, int screenWidth,
			int screenHeight) {
		super(context);
		this.context = context;
		this.scene = scene;
		this.screenHeight = screenHeight;
		this.screenWidth = screenWidth;
		initView();
	}

	/**
	 * The layout is inflated with no parent and stays detached here;
	 * MyHomepageAsynaTask.onPostExecute adds it, so the cell is empty until that task finishes.
	 */
	public void initView() {
		fileUtils = new FileUtils(context);
		view = LayoutInflater.from(context).inflate(R.layout.scene_item_cell,
				null);

		/** viewPager 话框 */
		viewPager = (ViewPager) view.findViewById(R.id.viewPager);
		RelativeLayout clickTemp = (RelativeLayout) view
				.findViewById(R.id.clickTemp);// 点击区域

		FrameLayout frameLayout = (FrameLayout) view
				.findViewById(R.id.scenes_frameLayout);
		LayoutParams layoutParams = (LayoutParams) frameLayout
				.getLayoutParams();
		layoutParams.width = LayoutParams.MATCH_PARENT;
		// For example, a 1920 px tall screen gives a 384 px frame.
		layoutParams.height = screenHeight / 5;
		frameLayout.setLayoutParams(layoutParams);
		/** 赞 */
		zanImg = (ImageView) view.findViewById(R.id.scenes_zan_img);

		/** 赞img 点击事件 */
		zanImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isLogin.equals("true")) {
					doTaskZan();
				} else {
					Intent intent = new Intent(context, LoginActivity.class);
					intent.putExtra("iswelcome", "scenes");
					context.startActivity(intent);
				}

			}
		});

		shoucangImg = (ImageView) view
				.findViewById(R.id.scenes_shoucang_img_home);
		/** 收藏img 点击事件 */
		shoucangImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isLogin.equals("true")) {
					doTaskCollectnum();
				} else {
					Intent intent = new Intent(context, LoginActivity.class);
					intent.putExtra("iswelcome", "scenes");
					context.startActivity(intent);
				}

			}
		});

		dianzan = (TextView) view.findViewById(R.id.scenes_zan_num);
		// The handler later parses these texts back as integers to adjust them, so they must stay
		// plain numbers.
		dianzan.setText(scene.getFavour() + "");
		shoucang = (TextView) view.findViewById(R.id.scenes_shoucang_num);
		shoucang.setText(scene.getCollect() + "");

		/** 用户名 */
		TextView username = (TextView) view
				.findViewById(R.id.scenes_cell_username_home);
		username.setText(scene.getAuthor());
		/** 屏幕 */
		screenNum = (TextView) view.findViewById(R.id.scene_screen_num);

		/** 模型名字 */
		TextView name = (TextView) view.findViewById(R.id.scenes_cell_name_home);
		// For a 1080 px wide screen: name 360 px, time 270 px, avatar 135 px square.
		name.setWidth(screenWidth / 3);
		name.setText(scene.getName());
		/** 模型上传时间 */
		TextView time = (TextView) view.findViewById(R.id.scenes_cell_time_home);
		time.setWidth(screenWidth / 4);

		// If the creation time cannot be parsed, the time text stays unset and the exception is
		// only printed.
		try {
			time.setText(FormatTime.getTimeFormatText(FormatTime
					.ConverToDate(scene.getCreatetime())));
		} catch (Exception e) {
			e.printStackTrace();
		}

		/** 模型创建者头像--- */
		circularImage = (CircularImage) view
				.findViewById(R.id.scenes_cell_head_home);
		LayoutParams layoutParams2 = (LayoutParams) circularImage
				.getLayoutParams();
		layoutParams2.width = screenWidth / 8;
		layoutParams2.height = screenWidth / 8;
		circularImage.setLayoutParams(layoutParams2);

		// doInBackground does not read its argument; everything it needs comes from scene.
		MyHomepageAsynaTask asynaTask = new MyHomepageAsynaTask();
		asynaTask.execute(imageButton);

	}

	/**
	 * Loads one page image into bitmapArray[index] or bitmapScene, then sets it as the background
	 * of imageViewArray[index]. Both constructors discard their arguments; the real inputs arrive
	 * through execute.
	 */
	public class GetScreenPicAsynaTask extends AsyncTask<String, Integer, String> {

		int index;

		public GetScreenPicAsynaTask() {
		}

		public GetScreenPicAsynaTask(String... params) {
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// An empty first parameter selects the scene picture at scene.getSceneURL().
				// Otherwise params[0] is a screenshot path. params[1] is the pager position as
				// a decimal string.
				index = Integer.parseInt(params[1]);
				if (params[0].equals("")) {
					String imageUrl = scene.getSceneURL();

					/** 按照参数分割出名字 */
					String stringurlScene[] = imageUrl.split("/");
					// The cache key is the second segment of the path split on '/'; "scenes/a.jpg"
					// gives "a.jpg".
					if (fileUtils.isFileExists(stringurlScene[1])) {
						Log.i("有缓存", "有缓存");
						bitmapScene = fileUtils.getBitmap(stringurlScene[1]);
					} else {
						bitmapScene = GetPic.getBitmap("http://www.models.example/"
								+ imageUrl);
						Log.i("url", imageUrl);
						// Only downloaded bitmaps are compressed before caching, so a cache hit
						// skips both the network and the compression.
						bitmapScene = GetPic.compPhoneImage(bitmapScene);
						fileUtils.savaBitmap(stringurlScene[1], bitmapScene);
					}

					return null;
				}
				/** 按照参数分割出名字 */
				String stringurl[] = params[0].split("/");
				if (fileUtils.isFileExists(stringurl[1])) {
					Log.i("有缓存", "有缓存");
					bitmapArray[index] = fileUtils.getBitmap(stringurl[1]);
				} else {
					bitmapArray[index] = GetPic
							.getBitmap("http://www.models.example/files/"
									+ params[0]);
					bitmapArray[index] = GetPic
							.compPhoneImage(bitmapArray[index]);
					fileUtils.savaBitmap(stringurl[1], bitmapArray[index]);
				}

				// Returning the position string tells onPostExecute that the screenshot branch
				// ran.
				return params[1];
			} catch (java.io.IOException e) {
				e.printStackTrace();

				return null;
			}

		}

		@Override
		protected void onPostExecute(String result) {
			// A null result comes from either the scene-picture path or an IOException; index is
			// the page either way.
			if (result == null) {
				imageViewArray[index].setBackgroundDrawable(new BitmapDrawable(
						bitmapScene));

			} else {
				// When the page at position 1 finishes, the label becomes "1/" plus the page
				// count, e.g. "1/4" for four paths; other positions leave the label to
				// onPageSelected.
				if (result.equals("1"))
					screenNum.setText("1/" + imageUrArray.length);
				Log.i("param", result);
				imageViewArray[index].setBackgroundDrawable(new BitmapDrawable(
						bitmapArray[index]));

			}

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled(String result) {
			super.onCancelled(result);
		}

	}

	/** 自定义 */
	public class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageUrArray.length;
		}

		@Override
		public boolean isViewFromObject(View itemView, Object object) {

			return itemView == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view stays in imageViewArray, so a later instantiateItem re-adds the same view
			// and starts a fresh load task.
			Log.i("destroyItem", position + "");
			((ViewPager) container).removeView(imageViewArray[position]);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Log.i("================", position + "");
			try {

				// Slot 0 is the path and slot 1 the position as text, matching what
				// GetScreenPicAsynaTask.doInBackground reads.
				String paraStrings[] = new String[2];
				paraStrings[0] = imageUrArray[position];
				paraStrings[1] = position + "";

				GetScreenPicAsynaTask getScreenPicAsynaTask = new GetScreenPicAsynaTask(
						paraStrings);
				getScreenPicAsynaTask.execute(paraStrings);

				/** 添加ImageView到ViewPager中 */
				((ViewPager) container).addView(imageViewArray[position]);

			} catch (Exception e) {
			}

			// Any exception above is swallowed and the page view is still returned.
			return imageViewArray[position];
		}

	}

	/** 点赞 */
	private void doTaskZan() {
		new Thread(new Runnable() {

			@Override
			public void run() {

				Boolean isSuccess = WebService.recommend(context,
						scene.getSceneID());
				Message msg = new Message();
				if (isSuccess) {// 点赞成功
					msg.what = ZAN_SUCCESS;
				} else {
					msg.what = ZAN_FALSE;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/** 收藏 */
	private void doTaskCollectnum() {
		new Thread(new Runnable() {

			@Override
			public void run() {

				Boolean isSuccess = WebService.collectScenes(context,
						scene.getSceneID());
				Message msg = new Message();
				if (isSuccess) {// 收藏成功
					msg.what = SHOUCANG_SUCCESS;
				} else {
					msg.what = SHOUCANG_FALSE;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * A no-argument Handler binds to the Looper of the thread that constructs the cell. Each
	 * counter change parses the current text, so "12" becomes "13" on success. ZAN_FALSE swaps the
	 * icon and subtracts one, while SHOUCANG_FALSE swaps the icon and leaves the count unchanged.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case SHOUCANG_FALSE:
				shoucangImg.setImageResource(R.drawable.collect_click);// 收藏
				Toast.makeText(context, "该作品已收藏！", Toast.LENGTH_SHORT).show();
				break;
			case SHOUCANG_SUCCESS:
				shoucangImg.setImageResource(R.drawable.collect);// 收藏
				shoucang.setText((Integer.parseInt(shoucang.getText()
						.toString()) + 1) + "");
				Toast.makeText(context, "收藏成功！", Toast.LENGTH_SHORT).show();
				break;
			case ZAN_FALSE:
				zanImg.setImageResource(R.drawable.like_click);// 点赞
				dianzan.setText((Integer.parseInt(dianzan.getText().toString()) - 1)
						+ "");
				Toast.makeText(context, "赞已取消！", Toast.LENGTH_SHORT).show();
				break;
			case ZAN_SUCCESS:
				zanImg.setImageResource(R.drawable.like);// 点赞
				dianzan.setText((Integer.parseInt(dianzan.getText().toString()) + 1)
						+ "");
				Toast.makeText(context, "点赞成功！", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * 异步获取图片
	 */
	public class MyHomepageAsynaTask extends AsyncTask<ImageView, Integer, String> {

		@Override
		protected void onPreExecute() {

		}

		/**
		 * 子线程，去请求网络数据，返回一个结果
		 */
		@Override
		protected String doInBackground(ImageView... params) {
			try {
				/** 获取图片数据 */
				imageUrlList = WebService.getScreenPic(scene.getSceneID());

				/**
				 * 赋值到imageUrArray数组，数组长度动态改变
				 */
				imageUrArray = new String[imageUrlList.size()];
				for (int i = 0; i < imageUrArray.length; i++) {
					imageUrArray[i] = imageUrlList.get(i);
				}
				/** 动态添加ImageView */
				imageViewArray = new ImageView[imageUrlList.size()];
				bitmapArray = new Bitmap[imageUrlList.size()];

				headurl = scene.getHeadPhoto();

				Log.i("有headurl存", headurl + "");

				/** 处理头像 */
				if (headurl != null) {

					// The avatar uses the same cache key rule: the second '/' segment.
					strings = headurl.split("/");
					if (fileUtils.isFileExists(strings[1])) {
						bitmapHead = fileUtils.getBitmap(strings[1]);
					} else {
						bitmapHead = GetPic.getBitmap("http://www.portal.example/"
								+ headurl);
						bitmapHead = GetPic.compPhoneImage(bitmapHead);
						fileUtils.savaBitmap(strings[1], bitmapHead);
					}
					return "1";
				}

				return null;

			} catch (java.io.IOException e) {
				e.printStackTrace();
				return null;
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}

		}

		@Override
		protected void onPostExecute(String result) {
			// Without an avatar the cell shows the nohead drawable.
			if (result == null) {
				circularImage.setImageResource(R.drawable.nohead);
			} else {
				circularImage.setImageBitmap(bitmapHead);// 设置头像
			}

			/** 处理图片情况 */
			if (imageUrArray != null && imageUrArray.length > 0) {
				for (int i = 0; i < imageUrArray.length; i++) {
					final ImageView imageView = new ImageView(context);
					// Each page is a fixed 250 by 250 px view.
					imageView.setLayoutParams(new Gallery.LayoutParams(250,
							250));
					imageView.setClickable(true);
					// Tapping any page opens UnityPlayerActivity with the scene id, creator id,
					// the fixed package tag "selfApp" and the current cookie.
					imageView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							Intent intent = new Intent(context,
									UnityPlayerActivity.class);
							Bundle localBundle = new Bundle();
							localBundle.putString("id", scene.getSceneID());
							localBundle.putString("sceneuserid",
									scene.getUserID());// 模型创建者ID
							localBundle.putString("ThePackageName", "selfApp");
							localBundle.putString("mycookie", cookieString);// 传cookie

							intent.putExtras(localBundle);
							context.startActivity(intent);

						}
					});

					imageViewArray[i] = imageView;
				}

				// 必须的，不然下面不要忙活
				viewPager.setAdapter(new MyAdapter());

				// The adapter is set only after every imageViewArray slot is filled, because
				// instantiateItem reads those slots.
				viewPager.setCurrentItem(0);
				viewPager
						.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

							@Override
							public void onPageSelected(int position) {
								// The position is 0-based and the label 1-based: position 2 of 4
								// pages shows "3/4".
								screenNum.setText((position + 1) + "/"
										+ imageUrArray.length);

							}

							@Override
							public void onPageScrolled(int position,
									float positionOffset, int positionOffsetPixels) {

							}

							@Override
							public void onPageScrollStateChanged(int state) {

							}

						});

			}
			// This runs whether or not any images loaded, so the cell appears as soon as this task
			// completes.
			addView(view);

		}

		@Override
		protected void onCancelled(String result) {
			super.onCancelled(result);
		}

	}

}
