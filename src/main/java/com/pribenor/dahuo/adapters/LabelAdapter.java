/*
 * Shows label chips from a list of string Maps, each holding a type and a label_name. Each row's
 * TextView gets a background by type, and the selection state is recorded in the view's tag.
 */
package com.pribenor.dahuo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pribenor.dahuo.R;

import java.util.List;
import java.util.Map;

public class LabelAdapter extends BaseAdapter {
	List<Map<String, String>>	label_names;
	LayoutInflater				inflater;

	public LabelAdapter(Context context, List<Map<String, String>> label_names) {
		this.label_names = label_names;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return label_names.size();
	}

	@Override
	public Object getItem(int position) {
		return label_names.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// No holder is kept, so tv_label is looked up on every call.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.user_label_item_black, null);
		}
		TextView tv_label = (TextView) convertView.findViewById(R.id.tv_label);
		
		Map<String, String> map = label_names.get(position);
		// type must be present, because a missing key makes get return null and equals throw
		// NullPointerException. Type "1" marks the chip unselected with tag "no", and type "2"
		// marks it selected with tag "yes".
		if (map.get("type").equals("1")) {
			// 未选中
			tv_label.setBackgroundResource(R.drawable.a127);
			tv_label.setText(map.get("label_name"));
			tv_label.setTag("no");
		} else if (map.get("type").equals("2")) {
			// 选中
			tv_label.setBackgroundResource(R.drawable.a118);
			tv_label.setText(map.get("label_name"));
			tv_label.setTag("yes");
		} else if (map.get("type").equals("3")) {
			tv_label.setBackgroundResource(R.drawable.a119);
			tv_label.setText("");
		}

		return convertView;
	}

}
