// Stand-in for the old Android wrapper's initialiser of Smack: hands on to Smack's own
// initialisation.
package org.jivesoftware.smack;

import android.content.Context;

public class SmackAndroid {

	public static SmackAndroid init(Context context) {
		SmackConfiguration.getVersion();
		return new SmackAndroid();
	}
}
