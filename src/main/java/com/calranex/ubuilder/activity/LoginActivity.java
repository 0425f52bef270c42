/*
 * Hosts the login screen: it sizes the top and bottom panels and the logo from the screen's pixel
 * size, then checks the two input fields when the login button is tapped. The network login runs
 * on a worker thread, and the result comes back as a message code to a Handler on the UI thread.
 * That handler closes the progress dialog and shows a toast or leaves the screen. The "iswelcome"
 * extra is read once in onCreate and decides whether leaving opens MainTabActivity. A successful
 * login stores the session cookies and saves the user info through LoginInfo.
 */
package com.calranex.ubuilder.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.calranex.ubuilder.R;
import com.calranex.ubuilder.model.WebService;
import com.calranex.ubuilder.obj.Account;
import com.calranex.ubuilder.obj.PersistentCookieStore;
import com.calranex.ubuilder.obj.SharePerf;
import com.calranex.ubuilder.obj.UserInfo;
import com.calranex.ubuilder.util.LoginInfo;

import java.io.IOException;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.cookie.Cookie;
import org.json.JSONException;

public class LoginActivity extends Activity {
	
	private Account account;
	/**
	 * Message codes the worker thread sends to handler; each one closes the progress dialog in
	 * handleMessage.
	 */
	private static final int LOGIN = 0;//登陆成功
	private static final int NOT_LOGIN = 1;//登陆失败
	private static final int LOGIN_ERROR = 2;//网络或服务器出错
	
	RelativeLayout relativeTop;
	RelativeLayout relativeBottom;
	int screenWidth;
	int screenHeight;
	ImageView logo;
	
	EditText userNameEdit;
	EditText pwdEdit;
	private String userNameString;
	private String passwordString;
	Button loginBtn;
	Button backBtn;
	Button forgetPwdBtn;
	Button registerBtn;
	
	//判断是从哪个界面进入登录界面的
	String whereFrom="";
	
