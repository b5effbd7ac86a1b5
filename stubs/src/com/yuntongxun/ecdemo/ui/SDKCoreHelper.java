// Stand-in for the IM demo's SDK helper. There is no IM server to connect to: the group manager
// acts for the client user that CCPAppManager holds, so logging in has nothing more to do.
package com.yuntongxun.ecdemo.ui;

import android.content.Context;

import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECGroupManager;
import com.yuntongxun.ecsdk.ECInitParams;

public class SDKCoreHelper {

	public static void init(Context context, ECInitParams.LoginMode mode) {
	}

	public static ECGroupManager getECGroupManager() {
		return ECDevice.getECGroupManager();
	}
}
