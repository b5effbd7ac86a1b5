/*
 * Splash screen that leads to the Activities screen. If a phone number is stored in the "user"
 * preferences, MyThread starts at once, resets the XMPP connection, logs in with that phone and
 * XmppTool.login_pwd, and starts the login service. Otherwise the same runnable is posted to a
 * Handler with a 1.5 second delay. Either way it then opens Activities and finishes this screen.
 */
package com.pribenor.dahuo.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.Window;

import com.pribenor.dahuo.R;
import com.pribenor.dahuo.xmpp.XmppTool;

public class MainActivity extends Activity {
	
	MyThread myThread;
	Handler handler;
	private GestureDetector gestureDetector;
	String phone = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);//设置窗口无标题，必须在setContentView之前调用
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initComAndData();
	}
	
	/**
	 * 方法说明：初始化组件和变量
	 */
	public void initComAndData(){
		SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);
		phone = preferences.getString("phone", "");
		myThread = new MyThread();
		// With a stored phone the work runs on a new background thread; without one, postDelayed
		// calls run() on the UI thread after 1500 ms, and the login branch is skipped because
		// phone is empty.
		if(phone.length() > 0){
			myThread.start();
		}else{
			handler = new Handler();
			handler.postDelayed(myThread, 1500);
		}
	}
	
	class MyThread extends Thread{
		public void run() {
			super.run();
			if(phone.length() > 0){
				try {
					XmppTool.closeConnection();
					XmppTool.getConnection().login(phone, XmppTool.login_pwd);
					MainActivity.this.getApplication().startService(new Intent("com.pribenor.dahuo.service.LoginService"));   
				} catch (Exception e) {
					// A failed login closes the connection again, and control still falls through
					// to open Activities.
					XmppTool.closeConnection();
					e.printStackTrace();
				}
			}
			Intent intent = new Intent(MainActivity.this,Activities.class);
			startActivity(intent);
			finish();
		};
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	class MyGesture extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			if (Math.abs(velocityX) > 20) { // 当触屏的滑动速度大于20时
				// A leftward fling of more than 80 pixels with horizontal speed above 20 cancels
				// the pending delayed start and opens Activities at once.
				if (e1.getX() - e2.getX() > 80){
					handler.removeCallbacks(myThread);
					Intent intent = new Intent(MainActivity.this,Activities.class);
					startActivity(intent);
					finish();
				}
			}
			return true;
		}
	}
	

}