	/**
	 * Shown when the login button passes validation and dismissed by the LOGIN, NOT_LOGIN and
	 * LOGIN_ERROR cases in handler.
	 */
	private ProgressDialog progressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		
		//自适应分辨率
		WindowManager wm = this.getWindowManager();
		// Raw pixel sizes from the default display; every size set below is derived from these two
		// values.
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();
		//判断是从哪个界面进入登录界面的
		Intent intent=getIntent();
		// Only the value "welcome" makes back or a successful login open MainTabActivity before
		// finishing; the register screen receives the same value.
		whereFrom = intent.getStringExtra("iswelcome");
		//上半部分
		relativeTop = (RelativeLayout) findViewById(R.id.login_top);
		LinearLayout.LayoutParams top_layoutParams = 
					(LinearLayout.LayoutParams)relativeTop.getLayoutParams();
		top_layoutParams.width = screenWidth;
		// The top panel gets half the height minus 20 px and the bottom gets a full half, e.g. a
		// 1280 px screen gives 620 and 640.
		top_layoutParams.height = screenHeight/2-20;
		relativeTop.setLayoutParams(top_layoutParams);
		//下半部分
		relativeBottom = (RelativeLayout) findViewById(R.id.login_bottom);
		LinearLayout.LayoutParams bottom_layoutParams = 
					(LinearLayout.LayoutParams)relativeBottom.getLayoutParams();
		bottom_layoutParams.width = screenWidth;
		bottom_layoutParams.height = screenHeight/2;
		relativeBottom.setLayoutParams(bottom_layoutParams);
		//"标"图片
		logo = (ImageView) findViewById(R.id.login_Img);
		RelativeLayout.LayoutParams reLayoutParams = 
					(RelativeLayout.LayoutParams)logo.getLayoutParams();
		// Keeps the logo at 3:1, e.g. a 720 px wide screen gives 240 x 80.
		reLayoutParams.width = screenWidth/3;
		reLayoutParams.height = screenWidth/9;
		logo.setLayoutParams(reLayoutParams);
		//title返回按钮
		backBtn=(Button) findViewById(R.id.login_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//是从欢迎界面进入登录界面的则返回欢迎界面
				if(whereFrom.equals("welcome")){
					// Opens the tab screen only for the "welcome" entry; otherwise finish() just
					// reveals the screen underneath.
					Intent intent=new Intent(LoginActivity.this, MainTabActivity.class);
					startActivity(intent);
				}
				finish();
			}
		});
		userNameEdit=(EditText) findViewById(R.id.login_name);
		userNameEdit.setWidth((int) (screenWidth*0.6));
		pwdEdit=(EditText) findViewById(R.id.login_pwd);
		pwdEdit.setWidth((int) (screenWidth*0.6));
		//忘记密码
		forgetPwdBtn=(Button) findViewById(R.id.forget_pwd);
		forgetPwdBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(LoginActivity.this, "请在电脑上找回密码!",
						Toast.LENGTH_LONG).show();
			}
		});
		//页面跳转
		registerBtn=(Button) findViewById(R.id.login_register);
		registerBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(LoginActivity.this,RegisterActivity.class);
				// Passes the entry point on so the register screen can apply the same return rule.
				intent.putExtra("iswelcome", whereFrom);
				startActivity(intent);
			}
		});
		//登陆按钮
		loginBtn=(Button) findViewById(R.id.login);
		loginBtn.setWidth((int) (screenWidth*0.5));
		loginBtn.setOnClickListener(new View.OnClickListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				userNameString=userNameEdit.getText().toString();
				passwordString=pwdEdit.getText().toString();
				// Both fields must be non-empty; otherwise only a toast is shown and no request or
				// dialog starts.
				if(!userNameString.equals("")&&!passwordString.equals("")){
					progressDialog=ProgressDialog.show(LoginActivity.this,
							"请等待...", "登录中...", true);
					// The dialog is already visible at this point, so the handler can dismiss it
					// whatever the outcome.
					doTask();
				}else {
					Toast.makeText(LoginActivity.this,"请输入用户名或密码",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}
	
	private void doTask() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// As a side effect, login() replaces the account field and fills in its
					// session values, which the success branch reads below.
					Boolean islogin =login(userNameString, passwordString);
					Message message=new Message();
					if(islogin){
					    //登陆成功
						UserInfo userInfo=WebService.getUserInfo(getApplicationContext());
						userInfo.setPassword(passwordString);
						// Builds one cookie header string, e.g. "JSESSIONID=abc;CASTGC=xyz", from
						// the two values login() picked out.
						userInfo.setMyCookie("JSESSIONID="+account.getJSESSIONID()+";"
								+"CASTGC="+account.getCASTGC());
						LoginInfo.save(getApplicationContext(), userInfo); //存入sharedpreferences
						message.what=LOGIN;
					}else{
						//登陆失败
						message.what=NOT_LOGIN;
					}
					// Sends the result to the UI thread; each caught exception sends LOGIN_ERROR
					// instead, so the dialog is not left open for those failures.
					handler.sendMessage(message);
				}catch (ClientProtocolException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(LOGIN_ERROR);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(LOGIN_ERROR);
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(LOGIN_ERROR);
				}
			}
		}).start();
	}
	
	/**
	 * Created during field initialisation on the activity's thread, so handleMessage runs on the
	 * UI thread and can touch the dialog and views.
	 */
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case LOGIN:
				//关闭进度条
				progressDialog.dismiss();
				if(whereFrom.equals("welcome")){
					Intent intent=new Intent(LoginActivity.this, MainTabActivity.class);
					startActivity(intent);
				}
				finish();
				break;
			case NOT_LOGIN:
				//关闭进度条
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(),"用户名或者密码错误",
						Toast.LENGTH_SHORT).show();
				break;
			case LOGIN_ERROR:
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(),"登录失败，请检查网络",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			
		};
	};
	
	/**
	 * Calls the web service and, only when the returned account reports success, copies every
	 * response cookie into the shared persistent store. It also records the JSESSIONID and CASTGC
	 * values on account, and returns the success flag.
	 */
	private Boolean login(String userName,String passWord) throws ClientProtocolException, IOException {
		account=new Account();
		account=WebService.userLogin(userName, passWord);
		if(account.getState()){
			//成功后才执行
			//cookie存储
			SharePerf.getInstance().setPersistentCookieStore(new PersistentCookieStore(this));
			PersistentCookieStore myCookieStore = SharePerf.getInstance().getPersistentCookieStore();
			
			List<Cookie> cookies=account.getList();
			for (int i = 0; i < cookies.size(); i++) {
				myCookieStore.addCookie(cookies.get(i));
				String cookieName = cookies.get(i).getName();
				String cookieValue = cookies.get(i).getValue();
				// Only these two cookie names are copied onto account; other cookies are only put
				// in the store.
				if(cookieName.equals("JSESSIONID")){
					account.setJSESSIONID(cookieValue);
				}else if(cookieName.equals("CASTGC")){
					account.setCASTGC(cookieValue);
				}
				Log.i("UserSession", cookieName);
			}
			return true;
		}else {
			//失败后才执行
			return false;
		}
	}
}
