/*
 * Serves both lists of the address picker with one row type, the plain TextView of
 * simple_list_item_1. The kind string decides how an item becomes text.
 */
package com.pribenor.dahuo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pribenor.dahuo.common.base.CommonUtils;

import java.util.List;
import java.util.Map;

/**
 * 省份、城市列表：kind为"province"时每项是省份名，为"city"时每项是Map，显示其city。
 */
public class ProvinceAdapter extends BaseAdapter {
	List list;
	LayoutInflater inflater;
	String kind;

	public ProvinceAdapter(Context context, List list, String kind) {
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.kind = kind;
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
			convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		Object item = list.get(position);
		// Only "city" unwraps the item as a Map and reads its city; any other kind prints the item
		// itself, and a missing value shows as empty text.
		if (kind.equals("city")) {
			item = ((Map) item).get("city");
		}
		((TextView) convertView).setText(CommonUtils.nullToEmpty(item));
		return convertView;
	}
}
