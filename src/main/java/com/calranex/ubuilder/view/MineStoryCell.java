/*
 * Builds one list cell for a Story: it inflates a layout, sizes the cover button from the screen
 * width, fills the title, time, browse-count and author labels, and opens StoryWebViewActivity on
 * tap. The cover image loads on MyStoryAsynaTask, which checks the file cache under the URL's
 * second path segment. Otherwise it downloads from the site's files path, compresses and saves the
 * image, and then sets it as the button background in onPostExecute.
 */
package com.calranex.ubuilder.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calranex.ubuilder.R;
import com.calranex.ubuilder.activity.StoryWebViewActivity;
import com.calranex.ubuilder.obj.Story;
import com.calranex.ubuilder.util.FileUtils;
import com.calranex.ubuilder.util.FormatTime;
import com.calranex.ubuilder.util.GetPic;

import java.io.IOException;

public class MineStoryCell extends RelativeLayout {
	Context context;
	public Bitmap bitmapHead;
	ImageButton imageButton;
	Story story;
	int screenWidth, screenHeight;
	public String url;
	String[] strings = new String[2];
	FileUtils fileUtils;
	
	public MineStoryCell(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public MineStoryCell(Context context,Story story,int screenWidth,int screenHeight) {
		super(context);
		this.context = context;
		this.story = story;
		this.screenHeight = screenHeight;
		this.screenWidth = screenWidth;
		initView();
	}

	public void initView() {
		this.fileUtils = new FileUtils(this.context);
		LayoutInflater inflater = LayoutInflater.from(this.context);
		View view = inflater.inflate(R.layout.mine_story_cell_info, null);
		imageButton =(ImageButton) view.findViewById(R.id.story_img);
		imageButton.setBackgroundColor(Color.BLUE);
		android.widget.RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams)imageButton.getLayoutParams();
		// With screenWidth 1080 the cover button becomes 540 by 270.
		lp.width = screenWidth / 2;
		lp.height = screenWidth / 4;
		imageButton.setLayoutParams(lp); 

		TextView name = (TextView) view.findViewById(R.id.story_title);
		// An empty name is replaced by a fixed placeholder title so that the label is not blank.
		if (story.getName().equals("")) { 
			name.setText("无标题");
		} else {
			name.setText(story.getName());
		}

		TextView time = (TextView) view.findViewById(R.id.story_createtiem);
		// A time that fails to parse or format is caught and leaves the label at its layout
		// default.
		try {
			time.setText(FormatTime.getTimeFormatText(
					FormatTime.ConverToDate(story.getDateTime())));
		} catch (Exception e) {
			e.printStackTrace();
		}

		TextView browse = (TextView) view.findViewById(R.id.story_browse_num); 
		// The browse count gets a fixed suffix and the author a "By" prefix, with no space
		// between.
		browse.setText(story.getBrowse() + "次浏览");

		TextView author = (TextView) view.findViewById(R.id.story_author);
		author.setText("By" + story.getAuthor());

		imageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, StoryWebViewActivity.class);
				// The extra named url carries the story ID, while picurl carries the image URL and
				// picname the title.
				intent.putExtra("url", story.getStoryID());
				intent.putExtra("picurl", story.getStoryURL());
				intent.putExtra("picname", story.getName());
				context.startActivity(intent);
			}
		});

		// Started before addView; until onPostExecute runs, the button stays blue.
		MyStoryAsynaTask task = new MyStoryAsynaTask();
		task.execute(imageButton);
		addView(view);
	}

	public class MyStoryAsynaTask extends
			AsyncTask<ImageView, Integer, String> {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(ImageView... arg0) {
			try {
				url = story.getStoryURL();
				// the second path segment is used as the cache file name
				strings = url.split("/");
				// Example: "stories/c.jpg" gives the cache key "c.jpg".
				if (fileUtils.isFileExists(strings[1])) {
					Log.i("有缓存", "story有缓存");
					bitmapHead = fileUtils.getBitmap(strings[1]);
				} else {
					Log.i("story.getStoryURL", url);
					// Story images sit under an extra "files/" path, so "stories/c.jpg" is fetched
					// from the prefix plus "files/stories/c.jpg" and saved compressed as "c.jpg".
					bitmapHead = GetPic.getBitmap("http://www.scenehub.example/"
							+ "files/" + url);
					bitmapHead = GetPic.compPhoneImage(bitmapHead);
					fileUtils.savaBitmap(strings[1], bitmapHead);
				}
			} catch (IOException e) {
				// Only logged; onPostExecute still runs with whatever bitmapHead holds.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread and takes the bitmap from the field; result is always null.
			imageButton.setBackgroundDrawable(new BitmapDrawable(bitmapHead));
		}

		@Override
		protected void onCancelled(String result) {
			super.onCancelled(result);
		}
	}
}
