/*
 * Shows one scene in the map's scene list as a RelativeLayout cell. initView inflates
 * map_scene_cell, sizes the picture and its container from the screen width, shows the name and
 * hides the map flag when the scene has no coordinates. doTask loads the cover bitmap on a worker
 * thread from the cache or the network, then posts message 1 to the handler, which sets the
 * picture on the UI thread and stores the bitmap on the Scene.
 */
package com.calranex.ubuilder.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calranex.ubuilder.R;
import com.calranex.ubuilder.obj.Scene;
import com.calranex.ubuilder.util.FileUtils;
import com.calranex.ubuilder.util.GetPic;

import java.io.IOException;

import org.apache.http.ParseException;

public class MapScenesCell extends RelativeLayout {
	Context context;
	public Scene scene;
	public ImageView imageView;
	public ImageView imageMapFlag;
	int screenWidth;
	int screenHeight;
	public String url;
	public Bitmap bitmapHead;
	FileUtils fileUtils;
	String strings[]=new String[2];
	public MapScenesCell(Context context) {
		super(context);
		this.context=context;
		initView(); 
	}
	/**
	 * initView reads scene, so this is the constructor that supplies one.
	 */
	public MapScenesCell(Context context,Scene scene,int screenWidth,int screenHeight) {
		super(context);
		this.context=context;
		this.scene=scene;
		this.screenHeight=screenHeight;
		this.screenWidth=screenWidth;
		initView();
	}
	/**
	 * 初始化view
	 */
	public void initView(){
		fileUtils=new FileUtils(context);
		View view = LayoutInflater.from(context).inflate(R.layout.map_scene_cell, null);
		imageView=(ImageView) view.findViewById(R.id.map_scenes_img);
		RelativeLayout.LayoutParams params=(LayoutParams) imageView.getLayoutParams();
		// Both views share the same size; a screenWidth of 1080 gives 432 wide by 324 high.
		params.width=(int) (screenWidth/2.5);
		params.height=(int) (screenWidth*0.3);
		imageView.setLayoutParams(params);
		RelativeLayout mapCellRel=(RelativeLayout)view.findViewById(R.id.map_cell_rel);
		RelativeLayout.LayoutParams params1=(LayoutParams) mapCellRel.getLayoutParams();
		params1.width=(int) (screenWidth/2.5);
		params1.height=(int) (screenWidth*0.3);
		mapCellRel.setLayoutParams(params1);		
		TextView name=(TextView) view.findViewById(R.id.map_scenes_name);
		name.setText(scene.getName());
		name.setWidth(screenWidth/3);
		imageMapFlag=(ImageView)view.findViewById(R.id.map_cell_flag);
		// The flag is hidden only when latitude and longitude are both exactly 0.
		if(scene.getSlatitude()==0&&scene.getSlongitude()==0){
			imageMapFlag.setVisibility(View.GONE);
		}
		// The load starts before the view is added; its result arrives later through the handler.
		doTask();
		addView(view);
	}
	/**
	 * 获取场景地图中默认显示的照片，若之前有缓存则从本地直接读取，若没有，则从网络获取
	 */
	public void doTask(){
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {

				try {
					
					url=scene.getSceneURL();	
						
					// The second segment is the cache file name; a URL with no "/" has none, so it
					// is always fetched.
					strings=url.split("/");
					// A URL with no "/" has no cache name, so it is always fetched.
					if(strings.length>1&&fileUtils.isFileExists(strings[1])){
						
						Log.i("有缓存","shoucang有缓存");
						bitmapHead=fileUtils.getBitmap(strings[1]);
		        	}
		        	else{
		        		Log.i("getHeadPhoto", url);
						if(url!=null){
							String headUrl="http://www.scene-server.example/"+url;
							Log.i("headUrl", headUrl);
			            	bitmapHead=GetPic.getBitmap(headUrl);	
			            	bitmapHead=GetPic.compPhoneImage(bitmapHead);
						}
						else{
							bitmapHead= null;								
						}
				    }
					// Sent after either branch, including a null URL; an exception skips it,
					// leaving the picture as the layout defines it.
					Message message=new Message();
					message.what=1;
					handler.sendMessage(message);
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}				
		}).start();	
	}
	/**
	 * Created with the thread that constructs the cell, so handleMessage runs there rather than on
	 * the worker thread.
	 */
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				imageView.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmapHead));	
				// Stored on the Scene so that MarkerCell can show it without loading it again.
				scene.setMapBitmap(bitmapHead);	
				break;				

			default:
				break;
			}
		}
		
	};

}
