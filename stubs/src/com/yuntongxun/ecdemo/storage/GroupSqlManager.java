// Stand-in for the IM demo's local group table: the groups this device knows and whether the user
// joined each, kept in memory (no caller reads them back after a restart).
package com.yuntongxun.ecdemo.storage;

import com.yuntongxun.ecsdk.im.ECGroup;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GroupSqlManager {

	private static final Map<String, ECGroup> groups = new HashMap<String, ECGroup>();
	private static final Set<String> joined = new HashSet<String>();

	/** notify would tell the table's observers of the change; the stand-in has none. */
	public static void insertGroup(ECGroup group, boolean join, boolean notify) {
		groups.put(group.getGroupId(), group);
		updateJoinStatus(group.getGroupId(), join);
	}

	public static void updateJoinStatus(String groupId, boolean join) {
		if (join) {
			joined.add(groupId);
		} else {
			joined.remove(groupId);
		}
	}

	public static void delGroup(String groupId) {
		groups.remove(groupId);
		joined.remove(groupId);
	}
}
