/*
 * Posts the request map to the named servlet on a background thread and hands the response to the
 * callback on the UI thread. A null response is replaced by an empty map. Unlike the login task it
 * does no XMPP work and has no try block, so an exception from sendHttp is not caught here.
 */
package com.pribenor.dahuo.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.pribenor.dahuo.common.base.HttpUtils;
import com.pribenor.dahuo.common.base.WhenAsyncTaskFinished;

import java.util.HashMap;
import java.util.Map;

public class RegisterAsyncTask extends AsyncTask<Void, Void, Map> {

	Map requestMap;
	Context context;
	String servletName;
	WhenAsyncTaskFinished whenAsyncTaskFinished;

	public RegisterAsyncTask(Map requestMap, Context context,WhenAsyncTaskFinished whenAsyncTaskFinished,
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
		resMap = httpUtils.sendHttp(requestMap, servletName);
		return resMap;
	}

	@Override
	protected void onPostExecute(Map result) {
		if(result==null){
			result = new HashMap();
		}
		// The callback is skipped when none was given, so the task can also run without anyone
		// waiting for its result.
		if (whenAsyncTaskFinished != null)
			whenAsyncTaskFinished.whenAsyncTaskFinished(result, servletName);
	}
}
