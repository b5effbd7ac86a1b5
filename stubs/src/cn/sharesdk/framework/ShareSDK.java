// Stand-in for ShareSDK's initialiser: sharing goes through the platform's share chooser.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
