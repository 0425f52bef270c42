/*
 * Shows the stored profile of the logged-in user, lets the user edit name, phone and company or
 * pick a new head image, and sends the change to the server. The Save button and the image picker
 * both go through save. save runs the request on a new thread, refreshes the stored user info when
 * the request succeeds, and posts SAVE_SUCCESS or SAVE_FALSE to handler. setHeadPhoto loads the
 * head image on another thread and posts SET_HEAD. The info array filled by setInfo is shared with
 * these threads, which read the id, password and cookie from it.
 */
package com.calranex.ubuilder.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calranex.ubuilder.R;
import com.calranex.ubuilder.constant.Constant;
import com.calranex.ubuilder.model.WebService;
import com.calranex.ubuilder.obj.UserInfo;
import com.calranex.ubuilder.util.BlurPic;
import com.calranex.ubuilder.util.GetPic;
import com.calranex.ubuilder.util.LoginInfo;
import com.calranex.ubuilder.view.CircularImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.Callable;

/**
 * 编辑个人资料：修改用户名、电话、公司，更换头像
 */
public class EditInfoActivity extends Activity implements OnClickListener {

	/**
	 * Codes for handler messages: SET_HEAD comes from setHeadPhoto, and SAVE_SUCCESS and
	 * SAVE_FALSE come from save. PICK_HEAD is different: it is the request code passed to
	 * startActivityForResult.
	 */
	private static final int SET_HEAD = 0;
	private static final int SAVE_SUCCESS = 1;
	private static final int SAVE_FALSE = 2;
	private static final int PICK_HEAD = 3;

	Button backBtn;
	Button saveBtn;
	CircularImage headImage;
	RelativeLayout headBg;
	TextView userNameTxt;
	TextView levelTxt;
	TextView emailTxt;
	EditText nameEdit;
	EditText phoneEdit;
	EditText companyEdit;
	/**
	 * Replaced by setInfo before any use. Indexes 0 name, 1 company, 3 phone, 13 head photo path,
	 * 14 level and 15 email are shown on screen. Indexes 4, 6 and 7 are read by the save threads.
	 */
	String[] info = new String[16];
	/**
	 * Written by the setHeadPhoto thread before it posts SET_HEAD, then read by handler on the
	 * main thread.
	 */
	Bitmap bitmapHead;
	/**
	 * The dialog for the current save or upload; the SAVE_SUCCESS and SAVE_FALSE cases dismiss it.
	 */
	ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_info);

		backBtn = (Button) findViewById(R.id.edit_back);
		backBtn.setOnClickListener(this);
		saveBtn = (Button) findViewById(R.id.edit_mine_info);
		saveBtn.setOnClickListener(this);
		headImage = (CircularImage) findViewById(R.id.edit_mine_head_image);
		headImage.setOnClickListener(this);
		headBg = (RelativeLayout) findViewById(R.id.head_edit_fruzzy_bg);
		userNameTxt = (TextView) findViewById(R.id.edit_username);
		levelTxt = (TextView) findViewById(R.id.edit_level);
		emailTxt = (TextView) findViewById(R.id.edit_email);
		nameEdit = (EditText) findViewById(R.id.edit_name);
		phoneEdit = (EditText) findViewById(R.id.edit_phone);
		companyEdit = (EditText) findViewById(R.id.edit_company);

		setInfo();
	}

	/**
	 * 显示本地保存的用户信息
	 */
	private void setInfo() {
		// Read again each time setInfo runs, so a call after a successful save shows what save
		// stored.
		info = LoginInfo.getInfo(getApplicationContext());
		userNameTxt.setText(info[0]);
		levelTxt.setText(info[14]);
		emailTxt.setText(info[15]);
		nameEdit.setText(info[0]);
		phoneEdit.setText(info[3]);
		companyEdit.setText(info[1]);
		// Returns at once when there is no path; otherwise the image arrives later through
		// SET_HEAD.
		setHeadPhoto(info[13]);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_back:
			finish();
			break;
		case R.id.edit_mine_info:
			// The fields are read here on the main thread into final locals, so the Callable that
			// runs on the save thread never touches views.
			final String name = nameEdit.getText().toString();
			final String phone = phoneEdit.getText().toString();
			final String company = companyEdit.getText().toString();
			// Assigned before save starts its thread, so the message that dismisses it always
			// finds it set.
			progressDialog = ProgressDialog.show(this, "请等待...", "保存中...", true);
			save(new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					return WebService.updatePersonalInfo(getApplicationContext(), info[4], name,
							company, phone);
				}
			});
			break;
		case R.id.edit_mine_head_image:
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, PICK_HEAD);
			break;
		}
	}

	/**
	 * 选中图片后上传为头像
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other requests, cancelled picks and results without data return before any dialog is
		// shown.
		if (requestCode != PICK_HEAD || resultCode != RESULT_OK || data == null) {
			return;
		}
		progressDialog = ProgressDialog.show(this, "请等待...", "上传中...", true);
		save(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// The picked content is copied to one fixed cache file because postFile is given a
				// path, so each upload overwrites the previous copy.
				File file = new File(getCacheDir(), "head_upload");
				InputStream in = getContentResolver().openInputStream(data.getData());
				FileOutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[1024];
				int length;
				// read returns -1 at the end of the stream, and only the length actually read is
				// written, which can be less than 1024.
				while ((length = in.read(buffer)) != -1) {
					out.write(buffer, 0, length);
				}
				in.close();
				out.close();
				return WebService.postFile(file.getPath(), info[4]);
			}
		});
	}

	/**
	 * 在子线程中提交修改；成功后重新获取用户信息并保存（保留密码和cookie），再通知界面
	 */
	private void save(final Callable<Boolean> request) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Stays false when the call throws, so every exception ends as SAVE_FALSE.
				boolean saved = false;
				try {
					saved = request.call();
					if (saved) {
						// Fetches the user again so the stored info matches the change. The
						// password and cookie are copied from the old info because they are saved
						// together with the rest.
						UserInfo userInfo = WebService.getUserInfo(getApplicationContext());
						userInfo.setPassword(info[6]);
						userInfo.setMyCookie(info[7]);
						LoginInfo.save(getApplicationContext(), userInfo);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent after the try in every case, so the progress dialog is always dismissed on
				// the main thread.
				handler.sendEmptyMessage(saved ? SAVE_SUCCESS : SAVE_FALSE);
			}
		}).start();
	}

	private void setHeadPhoto(final String url) {
		if (url == null || url.equals("")) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The path is appended to Constant.relativePathsForHead, then the image is
					// shrunk by compPhoneImage. Either step can give null, and handler skips a
					// null image.
					bitmapHead = GetPic.compPhoneImage(GetPic.getBitmap(Constant.relativePathsForHead
							+ url));
					handler.sendEmptyMessage(SET_HEAD);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	Handler handler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_HEAD:
				if (bitmapHead != null) {
					headImage.setImageBitmap(bitmapHead);
					// The background is a blurred copy of the same head image.
					headBg.setBackgroundDrawable(new BitmapDrawable(BlurPic.blur(bitmapHead,
							EditInfoActivity.this)));
				}
				break;
			case SAVE_SUCCESS:
				progressDialog.dismiss();
				Toast.makeText(EditInfoActivity.this, "保存成功!", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setAction("com.calranex.ubuilder.activity.mineinfo");
				sendBroadcast(intent);
				// Reloads the views from the info that save just stored.
				setInfo();
				break;
			case SAVE_FALSE:
				progressDialog.dismiss();
				Toast.makeText(EditInfoActivity.this, "保存失败!", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
