// Stand-in for the IM demo's contact cache. The stand-in IM keeps no contact list (the users'
// names live on the app's server), so loading finds nothing to cache.
package com.yuntongxun.ecdemo.core;

public class ContactsCache {

	private static final ContactsCache instance = new ContactsCache();

	public static ContactsCache getInstance() {
		return instance;
	}

	public void load() {
	}
}
