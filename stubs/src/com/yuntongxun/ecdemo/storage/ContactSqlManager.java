// Stand-in for the IM demo's local contact table. The stand-in IM keeps no contact names (they
// live on the app's server), so each account is named by its own id.
package com.yuntongxun.ecdemo.storage;

import java.util.ArrayList;
import java.util.Arrays;

public class ContactSqlManager {

	public static ArrayList<String> getContactName(String[] contactIds) {
		return new ArrayList<String>(Arrays.asList(contactIds));
	}
}
