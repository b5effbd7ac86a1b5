package com.pribenor.dahuo.common.base;

/**
  * 当滚动条即将到达底部或顶部时异步装载数据。
  */
public interface ScrollToLoadData {
	
	/**
	 * 将数据添加到列表底部
	 */
	void onReachEnd();
	
	/**
	 * 将数据添加到列表顶部
	 */
	void onReachTop();

}
