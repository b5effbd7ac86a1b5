// Stand-in for the string helper of the UT device-id SDK (com.ta.utdid2): only what the app calls.
package com.ta.utdid2.android.utils;

public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
