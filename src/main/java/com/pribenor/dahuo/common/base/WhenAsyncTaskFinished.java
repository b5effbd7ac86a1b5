package com.pribenor.dahuo.common.base;

import java.util.Map;

/**
 * 读取数据内容回调接口
 */
public interface WhenAsyncTaskFinished {
	/**
	 * 从服务器获得的数据回调函数
	 * 
	 * @param resultMap
	 *            读取到的数据
	 * @param servletName
	 *            需要读取的请求名称
	 */

	public void whenAsyncTaskFinished(Map resultMap, String servletName);
}
