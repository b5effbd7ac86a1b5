/*
 * Shows one image full screen in a zoomable PhotoView, loaded by Universal Image Loader from the
 * URL or path in the "head_pic_path" extra.
 */
package com.pribenor.dahuo.activity;

import android.app.Activity;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.yuntongxun.ecdemo.photoview.PhotoView;

public class PhotoActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PhotoView photoView = new PhotoView(this); 
		setContentView(photoView);
		ImageLoader.getInstance().displayImage((String) getIntent().getExtras().get("head_pic_path"), photoView);
	}
		
}
