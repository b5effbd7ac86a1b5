// Stand-in for the IM demo's CCPAppManager: holds the application context, the image cache's
// file name generator and the logged-in IM account, which is remembered across restarts.
package com.yuntongxun.ecdemo.common;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.yuntongxun.ecdemo.common.utils.ECPreferences;
import com.yuntongxun.ecdemo.core.ClientUser;

public class CCPAppManager {

	/** Names cached image files by the md5 of their URL. */
	public static final FileNameGenerator md5FileNameGenerator = new Md5FileNameGenerator();

	private static Context mContext;
	private static ClientUser mClientUser;

	public static void setContext(Context context) {
		mContext = context;
	}

	public static Context getContext() {
		return mContext;
	}

	public static void setClientUser(ClientUser user) {
		mClientUser = user;
		ECPreferences.getSharedPreferences().edit()
				.putString("client_user", user == null ? "" : user.getUserName()).commit();
	}

	public static ClientUser getClientUser() {
		if (mClientUser == null && mContext != null) {
			String userName = ECPreferences.getSharedPreferences().getString("client_user", "");
			if (userName.length() > 0) {
				mClientUser = new ClientUser(userName);
			}
		}
		return mClientUser;
	}
}
