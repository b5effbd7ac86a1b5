// Stand-in for the IM SDK's error report: the code a group call ends with, 200 on success.
package com.yuntongxun.ecsdk;

public class ECError {

	public int errorCode;

	public ECError(int errorCode) {
		this.errorCode = errorCode;
	}
}
