/*
 * Uploads a Bitmap as a multipart POST and delivers the server's JSON reply, parsed into a map, to
 * a WhenAsyncTaskFinished callback. The image is first stored through ImageUtil.storePicForUpload
 * under a fixed name, then read back from private app storage and streamed after a single part
 * header. Call prepareDataStr before execute, because doInBackground builds that header from
 * reqDataStr.
 */
package com.pribenor.dahuo.common.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 上传图片至服务器任务
 */
public class CommonPicAsyncTask extends AsyncTask<Void, Void, Map> {
	private static final String TAG = "上送图片至服务器任务类";
	Bitmap bitmap;
	Context context;
	String reqDataStr = "";
	String actionUrl = "";
	WhenAsyncTaskFinished whenAsyncTaskFinished;
	/**
	 * The constructor without a quality argument keeps this 20, which is handed unchanged to
	 * ImageUtil.storePicForUpload.
	 */
	int quality = 20; // 默认是20

	public CommonPicAsyncTask(WhenAsyncTaskFinished whenAsyncTaskFinished,
			Bitmap bitmap, Context context, String actionUrl) {
		this.whenAsyncTaskFinished = whenAsyncTaskFinished;
		this.bitmap = bitmap;
		this.context = context;
		this.actionUrl = actionUrl;
	}

	public CommonPicAsyncTask(WhenAsyncTaskFinished whenAsyncTaskFinished,
			Bitmap bitmap, Context context, String actionUrl, int quality) {
		this.whenAsyncTaskFinished = whenAsyncTaskFinished;
		this.bitmap = bitmap;
		this.context = context;
		this.actionUrl = actionUrl;
		this.quality = quality;
	}

	/**
	 * Serializes the map once into reqDataStr; if this is never called, the part header carries an
	 * empty filename "".
	 */
	public void prepareDataStr(Map requestMap) {
		reqDataStr = GJsonUtils.objectToJson(requestMap);
	}

	@Override
	protected Map doInBackground(Void... params) {
		Log.d(TAG, "进入异步任务[图片写入服务器]...");
		Map resMap = new HashMap();
		String uploadFile = "activity_image";

		// A null bitmap, a failed local store and any network or parse exception all end with the
		// empty map, not null.
		if (bitmap == null) {
			Log.e(TAG, "当前待上送图片为空。");
			return resMap;
		}

		boolean storeLocalFlag = ImageUtil.storePicForUpload(uploadFile,
				bitmap, context, quality);
		if (!storeLocalFlag) {
			Log.e(TAG, "本地缓存图片失败...");
			return resMap;
		}

		String BOUNDARY = "*****"; // 数据分隔线
		String PREFIX = "--", LINE_END = "\r\n";
		String CONTENT_TYPE = "multipart/form-data"; // 内容类型

		try {
			URL url = new URL(actionUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary="
					+ BOUNDARY);

			DataOutputStream outputSteam = new DataOutputStream(
					conn.getOutputStream());
			outputSteam.writeBytes(PREFIX + BOUNDARY + LINE_END);
			// 请求数据以JSON形式放在filename中
			StringBuilder sb = new StringBuilder();
			sb.append("Content-Disposition");
			sb.append(": form-data; ");
			sb.append("name=\"useless\"");
			sb.append(";filename=");
			sb.append("\"" + reqDataStr + "\"");
			sb.append(LINE_END);
			outputSteam.write(sb.toString().getBytes("UTF-8"));
			// This blank line ends the part headers, so the server takes the following bytes as
			// the file body.
			outputSteam.writeBytes(LINE_END);

			// 读取文件并上传
			FileInputStream fStream = context.openFileInput(uploadFile);
			// Copies the stored file in 1024-byte chunks, writing only length bytes of the last,
			// partly filled read.
			int bufferSize = 1024;
			byte[] buffer = new byte[bufferSize];
			int length = -1;
			while ((length = fStream.read(buffer)) != -1) {
				outputSteam.write(buffer, 0, length);
			}
			fStream.close();
			outputSteam.writeBytes(LINE_END);
			// Closing delimiter: the boundary followed by "--" marks the end of the multipart
			// body.
			outputSteam.writeBytes(PREFIX + BOUNDARY + PREFIX + LINE_END);
			outputSteam.flush();

			// 读取服务器响应
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			int ch;
			// Collects all reply bytes before decoding, so a multibyte UTF-8 character is never
			// split between reads.
			while ((ch = is.read()) != -1) {

				b.write(ch);

			}
			String jsonStr = b.toString("UTF-8").trim();
			Log.d(TAG, "图片上传成功" + jsonStr);
			resMap = GJsonUtils.jsonToMap(jsonStr);
			outputSteam.close();
			is.close();
			conn.disconnect();
		} catch (Exception e) {
			Log.e(TAG, "图片上传失败");
			e.printStackTrace();
		}

		return resMap;
	}

	@Override
	protected void onPostExecute(Map resMap) {
		// The action URL is passed where other tasks pass a servlet name, so callbacks can match
		// it.
		whenAsyncTaskFinished
				.whenAsyncTaskFinished(resMap, actionUrl);
	}
}
