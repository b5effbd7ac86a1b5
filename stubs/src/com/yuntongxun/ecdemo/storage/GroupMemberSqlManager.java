// Stand-in for the IM demo's local table of group members. The demo fills it when it syncs a
// group's members from the IM cloud; the stand-in syncs none, so it holds no members.
package com.yuntongxun.ecdemo.storage;

import java.util.ArrayList;

public class GroupMemberSqlManager {

	/** The group's members stored on this device: none, so null as for an unknown group. */
	public static ArrayList<String> getGroupMemberID(String groupId) {
		return null;
	}

	/** Removes the group's stored members; there are none to remove. */
	public static void delAllMember(String groupId) {
	}
}
