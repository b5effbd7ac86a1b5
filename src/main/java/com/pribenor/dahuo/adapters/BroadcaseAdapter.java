/*
 * Shows broadcast entries, each a Map with broadcase_content, broadcase_pic and head_pic, in rows
 * of the activity_broadcase_item layout. Tapping a row's picture opens it enlarged in an overlay
 * that belongs to the host screen. The constructor receives that overlay container and its
 * ImageView, and the click handler loads the picture URL into iv_big and makes rl_big visible.
 * Each row picks one of four layouts depending on which of the text and picture are empty.
 */
package com.pribenor.dahuo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribenor.dahuo.R;
import com.pribenor.dahuo.common.base.CommonUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class BroadcaseAdapter extends BaseAdapter {
	List			list;
	LayoutInflater	inflater;
	ImageLoader		imageLoader;
	/**
	 * Overlay shown above the list; this adapter only ever makes it visible and never hides it, so
	 * closing it is left to the host.
	 */
	RelativeLayout rl_big;
	ImageView iv_big;

	@Override
	public int getCount() {
		return list.size();
	}

	public BroadcaseAdapter(List list, Context context,RelativeLayout rl_big,ImageView iv_big) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.imageLoader = ImageLoader.getInstance();
		this.rl_big = rl_big;
		this.iv_big = iv_big;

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
		HoldView holdView;
		// Child views are found once per inflated row and reused through the tag.
		if (convertView == null) {
			holdView = new HoldView();
			convertView = inflater.inflate(R.layout.activity_broadcase_item, null);
			holdView.iv_head_pic = (ImageView) convertView.findViewById(R.id.iv_head_pic);
			holdView.iv_broadcase_pic = (ImageView) convertView.findViewById(R.id.iv_broadcase_pic);
			holdView.iv_ver_fenge = (ImageView) convertView.findViewById(R.id.iv_ver_fenge);
			holdView.iv_ver_fenge2 = (ImageView) convertView.findViewById(R.id.iv_ver_fenge2);
			holdView.tv_broadcase_content = (TextView) convertView.findViewById(R.id.tv_broadcase_content);
			convertView.setTag(holdView);
		}else {
			holdView = (HoldView) convertView.getTag();
		}
		Map map = (Map) list.get(position);
		final String broadcase_content = CommonUtils.nullEmptyAndTrim(map.get("broadcase_content"));
	    final String broadcase_pic = CommonUtils.nullEmptyAndTrim(map.get("broadcase_pic"));
	    String head_pic = CommonUtils.nullEmptyAndTrim(map.get("head_pic"));
	    // The avatar is loaded with the loader's default options, since no DisplayImageOptions are
	    // passed.
	    imageLoader.displayImage(head_pic, holdView.iv_head_pic);
		// Picture only: shows the picture and its divider iv_ver_fenge2, and hides the text and
		// the text divider.
		if (broadcase_content.length() == 0 && broadcase_pic.length() != 0) {
			holdView.iv_broadcase_pic.setVisibility(View.VISIBLE);
			// The final locals let the listener capture this row's URL; rebinding the row replaces
			// the old listener with a new one.
			holdView.iv_broadcase_pic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 显示大图片
					imageLoader.displayImage(broadcase_pic, iv_big);
					rl_big.setVisibility(View.VISIBLE);
				}
			});
			holdView.iv_ver_fenge2.setVisibility(View.VISIBLE);
			holdView.tv_broadcase_content.setVisibility(View.GONE);
			holdView.iv_ver_fenge.setVisibility(View.GONE);
			imageLoader.displayImage(broadcase_pic, holdView.iv_broadcase_pic);
		}else if (broadcase_content.length() != 0 && broadcase_pic.length() == 0) {
			holdView.iv_broadcase_pic.setVisibility(View.GONE);
			holdView.iv_ver_fenge2.setVisibility(View.GONE);
			holdView.tv_broadcase_content.setVisibility(View.VISIBLE);
			holdView.iv_ver_fenge.setVisibility(View.VISIBLE);
			holdView.tv_broadcase_content.setText(broadcase_content);
		}else if (broadcase_content.length() != 0 && broadcase_pic.length() != 0) {
			holdView.iv_broadcase_pic.setVisibility(View.VISIBLE);
			holdView.iv_broadcase_pic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 显示大图片
					imageLoader.displayImage(broadcase_pic, iv_big);
					rl_big.setVisibility(View.VISIBLE);
				}
			});
			holdView.iv_ver_fenge2.setVisibility(View.VISIBLE);
			holdView.tv_broadcase_content.setVisibility(View.VISIBLE);
			holdView.iv_ver_fenge.setVisibility(View.GONE);
			holdView.tv_broadcase_content.setText(broadcase_content);
			imageLoader.displayImage(broadcase_pic, holdView.iv_broadcase_pic);
		}else {
			holdView.iv_broadcase_pic.setVisibility(View.GONE);
			holdView.iv_ver_fenge2.setVisibility(View.GONE);
			holdView.tv_broadcase_content.setVisibility(View.GONE);
			holdView.iv_ver_fenge.setVisibility(View.GONE);
		}
		return convertView;
	}

	class HoldView {
		ImageView	iv_head_pic;
		ImageView	iv_broadcase_pic;
		ImageView	iv_ver_fenge;
		ImageView	iv_ver_fenge2;
		TextView	tv_broadcase_content;
	}

}
