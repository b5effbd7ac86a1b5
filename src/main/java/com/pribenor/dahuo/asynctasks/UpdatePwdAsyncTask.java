/*
 * Posts the request map to the named servlet on a background thread and passes the response to the
 * callback on the UI thread. If sendHttp throws, the XMPP connection is closed and the callback
 * receives the empty map created at the start instead of a response.
 */
package com.pribenor.dahuo.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.pribenor.dahuo.common.base.HttpUtils;
import com.pribenor.dahuo.common.base.WhenAsyncTaskFinished;
import com.pribenor.dahuo.xmpp.XmppTool;

import java.util.HashMap;
import java.util.Map;

public class UpdatePwdAsyncTask extends AsyncTask<Void, Void, Map>{
	
	Map requestMap;
	Context context;
	String servletName;
	WhenAsyncTaskFinished whenAsyncTaskFinished;

	public UpdatePwdAsyncTask(Map requestMap, Context context,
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
			resMap = httpUtils.sendHttp(requestMap, servletName);
		} catch (Exception e) {
			// Only the failure path touches XMPP; a successful update leaves the connection as it
			// is.
			XmppTool.closeConnection();
			e.printStackTrace();
		}
		return resMap;
	}
	
	@Override
	protected void onPostExecute(Map result) {
		// A null return from sendHttp also becomes an empty map here, so the callback sees the
		// same empty map whether the request returned null or threw.
		if(result==null){
			result = new HashMap();
		}
		if (whenAsyncTaskFinished != null)
			whenAsyncTaskFinished.whenAsyncTaskFinished(result, servletName);
	}

}
