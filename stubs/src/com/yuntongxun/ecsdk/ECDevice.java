// Stand-in for the IM SDK's device entry point: hands out the one group manager of this process.
package com.yuntongxun.ecsdk;

public class ECDevice {

	private static final ECGroupManager groupManager = new ECGroupManager();

	public static ECGroupManager getECGroupManager() {
		return groupManager;
	}
}
