/*
 * Builds a scene-info dialog whose pages show the scene's pictures. The Builder collects the
 * title, message and button texts and listeners; create() inflates the map_info layout, wires the
 * buttons and starts MyDialogAsynaTask, which fetches the scene's picture URL list in the
 * background. Its onPostExecute makes one ImageView per URL and attaches MyAdapter to the
 * ViewPager. Each page the pager instantiates starts a GetMapScreenPicAsynaTask, which loads that
 * page's bitmap from the file cache or the network and sets it as the view's background. The inner
 * classes share the Builder's fields (imageUrArray, imageViewArray, bitmapArray, screenNum,
 * fileUtils), so create() must run first and the arrays must be filled before the adapter is
 * attached.
 */
package com.calranex.ubuilder.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calranex.ubuilder.R;
import com.calranex.ubuilder.model.WebService;
import com.calranex.ubuilder.obj.Scene;
import com.calranex.ubuilder.util.FileUtils;
import com.calranex.ubuilder.util.GetPic;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	/**
	 * create() uses this constructor with R.style.Dialog as the theme.
	 */
	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Each setter returns the Builder so calls can be chained; create() reads the collected
	 * values, so it must be called after them.
	 */
	public static class Builder {
		public Bitmap[] bitmapArray;
		public Bitmap bitmapScene;
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private View contentView;
		public ImageButton  imageButton;	
		int screenWidth;
		int screenHeight;
		Scene scene;
		TextView screenNum;
		public Builder(Context context) {
			this.context = context;
			
		}
		/**
		 * create() sets the picture frame to a third of screenHeight, and the tasks read the
		 * scene's ID and URL.
		 */
		public Builder(Context context,int screenWidth,int screenHeight,Scene scene) {
			this.context = context;
			this.screenHeight=screenHeight;
			this.screenWidth=screenWidth;
			this.scene=scene;
		}
		/**
		 * create() wires these listeners, and each receives the dialog that create() built.
		 */
		DialogInterface.OnClickListener positiveButtonClickListener,
		                                negativeButtonClickListener;
		
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}
		
		/**
		 * Resolves a string resource ID through context.getText and casts the result to String.
		 */
		public Builder setMessage(int message) {
			this.message = (String) context.getText(message);
			return this;
		}
		
		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}
		
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}
		
		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setPositiveButton(int positiveButtonText,
		                                 DialogInterface.OnClickListener listener) {
			this.positiveButtonText = (String) context
				.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
		                                 DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText,
		                                 DialogInterface.OnClickListener listener) {
			this.negativeButtonText = (String) context
				.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
		                                 DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}
		
		/**
		 * doInBackground replaces this list with the one the web service returns.
		 */
		List<String> imageUrlList=new ArrayList<String>();//新建图片地址列表
		ViewPager viewPager;
		String [] imageUrArray;//新建图片地址数组
		FileUtils fileUtils;
		ImageView [] imageViewArray;	
		
		/**
		 * Builds the dialog on the calling thread and starts the picture loading, which finishes
		 * asynchronously after the dialog is returned.
		 */
		public CustomDialog create() {
			fileUtils=new FileUtils(context);
			LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final CustomDialog dialog = new CustomDialog(context,
			                                             R.style.Dialog);
			View layout = inflater.inflate(R.layout.map_info, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					        ViewGroup.LayoutParams.FILL_PARENT,
					        ViewGroup.LayoutParams.WRAP_CONTENT));
			// set the dialog title
			TextView titleString=((TextView) layout.findViewById(R.id.map_cell_title));
			titleString.setText(title);			

			FrameLayout frameLayout=(FrameLayout)layout.findViewById(R.id.map_cell_frameLayout);
			RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) frameLayout.getLayoutParams();
			params.width=ViewGroup.LayoutParams.FILL_PARENT;
			// The frame takes full width and a third of the screen height; for example, a
			// screenHeight of 1920 gives a 640-pixel frame.
			params.height=(screenHeight/3);
			frameLayout.setLayoutParams(params);
			screenNum=(TextView) layout.findViewById(R.id.map_cell_screen_num);


			Button go3d=(Button)layout.findViewById(R.id.go_3d);
			// With no positive text the button is hidden; with text but no listener it shows and
			// does nothing when clicked.
			if(positiveButtonText!=null){
				go3d.setText(this.positiveButtonText);
				if(positiveButtonClickListener!=null){
					go3d.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								positiveButtonClickListener.onClick(dialog,
				                                                Dialog.BUTTON_POSITIVE);
							}
						});
				}
			}
			else{
				go3d.setVisibility(View.GONE);
			}
			Button backMap=(Button)layout.findViewById(R.id.back_map);
			// With no negative text the back button is left with whatever the layout defines.
			if(negativeButtonText!=null){
				backMap.setText(this.negativeButtonText);
				if(negativeButtonClickListener!=null){
					backMap.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
				                negativeButtonClickListener.onClick(dialog,
				                                                Dialog.BUTTON_NEGATIVE);
							}
				        });
				}
			
			}
			

			TextView contentTxt=(TextView)layout.findViewById(R.id.map_cell_message);
			// message must be set before create(), because equals is called on it; an empty
			// message shows a fixed placeholder text instead.
			if(!message.equals("")){
				contentTxt.setText(message);
			}
			else{
				contentTxt.setText("没有场景描述");
			}
			viewPager=(ViewPager) layout.findViewById(R.id.map_cell_viewPager);


		// AsyncTask.execute is called here on the thread that runs create(); the argument arrives
		// in doInBackground as paras, which that method does not read.
		MyDialogAsynaTask task=new MyDialogAsynaTask();		 

         task.execute(imageButton);		
			// set the dialog's content view
			dialog.setContentView(layout);
			// return dialog
			return dialog;
		}
		

		
				
		
		/**
		 * Loads the picture URL list off the UI thread and, once it is done, sets up the pager on
		 * the UI thread.
		 */
		public class MyDialogAsynaTask extends AsyncTask<ImageView,Integer, String> {	
			
			@Override
			protected void onPreExecute() {	
            
				
			}
	        @Override
	        protected String doInBackground(ImageView... paras) {
	        	try {
					// On IOException or JSONException the arrays stay unassigned, and
					// onPostExecute then shows no pages.
					imageUrlList=WebService.getScreenPic(scene.getSceneID());
																
					// Copies the list into an array, which the adapter and the page listener index
					// by position.
					imageUrArray=new String[imageUrlList.size()];
					
					Log.i("url",imageUrlList.size()+"");
					for(int i=0;i<imageUrArray.length;i++){
						Log.i("url",imageUrlList.get(i));
						
						imageUrArray[i]=imageUrlList.get(i);						
					}
					// Both arrays are sized to the URL count, so index i addresses the same page's
					// URL, view and bitmap.
					imageViewArray=new ImageView[imageUrlList.size()];
					bitmapArray=new Bitmap[imageUrlList.size()];
									
				} catch (IOException e) {
					e.printStackTrace();					
				} catch (JSONException e) {
					e.printStackTrace();
				}
	        	return null;
	        }
	        @Override
	        protected void onProgressUpdate(Integer... values) {   
			}
	        @Override
	        protected void onPostExecute(String string) {
	          	        
	        	// Runs on the UI thread; with no URLs (or after a failed fetch) the pager gets no
	        	// adapter and stays empty.
	        	if(imageUrArray!=null&&imageUrArray.length>0){   		    		
		    		for(int i=0;i<imageUrArray.length;i++){	
		    			
		    			ImageView imageView=new ImageView(context);
		    			// Each page view is given fixed 250×250-pixel layout params.
		    			imageView.setLayoutParams(new Gallery.LayoutParams(250,250));
			    	    Log.i("++",i+"");
			    		imageViewArray[i]=imageView;	
		    		}       	
		        	viewPager.setAdapter(new MyAdapter());
			    	viewPager.setCurrentItem(0); 
			    	viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() { 
			   			@Override
			   			public void onPageSelected(int positon) {
			   				
			   				
			   				// The pager position counts from 0 and the label from 1; position 2 of
			   				// 5 shows "3/5".
			   				screenNum.setText(String.valueOf(positon+1)+"/"+imageUrArray.length);
			   				   		   				
			   			}			   			
						@Override
						public void onPageScrolled(int arg0, float arg1, int arg2) {				
						}					
						@Override
						public void onPageScrollStateChanged(int arg0) {					
						}
					});		    		
	        	}
	        }
	        @Override
	        protected void onCancelled(String result) {
	            super.onCancelled(result);
	        }
		}

		/**
		 * Pages are the ImageViews themselves, so the page count is the URL count and
		 * isViewFromObject is an identity check.
		 */
		public class MyAdapter extends PagerAdapter{			
			@Override
			public int getCount() {		
				return imageUrArray.length;
			}
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}
			@Override
			public void destroyItem(ViewGroup view, int position, Object object){	
				// Only detaches the view; it stays in imageViewArray so the page can be added
				// again later.
				Log.i("destroyItem",position+"");
				((ViewPager) view).removeView(imageViewArray[position]); 
			
			} 
			@Override
			public Object instantiateItem(ViewGroup container, int position) { 
				Log.i("================",position+"");
				// A load starts on every instantiation, so a page that scrolls back into view is
				// loaded again, from the cache once it has been saved.
				try {
					// The task receives the URL and the page index as a string; position 3 gives
					// {imageUrArray[3], "3"}.
					String params[]={imageUrArray[position],position+""};
					GetMapScreenPicAsynaTask task=new GetMapScreenPicAsynaTask(params);
					// The constructor ignores params; execute passes them on to doInBackground.
					task.execute(params);
					((ViewPager) container).addView(imageViewArray[position]); 

				} catch (Exception e) {
					Log.i("---","----");
				}
				return	imageViewArray[position];   			    			 
				}
				
			}
		/**
		 * Loads one page's bitmap: a cache hit reads the file, and a miss downloads, compresses
		 * and saves it. An empty URL loads the scene's cover image instead.
		 */
		public class GetMapScreenPicAsynaTask extends AsyncTask<String, Integer, String> {	
			int index;
			
			public GetMapScreenPicAsynaTask() {
				
			}
			public GetMapScreenPicAsynaTask(String ... params) {
				
			}
			@Override
			protected void onPreExecute() {	
			}
	        @Override
	        protected String doInBackground(String ... params) {

				try {
					Log.i("setscreen","setscreen");
					// index is kept in a field so onPostExecute knows which view to update.
					index=Integer.parseInt(params[1]);
					
					// An empty page URL falls back to the scene URL; that bitmap goes into
					// bitmapScene and the method returns null, which sends onPostExecute to the
					// cover branch.
					if(params[0].equals("")){
						
						String url=scene.getSceneURL();
						
						// The second "/"-separated segment is the cache file name; "a/b.jpg"
						// caches as "b.jpg".
						String[] stringurlScene=url.split("/");
						if(fileUtils.isFileExists(stringurlScene[1])){
							Log.i("有缓存","有缓存");
							bitmapScene=fileUtils.getBitmap(stringurlScene[1]);
			        	}
			        	else{
			        		bitmapScene=GetPic.getBitmap("http://www.scene-server.example/"+url);
			        		Log.i("url",url);
			        		
			        		// Compressing before saving means the cache holds the compressed
			        		// bitmap.
			        		bitmapScene=GetPic.compPhoneImage(bitmapScene);
			        		fileUtils.savaBitmap(stringurlScene[1], bitmapScene);
			        	}	        	
					}
					else{
						String [] stringurl=params[0].split("/");
						Log.i("params[0]",params[0]);
						if(fileUtils.isFileExists(stringurl[1])){
							Log.i("有缓存","有缓存");
							bitmapArray[index]=fileUtils.getBitmap(stringurl[1]);
			        	}
			        	else{
			        		bitmapArray[index]=GetPic.getBitmap("http://www.scene-server.example/files/"+params[0]);
			        		bitmapArray[index]=GetPic.compPhoneImage(bitmapArray[index]);	
			        		fileUtils.savaBitmap(stringurl[1], bitmapArray[index]);
			        	}
						// Returns the index string so onPostExecute takes the per-page branch.
						return params[1];
					
					}
					
					
				} catch (IOException e) {
					e.printStackTrace();
				}
				
	        	// Reached for the cover fallback or after an IOException; either way onPostExecute
	        	// shows bitmapScene.
	        	return null;
	        }
	        @Override
	        protected void onProgressUpdate(Integer... values) {   
			}
	        @Override
	        protected void onPostExecute(String param) {
	        	
	        	if(param==null){
	        		imageViewArray[index].setBackgroundDrawable(new BitmapDrawable(bitmapScene));
	        	}
	        	else{
	        		// The page at index 1 sets the first-page counter when it finishes, e.g. "1/4"
	        		// for four URLs; index 0 never sets it.
	        		if(param.equals("1")){
	        			screenNum.setText("1/"+imageUrArray.length);
	        		}
	        		Log.i("param",param);	
	            	// The loaded bitmap becomes the view's background rather than its image
	            	// content.
	            	imageViewArray[index].setBackgroundDrawable(new BitmapDrawable(bitmapArray[index]));
	        	}
	                
	        	

	        }
	        @Override
	        protected void onCancelled(String result) {
	            super.onCancelled(result);
	        }
		}
	}
}
