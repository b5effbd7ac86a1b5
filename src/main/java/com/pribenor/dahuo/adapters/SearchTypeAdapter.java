/*
 * Lists search theme types from a list of maps, showing each entry's "title_pic" image and
 * "type_title" text. It marks the row whose title matches check_name, which is fixed at
 * construction.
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

/**
 * 
 *  搜索主题类型
 */
public class SearchTypeAdapter extends BaseAdapter {
	List typeList = new ArrayList();
	LayoutInflater inflater; 
	ImageLoader imageLoader; 
	/**
	 * Compared with each row's title by exact string equality, so a different case or extra spaces
	 * leaves every row unchecked.
	 */
	String check_name = "";
	public SearchTypeAdapter(Context context,List typeList,String check_name) {
		inflater = LayoutInflater.from(context);
		this.typeList = typeList;
		this.imageLoader = ImageLoader.getInstance();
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated only when no recycled view is passed in; children are found again on each
			// call since nothing is kept in the tag.
			convertView = inflater.inflate(R.layout.type_search_item,  null);
		}
		ImageView title_pic = (ImageView) convertView.findViewById(R.id.iv_type);
		TextView title = (TextView) convertView.findViewById(R.id.tv_title);
		ImageView iv_check = (ImageView) convertView.findViewById(R.id.iv_check);
		Map map = (Map) typeList.get(position);
		imageLoader.displayImage(CommonUtils.nullToEmpty(map.get("title_pic")),title_pic);
		String title_name = CommonUtils.nullToEmpty(map.get("type_title"));
		title.setText(title_name);
		// Both branches set the icon, so a recycled row never keeps the a91 mark from a position
		// it showed before.
		if(title_name.equals(check_name)){
			iv_check.setImageResource(R.drawable.a91);
		}else{
			iv_check.setImageResource(R.drawable.a92);
		}
		return convertView;
	}

}
