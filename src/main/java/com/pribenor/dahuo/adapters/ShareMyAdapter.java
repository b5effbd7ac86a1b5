/*
 * Lists the user's own topics from a list of maps, showing avatar, VIP badge, title, nick name,
 * time and reply count per row. Child views are found once on inflate, kept in a HoldView tag and
 * read back for reused rows. The "integral" entry is passed to VipGrade.getGrade and the result is
 * given to the GifView as its movie resource.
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
import com.pribenor.dahuo.common.base.VipGrade;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.GifView;

/**
 * 
 * 我的主题Adapter
 */
public class ShareMyAdapter extends BaseAdapter {
    List shareList;
    LayoutInflater inflater;
    ImageLoader imageLoader;
    public ShareMyAdapter(List shareList, Context context) {
        this.shareList = shareList;
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = ImageLoader.getInstance();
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
        if (convertView == null) {
            // Inflated only when no view is passed in to reuse; the holder is then stored in its
            // tag.
            convertView = inflater.inflate(R.layout.share_my_item_activity, null);
                holdView = new HoldView();
                // The layout id iv_vip1 is held in the field iv_vip and cast to GifView, so the
                // layout must declare that view as a GifView.
                holdView.iv_vip = (GifView) convertView.findViewById(R.id.iv_vip1);
                holdView.iv_head_pic = (ImageView) convertView.findViewById(R.id.iv_head_pic);
                holdView.tv_share_title = (TextView) convertView.findViewById(R.id.tv_share_title);
                holdView.tv_nick_name = (TextView) convertView.findViewById(R.id.tv_nick_name);
                holdView.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holdView.tv_message = (TextView) convertView.findViewById(R.id.tv_message);
                convertView.setTag(holdView);
        } else {
                holdView = (HoldView) convertView.getTag();
        }
        Map map = (Map) shareList.get(position);
        imageLoader.displayImage(CommonUtils.nullEmptyAndTrim(map.get("head_pic")), holdView.iv_head_pic);
        //根据积分设置vip等级图标
        int grade = VipGrade.getGrade(CommonUtils.nullEmptyAndTrim(map.get("integral")));
        // Set on every bind so a reused row shows this row's badge, not the previous one.
        holdView.iv_vip.setMovieResource(grade);
        
        holdView.tv_share_title.setText(CommonUtils.nullEmptyAndTrim(map.get("share_title")));
        holdView.tv_nick_name.setText(CommonUtils.nullEmptyAndTrim(map.get("nick_name")));
        holdView.tv_time.setText(CommonUtils.nullEmptyAndTrim(map.get("create_time")));
        // The cast drops any fraction, so 3.9 shows "3". Adding "" makes it text, because setText
        // with an int would look it up as a string resource id.
        holdView.tv_message.setText((int) CommonUtils.null2DoubleZero(map.get("count"))+"");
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
		public TextView tv_message;
		public GifView iv_vip;
	}
}
