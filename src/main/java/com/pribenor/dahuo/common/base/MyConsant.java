/*
 * String codes for image categories, from 1 for the user avatar to 7 for chat images. Compare them
 * with equals, because they are strings, not ints.
 */
package com.pribenor.dahuo.common.base;

/**
 * 常量
 */
public class MyConsant {

	// 图片类型
	public static class PicType {
		public static final String USE_HEAD_IMG = "1"; // 用户头像
		public static final String SHARE_IMG = "2"; // 分享大图
		public static final String ACTIVITY_IMG = "3"; // 活动海报
		public static final String USE_IMG = "4"; // 用户小图
		public static final String SHAREMESSAGE_IMG = "5"; // 分享图片小图
		public static final String BROADCASE_IMG = "6"; // 广播图片
		public static final String XMPP_IMG = "7"; // xmpp聊天图片
	}
}
