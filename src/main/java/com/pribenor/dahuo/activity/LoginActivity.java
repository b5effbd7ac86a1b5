/*
 * Handles phone-and-password login, plus links to registration and password reset. On creation it
 * checks for an app update only when the active network is Wi-Fi. The update check and login both
 * report through whenAsyncTaskFinished, told apart by the action name. A successful login saves
 * the user profile to the "user" preferences and signs into the chat SDK with the phone number,
 * then requires a stored location before routing to the first-login screen or finishing. onStart
 * refills the form from the same preferences each time the screen becomes visible.
 */
package com.pribenor.dahuo.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.pribenor.dahuo.R;
import com.pribenor.dahuo.asynctasks.LoginAsyncTask;
import com.pribenor.dahuo.common.base.CommonAsyncTask;
import com.pribenor.dahuo.common.base.CommonUtils;
import com.pribenor.dahuo.common.base.ReturnCode;
import com.pribenor.dahuo.common.base.WhenAsyncTaskFinished;
import com.pribenor.dahuo.request.ActionName;
import com.pribenor.dahuo.request.UpdateManager;
import com.umeng.analytics.MobclickAgent;
import com.yuntongxun.ecdemo.common.CCPAppManager;
import com.yuntongxun.ecdemo.common.utils.ECPreferenceSettings;
import com.yuntongxun.ecdemo.core.ClientUser;
import com.yuntongxun.ecdemo.core.ContactsCache;
import com.yuntongxun.ecdemo.ui.SDKCoreHelper;
import com.yuntongxun.ecsdk.ECInitParams;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends Activity implements OnClickListener,WhenAsyncTaskFinished {
	EditText etPhone;
	EditText etPassword;
	ProgressDialog	progressDialog;
	SharedPreferences preferences;
	String longitude;
	String latitude;
	/**
	 * Auth type handed to the chat client user built in LoginIM.
	 */
	ECInitParams.LoginAuthType mLoginAuthType =ECInitParams.LoginAuthType.NORMAL_AUTH;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		initComAndData();
		// initBmp has an empty body.
		initBmp();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking pairs this with onPause; debug mode is switched on at each
		// resume.
		MobclickAgent.onResume(this);
		MobclickAgent.setDebugMode(true);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
    

	private void initBmp() {
	}
	
	public void initComAndData(){
		preferences=this.getSharedPreferences("user", MODE_PRIVATE);
		
		findViewById(R.id.textView_register).setOnClickListener(this);//注册
		findViewById(R.id.textView_forget_pass).setOnClickListener(this);//忘记密码
		findViewById(R.id.login).setOnClickListener(this);
		etPhone=(EditText) findViewById(R.id.phone);
		etPassword=(EditText) findViewById(R.id.pass_word);
		
		isWifiConnected();
	}
	 /**
     * wifi情况下才自动更新
     */
    public void isWifiConnected() {
    		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
    		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
    		// 如果存在wifi
    		if (activeNetInfo != null
    				&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
    			getVersion();
    		}
    }
    private void getVersion(){
    	 progressDialog=CommonUtils.ShowDefaultProgressDialog(progressDialog, this, "正在检察版本请稍后。。。",false);
    	 new CommonAsyncTask(new HashMap(),this,this,ActionName.CHECKUPDATE).execute();
    }
	/**
	 * 检查更新
	 */
	private void checkUpdate(Map resMap) {
        String url=CommonUtils.nullToEmpty(resMap.get("apk_url"));
    	String apk_version=CommonUtils.nullToEmpty(resMap.get("apk_version"));
    	String publish_time=CommonUtils.nullToEmpty(resMap.get("publish_time"));
    	String apk_file_name=CommonUtils.nullToEmpty(resMap.get("apk_file_name"));
    	String version_desc=CommonUtils.nullToEmpty(resMap.get("version_desc"));
		// Fields missing from the response are passed as empty strings; UpdateManager works from
		// those values.
		UpdateManager updateManager = new UpdateManager(this,url,apk_file_name,apk_version,publish_time,version_desc);
		updateManager.checkUpdate();
	}
	
	public void getLocation(){
		 longitude=preferences.getString("longitude", "");
		 latitude=preferences.getString("latitude", "");
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
	    // One dialog serves both requests, so it is dismissed before the response type is checked.
	    CommonUtils.cancelProgressDialog(progressDialog);
		String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
		String returnMsg = CommonUtils.nullToEmpty(resMap.get("returnMsg"));
		if(servletName.equals(ActionName.CHECKUPDATE)){
			if(returnCode.equals(ReturnCode.SUCCESS)){
				checkUpdate(resMap);
			}
		} 
		
		if(servletName.equals(ActionName.LOGIN)){
			if(returnCode.equals(ReturnCode.SUCCESS)){
				// The service is started by action string before the profile is stored.
				Intent intent=new Intent("com.pribenor.dahuo.service.LoginService");  
				this.startService(intent); 
				Map user=(Map) resMap.get("user");
				//登陆信息存本地
				Editor editor=preferences.edit();
				editor.putString("user_id",CommonUtils.nullToEmpty(user.get("user_id")));
				// The password entry is deleted while the profile fields are written, so later
				// onStart calls no longer fill in the password.
				editor.remove("pass_word");
				editor.putString("phone",CommonUtils.nullToEmpty(user.get("phone")));
				editor.putString("e_mail",CommonUtils.nullToEmpty(user.get("e_mail")));
				editor.putString("nick_name",CommonUtils.nullToEmpty(user.get("nick_name")));
				editor.putString("sex",CommonUtils.nullToEmpty(user.get("sex")));
				editor.putString("birth_day",CommonUtils.nullToEmpty(user.get("birth_day")));
				editor.putString("address",CommonUtils.nullToEmpty(user.get("address")));
				editor.putString("signature",CommonUtils.nullToEmpty(user.get("signature")));
				editor.putString("head_pic",CommonUtils.nullToEmpty(user.get("head_pic")));
				editor.putString("integral",CommonUtils.nullToEmpty(user.get("integral")));
				// commit writes synchronously, before the chat login and the location check run.
				editor.commit();
				//登陆聊天服务器
				LoginIM(CommonUtils.nullToEmpty(user.get("phone")));
				getLocation();
				// Unless both coordinates are stored, the login stops here: a toast is shown and
				// the activity stays open, although the profile is already saved and chat login
				// has started.
				if(longitude.length()==0||latitude.length()==0){
					Toast.makeText(this, "无法定位您当前位置，请稍后重试", Toast.LENGTH_SHORT).show();
					return;
				}
				// An empty sex field routes to LoginFirstActivity and finishes this screen.
				if(CommonUtils.nullToEmpty(user.get("sex")).length()==0){
					Intent intent2=new Intent(this,LoginFirstActivity.class);
					startActivity(intent2);
					finish();
					
				}else{
					// Only a "Tag" extra equal to "change" opens Activities before finishing;
					// otherwise the activity just finishes.
					if(getIntent().getExtras()!=null){
				    String tag= CommonUtils.nullToEmpty(getIntent().getExtras().get("Tag"));
					if(tag!=null&&tag.equals("change")){
						Intent intent2=new Intent(this,Activities.class);
						startActivity(intent2);
					}
					}
					finish();
				}
				
			}else{
				// On failure the toast shows the server's returnMsg, which may be empty.
				Toast.makeText( this, returnMsg,Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	public void login(){
		String phone=etPhone.getText().toString().trim();
		String pass_word=etPassword.getText().toString().trim();
		
		// Phone and password are trimmed; if either is empty a toast is shown and nothing is sent.
		if(phone.length()==0){
			Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
			return;
		}
		if(pass_word.length()==0){
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			return;
		}
		progressDialog=CommonUtils.ShowDefaultProgressDialog(progressDialog, this, "",false);
		Map requestMap=new HashMap();
		requestMap.put("phone", phone);
		requestMap.put("pass_word",pass_word);
		// Login goes through LoginAsyncTask rather than CommonAsyncTask, but reports back to the
		// same whenAsyncTaskFinished.
		LoginAsyncTask task = new LoginAsyncTask(requestMap, this, this,
				ActionName.LOGIN);
		task.execute();
	}
	
	 private void LoginIM(String userName) {
	    	ClientUser clientUser = new ClientUser(userName);
	    	// The app key and token come from the settings' default values, not from stored
	    	// preferences.
	    	clientUser.setAppKey((String) ECPreferenceSettings.SETTINGS_APPKEY.getDefaultValue());
	    	clientUser.setAppToken((String) ECPreferenceSettings.SETTINGS_TOKEN.getDefaultValue());
	    	clientUser.setLoginAuthType(mLoginAuthType);
	        CCPAppManager.setClientUser(clientUser);
	        // SDKCoreHelper.init runs in FORCE_LOGIN mode after CCPAppManager holds the new client
	        // user.
	        SDKCoreHelper.init(LoginActivity.this,ECInitParams.LoginMode.FORCE_LOGIN);
	        ContactsCache.getInstance().load();//加载好友数据库
	          
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			login();
			break;
		case R.id.textView_register:
			Intent intent=new Intent(this,RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.textView_forget_pass:
			Intent intent2=new Intent(this,UpdatePasswordActivity.class);
			startActivity(intent2);
			break;

		default:
			break;
		}
	}
	
	
	 
	@Override
	protected void onStart() {
		super.onStart();
		// Runs after onCreate, so the EditTexts are already bound; a missing entry leaves its
		// field empty.
		SharedPreferences preferences=this.getSharedPreferences("user", MODE_PRIVATE);
		etPhone.setText(preferences.getString("phone", ""));
		etPassword.setText(preferences.getString("pass_word", ""));
	}

}
