/*
 * Builds one list cell for a collected Scene with the same steps as the scene cell: a thumbnail
 * button sized from the screen width, name, time and count labels, and a tap that opens the scene
 * in UnityPlayerActivity. The thumbnail comes from a plain thread in doTask, which reads the file
 * cache or else downloads and compresses the image. It then posts what 1 to handler, so the
 * background is set on the UI thread.
 */
package com.calranex.ubuilder.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calranex.ubuilder.R;
import com.calranex.ubuilder.obj.Scene;
import com.calranex.ubuilder.unity.UnityPlayerActivity;
import com.calranex.ubuilder.util.FileUtils;
import com.calranex.ubuilder.util.FormatTime;
import com.calranex.ubuilder.util.GetPic;

import java.io.IOException;

import org.apache.http.ParseException;

public class MineShoucangCell extends RelativeLayout {
	Context context;
	public Bitmap bitmapHead;
	public ImageButton imageButton; 
	Scene scene;
	int screenWidth, screenHeight;
	public String url;
	String[] strings = new String[2]; 
	FileUtils fileUtils;
	public String cookieString = "";
	public MineShoucangCell(Context context) { 
		super(context);
		this.context = context; 
		initView();
	}
 
	public MineShoucangCell(Context context,Scene scene,int screenWidth,int screenHeight) { 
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

	public void initView(){ 
		this.fileUtils = new FileUtils(this.context);
		LayoutInflater inflater = LayoutInflater.from(this.context); 
		View view = inflater.inflate(R.layout.mine_shoucang_cell_info, null);
		imageButton = (ImageButton) view.findViewById(R.id.shoucang_image_title);
		imageButton.setBackgroundColor(Color.BLUE);
		// The cast requires the button's parent in this layout to be a LinearLayout; with
		// screenWidth 1080 the button becomes 540 by 270.
		android.widget.LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams)imageButton.getLayoutParams();
		lp.width = screenWidth/2;  
		lp.height = screenWidth/4;   
		imageButton.setLayoutParams(lp); 
		
		TextView name = (TextView) view.findViewById(R.id.shoucang_cell_name);
		name.setText(scene.getName());
		name.setWidth(screenWidth/4);
		
		TextView time = (TextView) view.findViewById(R.id.shoucang_cell_time); 
		time.setWidth(screenWidth/4);
		try { 
			time.setText(FormatTime.getTimeFormatText(FormatTime.ConverToDate(scene.getCreatetime())));
		} catch (Exception e) { 
			e.printStackTrace();
		} 
		
		TextView shoucang = (TextView) view.findViewById(R.id.shoucang_cell_shoucang);
		// Concatenating with an empty string makes setText treat the count as text rather than as
		// a resource id.
		shoucang.setText(scene.getCollect()+"");
		 
		TextView dianzan = (TextView) view.findViewById(R.id.shoucang_cell_dianzan);
		dianzan.setText(scene.getFavour()+"");
		
		TextView jietu = (TextView) view.findViewById(R.id.shoucang_cell_jietu);
		jietu.setText(scene.getScreencout()+"");   
		
		imageButton.setOnClickListener(new OnClickListener() { 
			@Override   
			public void onClick(View v) {
				Intent intent; 
				intent = new Intent(context,UnityPlayerActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", scene.getSceneID());
				bundle.putString("sceneuserid", scene.getUserID());
				bundle.putString("ThePackageName", "selfApp");
				bundle.putString("mycookie", cookieString);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});  
		// Called from the constructor; handler already exists here, because field initializers run
		// before the constructor body.
		doTask(); 
		addView(view);
	} 

	/**
	 * Bound to the constructing thread's Looper; what 1 only signals that loading finished, and
	 * the bitmap itself is read from the bitmapHead field.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){ 
			case 1:
				// The Resources-aware BitmapDrawable scales the image for the screen density.
				imageButton.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmapHead));
				break; 
			} 
		}
	}; 
 
	public void doTask(){
		new Thread(new Runnable() { 
			public void run() { 
				try { 
					url = scene.getSceneURL();  
					// the second path segment is used as the cache file name
					strings = url.split("/");
					// A URL with no "/" has no second segment, so it is always fetched.
					if (strings.length > 1 && fileUtils.isFileExists(strings[1])) { 
						// Example: "scenes/b.png" splits to ["scenes", "b.png"], and the cached
						// file "b.png" is read instead of downloading.
						Log.i("有缓存", "shoucang有缓存");
						bitmapHead = fileUtils.getBitmap(strings[1]);
					} else { 
						Log.i("getHeadPhoto", url);
						if (url != null) {
							String headUrl = "http://www.scenehub.example/"+url;
							Log.i("headUrl", headUrl);
							// The image is downloaded and then compressed, but nothing is written
							// to the cache here, so each miss downloads again.
							bitmapHead = GetPic.getBitmap(headUrl);
							bitmapHead = GetPic.compPhoneImage(bitmapHead); 
						} else { 
							bitmapHead = null;
						}
					} 
					// Sent whether the bitmap came from the cache or the network; only a caught
					// exception skips it, which leaves the blue background.
					Message message = new Message(); 
					message.what = 1; 
					handler.sendMessage(message); 
				} catch (ParseException e) { 
					e.printStackTrace();
				} catch (IOException e) { 
					e.printStackTrace();
				}
			}
		}).start();
	} 
}
