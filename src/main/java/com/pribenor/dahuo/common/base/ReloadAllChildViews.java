/*
 * Callback asking an implementer to refresh its child views, given a floating RelativeLayout.
 */
package com.pribenor.dahuo.common.base;

import android.widget.RelativeLayout;

/**
 * 刷新所有子页面的回调接口。
 */
public interface ReloadAllChildViews {
	
	
	public void reloadAllChildViews(RelativeLayout floatLayout);

}
