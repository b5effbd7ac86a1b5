/*
 * Shows each Bitmap of the list in its own grid cell, reusing cells through convertView.
 */
package com.pribenor.dahuo.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pribenor.dahuo.R;

import java.util.List;

/**
 * 添加图片网格adapter：每格显示一张Bitmap（最后一格可以是添加图标）
 */
public class AddPicAdapter extends BaseAdapter {
	List<Bitmap> list;
	LayoutInflater inflater;

	public AddPicAdapter(List<Bitmap> list, Context context) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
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
			// Inflating against parent without attaching keeps the grid's layout params. The root
			// of add_pic_item must be an ImageView, because getView casts it directly.
			convertView = inflater.inflate(R.layout.add_pic_item, parent, false);
		}
		((ImageView) convertView).setImageBitmap(list.get(position));
		return convertView;
	}
}
