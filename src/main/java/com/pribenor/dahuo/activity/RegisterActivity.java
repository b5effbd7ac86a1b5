/*
 * Runs the sign-up screen: the user requests a verification code for an 11-character phone number,
 * ticks the agreement toggle, enters the code and a password twice, and submits. Both network
 * requests run as async tasks that report back through whenAsyncTaskFinished, which tells them
 * apart by action name. The phone and pass_word fields are shared between the input handlers and
 * that callback. The second field is shared by getCode, the countdown thread and its Handler. A
 * successful registration saves the phone number in the "user" preferences and closes the screen.
 */
package com.pribenor.dahuo.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pribenor.dahuo.R;
import com.pribenor.dahuo.asynctasks.RegisterAsyncTask;
import com.pribenor.dahuo.common.base.CommonAsyncTask;
import com.pribenor.dahuo.common.base.CommonUtils;
import com.pribenor.dahuo.common.base.ReturnCode;
import com.pribenor.dahuo.common.base.WhenAsyncTaskFinished;
import com.pribenor.dahuo.request.ActionName;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends Activity implements View.OnClickListener,
		WhenAsyncTaskFinished {

	ProgressDialog progressDialog;

	EditText etPhone;
	EditText etCode;
	EditText etPassword;
	EditText etAgainPassword;
	ScrollView scrollView1;

	ImageView cb_xieyi;
	TextView tv_tongyi;
	/**
	 * Agreement state flipped by myCheckBox; register refuses to submit while it is false, so a
	 * fresh screen starts unaccepted.
	 */
	boolean ischeck = false;
	
	Button btGetcode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);

		initComAndData();
	}

	public void initComAndData() {
		findViewById(R.id.getcode).setOnClickListener(this);
		findViewById(R.id.register).setOnClickListener(this);
		findViewById(R.id.tv_kan_xieyi).setOnClickListener(this);
		findViewById(R.id.tv_xieyi).setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);

		etPhone = (EditText) findViewById(R.id.phone);
		etCode = (EditText) findViewById(R.id.code);
		etPassword = (EditText) findViewById(R.id.pass_word);
		etAgainPassword = (EditText) findViewById(R.id.again_pass_word);
		btGetcode = (Button) findViewById(R.id.getcode);

		cb_xieyi = (ImageView) findViewById(R.id.cb_xieyi);
		tv_tongyi = (TextView) findViewById(R.id.tv_tongyi);
		cb_xieyi.setOnClickListener(this);
		tv_tongyi.setOnClickListener(this);
		scrollView1 = (ScrollView) findViewById(R.id.scrollView1);
		// Created here, on the main thread, so the Handler is bound to the main Looper and its
		// handleMessage can update btGetcode while MyThread sends messages from a background
		// thread.
		myHandle = new MyHandle();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.setDebugMode( true );
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (thread != null) {
			// Interrupting wakes the countdown out of sleep; the thread then catches
			// InterruptedException and ends without resetting second or sending the final message.
			thread.interrupt();
		}
	}

	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		CommonUtils.cancelProgressDialog(progressDialog);

		String returnCode = CommonUtils.nullToEmpty(resMap
				.get("returnCode"));
		String returnMsg = CommonUtils.nullToEmpty(resMap
				.get("returnMsg"));

		// The server message is shown for both actions and for every return code.
		Toast.makeText(this, returnMsg, Toast.LENGTH_SHORT).show();

		if (servletName.equals(ActionName.GETCODE)) {
			// 请求获取验证码
			if (returnCode.equals(ReturnCode.SUCCESS)) {
			}
		} else if (servletName.equals(ActionName.REGISTER)) {
			// 请求注册
			if (returnCode.equals(ReturnCode.SUCCESS)) {

				// phone still holds the value register() read just before sending, so the number
				// saved is the one that was registered; any stored pass_word entry is dropped.
				SharedPreferences users = getSharedPreferences("user", MODE_PRIVATE);
				SharedPreferences.Editor editor = users.edit();
				editor.putString("phone", phone);
				editor.remove("pass_word");
				editor.commit();

				finish();
			}
		}
	}

	String phone = "";
	String pass_word = "";

	class MyHandle extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// what 1 shows the remaining seconds on the button; any other value (the thread sends
			// 2) restores the original label.
			if(msg.what == 1)
			btGetcode.setText(second+"");
			else 
				btGetcode.setText("获取验证码");
		}
		
	}
	MyHandle myHandle;
	MyThread thread;
	
	// Counts the get-code button down once per second, then resets it
	class MyThread extends Thread
	{
		@Override
		public void run() {
			super.run();
			
			try {
				// Posts 60, 59, … 0, one per second, so the button counts for about 61 seconds
				// before the loop exits at -1.
				while(second>=0)
				{
					Message msg = new Message();
					msg.what = 1;
					
					myHandle.sendMessage(msg);
					
					sleep(1000);
					second--;
				}
				// Reset before the final message so getCode accepts a new request by the time the
				// label is restored.
				second=60;
				
				Message msg = new Message();
				msg.what = 2;
				
				myHandle.sendMessage(msg);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		
		}
	}
	int second = 60;
	public void getCode() {
		// Proceeds only while second holds its reset value 60; once the countdown thread has
		// decremented it, taps are ignored until the thread sets it back.
		if(second == 60)
		{
		phone = etPhone.getText().toString().trim();
		// Only the length is checked: any 11-character text passes, while shorter or longer input
		// shows a toast and starts neither the request nor the countdown.
		if (phone.length() != 11) {
			Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
			return;
		}
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,
				this, "", false);

		Map requestMap = new HashMap();
		requestMap.put("phone", phone);

		CommonAsyncTask commonAsyncTask = new CommonAsyncTask(requestMap, this,
				this, ActionName.GETCODE);
		commonAsyncTask.execute();
		
		// The countdown starts as soon as the request is sent, whatever the server answers.
		thread = new MyThread();
		thread.start();
		}
	}

	public void register() {
		// Checks run in order and the first failure shows its toast and stops: agreement, phone
		// length 11, code length exactly 4, password length at least 6, password pattern, then the
		// repeated password.
		if (!ischeck) {
			Toast.makeText(this, "您未同意搭伙族协议", Toast.LENGTH_SHORT).show();
			return;
		}
		phone = etPhone.getText().toString().trim();
		String code = etCode.getText().toString().trim();
		pass_word = etPassword.getText().toString().trim();
		String again_pass_word = etAgainPassword.getText().toString().trim();

		if (phone.length() != 11) {
			Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
			return;
		}
		if (code.length() != 4) {
			Toast.makeText(this, "请输入正确的语音验证码", Toast.LENGTH_SHORT).show();
			return;
		}
		if (pass_word.length() < 6) {
			Toast.makeText(this, "请输入正确的密码，至少六位", Toast.LENGTH_SHORT).show();
			return;
		}
		// \w* accepts letters, digits and underscore, so "abc_123" passes while "abc-123" is
		// rejected.
		if (!pass_word.matches("\\w*")) {
			Toast.makeText(this, "密码只能包含字母与数字", Toast.LENGTH_SHORT).show();
			return;
		}
		// Both entries are compared after trimming, so surrounding spaces do not cause a mismatch.
		if (!pass_word.equals(again_pass_word)) {
			Toast.makeText(this, "两次密码输入不一至，请检查", Toast.LENGTH_SHORT).show();
			return;
		}

		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,
				this, "", false);

		Map requestMap = new HashMap();
		requestMap.put("phone", phone);
		requestMap.put("code", code);
		requestMap.put("pass_word", pass_word);

		// Its result arrives in whenAsyncTaskFinished under ActionName.REGISTER, where success
		// stores the phone and closes the screen.
		RegisterAsyncTask commonAsyncTask = new RegisterAsyncTask(requestMap, this,
				this, ActionName.REGISTER);
		commonAsyncTask.execute();

	}

	public void myCheckBox() {
		if (ischeck) {
			ischeck = false;
			cb_xieyi.setImageResource(R.drawable.b8);
		} else {
			ischeck = true;
			cb_xieyi.setImageResource(R.drawable.b9);
		}
	}

	class MyTextWatcher implements TextWatcher {
		EditText editText;

		public MyTextWatcher(EditText editText) {
			this.editText = editText;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			String contentStr = editText.getText().toString().trim();
			if (contentStr.length() > 0) {
				editText.setBackgroundResource(R.drawable.a146_1);
			} else {
				editText.setBackgroundResource(R.drawable.a146_2);
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.getcode:
			getCode();
			break;
		case R.id.cb_xieyi:
			myCheckBox();
			break;
		case R.id.tv_tongyi:
			myCheckBox();
			break;
		case R.id.tv_kan_xieyi:
			// tv_kan_xieyi shows the agreement text in scrollView1, and tv_xieyi hides it again.
			scrollView1.setVisibility(View.VISIBLE);
			break;
		case R.id.register:
			register();
			break;
		case R.id.tv_xieyi:
			scrollView1.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
}
