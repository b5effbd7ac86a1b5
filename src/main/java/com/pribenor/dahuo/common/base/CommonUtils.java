/*
 * Static helpers that turn possibly null values into strings or numbers, and show toasts and a
 * reusable progress dialog.
 */
package com.pribenor.dahuo.common.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * 通用工具
 */
public class CommonUtils {
	private static final String TAG = "CommonUtils";

	public static String nullToEmpty(Object obj) {
		return obj == null ? "" : obj.toString();
	}

	public static String nullEmptyAndTrim(Object str) {
		return str == null ? "" : str.toString().trim();
	}

	/**
	 * Null or "" yields 0; any other text must parse as an int, so "1.5" or " 3" throws
	 * NumberFormatException.
	 */
	public static int null2Zero(Object str) {
		if (str == null || "".equals(str.toString())) {
			return 0;
		} else {
			return Integer.valueOf(str.toString());
		}
	}

	public static double null2DoubleZero(Object str) {
		if (str == null || "".equals(str.toString())) {
			return 0.00;
		} else {
			return Double.valueOf(str.toString());
		}
	}

	/**
	 * 弹出系统消息
	 * @param msg
	 *            待显示消息
	 */
	public static void showToast(String msg, Context con) {
		// Besides null and empty text, this one fixed no-data message is dropped silently.
		if (msg == null || msg.length() == 0 || msg.equals("没有数据")) {
			return;
		}

		Toast.makeText(con, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showReturnMsgToast(String msg, Context con,
			String returnCode) {
		Toast.makeText(con, msg.trim(), Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示默认的进度条提示框
	 * @param con
	 */
	public static ProgressDialog ShowDefaultProgressDialog(
			ProgressDialog progressDialog, Context con, String msg,
			boolean cancelable) {
		if (msg == null || msg.length() == 0) {
			msg = "请稍候...";
		}

		// If the passed dialog is already showing it is returned unchanged, so callers must keep
		// the returned instance and later pass it to cancelProgressDialog.
		if (progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = ProgressDialog.show(con, "", msg, true, cancelable);
			progressDialog.show();
		}
		return progressDialog;
	}

	/**
	 * 关闭进度条提示框
	 */
	public static void cancelProgressDialog(ProgressDialog progressDialog) {
		if (progressDialog != null) {
			progressDialog.cancel();
		}
	}

}
