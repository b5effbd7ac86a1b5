/*
 * Shows a two-section list: activities whose group chat the current user belongs to, then the
 * users they follow. On resume and when shown again, it reads user_id from the "user" preferences
 * and starts two CommonAsyncTask requests, and both answers come back to whenAsyncTaskFinished,
 * told apart by action name. Activity results are narrowed to those with a group_chat_id and then
 * matched against the user's own groups from ECGroupManager to build ActList, while the follow
 * list replaces connInfos. The adapter and the click listener share one position layout: header,
 * activities, header, friends. Tapping an item opens ChattingActivity.
 */
package com.pribenor.dahuo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pribenor.dahuo.R;
import com.pribenor.dahuo.common.base.CommonAsyncTask;
import com.pribenor.dahuo.common.base.CommonUtils;
import com.pribenor.dahuo.common.base.ReturnCode;
import com.pribenor.dahuo.common.base.WhenAsyncTaskFinished;
import com.pribenor.dahuo.data.GroupItemInfo;
import com.pribenor.dahuo.request.ActionName;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yuntongxun.ecdemo.ui.BaseFragment;
import com.yuntongxun.ecdemo.ui.chatting.ChattingActivity;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;
import com.yuntongxun.ecsdk.im.ECGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewGroupListFregment extends BaseFragment implements
		WhenAsyncTaskFinished {
	private ListView groupList;// 列表对象
	GroupListAdapter groupListAdapter;// 适配器
	/**
	 * Reloaded from preferences in queryAll before each pair of requests; both request methods
	 * send it, so calling one directly reuses the last loaded value, which starts empty.
	 */
	private String user_id = "";
	/**
	 * Rebuilt only inside the ECGroupManager callback; entry i is drawn at list position i + 1.
	 */
	private List<GroupItemInfo> ActList = new ArrayList<GroupItemInfo>();
	/**
	 * Raw follow maps (nick_name, head_pic, phone) as returned by the server, replaced whole on
	 * each answer; if the answer has no "list" entry it becomes null, a case getCount allows for.
	 */
	ArrayList connInfos = new ArrayList();
	/**
	 * A new receiver is made on every onResume and unregistered in onPause, so the two calls must
	 * stay paired.
	 */
	BroadcastReceiver mBroadcastReceiver;

	/**
	 * The layout is inflated directly in onCreateView below instead of through this id.
	 */
	@Override
	protected int getLayoutId() {
		return 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework attaches the returned view; the
		// container only supplies layout parameters.
		View view = inflater.inflate(R.layout.new_group_list_ui, container,
				false);

		groupList = (ListView) view.findViewById(R.id.lv_group_list);
		// The adapter starts empty; rows appear once a response calls notifyDataSetChanged.
		groupListAdapter = new GroupListAdapter();
		groupList.setAdapter(groupListAdapter);
		groupList.setOnItemClickListener(new OnGroupListItemClickListener());

		return view;
	}

	/** Queries again for the current user when the host shows the tab again. */
	@Override
	public void onHiddenChanged(boolean hidden) {
		if (!hidden) {
			queryAll();
		}
	}

	private void queryAll() {
		// user_id must be read before the two requests below, since both put it into their
		// parameters; the requests run independently and may answer in either order, each updating
		// its own list.
		SharedPreferences sp = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
		user_id = sp.getString("user_id", "");
		quueryGroupInfo();
		queryConnInfo();
	}

	private void queryConnInfo() {
		Map paramMap = new HashMap();
		paramMap.put("user_id", user_id);
		CommonAsyncTask task = new CommonAsyncTask(paramMap, getActivity(),
				this, ActionName.GETATTENTIONUSER);
		task.execute();
	}

	@Override
	public void onResume() {
		IntentFilter mFilter = new IntentFilter();
		// While the fragment is resumed, this broadcast reloads only the activity section, not the
		// follow list.
		mFilter.addAction("UPDATA_GROUP_INFO");
		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("UPDATA_GROUP_INFO")) {
					quueryGroupInfo();
				}
			}
		};
		getActivity().registerReceiver(mBroadcastReceiver, mFilter);
		super.onResume();
		// Also on coming back from another screen: the user or their follows may have changed there.
		queryAll();
	}

	@Override
	public void onPause() {
		// Matches the registerReceiver in onResume; the broadcast is not heard while paused.
		getActivity().unregisterReceiver(mBroadcastReceiver);
		super.onPause();
	}

	private void quueryGroupInfo() {
		Map paramMap = new HashMap();
		paramMap.put("user_id", user_id);
		// Only the first page of 10 activities is asked for, so at most 10 can reach the activity
		// section.
		paramMap.put("page", 1);
		paramMap.put("rows", 10);
		CommonAsyncTask task = new CommonAsyncTask(paramMap, getActivity(),
				this, ActionName.QUERYCHATACTIVITY);
		task.execute();
	}

	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		// nullToEmpty lets the equals check below run even when the response has no returnCode.
		String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
		if (servletName.equals(ActionName.QUERYCHATACTIVITY)
				&& returnCode.equals(ReturnCode.SUCCESS)) {
			List activityChatList = (List) resMap.get("activityChatList");
			List ConnectList = new ArrayList();
			// Activities with an empty group_chat_id are dropped here because they have no group
			// chat to match or open.
			for (Object obj : activityChatList) {
				Map connMap = (Map) obj;
				if (((String) connMap.get("group_chat_id")).length() > 0) {
					ConnectList.add(obj);
				}
			}
			isBlongToGoup(ConnectList);
		}

		if (servletName.equals(ActionName.GETATTENTIONUSER)) {

			// The whole follow list is swapped in and the list redrawn; this branch does not look
			// at returnCode.
			connInfos = (ArrayList) resMap.get("list");
			groupListAdapter.notifyDataSetChanged();
		}
	}

	// Keeps only the activities whose group chat the user has joined
	private void isBlongToGoup(final List connectList) {
		ECGroupManager groupManager = ECDevice.getECGroupManager();
		groupManager
				.queryOwnGroups(new ECGroupManager.OnQueryOwnGroupsListener() {
					@Override
					public void onQueryOwnGroupsComplete(ECError error, List groups) {
						// Only error code 200 rebuilds the list; on any other code ActList and the
						// view keep their previous contents.
						if (200 == error.errorCode) {
							// Cleared then refilled by comparing every activity with every owned
							// group, e.g. 3 activities and 5 groups give 15 comparisons; an
							// activity is added once per group with the same id.
							ActList.clear();
							for (Object connObj : connectList) {
								Map connMap = (Map) connObj;
								for (Object groupObj : groups) {
									ECGroup group = (ECGroup) groupObj;
									if (group.getGroupId().equals(
											connMap.get("group_chat_id"))) {
										GroupItemInfo groupItemInfo = new GroupItemInfo();
										groupItemInfo.setTitle((String) connMap
												.get("title"));
										groupItemInfo
												.setActType((String) connMap
														.get("type_title"));
										groupItemInfo.setGroupId((String) connMap
												.get("group_chat_id"));
										groupItemInfo
												.setHeadImagePath((String) connMap
														.get("head_pic"));
										groupItemInfo
												.setTypeImagePath((String) connMap
														.get("title_pic"));
										ActList.add(groupItemInfo);
									}
								}
							}
							groupListAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onComplete(ECError error) {
					}
				});
	}

	/**
	 * Position layout, e.g. 2 activities and 3 follows give 7 rows: 0 "活动" header, 1–2 activities,
	 * 3 "好友" header, 4–6 follows at connInfos index position − 4.
	 */
	private class GroupListAdapter extends BaseAdapter {
		ImageLoader imageLoader = ImageLoader.getInstance();

		// Section header rows ("活动" and "好友") plus the items of each section
		@Override
		public int getCount() {
			// With activities but a null follow list, the count leaves out the second header: 2
			// activities give 3 rows.
			if (ActList.size() > 0) {
				if (connInfos != null) {
					return ActList.size() + connInfos.size() + 2;
				} else {
					return ActList.size() + 1;
				}
			} else {
				if (connInfos != null) {
					return connInfos.size() + 1;
				} else {
					return 0;
				}
			}
		}

		/**
		 * Rows are not looked up through getItem or getItemId; getView and the click listener
		 * index the lists by position themselves.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// For a new row, headers are inflated, labelled and returned at once; item rows get a
			// fresh item layout and are filled by the code below.
			if (convertView == null) {
				if (ActList.size() > 0) {
					if (position == 0) {
						convertView = View.inflate(getActivity(),
								R.layout.divide_tag_view, null);
						TextView tv_tag_view = (TextView) convertView
								.findViewById(R.id.tv_tag_view);
						tv_tag_view.setText("活动");
						convertView.setTag("1");
						return convertView;
					} else if (position > 0 && position < ActList.size() + 1) {
						convertView = View.inflate(getActivity(),
								R.layout.group_list_item, null);
					} else if (position == ActList.size() + 1) {
						convertView = View.inflate(getActivity(),
								R.layout.divide_tag_view, null);
						TextView tv_tag_view = (TextView) convertView
								.findViewById(R.id.tv_tag_view);
						tv_tag_view.setText("好友");
						convertView.setTag("1");
						return convertView;
					} else if (ActList.size() + 1 < position) {
						convertView = View.inflate(getActivity(),
								R.layout.group_list_item, null);
					}

				} else {
					if (position == 0) {
						convertView = View.inflate(getActivity(),
								R.layout.divide_tag_view, null);
						TextView tv_tag_view = (TextView) convertView
								.findViewById(R.id.tv_tag_view);
						tv_tag_view.setText("好友");
						convertView.setTag("1");
						return convertView;
					} else {
						convertView = View.inflate(getActivity(),
								R.layout.group_list_item, null);
					}
				}
			}

			// A recycled view reaches here too: header positions always get a freshly inflated
			// header, while item positions reuse convertView unless it is a tagged header.
			if (ActList.size() > 0) {
				if (position == 0) {
					convertView = View.inflate(getActivity(),
							R.layout.divide_tag_view, null);
					TextView tv_tag_view = (TextView) convertView
							.findViewById(R.id.tv_tag_view);
					tv_tag_view.setText("活动");
					convertView.setTag("1");
				} else if (position == ActList.size() + 1) {
					convertView = View.inflate(getActivity(),
							R.layout.divide_tag_view, null);
					TextView tv_tag_view = (TextView) convertView
							.findViewById(R.id.tv_tag_view);
					tv_tag_view.setText("好友");
					convertView.setTag("1");
				} else if (position > 0 && position < ActList.size() + 1) {
					// A recycled header view carries a tag and cannot be reused as an item
					if (convertView.getTag() != null) {
						convertView = View.inflate(getActivity(),
								R.layout.group_list_item, null);
					}

					// Position 1 maps to ActList index 0.
					GroupItemInfo ItemInfo = ActList.get(position - 1);
					TextView tv_act_title = (TextView) convertView
							.findViewById(R.id.tv_act_title);
					TextView tv_group_id = (TextView) convertView
							.findViewById(R.id.tv_group_id);
					ImageView iv_group_type = (ImageView) convertView
							.findViewById(R.id.iv_group_type);
					ImageView iv_head_image = (ImageView) convertView
							.findViewById(R.id.iv_head_image);
					imageLoader.displayImage(
							CommonUtils.nullEmptyAndTrim(ItemInfo
									.getTypeImagePath()), iv_group_type);
					tv_act_title.setText(ItemInfo.getTitle());
					tv_group_id.setText(ItemInfo.getGroupId());
					imageLoader.displayImage(
							CommonUtils.nullEmptyAndTrim(ItemInfo
									.getHeadImagePath()), iv_head_image);
				} else {
					if (ActList.size() + 1 < position) {
						if (convertView.getTag() != null) {
							convertView = View.inflate(getActivity(),
									R.layout.group_list_item, null);
						}
						// With 2 activities, position 5 maps to index 5 − 2 − 2 = 1.
						Map ItemInfo = (Map) connInfos.get(position
								- ActList.size() - 2);
						TextView tv_act_title = (TextView) convertView
								.findViewById(R.id.tv_act_title);
						TextView tv_group_id = (TextView) convertView
								.findViewById(R.id.tv_group_id);
						ImageView iv_group_type = (ImageView) convertView
								.findViewById(R.id.iv_group_type);
						ImageView iv_head_image = (ImageView) convertView
								.findViewById(R.id.iv_head_image);
						tv_act_title.setText((String) ItemInfo.get("nick_name"));
						// Clears the group id and type image, since a reused item view may still
						// show an activity's values.
						tv_group_id.setText("");
						iv_group_type.setImageDrawable(null);
						imageLoader.displayImage(
								(String) ItemInfo.get("head_pic"), iv_head_image);
					}
				}
			} else {
				if (position == 0) {
					convertView = View.inflate(getActivity(),
							R.layout.divide_tag_view, null);
					TextView tv_tag_view = (TextView) convertView
							.findViewById(R.id.tv_tag_view);
					tv_tag_view.setText("好友");
					convertView.setTag("1");
				} else {
					if (convertView.getTag() != null) {
						convertView = View.inflate(getActivity(),
								R.layout.group_list_item, null);
					}
					// Without activities the friends header sits at position 0, so position 3 maps
					// to connInfos index 2.
					Map ItemInfo = (Map) connInfos.get(position - 1);
					TextView tv_act_title = (TextView) convertView
							.findViewById(R.id.tv_act_title);
					TextView tv_group_id = (TextView) convertView
							.findViewById(R.id.tv_group_id);
					ImageView iv_group_type = (ImageView) convertView
							.findViewById(R.id.iv_group_type);
					ImageView iv_head_image = (ImageView) convertView
							.findViewById(R.id.iv_head_image);
					// nick_name and head_pic are applied only when the map holds them.
					if (ItemInfo.get("nick_name") != null)
						tv_act_title.setText((String) ItemInfo.get("nick_name"));
					tv_group_id.setText("");
					iv_group_type.setImageDrawable(null);
					if (ItemInfo.get("head_pic") != null)
						imageLoader.displayImage(
								(String) ItemInfo.get("head_pic"),
								iv_head_image);
				}
			}
			return convertView;
		}
	}

	/**
	 * Uses the same position mapping as getView; taps on either header do nothing.
	 */
	private class OnGroupListItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (ActList.size() > 0) {
				if (position == 0) {
				} else if (position > 0 && position < ActList.size() + 1) {
					GroupItemInfo ItemInfo = ActList.get(position - 1);
					Intent intent = new Intent(getActivity(),
							ChattingActivity.class);
					// An activity opens its group chat, passing the group id as recipients and the
					// title as contact_user.
					intent.putExtra("recipients", ItemInfo.getGroupId());
					intent.putExtra("contact_user", ItemInfo.getTitle());
					getActivity().startActivity(intent);
				} else if (position == ActList.size() + 1) {
				} else if (ActList.size() + 1 < position) {
					Map ItemInfo = (Map) connInfos.get(position
							- ActList.size() - 2);
					Intent intent = new Intent(getActivity(),
							ChattingActivity.class);
					// A followed user opens a one-to-one chat keyed by their phone value.
					intent.putExtra("recipients", (String) ItemInfo.get("phone"));
					intent.putExtra("contact_user",
							(String) ItemInfo.get("nick_name"));
					getActivity().startActivity(intent);
				}
			} else {
				if (position == 0) {
				} else {
					Map ItemInfo = (Map) connInfos.get(position - 1);
					Intent intent = new Intent(getActivity(),
							ChattingActivity.class);
					intent.putExtra("recipients", (String) ItemInfo.get("phone"));
					intent.putExtra("contact_user",
							(String) ItemInfo.get("nick_name"));
					getActivity().startActivity(intent);
				}
			}
		}
	}
}
