/*
 * Supplies list rows from a list of maps: each row shows an image loaded by ImageLoader from the
 * map's "title_pic", the map's "type_title" text, and a marker image. The marker's drawable
 * depends on whether that text equals the name given to the constructor. getView reuses the
 * recycled row when the list passes one and inflates type_activity_item only otherwise. It then
 * refills all three views on every call, so a reused row never keeps the previous row's picture,
 * text or marker.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TypeAdapter extends BaseAdapter{
	
	/**
	 * The constructor replaces this empty list with the caller's list, so the adapter reads the
	 * caller's list directly rather than a copy of its own.
	 */
	List typeList = new ArrayList();
	LayoutInflater inflater;
	ImageLoader imageLoader;
	/**
	 * Compared with String.equals, so the match is exact and case-sensitive; the default ""
	 * matches only rows whose title is empty.
	 */
	String check_name = "";

	public TypeAdapter(Context context,List typeList,String check_name) {
		inflater = LayoutInflater.from(context);
		this.typeList = typeList;
		imageLoader = ImageLoader.getInstance();
		this.check_name = check_name;
	}

	@Override
	public int getCount() {
		return typeList.size();
	}

	@Override
	public Object getItem(int position) {
		return typeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the slot, not the item, when the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.type_activity_item, null);
		}

		ImageView title_pic = (ImageView) convertView.findViewById(R.id.iv_type);
		TextView title = (TextView) convertView.findViewById(R.id.tv_title);
		ImageView iv_check = (ImageView) convertView.findViewById(R.id.iv_check);

		Map map = (Map) typeList.get(position);
		
		imageLoader.displayImage(
				CommonUtils.nullToEmpty(map.get("title_pic")), title_pic);
		String title_name = CommonUtils.nullToEmpty(map.get("type_title"));
		title.setText(title_name);
		
		// Both branches set a drawable so that a recycled row never shows the marker left over
		// from the row it displayed before.
		if(title_name.equals(check_name)){
			iv_check.setImageResource(R.drawable.a91);
		}else{
			iv_check.setImageResource(R.drawable.a92);
		}
		
		return convertView;
	}
}
