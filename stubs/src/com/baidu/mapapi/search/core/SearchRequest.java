// Helper of the Baidu search stand-ins (PoiSearch, GeoCoder), with no counterpart in the SDK:
// GETs a URL of the app's server replacement on a background thread and hands the JSON reply
// (null when the request fails) to the main thread.
package com.baidu.mapapi.search.core;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class SearchRequest {

	public interface Callback {
		void onReply(JSONObject reply);
	}

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	public static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/** NETWORK_ERROR without a reply, RESULT_NOT_FOUND when its status is not 0. */
	public static SearchResult.ERRORNO errorOf(JSONObject reply) {
		if (reply == null) {
			return SearchResult.ERRORNO.NETWORK_ERROR;
		}
		return reply.optInt("status", -1) == 0 ? SearchResult.ERRORNO.NO_ERROR : SearchResult.ERRORNO.RESULT_NOT_FOUND;
	}

	public static void get(final String url, final Callback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject reply = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
					}
					in.close();
					reply = new JSONObject(out.toString("UTF-8"));
				} catch (Exception e) {
					// reply stays null: a network error
				}
				final JSONObject result = reply;
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						callback.onReply(result);
					}
				});
			}
		}).start();
	}
}
