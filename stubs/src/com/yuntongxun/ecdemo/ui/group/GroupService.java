// Stand-in for the IM demo's group service: applies to, quits and dismisses groups through the
// group manager and keeps the local group table in step.
package com.yuntongxun.ecdemo.ui.group;

import android.os.Handler;
import android.os.Looper;

import com.yuntongxun.ecdemo.storage.GroupSqlManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;

public class GroupService {

	public interface Callback {
		void onSyncGroup();

		void onSyncGroupInfo(String groupId);

		void onGroupDel(String groupId);

		void onError(ECError error);
	}

	public interface OnApplyGroupCallbackListener {
		void onApplyGroup(boolean success);
	}

	/** Joins at once: no owner stands by to weigh the request's declare. */
	public static void applyGroup(String groupId, String declare, final OnApplyGroupCallbackListener listener) {
		final boolean success = ECDevice.getECGroupManager().join(groupId) == 200;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onApplyGroup(success);
			}
		});
	}

	public static void quitGroup(String groupId) {
		if (ECDevice.getECGroupManager().quit(groupId) == 200) {
			GroupSqlManager.delGroup(groupId);
		}
	}

	public static void disGroup(String groupId) {
		if (ECDevice.getECGroupManager().dismiss(groupId) == 200) {
			GroupSqlManager.delGroup(groupId);
		}
	}
}
