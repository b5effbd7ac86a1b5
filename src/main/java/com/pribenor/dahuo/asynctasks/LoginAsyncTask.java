/*
 * On a background thread, logs in to XMPP with the request's phone and the fixed password
 * XmppTool.login_pwd, then posts the same request map to the named servlet over HTTP. The result
 * reaches the callback on the UI thread as a non-null map. A failed XMPP login is caught and does
 * not stop the HTTP request, so the callback's map holds only the server's answer.
 */
package com.pribenor.dahuo.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.pribenor.dahuo.common.base.CommonUtils;
import com.pribenor.dahuo.common.base.HttpUtils;
import com.pribenor.dahuo.common.base.WhenAsyncTaskFinished;
import com.pribenor.dahuo.xmpp.XmppTool;

import java.util.HashMap;
import java.util.Map;

public class LoginAsyncTask extends AsyncTask<Void, Void, Map> {

	Map requestMap;
	Context context;
	String servletName;
	WhenAsyncTaskFinished whenAsyncTaskFinished;

	public LoginAsyncTask(Map requestMap, Context context,WhenAsyncTaskFinished whenAsyncTaskFinished,
			String servletName) {
		this.requestMap = requestMap;
		this.context = context;
		this.whenAsyncTaskFinished = whenAsyncTaskFinished;
		this.servletName = servletName;
	}

	@Override
	protected Map doInBackground(Void... params) {

		// The empty HashMap is replaced by sendHttp's return value, which may be null;
		// onPostExecute handles that case.
		Map resMap = new HashMap();
		HttpUtils httpUtils = new HttpUtils();
		
		try {

			XmppTool.closeConnection();// 先关闭掉之前的链接，再重新登陆（避免之前登陆用户和当前登陆用户冲突）
			XmppTool.getConnection().login(
					CommonUtils.nullToEmpty(requestMap.get("phone")),
					XmppTool.login_pwd);

		} catch (Exception e) {
			XmppTool.closeConnection();// 登陆失败，先把链接关闭
			e.printStackTrace();
		}

		// Runs whether or not the XMPP login above succeeded.
		resMap = httpUtils.sendHttp(requestMap, servletName);
		return resMap;
	}

	@Override
	protected void onPostExecute(Map result) {
		// A null result becomes an empty map so callbacks can read keys without checking for null.
		// The servlet name tells a shared callback which request finished.
		if(result==null){
			result = new HashMap();
		}
		if (whenAsyncTaskFinished != null)
			whenAsyncTaskFinished.whenAsyncTaskFinished(result, servletName);
	}
}
