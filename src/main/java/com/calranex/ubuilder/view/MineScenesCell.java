/*
 * Builds one list cell for a Scene: it inflates a layout, sizes the thumbnail button from the
 * screen width, fills the name, time and count labels, and wires two taps. The thumbnail loads on
 * an AsyncTask that reads a local file cache or else downloads, compresses and saves the image,
 * then sets it as the button background on the UI thread. Tapping the lock icon calls the server
 * on a plain thread and posts the reply to handler, which either swaps the icon or shows a toast.
 */
package com.calranex.ubuilder.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calranex.ubuilder.R;
import com.calranex.ubuilder.model.WebService;
import com.calranex.ubuilder.obj.Scene;
import com.calranex.ubuilder.unity.UnityPlayerActivity;
import com.calranex.ubuilder.util.FileUtils;
import com.calranex.ubuilder.util.FormatTime;
import com.calranex.ubuilder.util.GetPic;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class MineScenesCell extends RelativeLayout {
	Context context;
	public Bitmap bitmapHead;
	public ImageButton imageButton;
	Scene scene;
	int screenWidth, screenHeight;
	public String url;
	/**
	 * Holds the scene URL split on "/"; index 1 is the cache key, and each load replaces the whole
	 * array.
	 */
	String[] strings = new String[2];
	FileUtils fileUtils;
	/**
	 * Read only when the thumbnail is tapped, so a cookie set after construction still reaches the
	 * launched activity.
	 */
	public String cookieString = "";
	public CircularImage circularImage;

	public MineScenesCell(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	/**
	 * initView reads scene and screenWidth, so both are assigned before it is called.
	 */
	public MineScenesCell(Context context, Scene scene, int screenWidth,
			int screenHeight) {
		super(context);
		this.context = context;
		this.scene = scene;
		this.screenHeight = screenHeight;
		this.screenWidth = screenWidth;
		initView();
	}
 
	public String getCookieString() {
		return cookieString;
	}

	public void setCookieString(String cookieString) {
		this.cookieString = cookieString;
	}

	public void initView() {
		this.fileUtils = new FileUtils(this.context);
		LayoutInflater inflater = LayoutInflater.from(this.context);
		View view = inflater.inflate(R.layout.mine_scenes_cell_info, null);
		imageButton = (ImageButton) view
				.findViewById(R.id.scenes_image_title);
		imageButton.setBackgroundColor(Color.BLUE);
		android.widget.RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) imageButton
				.getLayoutParams();
		// With screenWidth 1080 the button becomes 540 by 270, a fixed 2:1 ratio, and the name and
		// time labels below take 270 each.
		lp.width = screenWidth / 2;
		lp.height = screenWidth / 4;
		imageButton.setLayoutParams(lp);

		circularImage = (CircularImage) view
				.findViewById(R.id.scenes_isPrivate);
		// The icon starts from the scene's stored open flag; later taps update it from the server
		// reply in handler.
		if (scene.getIsOpen() != true) {
			circularImage.setImageResource(R.drawable.sence_lock);
		} else {
			circularImage.setImageResource(R.drawable.sence_open);
		}
		circularImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doTask();

			}
		});

		TextView name = (TextView) view.findViewById(R.id.scenes_cell_name);
		name.setWidth(screenWidth / 4);
		name.setText(scene.getName());

		TextView time = (TextView) view.findViewById(R.id.scenes_cell_time);
		time.setWidth(screenWidth / 4);
		// A creation time that fails to parse or format is caught here, leaving the label at its
		// layout default while the rest of the cell still fills.
		try { 
			time.setText(FormatTime.getTimeFormatText(
					FormatTime.ConverToDate(scene.getCreatetime())));
		} catch (Exception e) { 
			e.printStackTrace();
		}

		TextView shoucang = (TextView) view
				.findViewById(R.id.scenes_cell_shoucang);
		// Appending an empty string selects the CharSequence overload; a bare int passed to
		// setText would be looked up as a string resource id.
		shoucang.setText(scene.getCollect() + "");

		TextView dianzan = (TextView) view
				.findViewById(R.id.scenes_cell_dianzan);
		dianzan.setText(scene.getFavour() + "");

		TextView jietu = (TextView) view.findViewById(R.id.scenes_cell_jietu);
		jietu.setText(scene.getScreencout() + "");

		imageButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent;
				intent = new Intent(context, UnityPlayerActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", scene.getSceneID());
				bundle.putString("sceneuserid", scene.getUserID());
				bundle.putString("ThePackageName", "selfApp");
				bundle.putString("mycookie", cookieString);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});

		// The image load starts before the view is added; until onPostExecute runs, the button
		// shows the solid blue background set above.
		MyHomepageAsynaTask task = new MyHomepageAsynaTask();
		task.execute(imageButton);
		addView(view);
	}

	/**
	 * Created with no Looper argument, so it binds to the thread that constructs the cell and lets
	 * doTask's worker thread reach the views through it.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// what 1 carries a server reply that is not an open state and shows it as a toast.
				Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_LONG).show();
				break;
			case 2: 
				// what 2 carries "1" or "0"; "1" shows the open icon, and anything else the lock
				// icon.
				if (msg.obj.toString().equals("1")) 
					circularImage.setImageResource(R.drawable.sence_open);
				else 
					circularImage.setImageResource(R.drawable.sence_lock);
				break; 
			}
		}
	};


	public class MyHomepageAsynaTask extends
			AsyncTask<ImageView, Integer, String> {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(ImageView... arg0) {
			try {
				url = scene.getSceneURL();
				// the second path segment is used as the cache file name
				strings = url.split("/");
				// A URL with no "/" has no second segment, so it is fetched and not cached.
				if (strings.length > 1 && fileUtils.isFileExists(strings[1])) {
					// Example: "scenes/a.png" splits to ["scenes", "a.png"], so the file "a.png"
					// is checked and read here.
					Log.i("有缓存", "有缓存");
					bitmapHead = fileUtils.getBitmap(strings[1]);
				} else {
					// On a cache miss the relative URL is appended to the fixed site prefix, the
					// download is shrunk by compPhoneImage, and only that compressed copy is
					// saved.
					bitmapHead = GetPic.getBitmap("http://www.scenehub.example/"+url);
					Log.i("url", url);
					bitmapHead = GetPic.compPhoneImage(bitmapHead);
					if (strings.length > 1) {
						fileUtils.savaBitmap(strings[1], bitmapHead);
					}
				} 
			} catch (IOException e) {
				// Only logged; bitmapHead keeps whatever it held, and onPostExecute still applies
				// it.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			// Reads the field set in doInBackground rather than result, which is always null.
			imageButton.setBackgroundDrawable(new BitmapDrawable(bitmapHead));
		}

		@Override
		protected void onCancelled(String result) {
			super.onCancelled(result);
		}
	}

	public void doTask() {
		new Thread(new Runnable() { 
			public void run() { 
				try {  
					Message msg = new Message();
					// Network I/O runs off the UI thread here, and all view changes go back
					// through handler.
					String result = WebService.setOpen(context,scene.getSceneID()); 
					// "1" or "0" is the new open state; anything else is an error message to show
					if(result.equals("1") || result.equals("0")){ 
						msg.what = 2; 
					}else{
						msg.what = 1; 
					} 
					// The reply travels as obj, so handler can test it for "1" or show it as text.
					msg.obj = result;
					handler.sendMessage(msg); 
				} catch (ClientProtocolException e) { 
					e.printStackTrace();
				} catch (IOException e) { 
					e.printStackTrace();
				} catch (JSONException e) { 
					e.printStackTrace();
				}
			}
		}).start();
	}
}
