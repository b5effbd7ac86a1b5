/*
 * Collects a nick name and a sex choice on a first-login screen, checks them, and sends them with
 * the stored user_id through UpdateUserInfoAsyncTask. Tapping bt_sure runs updateUserInfo, which
 * shows a progress dialog and starts the task with this activity as the callback.
 * whenAsyncTaskFinished then closes the dialog and, on success, saves nick_name and sex to the
 * "user" preferences and finishes the screen. The sex field is shared between the radio group
 * listener and the checks, and stays empty until a button is checked.
 */
package com.pribenor.dahuo.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.pribenor.dahuo.R;
import com.pribenor.dahuo.asynctasks.UpdateUserInfoAsyncTask;
import com.pribenor.dahuo.common.base.CommonUtils;
import com.pribenor.dahuo.common.base.ReturnCode;
import com.pribenor.dahuo.common.base.WhenAsyncTaskFinished;
import com.pribenor.dahuo.request.ActionName;

import java.util.HashMap;
import java.util.Map;

public class LoginFirstActivity extends Activity implements OnClickListener,WhenAsyncTaskFinished{
	SharedPreferences preferences;
	String user_id = "";//用户ID
	EditText et_nick_name;
	ProgressDialog progressDialog;
	/**
	 * Holds "1" or "0" from the radio group; while it is still empty, updateUserInfo refuses to
	 * send.
	 */
	String sex = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);//设置窗口无标题，必须在setContentView之前调用
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_firstlogin_activity);
		initComAndData();
	}
	
	/**
	 * 方法说明：初始化组件和变量
	 */
	public void initComAndData(){
		preferences = getSharedPreferences("user", MODE_PRIVATE);
		user_id = preferences.getString("user_id", "");
		
		et_nick_name = (EditText)findViewById(R.id.nick_name);
		
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Each checked id is tested separately, so an id matching neither button
						// leaves sex unchanged.
						if(checkedId == R.id.rb_nv){
							sex  = "1";
						}
						if(checkedId == R.id.rb_nan){
							sex =  "0";
						}
					}

				});
		findViewById(R.id.bt_sure).setOnClickListener(this);
	}

	//回调函数获取异步任务返回结果的HashMap
	@Override
	public void whenAsyncTaskFinished(Map resMap,String servletName) {
		CommonUtils.cancelProgressDialog(progressDialog);
		String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
		if(servletName.equals(ActionName.UPDATEUSERINFO)){
			if(returnCode.equals(ReturnCode.SUCCESS)){
				SharedPreferences.Editor editor = preferences.edit();
				// The field is read and trimmed again at callback time instead of reusing the
				// value that was sent.
				editor.putString("nick_name", CommonUtils.nullEmptyAndTrim(et_nick_name.getText()));
				editor.putString("sex", sex);
				editor.commit();
	         	finish();
			}
		}
	}
	
	/**
	 * 方法说明：更新昵称，性别
	 */
	public void updateUserInfo(){
		Map paramMap = new HashMap();
		String nick_name = CommonUtils.nullEmptyAndTrim(et_nick_name.getText());
		if(nick_name.length() == 0){
			Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show();
		}else if(nick_name.length() > 10){
			Toast.makeText(this, "昵称不能超过10个字哦", Toast.LENGTH_SHORT).show();
		}else if(sex.length() == 0){
			Toast.makeText(this, "请选择性别", Toast.LENGTH_SHORT).show();
		}else{
			paramMap.put("user_id", user_id);
			paramMap.put("nick_name", nick_name);
			paramMap.put("sex", sex);
			// The dialog is opened only once every check has passed, so it is shown only for a
			// request that is actually sent.
			progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,this,"",false);
			new UpdateUserInfoAsyncTask(paramMap,this,this,ActionName.UPDATEUSERINFO).execute();
		}
	}
	
	//onClick事件监听
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bt_sure:
        	updateUserInfo();
            break;
        }
    }
}
