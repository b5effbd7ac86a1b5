/*
 * Posts a map as a UTF-8 form to ActionName.HOSTNAME plus a servlet name and returns the JSON
 * reply parsed into a map, or null on any exception. Both public methods build the same request
 * and parse the reply the same way, with mapToNameValuePairList first turning the request map into
 * form fields. Each call creates and shuts down its own HttpClient, so no connection state is kept
 * between calls.
 */
package com.pribenor.dahuo.common.base;

import android.util.Log;

import com.pribenor.dahuo.request.ActionName;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Http请求
 */
public class HttpUtils {
	private final String TAG = "HttpUtils";

	/*
	 * 接送请求数据发送到服务器，获取服务器返回的数据
	 * @param requestMap 要请求的数据
	 * @param servletName  Servlet 名称
	 * @return
	 */
	public Map sendHttp(Map requestMap, String servletName) {
		Log.d(TAG, "准备Post请求数据");

		List<NameValuePair> params = mapToNameValuePairList(requestMap);
		Log.d(TAG, "Post请求的数据  = " + params);
		String strURL = ActionName.HOSTNAME + servletName;
		Log.d(TAG, "Post请求的URL : " + strURL);

		HttpPost httppost = new HttpPost(strURL);
		HttpClient httpClient = new DefaultHttpClient();

		try {
			// UTF-8 form encoding keeps non-ASCII values such as Chinese text intact in the body.
			httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			Log.d(TAG, "发送Post请求");
			HttpResponse response = httpClient.execute(httppost);
			Log.d(TAG, "Get请求获得服务器返回");
			HttpEntity entity = response.getEntity();
			Log.d(TAG, "解析请求返回数据");
			InputStream is = entity.getContent();
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			StringBuilder sb = new StringBuilder();
			String line = null;
			// readLine drops line breaks, so a multi-line reply is joined into one string before
			// parsing.
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			Log.d(TAG, "服务器返回数据获取数据 : " + sb.toString());
			Map result = GJsonUtils.jsonToMap(sb.toString());
			System.out.println("解析后的数据" + result);
			Log.d(TAG, "解析完毕,接收到的数据为 " + result + ".");

			return result;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				// Network, encoding and parse failures all return null, so callers must handle a
				// null map.
				return null;
			} catch (Exception e2) {

				e2.printStackTrace();
			}

		} finally {
			// Runs on both paths after the return value is fixed, releasing the connections of the
			// client created for this call.
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}

	/*
	 * 接送请求数据发送到服务器,获取服务器返回的数据
	 * @param requestMap 发送给服务器的数据
	 * @return map,服务器返回的信息
	 */
	public Map sendHttpToPushServer(Map requestMap, String servletName) {
		Log.d(TAG, "准备Post请求数据");

		List<NameValuePair> params = mapToNameValuePairList(requestMap);
		Log.d(TAG, "Post请求的数据  = " + params);
		// Uses the same HOSTNAME base as sendHttp, so this request differs from sendHttp's only by
		// the servlet name passed in.
		String strURL = ActionName.HOSTNAME + servletName;
		Log.d(TAG, "Post请求的URL : " + strURL);

		HttpPost httppost = new HttpPost(strURL);
		HttpClient httpClient = new DefaultHttpClient();

		try {
			httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			Log.d(TAG, "发送Post请求");
			HttpResponse response = httpClient.execute(httppost);
			Log.d(TAG, "Get请求获得服务器返回");
			HttpEntity entity = response.getEntity();
			Log.d(TAG, "解析请求返回数据");
			InputStream is = entity.getContent();
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			Log.d(TAG, "服务器返回数据获取数据 : " + sb.toString());
			Map result = GJsonUtils.jsonToMap(sb.toString());
			System.out.println("解析后的数据" + result);
			Log.d(TAG, "解析完毕,接收到的数据为 " + result + ".");

			return result;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return null;
			} catch (Exception e2) {

				e2.printStackTrace();
			}

		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}

	/**
	 * 存储请求数据到集合.
	 * @param requestMap
	 *            请求数据
	 * @return List
	 */
	private List<NameValuePair> mapToNameValuePairList(Map requestMap) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		Iterator<String> it = requestMap.keySet().iterator();
		while (it.hasNext()) {
			// Keys are read as String, so a map with a non-String key fails here with
			// ClassCastException.
			String key = it.next();
			// Example: {"name":"a","ids":[1,2]} becomes name=a plus ids set to
			// GJsonUtils.objectToJson of the list; null values also go through objectToJson.
			if (requestMap.get(key) instanceof String) {
				list.add(new BasicNameValuePair(key, (String) requestMap
						.get(key)));
			} else {
				list.add(new BasicNameValuePair(key, GJsonUtils
						.objectToJson(requestMap.get(key))));
			}
		}
		return list;
	}
}
