// Stand-in for the IM demo's logger: android.util.Log under one tag.
package com.yuntongxun.ecdemo.common.utils;

import android.util.Log;

public class LogUtil {

	public static final String TAG = "ECDemo";

	public static void w(String msg) {
		Log.w(TAG, msg);
	}
}
