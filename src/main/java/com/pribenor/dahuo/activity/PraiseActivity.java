/*
 * Shows, in a grid, the users who praised either an activity or an image. One server query is
 * chosen by the intent extras, and its result is appended to the list that PraiseAdapter also
 * holds. Tapping a user opens UserInfoActivity with that user's id.
 */
package com.pribenor.dahuo.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.pribenor.dahuo.R;
import com.pribenor.dahuo.adapters.PraiseAdapter;
import com.pribenor.dahuo.common.base.CommonAsyncTask;
import com.pribenor.dahuo.common.base.CommonUtils;
import com.pribenor.dahuo.common.base.WhenAsyncTaskFinished;
import com.pribenor.dahuo.request.ActionName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  点赞名单
 */
public class PraiseActivity extends Activity implements OnClickListener,WhenAsyncTaskFinished{

	GridView gridView; // 展示名单
	PraiseAdapter praiseAdapter ;
	ProgressDialog progressDialog;
	/**
	 * The same object is passed to PraiseAdapter, so addAll followed by notifyDataSetChanged is
	 * enough to update the grid.
	 */
	List list = new ArrayList();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { // 最先调用的方法
		requestWindowFeature(Window.FEATURE_NO_TITLE); //去标题
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_praise);
		
		initComAndData();
	}
	
    /**
     * A non-empty activity_id takes precedence; otherwise the image query is sent with image_id,
     * which may be null.
     */
    public void initComAndData() {
    	String activity_id = getIntent().getStringExtra("activity_id");   // 活动id
    	String image_id = getIntent().getStringExtra("image_id"); //图片id
    	
    	findViewById(R.id.iv_back).setOnClickListener(this);
    	gridView = (GridView) findViewById(R.id.gv_useractivity);
    	praiseAdapter = new PraiseAdapter(list, this);
    	gridView.setAdapter(praiseAdapter);
    	
    	 /**
    	  * 点击某人跳到他的主页
    	  */
    	gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The position indexes the same list the adapter shows, so it maps straight to the
				// tapped user.
				Map map = (Map) list.get(arg2);
				Intent intent = new Intent(PraiseActivity.this, UserInfoActivity.class);
				intent.putExtra("attention_user_id", CommonUtils.nullEmptyAndTrim(map
						.get("user_id")));
				PraiseActivity.this.startActivity(intent);
			}
		});
    	
    			// Shown before the query is sent and closed at the start of the callback.
    			progressDialog = CommonUtils.ShowDefaultProgressDialog(
    	    			progressDialog, this, "", false);
    			
    	if (activity_id != null && activity_id.length()> 0 ) { //活动点赞
			Map paramMap = new HashMap();
			paramMap.put("activity_id", activity_id);
    		CommonAsyncTask askTask = new CommonAsyncTask(paramMap, this, this, ActionName.QUERYACTIVITYPRAISE);
    		askTask.execute();
		} else { //图片点赞
			Map paramMap = new HashMap();
			paramMap.put("image_id", image_id);
    		CommonAsyncTask askTask = new CommonAsyncTask(paramMap, this, this, ActionName.QUERYPRAISEUSER);
    		askTask.execute();
		}

    }

	/**
	 * Each action reads its own key, "userList" or "praiseUsers". A missing or empty result leaves
	 * the grid unchanged, and only one query runs per creation, so appending never duplicates.
	 */
	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		CommonUtils.cancelProgressDialog(progressDialog);

		
		if (servletName.equals(ActionName.QUERYACTIVITYPRAISE)) { //活动点赞的
			List userList = (List)resMap.get("userList");
			if (userList != null && userList.size()>0) {
				list.addAll(userList);
				praiseAdapter.notifyDataSetChanged();
			}
		}
		if (servletName.equals(ActionName.QUERYPRAISEUSER)) { //图片点赞的
			List praiseUsers = (List)resMap.get("praiseUsers");
			if (praiseUsers != null && praiseUsers.size()>0) {
				list.addAll(praiseUsers);
				praiseAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onClick(View v) {
         switch (v.getId()) {
         case R.id.iv_back: 
			finish();
			break;

		default:
			break;
		}
	}
}
