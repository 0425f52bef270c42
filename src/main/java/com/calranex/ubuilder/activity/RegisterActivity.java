/*
 * Collects a user name, email and password, checks them on the main thread, and registers the
 * account on a worker thread through WebService.Registered. The register button shows a progress
 * dialog and calls doTask only after every check passes. doTask posts REGISTERED, NOT_REGISTERED
 * or REGISTER_ERROR to handler, which dismisses the dialog and then either closes the screen or
 * shows a toast. The "iswelcome" extra read in onCreate decides whether closing the screen, by the
 * back button or after success, also opens MainTabActivity. The layout gives one third of the
 * screen height to the top area and two thirds to the bottom.
 */
package com.calranex.ubuilder.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calranex.ubuilder.R;
import com.calranex.ubuilder.model.WebService;
import com.calranex.ubuilder.util.MatcherFormat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

/**
 * 注册功能界面
 */
public class RegisterActivity extends Activity {

	/** 上部布局*/
	RelativeLayout relativeTop;
	/** 下部布局，高度为屏幕的三分之二*/
	RelativeLayout relativeBottom;
	/** 返回按钮*/
	Button backBtn;
	/** 注册logo图片*/
	ImageView registerLogo;
	/** 注册内容内容*/
	TextView registerTxt;
	/** 用户名输入框*/
	EditText userNameEdit;
	/** 邮箱用户输入框*/
	EditText mailTxt;
	/** 密码输入框*/
	EditText pwdEdit;
	/** 注册按钮*/
	Button registerBtn;
	/** 同意条款*/
	CheckBox checkBox;
	/** 服务条款和隐私政策*/
	Button policyBtn;
	/** 判断是否注册成功的返回值*/
	private static final int REGISTERED = 0;
	/**
	 * Message codes sent from the doTask thread to handler; REGISTER_ERROR covers the protocol,
	 * I/O and JSON exceptions caught there.
	 */
	private static final int NOT_REGISTERED = 1;
	/** 网络或服务器出错*/
	private static final int REGISTER_ERROR = 2;
	/** 屏幕宽和高*/
	int screenWidth;
	int screenHeight;
	/** 注册时提示的进度条*/
	private ProgressDialog progressDialog;
	/**
	 * Copied from the three inputs when the register button is clicked and read by the doTask
	 * thread, so the request uses the values as they were at the click.
	 */
	private String registeredEmailString;
	private String registeredPasswordString;
	private String registeredUsernameString;
	/** 是否同意条款*/
	private Boolean isAgree = true;
	
	/**
	 * Holds the "iswelcome" extra; when it equals "welcome", both the back button and a successful
	 * registration start MainTabActivity before finishing.
	 */
	String whereFrom;
	
