/*
 * Holds the app's three tabs (scenes, map, mine) and switches them from a bottom RadioGroup. The
 * mine tab opens only when LoginInfo reports a login; otherwise the previous button is checked
 * again and the login screen opens. Three dynamic broadcast actions let other screens switch tabs,
 * keeping the radio buttons in step. On every resume with network available, the saved login info
 * is read and, if it is marked as logged in, a worker thread logs in again to refresh cookies. A
 * successful refresh is announced by a "mineinfo" broadcast through the UI-thread handler.
 */
package com.calranex.ubuilder.activity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.Toast;

import com.calranex.ubuilder.R;
import com.calranex.ubuilder.model.WebService;
import com.calranex.ubuilder.obj.Account;
import com.calranex.ubuilder.obj.PersistentCookieStore;
import com.calranex.ubuilder.obj.SharePerf;
import com.calranex.ubuilder.obj.UserInfo;
import com.calranex.ubuilder.util.LoginInfo;
import com.calranex.ubuilder.util.NetWorkUtil;

import java.io.IOException;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.cookie.Cookie;
import org.json.JSONException;

public class MainTabActivity extends TabActivity {
	
	public final static String TAB_ONE="SCENES";
	public final static String TAB_TWO="MAP";
	public final static String TAB_THREE="MINE";
	/**
	 * Result codes the refresh thread sends to handler; only these two cases are handled.
	 */
	private static final int IS_LOGIN =8;//成功
	private static final int IS_NOT_LOGIN =9;//失败
	private TabHost mTabHost;
	private RadioGroup mTabButtonGroup;
	private RadioButton radioMapButton;
	private RadioButton radioScenesButton;
	private RadioButton radioMineButton;
	/**
	 * Remembers the last non-mine tab (1 = scenes, 2 = map) so a blocked tap on mine can restore
	 * it.
	 */
	public int flag = 1;
	UserInfo userInfo;
	/**
	 * Replaced with LoginInfo's array in onResume when the network is available; updateCookie
	 * reads indexes 0, 5 and 6.
	 */
	String[] info=new String[16];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		//隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_tab);
		//注册自定义动态广播消息
		IntentFilter filter_dynamic = new IntentFilter();  
        filter_dynamic.addAction("com.calranex.ubuilder.activity.CHANGE");
        filter_dynamic.addAction("com.calranex.ubuilder.activity.TOMAP");
        filter_dynamic.addAction("com.calranex.ubuilder.activity.TOMINE");
        // Registered here and unregistered in onDestroy, so tab-switch broadcasts are received
        // only while this activity exists.
        registerReceiver(dynamicReceiver, filter_dynamic);
		
