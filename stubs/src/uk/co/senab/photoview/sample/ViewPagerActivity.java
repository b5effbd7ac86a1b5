// Stand-in for the PhotoView sample's ViewPagerActivity: pages through the pictures of the
// comma-separated extra "image_pic", starting at the index in the String extra "page".
package uk.co.senab.photoview.sample;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ViewPagerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String images = getIntent().getStringExtra("image_pic");
		final String[] urls = (images == null ? "" : images).split(",");
		int page = 0;
		try {
			page = Integer.parseInt(getIntent().getStringExtra("page").trim());
		} catch (Exception e) {
			// no or no valid index: the first picture
		}
		ViewPager pager = new ViewPager(this);
		pager.setBackgroundColor(Color.BLACK);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Each page is a plain ImageView, so unlike the PhotoView sample, whose pages are
				// PhotoViews, a picture here can't be pinch-zoomed or panned.
				ImageView image = new ImageView(container.getContext());
				container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				ImageLoader.getInstance().displayImage(urls[position].trim(), image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setCurrentItem(page);
		setContentView(pager);
	}
}
