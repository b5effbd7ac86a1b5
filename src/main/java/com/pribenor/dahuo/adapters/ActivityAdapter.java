/*
 * Binds a list of activity records, each a Map of field names to values, into rows of the
 * activity_item layout for an AdapterView. getView inflates a row once, keeps its child views in a
 * ViewHolder stored as the view's tag, and on every call rewrites the row from the record. It sets
 * a colour theme chosen by func_type, up to three thumbnails from imageList, badges for the
 * real-name requirement and sex, several counts, and a countdown to the start day. getDateDays
 * supplies that countdown by comparing full_begin_time with today's date, both read in the same
 * yy年MM月dd日 pattern. Images load asynchronously through the shared ImageLoader singleton.
 */
package com.pribenor.dahuo.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribenor.dahuo.R;
import com.pribenor.dahuo.common.base.CommonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ta.utdid2.android.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ActivityAdapter extends BaseAdapter {
	/**
	 * Backing records; getView casts each element to a raw Map, so an element of any other type
	 * makes that cast throw ClassCastException.
	 */
	List	list;
	LayoutInflater inflater;
	ImageLoader imageLoader;
	DisplayImageOptions options;

	public ActivityAdapter(List list, Context context) {
		this.list = list;
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		// Used for every thumbnail and the avatar: an empty URI or a failed load shows null_pic,
		// and loaded bitmaps go to both memory and disk caches so scrolling back does not fetch
		// them again.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.null_pic)
													.showImageOnFail(R.drawable.null_pic)
													.cacheInMemory(true)
													.cacheOnDisc(true)
													.build();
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
		// Ids are just positions, so they do not follow a record when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder	holder;
		
		// A view is inflated only when the AdapterView has none to recycle. Because views are
		// reused, each property set below must be set on every path, or a row keeps values from
		// the record it showed before.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_item, null);
			holder = new ViewHolder();
			holder.head_pic = (ImageView) convertView.findViewById(R.id.head_pic);
			holder.nick_name = (TextView) convertView.findViewById(R.id.nick_name);
			holder.activity_content = (TextView) convertView.findViewById(R.id.activity_content);
			//bottom title
			holder.tv_margin_time = (TextView) convertView.findViewById(R.id.tv_margin_time);
			holder.tv_finish_pic = (TextView) convertView	.findViewById(R.id.tv_finish_pic);
			holder.ll_margin_time = (LinearLayout) convertView.findViewById(R.id.ll_margin_time);
			holder.first_address = (TextView) convertView	.findViewById(R.id.first_address);
			holder.next_address = (TextView) convertView.findViewById(R.id.next_address);
			holder.tv_time = (TextView) convertView	.findViewById(R.id.tv_time);
			holder.iv_shiming = (ImageView) convertView	.findViewById(R.id.iv_shiming);
			holder.iv_sex = (ImageView) convertView .findViewById(R.id.iv_sex);
			holder.tv_address_detail = (TextView) convertView .findViewById(R.id.tv_address_detail);
			holder.look_num = (TextView) convertView.findViewById(R.id.look_num);
			holder.iv_1 = (ImageView) convertView.findViewById(R.id.iv_1);
			holder.iv_2 = (ImageView) convertView.findViewById(R.id.iv_2);
			holder.iv_3 = (ImageView) convertView.findViewById(R.id.iv_3);
			holder.ll_image_view = (LinearLayout) convertView.findViewById(R.id.ll_image_view);
			holder.type_title = (TextView) convertView.findViewById(R.id.type_title);
			holder.if_shimin = (TextView) convertView.findViewById(R.id.if_shimin);
			holder.distance = (TextView) convertView.findViewById(R.id.distance);//距离
			holder.tv_praise = (TextView) convertView.findViewById(R.id.tv_praise);//参与
			holder.iv_pinglun = (TextView) convertView.findViewById(R.id.iv_pinglun);//评论
			holder.tv_connection_num = (TextView) convertView.findViewById(R.id.tv_connection_num);//点赞
			holder.tv_today_pic = (TextView) convertView.findViewById(R.id.tv_today_pic);
			holder.rl_wai = (RelativeLayout) convertView.findViewById(R.id.rl_wai);//外框
			
			holder.imageView1= (ImageView) convertView.findViewById(R.id.imageView1);
			holder.imageView2= (ImageView) convertView.findViewById(R.id.imageView2);
			holder.imageView3= (ImageView) convertView.findViewById(R.id.imageView3);
			holder.imageView4= (ImageView) convertView.findViewById(R.id.imageView4);
			holder.imageView5= (ImageView) convertView.findViewById(R.id.imageView5);
			holder.imageView6= (ImageView) convertView.findViewById(R.id.imageView6);
			
			
			// The else branch relies on every recycled row carrying this holder as its tag.
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map map = (Map) list.get(position);
		String sex =  CommonUtils.nullEmptyAndTrim(map.get("sex"));//发布者性别
		String type_title = CommonUtils.nullEmptyAndTrim(map.get("type_title"));//活动标签
		// func_type "1" selects the normal drawables and black comment text, and "2" or "3" the
		// added drawables and white text. Any other value leaves whatever theme the recycled row
		// last had.
		if (CommonUtils.nullToEmpty(map.get("func_type")).equals("1")) {
			holder.rl_wai.setBackgroundResource(R.drawable.main_item_norme);
			holder.iv_pinglun.setTextColor(Color.BLACK);
			holder.iv_pinglun.setBackgroundResource(R.drawable.message_tag_normal);
			holder.imageView1.setImageResource(R.drawable.distance_normal);
			holder.imageView2.setImageResource(R.drawable.people_normal_tag);
			holder.imageView3.setImageResource(R.drawable.if_need_shiming_normal);
			holder.imageView4.setImageResource(R.drawable.star_normal);
			holder.imageView5.setImageResource(R.drawable.look_normal);
			holder.imageView6.setImageResource(R.drawable.love_mormal_tag);
			
		}else if (CommonUtils.nullToEmpty(map.get("func_type")).equals("2") || 
				CommonUtils.nullToEmpty(map.get("func_type")).equals("3")) {
			holder.rl_wai.setBackgroundResource(R.drawable.main_item_added);
			holder.iv_pinglun.setTextColor(Color.WHITE);
			holder.iv_pinglun.setBackgroundResource(R.drawable.message_tag_added);
			holder.imageView1.setImageResource(R.drawable.distance_added);
			holder.imageView2.setImageResource(R.drawable.people_added_tag);
			holder.imageView3.setImageResource(R.drawable.if_need_shiming_added);
			holder.imageView4.setImageResource(R.drawable.star_added);
			holder.imageView5.setImageResource(R.drawable.look_adder);
			holder.imageView6.setImageResource(R.drawable.love_added_tag);
			
		}
	
	
		// imageList holds Maps whose image_pic entries are URLs; a null list or an empty one hides
		// the whole thumbnail strip.
		List<Map> imageList = (List) map.get("imageList");
		if (imageList !=null) {
			if (imageList.size()==0) {
				holder.ll_image_view.setVisibility(View.GONE);
			}else if (imageList.size()==1) {
				holder.ll_image_view.setVisibility(View.VISIBLE);
				// INVISIBLE rather than GONE keeps the unused slots taking up space, so the
				// remaining thumbnail does not reflow into them.
				holder.iv_2.setVisibility(View.INVISIBLE);
				holder.iv_3.setVisibility(View.INVISIBLE);
				holder.iv_1.setVisibility(View.VISIBLE);
			
				String image_pic = CommonUtils.nullEmptyAndTrim(imageList.get(0).get("image_pic"));
				// Resetting to null_pic before the asynchronous load keeps a recycled view from
				// showing the previous row's picture until the new one arrives.
				holder.iv_1.setImageResource(R.drawable.null_pic);
				imageLoader.displayImage(image_pic, holder.iv_1,options);
			}else if (imageList.size()==2) {
				holder.ll_image_view.setVisibility(View.VISIBLE);
				holder.iv_1.setVisibility(View.VISIBLE);
				holder.iv_2.setVisibility(View.VISIBLE);
				holder.iv_3.setVisibility(View.INVISIBLE);
				holder.iv_1.setImageResource(R.drawable.null_pic);
				holder.iv_2.setImageResource(R.drawable.null_pic);
				String image_pic = CommonUtils.nullEmptyAndTrim(imageList.get(0).get("image_pic"));
				String imagePic2 = CommonUtils.nullEmptyAndTrim(imageList.get(1).get("image_pic"));
				imageLoader.displayImage(image_pic, holder.iv_1,options);
				imageLoader.displayImage(imagePic2, holder.iv_2,options);
			}else {
				holder.ll_image_view.setVisibility(View.VISIBLE);
				holder.iv_1.setVisibility(View.VISIBLE);
				holder.iv_2.setVisibility(View.VISIBLE);
				holder.iv_3.setVisibility(View.VISIBLE);
				holder.iv_1.setImageResource(R.drawable.null_pic);
				holder.iv_2.setImageResource(R.drawable.null_pic);
				holder.iv_3.setImageResource(R.drawable.null_pic);
			
				String image_pic = CommonUtils.nullEmptyAndTrim(imageList.get(0).get("image_pic"));
				String imagePic2 = CommonUtils.nullEmptyAndTrim(imageList.get(1).get("image_pic"));
				String imagePic3 = CommonUtils.nullEmptyAndTrim(imageList.get(2).get("image_pic"));
				imageLoader.displayImage(image_pic, holder.iv_1,options);
				imageLoader.displayImage(imagePic2, holder.iv_2,options);
				imageLoader.displayImage(imagePic3, holder.iv_3,options);
			}
		}else {
			holder.ll_image_view.setVisibility(View.GONE);
		}
		
		// Only the exact string "0.0" counts as no real-name requirement; "0", an empty value or
		// anything else shows the badge and the requirement text.
		if (CommonUtils.nullEmptyAndTrim(map.get("renzheng")).equals("0.0")) {
			holder.iv_shiming.setVisibility(View.GONE);
			holder.if_shimin.setText("不需实名");
		}else {
			holder.iv_shiming.setVisibility(View.VISIBLE);
			holder.if_shimin.setText("需实名");
		}
		// Only the value "女" picks the female icons; any other value, including an empty one,
		// falls back to the male icon and default avatar.
		if (sex.equals("女")) {
			holder.iv_sex.setImageResource(R.drawable.sex_woman);
			holder.head_pic.setImageResource(R.drawable.woman_pic);
		}else {
			holder.iv_sex.setImageResource(R.drawable.sex_main);
			holder.head_pic.setImageResource(R.drawable.main_pic);
		}
		String chufa_city = CommonUtils.nullEmptyAndTrim(map.get("chufa_city"));
		String city = CommonUtils.nullEmptyAndTrim(map.get("city"));
		if (!StringUtils.isEmpty(chufa_city)) {
			if (!StringUtils.isEmpty(city)) {
				
			}
		}
		holder.tv_time.setText(CommonUtils.nullEmptyAndTrim(map.get("full_begin_time")));
		holder.first_address.setText(chufa_city);
		holder.next_address.setText(city);
		CommonUtils.null2DoubleZero(map.get("latitude"));
		CommonUtils.null2DoubleZero(map.get("longitude"));
		CommonUtils.null2DoubleZero(map.get("status"));
		
		String head_pic = CommonUtils.nullEmptyAndTrim(map.get("head_pic"));
		// The sex-based default avatar set above stays unless a head_pic URL is present, in which
		// case the loader replaces it.
		if (head_pic.length() > 0) {
			imageLoader.displayImage(head_pic, holder.head_pic, options);
		}
		holder.tv_address_detail.setText(CommonUtils.nullEmptyAndTrim(map.get("address_describe")));
		holder.nick_name.setText(CommonUtils.nullEmptyAndTrim(map.get("nick_name")));
		// read_num is read as a double and truncated by the int cast, so both 12.0 and 12.9 show
		// as 12人看.
		holder.look_num.setText(((int)CommonUtils.null2DoubleZero(map.get("read_num")) + "人看"));
		
		holder.type_title.setText(type_title);
		
		double juli_double=CommonUtils.null2DoubleZero(map.get("juli"));
		double pinlun_double = CommonUtils.null2DoubleZero(map.get("pinglun"));
		double praise_double =CommonUtils.null2DoubleZero(map.get("praise"));

		
		// Distance, comment and favourite counts are truncated the same way; juli 3.7 displays as
		// 3km.
		holder.distance.setText((int)juli_double+"km");
		holder.iv_pinglun.setText(""+(int)pinlun_double);
		holder.tv_connection_num.setText((int)praise_double+"收藏");
		
		// A negative people_number shows only the participant count. Otherwise the text is
		// participants plus one over the limit, and the int addition runs before the string
		// concatenation: canjia_count 4.0 and people_number 10.0 give 5/10.
		if (CommonUtils.null2DoubleZero(map.get("people_number")) < 0) {
			holder.tv_praise.setText(""+Double.valueOf(CommonUtils.null2DoubleZero(map.get("canjia_count"))).intValue());
		}else {
			holder.tv_praise.setText(
					Double.valueOf(CommonUtils.null2DoubleZero(map.get("canjia_count"))).intValue() + 1 + "/"
					+Double.valueOf(CommonUtils.null2DoubleZero(map.get("people_number"))).intValue());
		}
		
		
		//当前时间
		SimpleDateFormat sdf = new SimpleDateFormat("yy年MM月dd日");
		// Today is formatted in the same pattern getDateDays parses, so both sides lose the time
		// of day and compare at day granularity.
		Date date = new Date(System.currentTimeMillis());
		String current_time = sdf.format(date);
		// A positive day count shows the countdown, zero shows the today marker, and a past start
		// hides all three. getDateDays also returns 0 when a string fails to parse, so an
		// unparseable time shows as today.
		if (getDateDays(CommonUtils.nullEmptyAndTrim(map.get("full_begin_time")),current_time) > 0) {
			holder.ll_margin_time.setVisibility(View.VISIBLE);
			holder.tv_finish_pic.setVisibility(View.GONE);
			holder.tv_today_pic.setVisibility(View.GONE);
			holder.tv_margin_time.setText(getDateDays(CommonUtils.nullEmptyAndTrim(map.get("full_begin_time")),current_time) + "");
		}else if (getDateDays(CommonUtils.nullEmptyAndTrim(map.get("full_begin_time")),current_time) == 0) {
			holder.tv_today_pic.setVisibility(View.VISIBLE);
			holder.ll_margin_time.setVisibility(View.GONE);
			holder.tv_finish_pic.setVisibility(View.GONE);
		}else {
			holder.ll_margin_time.setVisibility(View.GONE);
			holder.tv_finish_pic.setVisibility(View.GONE);
			holder.tv_today_pic.setVisibility(View.GONE);
		}
		holder.activity_content.setText(CommonUtils.nullEmptyAndTrim(map.get("activity_content")));
		return convertView;
	}

	// 两个日期相差的天数，解析失败时为0
	public int getDateDays(String beginDateStr,String curDateStr) {
		int days = 0;
		// Parsing with the display pattern yields midnight of each day in the default time zone.
		// parse reads only the leading date, so any text after it is ignored.
		SimpleDateFormat format = new SimpleDateFormat("yy年MM月dd日");
		Date beginDate;
		Date curDate;
		long diff = 0;
		try {
			beginDate = format.parse(beginDateStr);
			curDate = format.parse(curDateStr);
			long beginTime = beginDate.getTime();
			long curTime = curDate.getTime();
			diff = beginTime - curTime;
			// Milliseconds are divided down to whole days, truncating toward zero. A difference of
			// 259,200,000 ms gives 3, and a start earlier than today gives a negative count.
			diff = diff/1000/60/60/24;
		} catch (Exception e) {
		}
		// If either parse fails, diff is still 0 here.
		days = (int) diff;
		return days;
	}
	
	/**
	 * Caches one row's child views so getView can rebind them without lookups; one instance lives
	 * in each inflated row's tag.
	 */
	class ViewHolder{
		TextView nick_name;
		ImageView head_pic;
		TextView activity_content;
		//底部信息
		TextView tv_margin_time;
		TextView tv_finish_pic;
		LinearLayout ll_margin_time;
		TextView first_address;
		TextView next_address;
		TextView tv_time;
		
		ImageView iv_shiming;
		ImageView iv_sex;
		TextView tv_address_detail;
		
		TextView look_num;
		ImageView iv_1;
		ImageView iv_2;
		ImageView iv_3;
		LinearLayout ll_image_view;
		TextView type_title;
		TextView if_shimin;
		TextView distance;//距离
		TextView tv_praise;//参与人数
		TextView iv_pinglun; //评论人数
		TextView tv_connection_num;//点赞
		
		RelativeLayout rl_wai;//外框
		
		ImageView imageView1;
		ImageView imageView2;
		ImageView imageView3;
		ImageView imageView4;
		ImageView imageView5;
		ImageView imageView6;
		TextView tv_today_pic;
	}

}
