/*
 * Resets the account password by phone: the user asks for a verification code, which starts a
 * background countdown shown on the code button, then submits phone, code and new password after
 * local checks. Clicks route through onClick to getCode or updatePassword, and both send requests
 * through async tasks that call back into whenAsyncTaskFinished. The countdown thread and getCode
 * share the field second, which blocks new code requests until the thread sets it back to 60. A
 * successful change removes the saved password from the "user" preferences and closes the screen.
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
import android.widget.Toast;

import com.pribenor.dahuo.R;
import com.pribenor.dahuo.asynctasks.UpdatePwdAsyncTask;
import com.pribenor.dahuo.common.base.CommonAsyncTask;
import com.pribenor.dahuo.common.base.CommonUtils;
import com.pribenor.dahuo.common.base.ReturnCode;
import com.pribenor.dahuo.common.base.WhenAsyncTaskFinished;
import com.pribenor.dahuo.request.ActionName;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * @描述：  修改密码activity类
 */
public class UpdatePasswordActivity extends Activity implements View.OnClickListener,WhenAsyncTaskFinished{
	
	EditText etPhone,etCode,etPassword,etAgainPassword;
	Button btGetcode;
	/**
	 * Seconds left in the code countdown, where 60 means idle; MyThread decrements it off the UI
	 * thread and getCode reads it to refuse requests while a countdown runs.
	 */
	int second = 60;
	ProgressDialog progressDialog;
	MyHandle myHandle;
	MyThread thread;
	String phone = "",pass_word = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_password_activity);
		initComAndData();
	}
	
	/**   
	 * @描述： 初始化控件及数据
	 */
	public void initComAndData() {
		findViewById(R.id.getcode).setOnClickListener(this);
		findViewById(R.id.register).setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
		etPhone = (EditText)findViewById(R.id.phone);
		etCode = (EditText)findViewById(R.id.code);
		etPassword = (EditText)findViewById(R.id.pass_word);
		etAgainPassword = (EditText)findViewById(R.id.again_pass_word);
		btGetcode = (Button)findViewById(R.id.getcode);
		myHandle = new MyHandle();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Interrupting wakes MyThread from its sleep into the catch, so it sends no further button
		// updates once the screen is gone; that path leaves second at its current value.
		if (thread != null) {
			thread.interrupt();
		}
	}
	
	/**   
	 * @描述：  请求服务器结束时调用此方法，处理返回的数据
	 * @param resMap
	 * @param servletName   
	 */
	@SuppressWarnings("rawtypes")
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		CommonUtils.cancelProgressDialog(progressDialog);//取消ProgressDialog
		// Both values are read for every response, but returnMsg is shown only when a password
		// change fails.
		String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));//返回状态
		String returnMsg = CommonUtils.nullToEmpty(resMap.get("returnMsg"));
		if (servletName.equals(ActionName.GETCODE)) {//调用获取验证码接口
			if (returnCode.equals(ReturnCode.SUCCESS)){
			} 
		}
		else if (servletName.equals(ActionName.UPDATEPASSWORD)) {//调用修改密码接口
			if (returnCode.equals(ReturnCode.SUCCESS)){
				SharedPreferences users = getSharedPreferences("user", MODE_PRIVATE);
				SharedPreferences.Editor editor = users.edit();
				// Only the stored password entry is removed from "user"; commit writes
				// synchronously before the toast and finish.
				editor.remove("pass_word");
				editor.commit();
				Toast.makeText(UpdatePasswordActivity.this, "密码修改成功",Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(UpdatePasswordActivity.this, returnMsg,Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**   
	 * @描述： 获取验证码
	 */
	public void getCode() {
		// Proceeds only when no countdown is running, so taps on the code button do nothing while
		// MyThread counts down.
		if (second == 60) {
			phone = etPhone.getText().toString().trim();
			// Only the length is checked, so any 11-character trimmed input is accepted as a phone
			// number.
			if (phone.length() != 11) {
				Toast.makeText(UpdatePasswordActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
			}
			else {
				progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, UpdatePasswordActivity.this, "", false);
				Map<String, Object> requestMap = new HashMap<String, Object>();
				requestMap.put("phone", phone);
				new CommonAsyncTask(requestMap, UpdatePasswordActivity.this, UpdatePasswordActivity.this, ActionName.GETCODE)
				.execute();
				// The countdown starts as soon as the request is sent, not when the response
				// arrives, so it runs even if the code request fails.
				thread = new MyThread();
				thread.start();
			}
		}
	}
	
	/**   
	 * @描述： 校验输入并提交修改密码
	 */
	public void updatePassword() {
		phone = etPhone.getText().toString().trim();
		String code = etCode.getText().toString().trim();
		pass_word = etPassword.getText().toString().trim();
		String again_pass_word = etAgainPassword.getText().toString().trim();
		// Checks run in order, and the first failure shows its toast and stops; nothing is sent
		// until all of them pass.
		if (phone.length() != 11) {
			Toast.makeText(UpdatePasswordActivity.this, "请输入正确的手机号码",Toast.LENGTH_SHORT).show();
		}
		else if (code.length() != 4) {
			Toast.makeText(UpdatePasswordActivity.this, "请输入正确的语音验证码",Toast.LENGTH_SHORT).show();
		}
		else if (pass_word.length() < 6) {
			Toast.makeText(UpdatePasswordActivity.this, "请输入正确的密码，至少六位",Toast.LENGTH_SHORT).show();
		}
		else if (!pass_word.matches("\\w*")) {
			Toast.makeText(UpdatePasswordActivity.this, "密码只能包含字母与数字",Toast.LENGTH_SHORT).show();
		}
		else if (!pass_word.equals(again_pass_word)) {
			Toast.makeText(UpdatePasswordActivity.this, "两次密码输入不一至，请检查",Toast.LENGTH_SHORT).show();
		} 
		else {
			progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, UpdatePasswordActivity.this, "", false);
			Map<String, Object> requestMap = new HashMap<String, Object>();
			requestMap.put("phone", phone);
			requestMap.put("code", code);
			requestMap.put("pass_word", pass_word);
			new UpdatePwdAsyncTask(requestMap, UpdatePasswordActivity.this, UpdatePasswordActivity.this, ActionName.UPDATEPASSWORD)
			.execute();
		}
	}
	
	/**   
	 * @描述： 点击事件监听器
	 * @param v   
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.getcode://获取验证码
			getCode();
			break;
		case R.id.register://重设密码
			updatePassword();
			break;
		}
	}
	
	class MyHandle extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what 1 shows the current count on the button; any other value restores the original
			// label.
			if (msg.what == 1) {
				btGetcode.setText(second+"");
			} else {
				btGetcode.setText("获取验证码");
			}
		}
	}
	
	class MyThread extends Thread {
		@Override
		public void run() {
			super.run();
			try {
				// Starting from 60, this posts 61 updates (60 down to 0), one per second, then
				// resets second to 60 and sends what 2 so getCode accepts requests again.
				while (second >= 0) {
					Message message = new Message();
					message.what = 1;
					myHandle.sendMessage(message);
					Thread.sleep(1000);
					second--;
				}
				second = 60;
				Message message = new Message();
				message.what = 2;
				myHandle.sendMessage(message);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Swaps the field's background by whether its trimmed text is empty; for example, "  " counts
	 * as empty.
	 */
	class MyTextWatcher implements TextWatcher {
		EditText editText;
		public MyTextWatcher(EditText editText) {
			this.editText = editText;
		}
		@Override
		public void afterTextChanged(Editable s) {
			String text = editText.getText().toString().trim();
			if (text.length() > 0) {
				editText.setBackgroundResource(R.drawable.a146_1);
			}
			else {
				editText.setBackgroundResource(R.drawable.a146_2);
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}
}
