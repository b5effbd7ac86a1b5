// Stand-in for the IM demo's zoomable photo view: a plain ImageView.
package com.yuntongxun.ecdemo.photoview;

import android.content.Context;
import android.widget.ImageView;

public class PhotoView extends ImageView {

	public PhotoView(Context context) {
		super(context);
	}
}
