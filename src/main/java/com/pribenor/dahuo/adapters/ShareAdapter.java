/*
 * Renders a feed of shared posts from a list of maps, one row per post with avatar, title, nick
 * name, time, content, reply count from "count" and praise count from "praise". Child views are
 * found once on inflate, kept in a HoldView tag and read back when a row is reused. Each post's
 * "shareImageList" picks the picture layout. None hides both picture areas, one shows the large
 * iv_one, and two or more show the strip of iv_1 to iv_3 with at most three images. All loads
 * share imOptions.
 */
package com.pribenor.dahuo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribenor.dahuo.R;
import com.pribenor.dahuo.common.base.CommonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class ShareAdapter extends BaseAdapter {
    List shareList;
    LayoutInflater inflater;
    ImageLoader imageLoader;
    DisplayImageOptions imOptions;
    Context context;

    public ShareAdapter(List shareList, Context context) {
        this.shareList = shareList;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = ImageLoader.getInstance();
        // Built once and reused for every row: null_pic is shown for an empty URI or a failed
        // load, and results are cached in memory and on disc.
        this.imOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.null_pic).showImageOnFail(R.drawable.null_pic).cacheInMemory(true)
        .cacheOnDisc(true).build();
    }

    @Override
    public int getCount() {
        return shareList.size();
    }

    @Override
    public Object getItem(int position) {
        return shareList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	HoldView holdView ;
    	// The first bind of a row slot inflates the layout and stores the holder; later binds cast
    	// the tag back, so the tag of a reused view must be a HoldView.
    	if (convertView == null) {
			holdView = new HoldView();
            convertView = inflater.inflate(R.layout.share_item_activity, null);
	            holdView.iv_head_pic = (ImageView) convertView.findViewById(R.id.iv_head_pic);
	            holdView.tv_share_title = (TextView) convertView.findViewById(R.id.tv_share_title);
	            holdView.tv_nick_name = (TextView) convertView.findViewById(R.id.tv_nick_name);
	            holdView.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
	            holdView.tv_share_content = (TextView) convertView.findViewById(R.id.tv_share_content);
	            holdView.ll_image_content_view = (LinearLayout) convertView.findViewById(R.id.ll_image_content_view);
	            holdView.iv_one = (ImageView) convertView.findViewById(R.id.iv_one);
	            holdView.iv_1 = (ImageView) convertView.findViewById(R.id.iv_1);
	            holdView.iv_2 = (ImageView) convertView.findViewById(R.id.iv_2);
	            holdView.iv_3 = (ImageView) convertView.findViewById(R.id.iv_3);
	            holdView.tv_hui_tie_num = (TextView) convertView.findViewById(R.id.tv_hui_tie_num);
	            holdView.tv_dianji_num = (TextView) convertView.findViewById(R.id.tv_dianji_num);
	            convertView.setTag(holdView);
		} else {
			holdView = (HoldView) convertView.getTag();
		}
        Map map = (Map) shareList.get(position);
        imageLoader.displayImage(CommonUtils.nullEmptyAndTrim(map.get("head_pic")), holdView.iv_head_pic, imOptions);
        holdView.tv_share_title.setText(CommonUtils.nullEmptyAndTrim(map.get("share_title")));
        holdView.tv_nick_name.setText(CommonUtils.nullEmptyAndTrim(map.get("nick_name")));
        holdView.tv_time.setText(CommonUtils.nullEmptyAndTrim(map.get("create_time")));
        holdView.tv_share_content.setText(CommonUtils.nullEmptyAndTrim(map.get("share_content")));
        // The value from null2DoubleZero is turned into a Double and cut to int by intValue, so
        // 12.0 shows as "12" rather than "12.0".
        holdView.tv_hui_tie_num.setText(String.valueOf(Double.valueOf(CommonUtils.null2DoubleZero(map.get("count"))).intValue()));
        holdView.tv_dianji_num.setText(String.valueOf(Double.valueOf(CommonUtils.null2DoubleZero(map.get("praise"))).intValue()));
        // An element that is not a List throws ClassCastException here; a missing entry gives null
        // and takes the no-picture branch.
        List shareImageList = (List) map.get("shareImageList");
        // Each path below sets the visibility of both picture areas, because a reused row can
        // still carry the layout of the post it showed before.
        if(null != shareImageList && shareImageList.size() > 0){
        	if(shareImageList.size() == 1){
        		holdView.ll_image_content_view.setVisibility(View.GONE);
	        	holdView.iv_one.setVisibility(View.VISIBLE);
	        	// The placeholder goes in first so a recycled row does not show the previous
	        	// post's picture while the new one loads.
	        	holdView.iv_one.setImageResource(R.drawable.null_pic_2);
	        	imageLoader.displayImage(CommonUtils.nullToEmpty(((Map)shareImageList.get(0)).get("share_pic")), holdView.iv_one, imOptions);
        	} 
        	// With three or more images all three slots show; the loop below only fills indexes 0
        	// to 2, so for five images entries 3 and 4 are not drawn.
        	if (shareImageList.size() >= 3){
	        	holdView.ll_image_content_view.setVisibility(View.VISIBLE);
	        	holdView.iv_one.setVisibility(View.GONE);
	        	holdView.iv_1.setVisibility(View.VISIBLE);
	        	holdView.iv_2.setVisibility(View.VISIBLE);
	        	holdView.iv_3.setVisibility(View.VISIBLE);
	        	holdView.iv_1.setImageResource(R.drawable.null_pic);
				holdView.iv_2.setImageResource(R.drawable.null_pic);
				holdView.iv_3.setImageResource(R.drawable.null_pic);
        	}else if(shareImageList.size() == 2){
        		holdView.ll_image_content_view.setVisibility(View.VISIBLE);
	        	holdView.iv_one.setVisibility(View.GONE);
	        	holdView.iv_1.setVisibility(View.VISIBLE);
	        	holdView.iv_2.setVisibility(View.VISIBLE);
	        	// INVISIBLE rather than GONE keeps the third slot's space in the strip when there
	        	// are only two images.
	        	holdView.iv_3.setVisibility(View.INVISIBLE);
	        	holdView.iv_1.setImageResource(R.drawable.null_pic);
				holdView.iv_2.setImageResource(R.drawable.null_pic);
        	}
        	// Fills the slots by index, so two images load into iv_1 and iv_2 only; a single image
        	// is already handled above and skipped here.
        	if(shareImageList.size() > 1){
	        	for(int i = 0; i < shareImageList.size(); i++){
					Map imageMap = (Map)shareImageList.get(i);
					if(i == 0){
						imageLoader.displayImage(CommonUtils.nullToEmpty(imageMap.get("share_pic")), holdView.iv_1, imOptions);
					}else if( i == 1){
						imageLoader.displayImage(CommonUtils.nullToEmpty(imageMap.get("share_pic")), holdView.iv_2, imOptions);
					}else if( i == 2){
						imageLoader.displayImage(CommonUtils.nullToEmpty(imageMap.get("share_pic")), holdView.iv_3, imOptions);
					}
				}
        	}
        }else{
        	// An empty or missing image list hides both picture areas.
        	holdView.ll_image_content_view.setVisibility(View.GONE);
        	holdView.iv_one.setVisibility(View.GONE);
        }
        return convertView;
    }

	/**
	 * Caches the row's children so reused rows skip findViewById.
	 */
	class HoldView {
		public ImageView iv_head_pic;
		public TextView tv_share_title;
		public TextView tv_nick_name;
		public TextView tv_time;
		public TextView tv_share_content;
		public LinearLayout ll_image_content_view;
		public ImageView iv_one;
		public ImageView iv_1;
		public ImageView iv_2;
		public ImageView iv_3;
		public TextView tv_hui_tie_num;
		public TextView tv_dianji_num;
	}
}
