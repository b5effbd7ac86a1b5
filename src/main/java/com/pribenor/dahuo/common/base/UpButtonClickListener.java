/*
 * One-method callback; upButtonOnClick receives no arguments, so implementers act on their own
 * state.
 */
package com.pribenor.dahuo.common.base;

/**
 * 左上角返回按钮监听器
 */
public interface UpButtonClickListener {
	
	public void upButtonOnClick();

}
