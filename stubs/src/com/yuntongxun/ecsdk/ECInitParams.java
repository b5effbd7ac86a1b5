// Stand-in for the IM SDK's login parameters: the kinds of authentication and login.
package com.yuntongxun.ecsdk;

public class ECInitParams {

	public enum LoginAuthType {
		NORMAL_AUTH
	}

	public enum LoginMode {
		FORCE_LOGIN
	}
}
