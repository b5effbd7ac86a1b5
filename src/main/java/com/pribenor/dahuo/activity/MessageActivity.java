/*
 * Shows two message summaries, one for activity messages and one for share comments, each with a
 * count badge. On creation it queries the server once through CommonAsyncTask with the stored
 * user_id. whenAsyncTaskFinished then fills the badges and captions from the "count" and
 * "shareNotifi" values. Tapping a row opens the matching detail screen, and the back icon
 * finishes. Counts are not queried again when returning from a detail screen, because the query
 * runs from initComAndData alone.
 */
package com.pribenor.dahuo.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribenor.dahuo.R;
import com.pribenor.dahuo.common.base.CommonAsyncTask;
import com.pribenor.dahuo.common.base.CommonUtils;
import com.pribenor.dahuo.common.base.ReturnCode;
import com.pribenor.dahuo.common.base.WhenAsyncTaskFinished;
import com.pribenor.dahuo.request.ActionName;

import java.util.HashMap;
import java.util.Map;

public class MessageActivity extends Activity implements OnClickListener,WhenAsyncTaskFinished{
	/**
	 * textView13 and textView23 are the count badges for the first and second rows; textView12 and
	 * textView22 are their captions.
	 */
	TextView textView13;
	TextView textView23;
	TextView textView12;
	TextView textView22;
	RelativeLayout rl1;
	RelativeLayout rl2;
	SharedPreferences preferences;
	ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);//设置窗口无标题，必须在setContentView之前调用
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		initComAndData();
	}
	
	/**
	 * 方法说明：初始化组件和变量
	 */
	public void initComAndData(){
		preferences = getSharedPreferences("user", MODE_PRIVATE);
		textView13 = (TextView)findViewById(R.id.textView13);
		textView23 = (TextView)findViewById(R.id.textView23);
		textView12 = (TextView)findViewById(R.id.textView12);
		textView22 = (TextView)findViewById(R.id.textView22);
		findViewById(R.id.rl1).setOnClickListener(this);
		findViewById(R.id.rl2).setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
		queryUserMessage();
	}
	
	/**
	 * 方法说明：查询用户消息
	 */
	public void queryUserMessage(){
		// The dialog is shown before the request so the callback can cancel it whatever code comes
		// back.
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,this,"",false);
		Map paramMap = new HashMap();
		paramMap.put("user_id", preferences.getString("user_id", ""));
		new CommonAsyncTask(paramMap,this,this,ActionName.QUERYUSERMESSAGE).execute();
	}
	
	//回调函数获取异步任务返回结果的HashMap
	@Override
	public void whenAsyncTaskFinished(Map resMap,String servletName) {
		CommonUtils.cancelProgressDialog(progressDialog);
		String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
		if(servletName.equals(ActionName.QUERYUSERMESSAGE)){
			// On any other return code the views keep their layout defaults.
			if(returnCode.equals(ReturnCode.SUCCESS)){
				// The value comes back as a double and the cast truncates it, so 3.0 appears as
				// the badge "3".
				int count = (int)CommonUtils.null2DoubleZero(resMap.get("count"));
				int shareNotifi = (int)CommonUtils.null2DoubleZero(resMap.get("shareNotifi"));
				// A zero count hides the badge and shows the empty-state caption; any other value,
				// negative included, shows the badge with that number.
				if(count == 0){
					textView13.setVisibility(View.GONE);
					textView12.setText("无新的消息");
				}else{
					textView13.setVisibility(View.VISIBLE);
					textView13.setText(count+"");
					textView12.setText("您有新的搭友加入活动");
				}
				if(shareNotifi == 0){
					textView23.setVisibility(View.GONE);
					textView22.setText("无新的消息");
				}else{
					textView23.setVisibility(View.VISIBLE);
					textView23.setText(shareNotifi+"");
					textView22.setText("搭友评论了您的分享族");
				}
			}
		}
	}
	
	//onClick事件监听
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.rl1:
        	Intent messageIntent = new Intent(this,MessageMessageActivity.class);
        	startActivity(messageIntent);
        	break;
        case R.id.rl2:
        	Intent myShareIntent = new Intent(this,ShareMyActivity.class);
        	startActivity(myShareIntent);
            
            break;
        case R.id.iv_back:
            finish();
            break;
        }
    }
}
