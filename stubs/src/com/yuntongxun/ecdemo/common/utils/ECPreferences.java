// Stand-in for the IM demo's preference store: the app's shared preferences.
package com.yuntongxun.ecdemo.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.yuntongxun.ecdemo.common.CCPAppManager;

import java.io.InvalidClassException;

public class ECPreferences {

	public static SharedPreferences getSharedPreferences() {
		return CCPAppManager.getContext().getSharedPreferences("ecdemo", Context.MODE_PRIVATE);
	}

	/** Stores value under the setting's key; commit writes at once, else in the background. */
	public static void savePreference(ECPreferenceSettings type, Object value, boolean commit)
			throws InvalidClassException {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		if (value instanceof String) {
			editor.putString(type.getId(), (String) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(type.getId(), (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(type.getId(), (Integer) value);
		} else {
			throw new InvalidClassException("Unexpected preference type " + value);
		}
		if (commit) {
			editor.commit();
		} else {
			editor.apply();
		}
	}
}
