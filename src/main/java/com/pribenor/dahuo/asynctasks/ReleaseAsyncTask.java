/*
 * Calls XmppTool.createMulti with the request map and then posts the same map to the named
 * servlet, both on the background thread. The response is delivered to the callback on the UI
 * thread as a non-null map.
 */
package com.pribenor.dahuo.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.pribenor.dahuo.common.base.HttpUtils;
import com.pribenor.dahuo.common.base.WhenAsyncTaskFinished;
import com.pribenor.dahuo.xmpp.XmppTool;

import java.util.HashMap;
import java.util.Map;

public class ReleaseAsyncTask extends AsyncTask<Void, Void, Map> {

	Map requestMap;
	Context context;
	String servletName;
	WhenAsyncTaskFinished whenAsyncTaskFinished;

	public ReleaseAsyncTask(Map requestMap, Context context,WhenAsyncTaskFinished whenAsyncTaskFinished,
			String servletName) {
		this.requestMap = requestMap;
		this.context = context;
		this.whenAsyncTaskFinished = whenAsyncTaskFinished;
		this.servletName = servletName;
	}
	
	@Override
	protected Map doInBackground(Void... params) {
		
		Map resMap = new HashMap();
		HttpUtils httpUtils = new HttpUtils();
		// This call runs before the HTTP post and is not inside a try block. If it throws,
		// doInBackground ends before the request is sent.
		XmppTool.createMulti(requestMap);
		resMap = httpUtils.sendHttp(requestMap, servletName);
		return resMap;
	}

	@Override
	protected void onPostExecute(Map result) {
		// A null response becomes an empty map before it reaches the callback.
		if(result==null){
			result = new HashMap();
		}
		if (whenAsyncTaskFinished != null)
			whenAsyncTaskFinished.whenAsyncTaskFinished(result, servletName);
	}
}
