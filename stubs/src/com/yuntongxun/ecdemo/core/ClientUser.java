// Stand-in for the IM demo's logged-in account: the user name (the phone) and its login settings.
package com.yuntongxun.ecdemo.core;

import com.yuntongxun.ecsdk.ECInitParams;

public class ClientUser {

	private final String userName;
	private String appKey;
	private String appToken;
	private ECInitParams.LoginAuthType loginAuthType;

	public ClientUser(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setAppToken(String appToken) {
		this.appToken = appToken;
	}

	public void setLoginAuthType(ECInitParams.LoginAuthType loginAuthType) {
		this.loginAuthType = loginAuthType;
	}
}
