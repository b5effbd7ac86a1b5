/*
 * Lists the users who liked something, one praise_item row per user Map showing head picture and
 * nickname. Rows are reused through convertView, and both views are set on every call.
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 点赞名单adapter：每项是一个用户Map（user_id, nick_name, head_pic）
 */
public class PraiseAdapter extends BaseAdapter {
	List list;
	LayoutInflater inflater;
	ImageLoader imageLoader;
	DisplayImageOptions options;

	public PraiseAdapter(List list, Context context) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.imageLoader = ImageLoader.getInstance();
		// null_pic stands in for an empty address or a failed download. Memory caching avoids
		// reloading pictures as rows scroll back into view.
		this.options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.null_pic)
				.showImageOnFail(R.drawable.null_pic).cacheInMemory(true).build();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with a null root, so the row root's own layout params are not applied.
			convertView = inflater.inflate(R.layout.praise_item, null);
		}
		Map map = (Map) list.get(position);
		imageLoader.displayImage(CommonUtils.nullEmptyAndTrim(map.get("head_pic")),
				(ImageView) convertView.findViewById(R.id.iv_head_pic), options);
		((TextView) convertView.findViewById(R.id.tv_nick_name)).setText(CommonUtils.nullEmptyAndTrim(map.get("nick_name")));
		return convertView;
	}
}
