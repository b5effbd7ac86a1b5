/*
 * Shows another user's uploaded images in a paged grid inside a scroll view, fetching pages from
 * the server and appending them. The attention_user_id intent extra picks whose images load, while
 * user_id from the "user" shared preferences identifies the viewer for praising and uploading.
 * Network calls run through CommonAsyncTask or CommonPicAsyncTask, which report back to
 * whenAsyncTaskFinished with the action name, where the progress dialog is closed and the result
 * dispatched. Tapping a grid item records its image_id and opens the full-size viewer, and the
 * praise list and praise action later use that recorded id.
 */
package com.pribenor.dahuo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pribenor.dahuo.R;
import com.pribenor.dahuo.adapters.PicGridAdapter;
import com.pribenor.dahuo.common.base.CommonAsyncTask;
import com.pribenor.dahuo.common.base.CommonPicAsyncTask;
import com.pribenor.dahuo.common.base.CommonUtils;
import com.pribenor.dahuo.common.base.ImageUtil;
import com.pribenor.dahuo.common.base.MyConsant;
import com.pribenor.dahuo.common.base.ReturnCode;
import com.pribenor.dahuo.common.base.WhenAsyncTaskFinished;
import com.pribenor.dahuo.request.ActionName;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.sample.ViewPagerActivity;

