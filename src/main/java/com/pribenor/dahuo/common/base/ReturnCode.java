/*
 * Result codes are held as strings, so compare them with equals, not ==.
 */
package com.pribenor.dahuo.common.base;

/**
 * 返回值信息 - 成功返回-0 ，失败返回-1 ，无数据返回-2
 */
public class ReturnCode {
	public static String SUCCESS = "-0";
	public static String FAIL = "-1";
	public static String NODATA = "-2";

}
