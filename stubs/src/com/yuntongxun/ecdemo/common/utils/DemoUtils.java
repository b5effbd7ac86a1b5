// Stand-in for the IM demo's utilities: joins a list of strings.
package com.yuntongxun.ecdemo.common.utils;

import android.text.TextUtils;

import java.util.List;

public class DemoUtils {

	public static String listToString(List<String> list, String separator) {
		return TextUtils.join(separator, list);
	}
}
