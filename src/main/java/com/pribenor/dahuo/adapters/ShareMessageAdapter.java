/*
 * Shows discussion messages from a list of maps, each row showing either text or a picture
 * depending on "ms_type". A value of exactly "0" shows the message text with its divider. Any
 * other value, empty included, shows the "ms_pic" image, and tapping it opens ViewPagerActivity
 * with page "0" and that picture. Child views are cached in a HoldView tag and each bind sets
 * every toggled view's visibility again.
 */
package com.pribenor.dahuo.adapters;

import android.content.Context;
import android.content.Intent;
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

import uk.co.senab.photoview.sample.ViewPagerActivity;

/**
 * 讨论区adapter
 */
public class ShareMessageAdapter extends BaseAdapter {
	List messageList;
	LayoutInflater inflater; // 动态加载布局
	ImageLoader imageLoader; 
	Context context ;
	RelativeLayout rl_big ;
    ImageView iv_big;
	/**
	 * The context is used both to inflate rows and to start ViewPagerActivity from the picture's
	 * click handler.
	 */
	public ShareMessageAdapter(List messageList, Context context,RelativeLayout rl_big,ImageView iv_big) {
		this.messageList = messageList;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.imageLoader = ImageLoader.getInstance();
		this.rl_big = rl_big;
		this.iv_big = iv_big;
	}
	@Override
	public int getCount() {
		return messageList.size();
	}

	@Override
	public Object getItem(int position) {
		return messageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		 HoldView holdView;
	        // Inflates and stores a holder only on the first bind of a row slot; reused views must
	        // carry a HoldView tag.
	        if (convertView == null) {
	            convertView = inflater.inflate(R.layout.share_info_item_activity, null);
	                holdView = new HoldView();
	                holdView.iv_head_pic = (ImageView)convertView.findViewById(R.id.iv_head_pic);
	                holdView.iv_ms_pic = (ImageView)convertView.findViewById(R.id.iv_ms_pic);
	                holdView.tv_content = (TextView)convertView.findViewById(R.id.tv_content);
	                holdView.iv_ver_fenge = (ImageView)convertView.findViewById(R.id.iv_ver_fenge);
	                holdView.iv_ver_fenge2 = (ImageView)convertView.findViewById(R.id.iv_ver_fenge2);
	                holdView.iv_pic_bottom = (ImageView)convertView.findViewById(R.id.iv_pic_bottom);
	                holdView.tv_user_name = (TextView)convertView.findViewById(R.id.tv_user_name);
	                holdView.tv_time = (TextView)convertView.findViewById(R.id.tv_time);
	                convertView.setTag(holdView);
	        } else {
	                holdView = (HoldView) convertView.getTag();
	        }
	        final Map map = (Map) messageList.get(position);
	        // These values are final so the click listener created below can read this row's
	        // picture.
	        final String ms_type = CommonUtils.nullEmptyAndTrim(map.get("ms_type"));
	        final String ms_content = CommonUtils.nullEmptyAndTrim(map.get("ms_content"));
	        final String ms_pic = CommonUtils.nullEmptyAndTrim(map.get("ms_pic"));
	        String ms_head_pic = CommonUtils.nullEmptyAndTrim(map.get("head_pic"));
	        // Cast straight to String, so a non-String entry for nick name or time throws
	        // ClassCastException.
	        holdView.tv_user_name.setText((String)map.get("nick_name"));
	        holdView.tv_time.setText((String)map.get("create_time"));
	        imageLoader.displayImage(ms_head_pic, holdView.iv_head_pic);
	        // Both branches set tv_content, iv_ver_fenge, iv_ms_pic, iv_ver_fenge2 and
	        // iv_pic_bottom, so a reused row switches cleanly between text and picture form.
	        if(ms_type.equals("0")){
	        	holdView.tv_content.setVisibility(View.VISIBLE);
	        	holdView.iv_ver_fenge.setVisibility(View.VISIBLE);
	        	holdView.iv_ms_pic.setVisibility(View.GONE);
	        	holdView.iv_ver_fenge2.setVisibility(View.GONE);
	        	holdView.iv_pic_bottom.setVisibility(View.VISIBLE);
		        holdView.tv_content.setText(ms_content);
	        }else{	
	        	// INVISIBLE keeps the bottom image's space in the row while hiding it.
	        	holdView.iv_pic_bottom.setVisibility(View.INVISIBLE);
	        	holdView.iv_ms_pic.setVisibility(View.VISIBLE);
	        	// A new listener replaces the old one on every bind, so a reused view always opens
	        	// the current row's picture.
	        	holdView.iv_ms_pic.setOnClickListener(new View.OnClickListener() {
	        		
	        		@Override
	        		public void onClick(View v) {
	        			Intent intent = new Intent(context,ViewPagerActivity.class);
	        			intent.putExtra("page", "0");
	        			intent.putExtra("image_pic", ms_pic);
	        			context.startActivity(intent);
	        		}
	        	});
	        	
	        	holdView.iv_ver_fenge2.setVisibility(View.VISIBLE);
	        	holdView.tv_content.setVisibility(View.GONE);
	        	holdView.iv_ver_fenge.setVisibility(View.GONE);
	        			imageLoader.displayImage(ms_pic, holdView.iv_ms_pic);
	        }
	        return convertView;
	}
	

	class HoldView {
		 ImageView iv_head_pic;
		 ImageView iv_ms_pic;
		 ImageView iv_pic_bottom;
		 TextView tv_content;
		 ImageView iv_ver_fenge;
		 ImageView iv_ver_fenge2;
		 TextView tv_time;
		 TextView tv_user_name;
	}
	
}
