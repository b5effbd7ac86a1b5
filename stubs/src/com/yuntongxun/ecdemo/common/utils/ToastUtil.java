// Stand-in for the IM demo's toast helper: a short Toast in the application's context.
package com.yuntongxun.ecdemo.common.utils;

import android.widget.Toast;

import com.yuntongxun.ecdemo.common.CCPAppManager;

public class ToastUtil {

	public static void showMessage(String msg) {
		Toast.makeText(CCPAppManager.getContext(), msg, Toast.LENGTH_SHORT).show();
	}
}
