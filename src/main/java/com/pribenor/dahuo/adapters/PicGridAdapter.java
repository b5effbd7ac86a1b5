/*
 * Fills a grid from a list of maps, loading each entry's "image_path" value into the row's
 * ImageView through the shared ImageLoader. When the add flag is true, the loader's fail, complete
 * and cancel callbacks swap the picture of the last position for the a206 drawable. The adapter
 * adds no entry of its own for that cell, so the caller's list must already end with one.
 */
package com.pribenor.dahuo.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pribenor.dahuo.R;
import com.pribenor.dahuo.common.base.CommonUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;
import java.util.Map;

/**
 * 图片网格adapter，add为true时最后一项显示添加图标
 */
public class PicGridAdapter extends BaseAdapter {
	List list;
	LayoutInflater inflater; // 动态加载布局
	ImageLoader imageLoader;
	Context context ;
	/**
	 * Defaults to false, so the two-argument constructor never swaps the last cell's picture.
	 */
	boolean add = false ;
	
	public PicGridAdapter(List list, Context context) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.imageLoader = ImageLoader.getInstance();
		this.context = context;
	}
	public PicGridAdapter(List list, Context context,boolean add) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.imageLoader = ImageLoader.getInstance();
		this.context = context;
		this.add = add ;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with a null parent only when the grid has no view to reuse; the ImageView
			// is looked up again on every call because no holder is cached in the tag.
			convertView = inflater.inflate(R.layout.user_setting_imgs_item, null);
		}
		final ImageView iv_head_pic = (ImageView) convertView.findViewById(R.id.iv_head_pic);

		// The map cast assumes every list element is a Map, otherwise this throws
		// ClassCastException.
		String image_path = CommonUtils.nullEmptyAndTrim(((Map)list.get(position)).get("image_path"));
		imageLoader.displayImage(image_path, iv_head_pic, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String uri, View view) {
				
			}
			
			@Override
			public void onLoadingFailed(String uri, View view, FailReason fail) {
				myLoad();
			}
			
			@Override
			public void onLoadingComplete(String uri, View view, Bitmap bm) {
				myLoad();
			}
			
			@Override
			public void onLoadingCancelled(String uri, View view) {
				myLoad();
				
			}
			
			// Runs after the load ends in any way but start, so the a206 drawable overwrites
			// whatever the loader showed; with four entries and add true, only position 3 changes.
			public void myLoad() {
				if(position == list.size()-1 && add){
					iv_head_pic.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.a206));
				}
			}
		});
		
		return convertView;
	}

}