	/**
	 * Filled by WebService.Registered: element 0 is read as a Boolean success flag, and on failure
	 * element 1 becomes the toast text.
	 */
	private List<Object> list = new ArrayList<Object>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除标题
    	requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.register);
		//获取屏幕宽高
        WindowManager windowManager = getWindowManager();
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        
        Intent intent = getIntent();
        whereFrom = intent.getStringExtra("iswelcome");
        
        registerTxt=(TextView) findViewById(R.id.register_txt_content);
        registerTxt.setWidth((int) (screenWidth*0.8));
        
        relativeTop = (RelativeLayout) findViewById(R.id.register_top);
        LinearLayout.LayoutParams layoutParamsRLTop = (LinearLayout.LayoutParams) relativeTop.getLayoutParams();
        layoutParamsRLTop.width = screenWidth;
        // The top area gets a third of the height and the bottom two thirds; on a 1280-pixel-high
        // screen that is 426 and 852 pixels, because integer division drops the remainder before
        // the doubling.
        layoutParamsRLTop.height = (screenHeight/3);
        relativeTop.setLayoutParams(layoutParamsRLTop);
        
        relativeBottom = (RelativeLayout) findViewById(R.id.register_bottom);
        LinearLayout.LayoutParams layoutParamsRLBottom = (LinearLayout.LayoutParams) relativeBottom.getLayoutParams();
        layoutParamsRLBottom.width = screenWidth;
        layoutParamsRLBottom.height = (screenHeight/3)*2;
        relativeBottom.setLayoutParams(layoutParamsRLBottom);
        
        registerLogo = (ImageView) findViewById(R.id.register_Img);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) registerLogo.getLayoutParams();
        // The logo is a third of the screen width wide and a ninth high, three times wider than
        // tall; on a 720-pixel-wide screen that is 240 by 80.
        layoutParams.width = screenWidth/3;
        layoutParams.height = screenWidth/9;
        registerLogo.setLayoutParams(layoutParams);
        
        backBtn = (Button) findViewById(R.id.register_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(whereFrom.equals("welcome")){
					Intent intent = new Intent(RegisterActivity.this, MainTabActivity.class);
					startActivity(intent);
				}
				finish();
			}
		});
        
        checkBox = (CheckBox) findViewById(R.id.agree_clause);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					isAgree = true;
				}else{
					isAgree = false;
				}
			}
		});
        
        userNameEdit = (EditText) findViewById(R.id.register_name);
        // Each input is 60% of the screen width, 432 pixels on a 720-pixel screen; the int cast
        // drops any fraction.
        userNameEdit.setWidth((int) (screenWidth*0.6));
        
        pwdEdit = (EditText) findViewById(R.id.register_pwd);
        pwdEdit.setWidth((int) (screenWidth*0.6));
        
        mailTxt = (EditText) findViewById(R.id.register_mail);
        mailTxt.setWidth((int) (screenWidth*0.6));
        
        registerBtn = (Button) findViewById(R.id.register);
        registerBtn.setWidth((int) (screenWidth*0.5));
        registerBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				registeredEmailString = mailTxt.getText().toString();
				registeredUsernameString = userNameEdit.getText().toString();
				registeredPasswordString = pwdEdit.getText().toString();
				// The checks run in this order and only the first failure shows a toast: empty
				// name, empty email, empty password, password length, unchecked agreement, then
				// email format through MatcherFormat.matcherEmail.
				if(registeredUsernameString.equals("")){
					Toast.makeText(RegisterActivity.this, "\u8bf7\u8f93\u5165\u7528\u6237\u540d", Toast.LENGTH_SHORT).show();
				}else if(registeredEmailString.equals("")){
					Toast.makeText(RegisterActivity.this, "\u8bf7\u8f93\u5165Email", Toast.LENGTH_SHORT).show();
				}else if(registeredPasswordString.equals("")){
					Toast.makeText(RegisterActivity.this, "\u8bf7\u8f93\u5165\u5bc6\u7801", Toast.LENGTH_SHORT).show();
				}else if((registeredPasswordString.length() < 6 || registeredPasswordString.length() > 16)){
					Toast.makeText(RegisterActivity.this, "\u8bf7\u8f93\u51656-16\u4e2a\u5b57\u7b26", Toast.LENGTH_SHORT).show();
				}else if(!isAgree){
					Toast.makeText(RegisterActivity.this, "\u8bf7\u9605\u8bfb\u670d\u52a1\u6761\u6b3e\u548c\u9690\u79c1\u653f\u7b56", Toast.LENGTH_SHORT).show();
				}else if(!MatcherFormat.matcherEmail(registeredEmailString)){
					Toast.makeText(RegisterActivity.this, "email\u683c\u5f0f\u4e0d\u6b63\u786e\uff01", Toast.LENGTH_SHORT).show();
				}
				else{
					// The dialog is shown before the worker thread starts, and handler dismisses
					// it for each of the three result codes.
					progressDialog = ProgressDialog.show(RegisterActivity.this, "\u8bf7\u7b49\u5f85...", "\u6ce8\u518c\u4e2d...", true);
					doTask();
				}
			}
		});
        
        policyBtn = (Button) findViewById(R.id.clause);
        policyBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens the terms page without calling finish, so this form stays in the back
				// stack beneath it.
				Intent intent = new Intent(RegisterActivity.this, RegisteredWebViewActivity.class);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * handler 异步任务返回消息
	 */
	Handler handler = new Handler(){
		// Runs on the main thread because the handler is created while the activity is being
		// constructed, so it can dismiss the dialog and start activities.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REGISTERED:
				/**隐藏进度条*/
				progressDialog.dismiss();
				if(whereFrom.equals("welcome")){
					Intent intent = new Intent(RegisterActivity.this, MainTabActivity.class);
					startActivity(intent);
				}
				// On success the form finishes whether or not MainTabActivity was started.
				finish();
				break;
			case NOT_REGISTERED:
				/**隐藏进度条*/
				progressDialog.dismiss();
				
				// Shows the second element of the registration result, which the worker thread
				// stored before it sent NOT_REGISTERED.
				Toast.makeText(getApplicationContext(), list.get(1).toString(), Toast.LENGTH_SHORT).show();
				break;
			case REGISTER_ERROR:
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(), "注册失败，请检查网络", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * 注册任务，用于新开启线程注册处理
	 */
	private void doTask(){
		new Thread(new Runnable() {
			/**
			 * 发送请求给服务器，然后等待服务器返回，由于是新线程，所以可以在后台等待
			 * @warning 重写的Run方法在新线程中执行
			 */
			public void run() {
				try {
					/** 访问服务器，进行注册认证操作*/
					list = WebService.Registered(registeredUsernameString, registeredPasswordString, registeredEmailString);
					Message message = new Message();
					// Element 0 is cast to Boolean: true sends REGISTERED and false sends
					// NOT_REGISTERED.
					if((Boolean) list.get(0)){ //注册成功　true
						message.what = REGISTERED;
					}else{//不成功
						message.what = NOT_REGISTERED;
					}
					handler.sendMessage(message);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					// Each caught exception sends REGISTER_ERROR, so handler dismisses the dialog
					// and shows a failure toast instead of leaving the dialog up.
					handler.sendEmptyMessage(REGISTER_ERROR);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(REGISTER_ERROR);
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(REGISTER_ERROR);
				}
			}
		}).start();
	}
}
