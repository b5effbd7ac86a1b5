/*
 * Lists activity messages for the stored user in batches of 20 and marks one as handled when it is
 * tapped. queryMessage and updateMessage both start CommonAsyncTask with this activity as the
 * callback, and whenAsyncTaskFinished tells their results apart by action name. Query results are
 * appended to messageList, which the adapter reads directly, and a successful update removes the
 * tapped row. Coming to rest on the last row requests the next batch. messageList and currentIndex
 * are shared by the click handler, the requests and the callback.
 */
package com.pribenor.dahuo.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pribenor.dahuo.R;
import com.pribenor.dahuo.adapters.ActivityMessageAdapter;
import com.pribenor.dahuo.common.base.CommonAsyncTask;
import com.pribenor.dahuo.common.base.CommonUtils;
import com.pribenor.dahuo.common.base.ReturnCode;
import com.pribenor.dahuo.common.base.WhenAsyncTaskFinished;
import com.pribenor.dahuo.request.ActionName;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageMessageActivity extends Activity implements OnClickListener,WhenAsyncTaskFinished{
	ListView lv_message;
	ActivityMessageAdapter activityMessageAdapter;
	ImageLoader imageLoader;
	String user_id = "";
	/**
	 * Backing list handed to ActivityMessageAdapter; it is changed only in place, so the adapter
	 * keeps seeing the same list.
	 */
	List messageList = new ArrayList();
	ProgressDialog progressDialog;
	/**
	 * Row index of the tapped message whose update reply is pending, or -1 when none is pending.
	 */
	int currentIndex = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);//设置窗口无标题，必须在setContentView之前调用
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_activity_detail);
		initComAndData();
	}
	
	/**
	 * 方法说明：初始化组件和变量
	 */
	public void initComAndData(){
		SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);
		user_id = preferences.getString("user_id", "");
		findViewById(R.id.iv_back).setOnClickListener(this);
		lv_message = (ListView)findViewById(R.id.lv_message);
		activityMessageAdapter = new ActivityMessageAdapter(messageList,this);
		lv_message.setAdapter(activityMessageAdapter);
		lv_message
			.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1,
										int arg2, long arg3) {
					Map map = (Map)messageList.get(arg2);
					// The index is recorded before the request so the callback knows which row to
					// drop.
					currentIndex = arg2;
					String message_id = CommonUtils.nullEmptyAndTrim(map.get("message_id"));
					updateMessage(message_id);
				}
			});
		lv_message.setOnScrollListener(new AbsListView.OnScrollListener() {
		    @Override
		    public void onScrollStateChanged(AbsListView view, int scrollState) {
		        // Fires when the list stops with its last row in view, for example 20 rows loaded
		        // and row 19 visible, and fetches the next batch.
		        if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount()-1) {
		        	queryMessage();
		        }
		    }
		    @Override
		    public void onScroll(AbsListView view,
		                         int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		    }
		});
		queryMessage();
	}
	
	public void queryMessage(){
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,this,"",false);
		Map paramMap = new HashMap();
		paramMap.put("user_id", user_id);
		paramMap.put("type", "2");
		// page is sent as the number of messages already loaded, for example 0 on the first call
		// and 20 after one full batch; rows fixes the batch size at 20.
		paramMap.put("page", messageList.size());
		paramMap.put("rows", 20);
		new CommonAsyncTask(paramMap,this,this,ActionName.QUERYMESSAGE).execute();
	}
	public void updateMessage(String message_id){
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,this,"",false);
		Map paramMap = new HashMap();
		paramMap.put("message_id", message_id);
		paramMap.put("type", "0");
		new CommonAsyncTask(paramMap,this,this,ActionName.UPDATEMESSAGE).execute();
	}
	
	//回调函数获取异步任务返回结果的HashMap
	@Override
	public void whenAsyncTaskFinished(Map resMap,String servletName) {
		CommonUtils.cancelProgressDialog(progressDialog);
		String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
		//查询消息列表
		if(servletName.equals(ActionName.QUERYMESSAGE)){
			if(returnCode.equals(ReturnCode.SUCCESS)){
	    		List list = (List)resMap.get("messageList");
	    		// An empty or missing list leaves the view unchanged, so scrolling to the end
	    		// again repeats the query with the same page value.
	    		if(list != null && list.size() > 0){
	    			messageList.addAll(list);
	    			activityMessageAdapter.notifyDataSetChanged();
	    		}
			}
		}
		if(servletName.equals(ActionName.UPDATEMESSAGE)){
			if(returnCode.equals(ReturnCode.SUCCESS)){
	    		if(currentIndex != -1){
	    			// currentIndex is an int, so remove(int) drops the row at that position
	    			// instead of searching for an equal element.
	    			messageList.remove(currentIndex);
	    			activityMessageAdapter.notifyDataSetChanged();
	    			// Resetting to -1 stops a later update reply from removing another row.
	    			currentIndex = -1;
	    		}
			}
		}
	}
	
	//onClick事件监听
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_back:
            finish();
            break;
        }
    }
}
