// Stand-in for the IM demo's preference keys, each with its default value.
package com.yuntongxun.ecdemo.common.utils;

public enum ECPreferenceSettings {

	SETTING_CHATTING_CONTACTID("com.yuntongxun.ecdemo_chatting_contactid", ""),
	SETTINGS_APPKEY("com.yuntongxun.ecdemo_appkey", ""),
	SETTINGS_TOKEN("com.yuntongxun.ecdemo_token", "");

	private final String mId;
	private final Object mDefaultValue;

	ECPreferenceSettings(String id, Object defaultValue) {
		mId = id;
		mDefaultValue = defaultValue;
	}

	public String getId() {
		return mId;
	}

	public Object getDefaultValue() {
		return mDefaultValue;
	}
}