		mTabButtonGroup = (RadioGroup)findViewById(R.id.main_radio_button_group);   
	    radioScenesButton = (RadioButton)findViewById(R.id.scenesradiobtn);
	    radioMineButton = (RadioButton)findViewById(R.id.mineradiobtn);
	    radioMapButton = (RadioButton)findViewById(R.id.mapradiobtn);
	    initView();
	}

	private void initView() {
		mTabHost=getTabHost();
		//add tabs
		Intent intent1=new Intent(this, ScenesActivity.class);
		Intent intent2=new Intent(this, MapActivity.class);
		Intent intent3=new Intent(this, MineActivity.class);
		
		//向TabhOST中添加标签
		mTabHost.addTab(mTabHost.newTabSpec(TAB_ONE)
	    		.setIndicator(TAB_ONE)
	    		.setContent(intent1));
		
		mTabHost.addTab(mTabHost.newTabSpec(TAB_TWO)
	    		.setIndicator(TAB_TWO)
	    		.setContent(intent2));
		
		mTabHost.addTab(mTabHost.newTabSpec(TAB_THREE)
	    		.setIndicator(TAB_THREE)
	    		.setContent(intent3));
		
		//默认显示第一个标签
		mTabHost.setCurrentTabByTag(TAB_ONE);
		//设置底部按钮监听器
		mTabButtonGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				// Scenes and map also update flag, so a later blocked mine tap returns to the tab
				// that was showing.
				case R.id.scenesradiobtn:
					mTabHost.setCurrentTabByTag(TAB_ONE);
					flag = 1;
					break;
				case R.id.mapradiobtn:
					mTabHost.setCurrentTabByTag(TAB_TWO);
					flag = 2;
					break;
				case R.id.mineradiobtn:
					// The mine tab is gated on the stored login state, checked on every tap.
					if(LoginInfo.isLogin(getApplicationContext())){
						mTabHost.setCurrentTabByTag(TAB_THREE);
					}else {
						// Checking the earlier button fires this listener again with its id, which
						// reselects that tab and keeps the mine tab unshown.
						changeRadioButton(flag);
						Intent intent=new Intent(MainTabActivity.this, LoginActivity.class);
						// "not_welcome" makes LoginActivity simply finish back to this screen
						// instead of opening a second MainTabActivity.
						intent.putExtra("iswelcome", "not_welcome");
						startActivity(intent);
					}
					break;
				default:
					break;
				}
			}
		});
	}
	
	private BroadcastReceiver dynamicReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("MainActivity", "接收自定义动态注册广播消息");
        // Each action sets the matching tab and checks exactly one of the three buttons, e.g.
        // TOMAP shows MAP with only the map button checked.
        if (intent.getAction().equals("com.calranex.ubuilder.activity.CHANGE")) {
        	Log.i("BroadcastReceiver", "接收自定义动态注册广播消息==scene");
        	mTabHost.setCurrentTabByTag(TAB_ONE);
			radioScenesButton.setChecked(true);
			radioMineButton.setChecked(false);
			radioMapButton.setChecked(false);
			
        } else if (intent.getAction().equals("com.calranex.ubuilder.activity.TOMAP")) {
        	Log.i("BroadcastReceiver", "接收自定义动态注册广播消息==map");
        	mTabHost.setCurrentTabByTag(TAB_TWO);
            radioScenesButton.setChecked(false);
			radioMapButton.setChecked(true);
			radioMineButton.setChecked(false);
			
        } else if (intent.getAction().equals("com.calranex.ubuilder.activity.TOMINE")) {
        	Log.i("BroadcastReceiver", "接收自定义动态注册广播消息==mine");
        	mTabHost.setCurrentTabByTag(TAB_THREE);
			radioScenesButton.setChecked(false);
			radioMapButton.setChecked(false);
			radioMineButton.setChecked(true);
        }
    }

};
	
	
	/**
	 * Runs the network login off the UI thread using the saved login info. It repeats
	 * LoginActivity's cookie storing and user-info saving, then reports IS_LOGIN or IS_NOT_LOGIN
	 * to handler.
	 */
	private void updateCookie(final String[] info) {
		//开启子线程向服务端重新登陆并更新cookie
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message=new Message();
				Account account=new Account();
				try {
					// Only the string "true" at index 5 triggers a login again; any other value
					// returns without sending a message.
					if(info[5].equals("true")){
						//重新登陆，更新cookie
						account=WebService.userLogin(info[0], info[6]);
						if(account.getState()){
							//cookie存储
							SharePerf.getInstance().setPersistentCookieStore(new PersistentCookieStore(MainTabActivity.this));
							PersistentCookieStore myCookieStore = SharePerf.getInstance().getPersistentCookieStore();
							
							List<Cookie> cookies=account.getList();
							for (int i = 0; i < cookies.size(); i++) {
								myCookieStore.addCookie(cookies.get(i));
								String cookieName = cookies.get(i).getName();
								String cookieValue = cookies.get(i).getValue();
								if(cookieName.equals("JSESSIONID")){
									account.setJSESSIONID(cookieValue);
								}else if(cookieName.equals("CASTGC")){
									account.setCASTGC(cookieValue);
								}
								Log.i("UserSession", cookieName);
							}
							userInfo=WebService.getUserInfo(getApplicationContext());
							userInfo.setPassword(info[6]);
							userInfo.setMyCookie("JSESSIONID="+account.getJSESSIONID()+";"
									+"CASTGC="+account.getCASTGC());
							LoginInfo.save(getApplicationContext(), userInfo); //存入sharedpreferences
							message.what=IS_LOGIN;
							message.obj=userInfo.getHeadPhoto();
						}else{
							message.what=IS_NOT_LOGIN;
						}
					}else{
						//没有登录过，不需要重新登陆
						return;
					}
					// The exception paths below only print the stack trace and send no message, so
					// neither a broadcast nor a toast follows them.
					handler.sendMessage(message);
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
	
	/**
	 * Created on the activity's thread, so the broadcast and the toast run on the UI thread.
	 */
	Handler handler=new Handler(){       
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case IS_LOGIN:
				Intent intent=new Intent();
				// Tells listeners of this action that the saved user info was refreshed.
				intent.setAction("com.calranex.ubuilder.activity.mineinfo");
				MainTabActivity.this.sendBroadcast(intent);
				break;
			case IS_NOT_LOGIN:
				//重新登陆失败
				Toast.makeText(MainTabActivity.this, "登陆失败!",
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		
		//判断网络是能否连通
		if(NetWorkUtil.isNetWorkAvailable(this)){
			// Runs on each resume, including the return from LoginActivity, so every resume with
			// network access may start a login again.
			info=LoginInfo.getInfo(getApplicationContext());
			Log.i("info", info[0]+info[1]+info[2]+info[3]+info[4]+info[5]+info[7]+info[8]+info[9]+"+"+info[10]+"+"+info[11]+"+"+info[12]+"+"+info[13]+"+"+info[14]);
			//重新登陆以更新cookie
			updateCookie(info);
		}else {
			Toast.makeText(getApplicationContext(), "您的网络有问题!",
					Toast.LENGTH_LONG).show();
		}
		
	}
	
	 // 注销广播
  @Override  
  protected void onDestroy() {  
      super.onDestroy();  
      unregisterReceiver(dynamicReceiver);
  }  

	/**
	 * Checks the button for the given flag (1 scenes, 2 map) and unchecks mine; any other value
	 * changes nothing.
	 */
	private void changeRadioButton(int buttonNum){
		switch (buttonNum) {
		case 1:
			flag=1;
			radioScenesButton.setChecked(true);
			radioMineButton.setChecked(false);
			break;
		case 2:
			flag=2;
			radioMapButton.setChecked(true);
			radioMineButton.setChecked(false);	
			break;

		default:
			break;
		}
		
	}
}
