/*
 * Lists replies to a user's share from a list of maps. Each row shows avatar, nick name, "回复于："
 * plus time, text, an optional picture and a floor label. The picture and text views are hidden
 * when their entry is empty, and tapping the picture opens ViewPagerActivity on it. Child views
 * are cached in a HoldView tag and read back when a row is reused.
 */
package com.pribenor.dahuo.adapters;

import android.content.Context;
import android.content.Intent;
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

import uk.co.senab.photoview.sample.ViewPagerActivity;

/**
 * 
 * @desc: 我的分享 回复列表Adpter
 */
public class ShareMessageListItemAdapter extends BaseAdapter{
	private List messageList;
	private Context mContext;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	public ShareMessageListItemAdapter( List messageList, Context mContext) {
		super();
		this.messageList = messageList;
		this.mContext = mContext;
		imageLoader = ImageLoader.getInstance();
		// Shared by every row: null_pic stands in for an empty URI or a failed load, and images
		// are cached in memory and on disc.
		this.options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.null_pic).showImageOnFail(R.drawable.null_pic).cacheInMemory(true)
		.cacheOnDisc(true).build();
	}

	@Override
	public int getCount() {
		return messageList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HoldView holdView;
		if (convertView == null) {
			// View.inflate with a null root runs only when the list has no view to reuse; the
			// holder is stored in the tag for later binds.
			convertView = View.inflate(mContext, R.layout.share_message_list_item, null);
			holdView = new HoldView();
			holdView.iv_head_pic = (ImageView) convertView.findViewById(R.id.iv_head_pic);
			holdView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holdView.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holdView.iv_sex = (ImageView) convertView.findViewById(R.id.iv_sex);
			holdView.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holdView.iv_imageview = (ImageView) convertView.findViewById(R.id.iv_imageview);
			holdView.tv_lou_num = (TextView) convertView.findViewById(R.id.tv_lou_num);
			convertView.setTag(holdView);
		}else{
			holdView = (HoldView) convertView.getTag();
		}
		// Final so the click listener below reads this row's map rather than whatever position the
		// view shows later.
		final  Map map = (Map) messageList.get(position);
		holdView.tv_name.setText(CommonUtils.nullToEmpty(map.get("nick_name")));
		imageLoader.displayImage(CommonUtils.nullToEmpty(map.get("head_pic")), holdView.iv_head_pic, options);
		// The picture load starts before the visibility check, so an empty "ms_pic" gets the
		// null_pic fallback but the view is then hidden.
		imageLoader.displayImage(CommonUtils.nullToEmpty(map.get("ms_pic")), holdView.iv_imageview, options);
		holdView.tv_time.setText("回复于："+CommonUtils.nullToEmpty(map.get("create_time")));
		holdView.tv_content.setText(CommonUtils.nullToEmpty(map.get("ms_content")));
		// The floor number is the position plus one, so position 0 shows "1楼".
		holdView.tv_lou_num.setText((position+1)+"楼");
		
		// Visibility is set in both branches so a reused row does not keep a hidden state from an
		// earlier reply.
		if(CommonUtils.nullToEmpty(map.get("ms_pic")).length() == 0){
			holdView.iv_imageview.setVisibility(View.GONE);
		}else{
			holdView.iv_imageview.setVisibility(View.VISIBLE);
		}
		// An empty text hides its view, so a reply with only a picture shows no blank text line.
		if(CommonUtils.nullToEmpty(map.get("ms_content")).length() == 0){
			holdView.tv_content.setVisibility(View.GONE);
		}else{
			holdView.tv_content.setVisibility(View.VISIBLE);
		}
		
		// The listener is set on every bind, even when the picture is GONE and cannot be tapped.
		holdView.iv_imageview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,ViewPagerActivity.class);
				intent.putExtra("page", "0");
    			intent.putExtra("image_pic", CommonUtils.nullToEmpty(map.get("ms_pic")));
    			mContext.startActivity(intent);
			}
		});
		
		return convertView;
	}
	class HoldView{
		ImageView iv_head_pic;
		TextView tv_name;
		TextView tv_time;
		ImageView iv_sex;
		TextView tv_content;
		ImageView iv_imageview;
		TextView tv_lou_num;
	}
	
}
