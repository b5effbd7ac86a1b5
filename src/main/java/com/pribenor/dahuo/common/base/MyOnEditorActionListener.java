/*
 * Blocks the Enter key in a TextView by reporting hardware Enter key events as consumed. IME
 * actions, which arrive with a null event, fall through as unhandled.
 */
package com.pribenor.dahuo.common.base;

import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

/**
 * 回车符监听器
 */
public class MyOnEditorActionListener implements TextView.OnEditorActionListener {

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		//如果按下的是回车，返回true
		if(event !=null&&KeyEvent.KEYCODE_ENTER == event.getKeyCode()){
			Log.e("过滤回车符监听器", "输入了回车符被禁止！");
			return true;
		}
		return false;
	}
}
