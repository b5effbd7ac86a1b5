/*
 * Renders discussion comments, each a Map, into discussion_item_activity rows showing avatar, sex
 * icon, nickname, address, content and creation time. getView inflates a row and caches its child
 * views in a HolderView on first use, then rebinds every field from the record on each call.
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

public class DiscussionAdapter extends BaseAdapter {
	List discussionList;
	LayoutInflater inflater;
	ImageLoader imageLoader;

	public DiscussionAdapter(List discussionList, Context context) {
		this.discussionList = discussionList;
		this.inflater = LayoutInflater.from(context);
		this.imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return discussionList.size();
	}

	@Override
	public Object getItem(int position) {
		return discussionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView;
		// Only a null convertView triggers inflation; recycled rows get their HolderView back from
		// the tag.
		if (convertView==null) {
			holderView = new HolderView();
			convertView = inflater.inflate(R.layout.discussion_item_activity, null);
			holderView.tv_nick_name = (TextView) convertView.findViewById(R.id.tv_nick_name);
			holderView.tv_user_address = (TextView) convertView.findViewById(R.id.tv_user_address);
			holderView.tv_create_time = (TextView) convertView.findViewById(R.id.tv_create_time);
			holderView.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holderView.iv_head_pic = (ImageView) convertView.findViewById(R.id.iv_head_pic);
			holderView.iv_sex = (ImageView) convertView.findViewById(R.id.iv_sex);
			convertView.setTag(holderView);
		}else {
			holderView = (HolderView) convertView.getTag();
		}
		Map map = (Map) discussionList.get(position);
		// No display options are given, so the loader's defaults govern placeholders and caching
		// for the avatar.
		imageLoader.displayImage(CommonUtils.nullEmptyAndTrim(map.get("head_pic")), holderView.iv_head_pic);
		// The sex code "0" selects a9; every other value, including an empty one, selects a10.
		if (CommonUtils.nullEmptyAndTrim(map.get("sex")).equals("0")) {
			holderView.iv_sex.setImageResource(R.drawable.a9);
		}else {
			holderView.iv_sex.setImageResource(R.drawable.a10);
		}
		holderView.tv_nick_name.setText(CommonUtils.nullEmptyAndTrim(map.get("nick_name")));
		holderView.tv_user_address.setText(CommonUtils.nullEmptyAndTrim(map.get("user_address")));
		// Two tab characters are prepended to indent the first line of the comment text.
		holderView.tv_content.setText("\t\t"+CommonUtils.nullEmptyAndTrim(map.get("discussion_content")));
		holderView.tv_create_time.setText(CommonUtils.nullEmptyAndTrim(map.get("create_time")));
		
		return convertView;
	}

	class HolderView{
		ImageView iv_head_pic;
		TextView tv_nick_name;
		ImageView iv_sex;
		TextView tv_user_address;
		TextView tv_content;
		TextView tv_create_time;
	}
}
