/*
 * Feeds a list of message Maps to a ListView, one activity_message_item row per Map. getView
 * reuses convertView when one is given and sets the picture and all three texts every time, so a
 * recycled row shows only its current message.
 */
package com.pribenor.dahuo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribenor.dahuo.R;
import com.pribenor.dahuo.common.base.CommonUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 活动消息列表adapter：发送人头像、昵称、消息内容和时间
 */
public class ActivityMessageAdapter extends BaseAdapter {
	List messageList;
	LayoutInflater inflater;
	ImageLoader imageLoader;

	public ActivityMessageAdapter(List messageList, Context context) {
		this.messageList = messageList;
		this.inflater = LayoutInflater.from(context);
		this.imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		// The list is held by reference and read on every call, so whoever changes it must call
		// notifyDataSetChanged.
		return messageList.size();
	}

	@Override
	public Object getItem(int position) {
		return messageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_message_item, null);
		}
		Map map = (Map) messageList.get(position);
		imageLoader.displayImage(CommonUtils.nullEmptyAndTrim(map.get("head_pic")),
				(ImageView) convertView.findViewById(R.id.iv_head_pic));
		((TextView) convertView.findViewById(R.id.tv_nick_name)).setText(CommonUtils.nullEmptyAndTrim(map.get("nick_name")));
		((TextView) convertView.findViewById(R.id.tv_content)).setText(CommonUtils.nullEmptyAndTrim(map.get("content")));
		((TextView) convertView.findViewById(R.id.tv_time)).setText(CommonUtils.nullEmptyAndTrim(map.get("create_time")));
		return convertView;
	}
}
