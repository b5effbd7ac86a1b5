/*
 * Looks up an address for a location by calling a reverse geocoding service on a background thread
 * and delivers the parsed reply to a WhenAsyncTaskFinished callback on the UI thread.
 * doInBackground relies on sendHttpToGeocoder, which reads the "location" entry of requestMap,
 * issues a GET, strips the JSONP callback wrapper and turns the JSON into a map. onPostExecute
 * replaces a null result with an empty map and echoes servletName back to the callback.
 */
package com.pribenor.dahuo.common.base;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * 异步获取位置信息任务
 */
public class GetLocationAsyncTask extends AsyncTask<Void, Void, Map> {
	private static final String TAG = "GetLocationAsyncTask";
	Map requestMap;
	Context context;
	WhenAsyncTaskFinished whenAsyncTaskFinished;
	String servletName;

	public GetLocationAsyncTask(Map requestMap,Context context,WhenAsyncTaskFinished whenAsyncTaskFinished,String servletName){
		this.requestMap = requestMap;
		this.context = context;
		this.whenAsyncTaskFinished = whenAsyncTaskFinished;
		this.servletName = servletName;
	}
	
	@Override
	protected Map doInBackground(Void... params) {
		Map result		=	new HashMap();
		
		result			=	sendHttpToGeocoder(requestMap,servletName);
		return result;
	}
	
	@Override
	protected void onPostExecute(Map result) {
		if(result == null){
			result = new HashMap();
		}
		
		if(whenAsyncTaskFinished != null){
			whenAsyncTaskFinished.whenAsyncTaskFinished(result, servletName);
		}
		
	}
	
	/*
	 * 将位置发送到百度地理编码服务，获取返回的地址数据
	 * @param requestMap 含location的请求数据
	 * @return 解析后的数据，失败时返回null
	 */
	public Map sendHttpToGeocoder(Map requestMap,String servletName) {
		HttpClient httpClient = new DefaultHttpClient();
		// The location string is concatenated into the query without URL encoding.
		String location = (String) requestMap.get("location");
		HttpGet httpGet = new HttpGet(com.pribenor.dahuo.request.ActionName.GEOCODER+"?ak=YOUR_BAIDU_AK&callback=renderReverse&location="+location+"&output=json&pois=1&"+"mcode=YOUR_MCODE;com.pribenor.dahuo");
		
		try {
			HttpResponse response = httpClient.execute(httpGet);
			Log.d(TAG, "Get请求获得服务器返回");
			HttpEntity entity = response.getEntity();
			Log.d(TAG, "解析请求返回数据");
			InputStream is = entity.getContent();
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			StringBuilder sb = new StringBuilder();
			String line = null;
			while((line = br.readLine()) != null){
				sb.append(line);
			}
			Log.d(TAG,"服务器返回数据获取数据 : "+sb.toString());
			// 去掉回调函数外壳，取括号中的JSON
			String json = sb.substring(sb.indexOf("(")+1,sb.length()-1);
			Map result = GJsonUtils.jsonToMap(json);
			System.out.println("解析后的数据"+result);
			Log.d(TAG,"解析完毕,接收到的数据为 "+result+".");
			
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception yields null, which onPostExecute turns into an empty map.
			try {
				return null;
			} catch (Exception e2) {

				e2.printStackTrace();
			}
		
		} finally {
			// Runs on both paths after the return value is computed, shutting down the client
			// built for this one request.
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}
	
	/**
	 * 存储请求数据到集合.
	 * @param requestMap
	 * @return
	 */
	private List<NameValuePair> mapToNameValuePairList(Map requestMap){
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		Iterator<String> it = requestMap.keySet().iterator();
		while(it.hasNext()){
			String key = it.next();
			// String values go in as they are; every other value, including null, is serialized
			// with GJsonUtils.objectToJson.
			if(requestMap.get(key) instanceof String){
				list.add(new BasicNameValuePair(key,(String)requestMap.get(key)));
			}else{
				list.add(new BasicNameValuePair(key,GJsonUtils.objectToJson(requestMap.get(key))));
			}
		}
		return list;
	}
}
