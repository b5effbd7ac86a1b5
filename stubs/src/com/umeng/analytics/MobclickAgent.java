// Stand-in for the Umeng analytics SDK: the analytics service can't be had, so nothing is reported.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void setDebugMode(boolean debug) {
	}
}