public class UserImageOnlyActivity extends Activity implements
		OnClickListener, WhenAsyncTaskFinished {

	/**
	 * Holds the image maps loaded so far, read by their image_id and image_path keys; it backs
	 * myPicGridAdapter, and its size is sent as the page parameter of the next request.
	 */
	List myList = new ArrayList();
	List zhanList = new ArrayList();
	/**
	 * user_id is the viewer read from preferences, attention_user_id is the owner of the shown
	 * images, and image_id stays empty until a grid item is tapped.
	 */
	String user_id = "";
	String image_id = "";
	String attention_user_id = "";

	int width = 0;
	int height = 0;
	int checkId = -1;
	ScrollView scrollView;

	boolean isZhan = false;
	/**
	 * slideTime counts move events seen while the scroll view sits at its bottom; slideBoolean
	 * marks that a load came from pulling, so the result scrolls down to the new rows.
	 */
	int slideTime = 0;
	boolean slideBoolean = false;
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_image_activity);
		initComAndData();
	}

	public void initComAndData() {
		attention_user_id = getIntent().getStringExtra("attention_user_id");
		imageLoader = ImageLoader.getInstance();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;

		findViewById(R.id.ll1).setVisibility(View.GONE);
		findViewById(R.id.ll2).setVisibility(View.VISIBLE);
		findViewById(R.id.iv_photo).setVisibility(View.GONE);

		rl_big = (RelativeLayout) findViewById(R.id.rl_big);
		rl_big.setOnClickListener(this);
		iv_head_pic_big = (ImageView) findViewById(R.id.iv_head_pic_big);
		iv_user_head = (ImageView) findViewById(R.id.iv_user_head);
		tv_praise = (TextView) findViewById(R.id.tv_praise);
		tv_nick_name = (TextView) findViewById(R.id.tv_nick_name);
		tv_time = (TextView) findViewById(R.id.tv_time);
		iv_zhan = (ImageView) findViewById(R.id.iv_zhan);
		SharedPreferences s = getSharedPreferences("user", MODE_PRIVATE);
		user_id = s.getString("user_id", "");

		System.out.println(attention_user_id + ":" + user_id);

		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.iv_gong).setOnClickListener(this);
		iv_head_pic_big.setOnClickListener(this);
		iv_zhan.setOnClickListener(this);
		scrollView = (ScrollView) findViewById(R.id.scrollView1);

		// Pulling past the bottom of the list loads the next page on release
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// Only more than three bottom move events count as a pull: four moves then a
					// release loads a page, while a gesture that logged three or fewer does not;
					// queryuserimage resets the counter.
					if (slideTime > 3) {
						slideBoolean = true;
						queryuserimage();
					}
					break;
				case MotionEvent.ACTION_MOVE:
					// When the child's measured height is no more than the visible height plus the
					// scroll offset, the bottom edge of the content is on screen.
					if (scrollView.getChildAt(0).getMeasuredHeight() <= v.getHeight()
							+ v.getScrollY()) {
						slideTime++;
					}
					break;
				}
				// Returning false leaves the touch to the ScrollView, so it still scrolls
				// normally.
				return false;
			}
		});

		gv_myphoto = (GridView) findViewById(R.id.gv_myphoto);
		myPicGridAdapter = new PicGridAdapter(myList, this);
		zhanPicGridAdapter = new PicGridAdapter(zhanList, this);
		gv_myphoto.setAdapter(myPicGridAdapter);

		gv_myphoto.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The grid position indexes myList directly because the adapter is built on that
				// same list.
				image_id = CommonUtils.nullEmptyAndTrim(((Map) myList.get(arg2)).get("image_id"));
				Intent intent = new Intent(UserImageOnlyActivity.this,
						ViewPagerActivity.class);
				intent.putExtra("page", "0");
				intent.putExtra(
						"image_pic",
						CommonUtils.nullToEmpty(((Map) myList.get(arg2)).get("image_path")));
				startActivity(intent);
			}
		});

		scrollView.setVisibility(View.VISIBLE);
		queryuserimage();
	}

	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		CommonUtils.cancelProgressDialog(progressDialog);
		String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
		if (servletName.equals(ActionName.QUERYUSERIMAGE)
				&& returnCode.equals(ReturnCode.SUCCESS)) {
			// A missing or empty list adds nothing, so pulling past the end of the data only
			// closes the dialog.
			List pic = (List) resMap.get("userImages");
			if (pic != null && pic.size() > 0) {
				myList.addAll(pic);
				myPicGridAdapter.notifyDataSetChanged();
				if (slideBoolean) {
					// Posting defers the scroll until the grid has laid out the appended rows, so
					// the view lands on the new bottom.
					handler.post(new Runnable() {
						public void run() {
							scrollView.fullScroll(ScrollView.FOCUS_DOWN);
						}
					});
				}
			}
		}
		if (servletName.equals(ActionName.ADDUSERIMAGEPRAISE)) {
			if (returnCode.equals(ReturnCode.SUCCESS)) {
				// The count is bumped locally from the shown text instead of being reloaded; any
				// non-success return code shows the second toast instead.
				int praise = CommonUtils.null2Zero(tv_praise.getText());
				tv_praise.setText(String.valueOf(praise + 1));
				Toast.makeText(UserImageOnlyActivity.this, "关注一个", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(UserImageOnlyActivity.this, "您已关注过该图片",
						Toast.LENGTH_SHORT).show();
			}

		}

	}

	public void queryuserimage() {
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, this, "",
				false);
		// Cleared before each request so the next pull must again collect more than three bottom
		// moves.
		slideTime = 0;
		Map paramMap = new HashMap();
		paramMap.put("user_id", attention_user_id);
		// Sends the number of images already held, e.g. 0 on the first call and 21 after a first
		// reply of 21 images, with rows fixed at 21.
		paramMap.put("page", myList.size());
		paramMap.put("rows", 21);
		CommonAsyncTask commonAsyncTask = new CommonAsyncTask(paramMap, this,
				this, ActionName.QUERYUSERIMAGE);
		commonAsyncTask.execute();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null) {
			return;
		}

		// Only request code 2001 with a data URI uploads: the picked image is decoded scaled to
		// the screen size and sent as a USE_IMG picture under the viewer's id.
		if (requestCode == 2001) {
			if (data.getData() != null) {
				Uri uri = data.getData();
				Bitmap bitmap = ImageUtil.getImage(uri, this, width, height);
				progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,
						this, "", false);

				Map map = new HashMap();
				map.put("user_id", user_id);
				map.put("pic_type", MyConsant.PicType.USE_IMG);
				CommonPicAsyncTask commonAsyncTask = new CommonPicAsyncTask(
						this, bitmap, this, ActionName.UPLOADIMAGE, 20);
				commonAsyncTask.prepareDataStr(map);
				commonAsyncTask.execute();
			}
		}
	}

	AlertDialog alertDialog;

	@SuppressLint("InflateParams")
	public void showGong() {
		// The dialog is built once and reused; its delete row is hidden since these images belong
		// to another user.
		if (alertDialog == null) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.dialog_userimage_gong, null);
			LinearLayout ll_praise = (LinearLayout) view
					.findViewById(R.id.ll_praise);
			ll_praise.setOnClickListener(this);
			LinearLayout ll_delete = (LinearLayout) view
					.findViewById(R.id.ll_delete);
			ll_delete.setVisibility(View.GONE);
			alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setView(view, 0, 0, 0, 0);
		}
		alertDialog.show();
	}

	public void showPraise() {
		// Does nothing until a grid item tap has set image_id.
		if (image_id.length() != 0) {
			Intent intent = new Intent(this, PraiseActivity.class);
			intent.putExtra("image_id", image_id);
			startActivity(intent);
		}
	}

	public void praiseImage() {
		// Needs a tapped image and is skipped when the viewer is the owner of the images.
		if (image_id.length() != 0 && !user_id.equals(attention_user_id)) {
			progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, this,
					"", false);
			Map paramMap = new HashMap();
			paramMap.put("image_id", image_id);
			paramMap.put("user_id", user_id);
			CommonAsyncTask commonAsyncTask = new CommonAsyncTask(paramMap,
					this, this, ActionName.ADDUSERIMAGEPRAISE);
			commonAsyncTask.execute();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_gong:
			showGong();
			break;
		case R.id.ll_praise:
			// alertDialog is non-null here because ll_praise exists only inside the dialog that
			// showGong creates.
			alertDialog.cancel();
			showPraise();
			break;
		case R.id.iv_head_pic_big:
			// Tapping the enlarged head picture hides its overlay.
			rl_big.setVisibility(View.GONE);
			break;
		case R.id.iv_zhan:
			praiseImage();
			break;
		}
	}

	ProgressDialog progressDialog;

	PicGridAdapter myPicGridAdapter;
	PicGridAdapter zhanPicGridAdapter;
	GridView gv_myphoto;
	RelativeLayout rl_big;
	ImageView iv_head_pic_big;
	ImageView iv_user_head;
	TextView tv_praise, tv_nick_name, tv_time;
	ImageLoader imageLoader;
	ImageView iv_zhan;
}
