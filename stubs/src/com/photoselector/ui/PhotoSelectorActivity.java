// Stand-in for the PhotoSelector library's picker: a grid of the MediaStore images, newest first.
// Tapping an image selects or unselects it; 确定 returns the chosen ones as extra "photos"
// (a Serializable ArrayList<PhotoModel>), back returns nothing.
package com.photoselector.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.photoselector.model.PhotoModel;

import java.util.ArrayList;
import java.util.List;

public class PhotoSelectorActivity extends Activity {

	private final List<String> paths = new ArrayList<String>();
	private final List<String> chosen = new ArrayList<String>();
	private Button ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				paths.add(cursor.getString(0));
			}
			cursor.close();
		}
		final int size = getResources().getDisplayMetrics().widthPixels / 3;
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		ok = new Button(this);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<PhotoModel> photos = new ArrayList<PhotoModel>();
				for (String path : chosen) {
					photos.add(new PhotoModel(path));
				}
				Intent data = new Intent();
				data.putExtra("photos", photos);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		root.addView(ok);
		GridView grid = new GridView(this);
		grid.setNumColumns(3);
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return paths.size();
			}

			@Override
			public Object getItem(int position) {
				return paths.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView image = (ImageView) convertView;
				if (image == null) {
					image = new ImageView(PhotoSelectorActivity.this);
					image.setLayoutParams(new AbsListView.LayoutParams(size, size));
					image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
				String path = paths.get(position);
				ImageLoader.getInstance().displayImage("file://" + path, image);
				// A chosen image is tinted blue.
				if (chosen.contains(path)) {
					image.setColorFilter(Color.argb(128, 51, 181, 229));
				} else {
					image.clearColorFilter();
				}
				return image;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = paths.get(position);
				if (!chosen.remove(path)) {
					chosen.add(path);
				}
				ok.setText("确定(" + chosen.size() + ")");
				((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
			}
		});
		root.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
	}
}
