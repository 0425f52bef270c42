/*
 * Builds a map marker view that shows the scene's name and, in a CircularImage, the bitmap already
 * stored on the Scene by getMapBitmap. It does no loading of its own, so it shows whatever the
 * Scene holds when initView runs, and a bitmap stored later is not picked up. initView reads
 * scene, so the four-argument constructor is the one that supplies it.
 */
package com.calranex.ubuilder.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calranex.ubuilder.R;
import com.calranex.ubuilder.obj.Scene;
import com.calranex.ubuilder.util.FileUtils;

public class MarkerCell extends RelativeLayout {
	Context context;
	public Scene scene;
	public ImageView imageView;
	ImageView imageMapFlag;
	int screenWidth;
	int screenHeight;
	public String url;
	FileUtils fileUtils;
	String strings[]=new String[2];
	public Bitmap bitmapHead;
	public MarkerCell(Context context) {
		super(context);
		this.context=context;
		initView(); 
	}
	public MarkerCell(Context context,Scene scene,int screenWidth,int screenHeight) {
		super(context);
		this.context=context;
		this.scene=scene;
		this.screenHeight=screenHeight;
		this.screenWidth=screenWidth;
		initView();
	}
	public void initView(){
		fileUtils=new FileUtils(context);
		View view = LayoutInflater.from(context).inflate(R.layout.map_marker, null);


		TextView name=(TextView) view.findViewById(R.id.map_marker_text);
		name.setText(scene.getName());
		CircularImage circularImage=(CircularImage)view.findViewById(R.id.map_marker_img);

		Button button=(Button)view.findViewById(R.id.delete_marker);

		// Uses the bitmap that MapScenesCell's handler saved with setMapBitmap.
		circularImage.setImageBitmap(scene.getMapBitmap());
		addView(view);
	}
}
