/*
 * Sends one form POST through HttpUtils.sendHttp on a background thread and hands the parsed reply
 * to the WhenAsyncTaskFinished callback on the UI thread, passing servletName back so one callback
 * can tell several requests apart.
 */
package com.pribenor.dahuo.common.base;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务器请求任务
 */
public class CommonAsyncTask extends AsyncTask<Object, Void, Map> {
	Map requestMap;
	Context context;
	WhenAsyncTaskFinished whenAsyncTaskFinished;
	String servletName;

	public CommonAsyncTask(Map requestMap, Context context,
			WhenAsyncTaskFinished whenAsyncTaskFinished, String servletName) {
		this.requestMap = requestMap;
		this.context = context;
		this.whenAsyncTaskFinished = whenAsyncTaskFinished;
		this.servletName = servletName;
	}

	@Override
	protected Map doInBackground(Object... params) {
		Map result = new HashMap();

		HttpUtils httpUtils = new HttpUtils();
		result = httpUtils.sendHttp(requestMap, servletName);
		return result;
	}

	@Override
	protected void onPostExecute(Map result) {
		// sendHttp returns null on any failure, so the callback gets an empty map instead.
		if (result == null) {
			result = new HashMap();
		}

		if (whenAsyncTaskFinished != null) {
			whenAsyncTaskFinished.whenAsyncTaskFinished(result, servletName);
		}

	}
}
