/*
 * Passes four profile fields of the caller's request map through CommonUtils.nullToEmpty and
 * writes them back. It then posts the map to the named servlet on a background thread and hands
 * the response to the callback on the UI thread as a non-null map. Any exception leaves the
 * callback with the empty map created at the start.
 */
package com.pribenor.dahuo.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.pribenor.dahuo.common.base.CommonUtils;
import com.pribenor.dahuo.common.base.HttpUtils;
import com.pribenor.dahuo.common.base.WhenAsyncTaskFinished;

import java.util.HashMap;
import java.util.Map;

public class UpdateUserInfoAsyncTask extends AsyncTask<Void, Void, Map>{
	
	Map requestMap;
	Context context;
	String servletName;
	WhenAsyncTaskFinished whenAsyncTaskFinished;

	public UpdateUserInfoAsyncTask(Map requestMap, Context context,
			WhenAsyncTaskFinished whenAsyncTaskFinished, String servletName) {
		this.requestMap = requestMap;
		this.context = context;
		this.whenAsyncTaskFinished = whenAsyncTaskFinished;
		this.servletName = servletName;
	}
	
	@Override
	protected Map doInBackground(Void... params) {

		Map resMap = new HashMap();
		HttpUtils httpUtils = new HttpUtils();

		try {
			
			// Writes back into the caller's own map from the background thread. After the task
			// runs, all four keys are present in it even if they were absent before, and the
			// caller should not change the map while the task is running.
			requestMap.put("nick_name", CommonUtils.nullToEmpty(requestMap.get("nick_name")));
			requestMap.put("head_pic", CommonUtils.nullToEmpty(requestMap.get("head_pic")));
			requestMap.put("sex", CommonUtils.nullToEmpty(requestMap.get("sex")));
			requestMap.put("birth_day", CommonUtils.nullToEmpty(requestMap.get("birth_day")));
			
			// Sent only after all four fields are normalized, so the servlet always receives all
			// four keys.
			resMap = httpUtils.sendHttp(requestMap, servletName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resMap;
	}
	
	@Override
	protected void onPostExecute(Map result) {
		// A null from sendHttp is turned into an empty map, matching the value left by a caught
		// exception.
		if(result==null){
			result = new HashMap();
		}
		if (whenAsyncTaskFinished != null)
			whenAsyncTaskFinished.whenAsyncTaskFinished(result, servletName);
	}

}
