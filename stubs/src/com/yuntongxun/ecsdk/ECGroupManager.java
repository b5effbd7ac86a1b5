// Stand-in for the IM SDK's group manager. The IM cloud can't be had, so the groups and their
// members are kept here, in this process, and every call acts for the client user that
// CCPAppManager holds. Listeners are answered on the main thread; errorCode 200 means success.
package com.yuntongxun.ecsdk;

import android.os.Handler;
import android.os.Looper;

import com.yuntongxun.ecdemo.common.CCPAppManager;
import com.yuntongxun.ecsdk.im.ECGroup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ECGroupManager {

	private static final int OK = 200;
	private static final int NOT_LOGGED_IN = 401;
	private static final int NOT_OWNER = 403;
	private static final int NOT_FOUND = 404;

	public interface OnCreateGroupListener {
		void onComplete(ECError error);

		void onCreateGroupComplete(ECError error, ECGroup group);
	}

	public interface OnQueryOwnGroupsListener {
		void onComplete(ECError error);

		void onQueryOwnGroupsComplete(ECError error, List<ECGroup> groups);
	}

	public interface OnQuitGroupListener {
		void onComplete(ECError error);

		void onQuitGroupComplete(ECError error, String groupId);
	}

	private final Map<String, ECGroup> groups = new LinkedHashMap<String, ECGroup>();
	private final Map<String, Set<String>> members = new LinkedHashMap<String, Set<String>>();

	ECGroupManager() {
	}

	private static String user() {
		return CCPAppManager.getClientUser() == null ? null : CCPAppManager.getClientUser().getUserName();
	}

	/** Gives the group a new id and keeps it, with its creator as member (and owner unless set). */
	public void createGroup(final ECGroup group, final OnCreateGroupListener listener) {
		String user = user();
		int code = NOT_LOGGED_IN;
		if (user != null) {
			group.setGroupId("g" + UUID.randomUUID().toString().replace("-", ""));
			if (group.getOwner() == null || group.getOwner().length() == 0) {
				group.setOwner(user);
			}
			groups.put(group.getGroupId(), group);
			members.put(group.getGroupId(), new HashSet<String>());
			members.get(group.getGroupId()).add(user);
			code = OK;
		}
		final ECError error = new ECError(code);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onCreateGroupComplete(error, error.errorCode == OK ? group : null);
			}
		});
	}

	/** The groups the client user created or joined. */
	public void queryOwnGroups(final OnQueryOwnGroupsListener listener) {
		String user = user();
		final List<ECGroup> own = new ArrayList<ECGroup>();
		for (Map.Entry<String, Set<String>> e : members.entrySet()) {
			if (e.getValue().contains(user)) {
				own.add(groups.get(e.getKey()));
			}
		}
		final ECError error = new ECError(user == null ? NOT_LOGGED_IN : OK);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onQueryOwnGroupsComplete(error, own);
			}
		});
	}

	public void quitGroup(final String groupId, final OnQuitGroupListener listener) {
		final ECError error = new ECError(quit(groupId));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onQuitGroupComplete(error, groupId);
			}
		});
	}

	/** Adds the client user to the group (GroupService's apply); answers an errorCode. */
	public int join(String groupId) {
		String user = user();
		if (user == null) {
			return NOT_LOGGED_IN;
		}
		if (!members.containsKey(groupId)) {
			return NOT_FOUND;
		}
		members.get(groupId).add(user);
		return OK;
	}

	/** Takes the client user out of the group; answers an errorCode. */
	public int quit(String groupId) {
		String user = user();
		if (user == null) {
			return NOT_LOGGED_IN;
		}
		if (!members.containsKey(groupId) || !members.get(groupId).remove(user)) {
			return NOT_FOUND;
		}
		return OK;
	}

	/** Removes the group with its members, when the client user owns it; answers an errorCode. */
	public int dismiss(String groupId) {
		String user = user();
		if (user == null) {
			return NOT_LOGGED_IN;
		}
		if (!groups.containsKey(groupId)) {
			return NOT_FOUND;
		}
		if (!user.equals(groups.get(groupId).getOwner())) {
			return NOT_OWNER;
		}
		groups.remove(groupId);
		members.remove(groupId);
		return OK;
	}
}
