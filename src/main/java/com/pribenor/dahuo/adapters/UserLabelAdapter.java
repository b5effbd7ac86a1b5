/*
 * Shows each map of the list as one label in a recycled or newly inflated user_label_item_white
 * row, styled by the map's "type" value. Types "1" and "2" show the map's label_name on two
 * different backgrounds and tag the TextView "no" and "yes". Type "3" shows a third background
 * with empty text.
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

public class UserLabelAdapter extends BaseAdapter{
	List<Map<String,String>> label_names;
	LayoutInflater inflater;
	
	public UserLabelAdapter(Context context,List<Map<String,String>> label_names){
		this.label_names = label_names;
		inflater = LayoutInflater.from(context);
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.user_label_item_white, null);
		}
		
		TextView tv_label = (TextView) convertView.findViewById(R.id.tv_label);
		
		// The map is read by position from the caller's list, so getCount and getView always agree
		// on its current size.
		Map<String,String> map = label_names.get(position);

		// Only "1", "2" and "3" are matched; for any other value nothing is set, and a recycled
		// view keeps the background, text and tag of the row it showed before.
		if(map.get("type").equals("1")){
			tv_label.setBackgroundResource(R.drawable.a127);
			tv_label.setText(map.get("label_name"));
			tv_label.setTag("no");
		}else if(map.get("type").equals("2")){
			tv_label.setBackgroundResource(R.drawable.a118);
			tv_label.setText(map.get("label_name"));
			tv_label.setTag("yes");
		}else if(map.get("type").equals("3")){
			tv_label.setBackgroundResource(R.drawable.a119);
			// This branch sets no tag, so a recycled view keeps any "no" or "yes" tag from an
			// earlier row.
			tv_label.setText("");
		}
		
		return convertView;
	}

}
