/*
 * Shows a paged list of shared posts under a header holding the user's avatar, nickname and
 * today/total share counts, and starts new shares from the camera or gallery. onActivityCreated
 * restores any pending camera file and calls initComAndData, which wires the views, adds the
 * header and fires queryShareAndNum. Replies come back through whenAsyncTaskFinished, which
 * appends rows to shareList and refreshes shareAdapter. Scrolling to the end calls queryShare for
 * 20 more rows, using the current list size as the page value. Photo results flow through
 * onActivityResult into NewShareActivity, and the type popup clears type_id and shareList before
 * reloading.
 */
package com.pribenor.dahuo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribenor.dahuo.R;
import com.pribenor.dahuo.adapters.ShareAdapter;
import com.pribenor.dahuo.common.base.CommonAsyncTask;
import com.pribenor.dahuo.common.base.CommonUtils;
import com.pribenor.dahuo.common.base.GJsonUtils;
import com.pribenor.dahuo.common.base.ReturnCode;
import com.pribenor.dahuo.common.base.WhenAsyncTaskFinished;
import com.pribenor.dahuo.request.ActionName;
import com.pribenor.dahuo.request.Constant;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareFragment extends MyFragment implements View.OnClickListener, WhenAsyncTaskFinished {
	/**
	 * Sent as share_type on every query; empty means all types, and showType enlarges the "全部"
	 * entry while it is empty.
	 */
	String type_id = "";
	TextView tv_share;
	String user_id = "";
	ListView lv_share;
	View childView;
	FragmentManager fragmentManager;
	int lastVisibleIndex = 0;
	int width = 0;
	/**
	 * Backing list shared with shareAdapter, holding one map per post; list positions are one
	 * higher than indexes here because of the header view.
	 */
	List shareList = new ArrayList();
	TextView tv_type_explain;
	TextView tv_total;
	TextView tv_today;
	ImageLoader imageLoader;
	DisplayImageOptions options;
	/**
	 * Reused across queries; reload checks it so that no second load starts while a query's dialog
	 * is still showing.
	 */
	ProgressDialog progressDialog;
	String head_pic;
	String nick_name;
	ImageView iv_head_pic;
	TextView tv_nick_name;
	PopupWindow typePopupWindow;
	/**
	 * Both are reset at the start of each query.
	 */
	int slideTime = 0;
	boolean slideBoolean = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.share_activity, container, false);
	}

	@Override
	public void reload() {
		// Re-reads the avatar from preferences and queries again; because page is
		// shareList.size(), new rows are appended after the ones already loaded.
		if (progressDialog == null || !progressDialog.isShowing()) {
			head_pic = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getString("head_pic", "");
			setHeader();
			queryShareAndNum();
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		childView = this.getView();
		if (savedInstanceState != null) { // 拍照时界面被重建，取回照片文件
			takePicFile = (File) savedInstanceState.getSerializable("takePicFile");
		}
		fragmentManager = getActivity().getSupportFragmentManager();
		initComAndData();
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the camera output file so that a 2007 result can still find its path after the
		// fragment is re-created.
		outState.putSerializable("takePicFile", takePicFile);
	}
	public void initComAndData() {
		imageLoader = ImageLoader.getInstance();
		// Empty or failed image URIs fall back to null_pic, and loaded images are cached in memory
		// and on disk.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.null_pic)
				.showImageOnFail(R.drawable.null_pic).cacheInMemory(true).cacheOnDisc(true).build();
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		user_id = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getString("user_id", "");
		head_pic = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getString("head_pic", "");
		nick_name = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getString("nick_name", "");
		tv_share = (TextView) childView.findViewById(R.id.tv_share);
		tv_share.setOnClickListener(this);
		childView.findViewById(R.id.iv_share).setOnClickListener(this);
		childView.findViewById(R.id.iv_gong).setOnClickListener(this);
		lv_share = (ListView) childView.findViewById(R.id.lv_share);
		lv_share.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position 0 is the header view
				if (position != 0) {
					// Position 3 maps to shareList index 2, since position 0 is the header.
					Map map = (Map) shareList.get(position - 1);
					String share_id = CommonUtils.nullEmptyAndTrim(map.get("share_id"));
					Intent intent = new Intent(getActivity(), ShareInfoActivity.class);
					intent.putExtra("share_id", share_id);
					startActivity(intent);
				}

			}
		});
		lv_share.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads more only when scrolling stops on the last row and at least 20 rows are
				// loaded. For example, 20 rows plus the header give a count of 21, so last
				// position 20 triggers the load.
				if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1
						&& shareList.size() >= 20) {
					queryShare();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				lastVisibleIndex = firstVisibleItem + visibleItemCount;
			}
		});
		// addHeader must run before setHeader, because it assigns iv_head_pic and tv_nick_name,
		// which setHeader fills.
		addHeader();
		setHeader();
		shareAdapter = new ShareAdapter(shareList, getActivity());
		lv_share.setAdapter(shareAdapter);
		queryShareAndNum();
		
	}
	private void setHeader(){
		imageLoader.displayImage(head_pic, iv_head_pic, options);
		tv_nick_name.setText(nick_name);
	}
	/**
	 * Shows a dialog offering camera, gallery picker or cancel; each choice dismisses it.
	 */
	private void ShowAddImageButton() {
		View view = View.inflate(getActivity(), R.layout.photo_or_takephoto, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(view);
		final AlertDialog dia = builder.show();
		TextView tv_take_photo = (TextView) view.findViewById(R.id.tv_take_photo);
		TextView tv_open_native = (TextView) view.findViewById(R.id.tv_open_native);
		TextView cancel = (TextView) view.findViewById(R.id.cancel);
		tv_take_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePhoto();
				dia.dismiss();
			}
		});
		tv_open_native.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), PhotoSelectorActivity.class);
				// The 2001 result is read in onActivityResult from its "photos" extra.
				startActivityForResult(intent, 2001);
				dia.dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dia.dismiss();
			}
		});
	}
	private void takePhoto() {
		Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Named by the current time in the external storage root. The field keeps it so that
		// onActivityResult can read the path after the camera returns.
		takePicFile = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");
		cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(takePicFile));
		startActivityForResult(cameraintent, 2007);
	}
	private File takePicFile;
	/**
	 * Uses the system picker under the same request code 2001 as the photo selector.
	 */
	public void showLocalImage() {
		Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(i, 2001);
	}
	
	private void addHeader(){
		View view = View.inflate(getActivity(), R.layout.share_header_item_view, null);
		lv_share.addHeaderView(view);
		iv_head_pic = (ImageView) view.findViewById(R.id.iv_head_pic);
		tv_nick_name = (TextView) view.findViewById(R.id.tv_nick_name);
		tv_type_explain = (TextView) view.findViewById(R.id.tv_type_explain);
		tv_total = (TextView) view.findViewById(R.id.tv_total);
		tv_today = (TextView) view.findViewById(R.id.tv_today);
	}
	ShareAdapter shareAdapter;

	/**
	 * Fetches the next page for the current type. With 40 rows loaded it sends page 40 and rows
	 * 20, so the server receives a row offset rather than a page number.
	 */
	public void queryShare() {
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, getActivity(), "", false);
		slideTime = 0;
		Map paramMap = new HashMap();
		paramMap.put("share_type", type_id);
		paramMap.put("page", shareList.size());
		paramMap.put("rows", 20);
		
		CommonAsyncTask mCommonAsyncTask = new CommonAsyncTask(paramMap, getActivity(), this, ActionName.QUERYSHARE);
		mCommonAsyncTask.execute();
	}
	/**
	 * Like queryShare, but also sends user_id; its reply carries the share counts shown in the
	 * header.
	 */
	public void queryShareAndNum() {
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, getActivity(), "", false);
		slideTime = 0;
		slideBoolean = false;
		Map paramMap = new HashMap();
		paramMap.put("user_id", user_id);
		paramMap.put("share_type", type_id);
		paramMap.put("page", shareList.size());
		paramMap.put("rows", 20);
		
		CommonAsyncTask mCommonAsyncTask = new CommonAsyncTask(paramMap, getActivity(), this, ActionName.QUERYSHAREANDNUM);
		mCommonAsyncTask.execute();
	}
	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		// The dialog is cancelled for every reply before the servlet name or return code is
		// checked.
		CommonUtils.cancelProgressDialog(progressDialog);
		String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
		if (servletName.equals(ActionName.QUERYSHARE) && returnCode.equals(ReturnCode.SUCCESS)) {
			List list = (List) resMap.get("shareList");
			// A non-empty page is appended. An empty page still refreshes the adapter, and a null
			// list leaves everything untouched.
			if (list != null && list.size() > 0) {
				shareList.addAll(list);
				shareAdapter.notifyDataSetChanged();
			}
			if (list != null && list.size() == 0) {
				shareAdapter.notifyDataSetChanged();
			}
		}
		if (servletName.equals(ActionName.QUERYSHAREANDNUM) && returnCode.equals(ReturnCode.SUCCESS)) {
			List list = (List) resMap.get("shareList");
			// Missing counts become 0 through null2DoubleZero, and the double values are truncated
			// to int.
			int shareTotal = (int)CommonUtils.null2DoubleZero(resMap.get("shareTotal"));
			int shareUser = (int)CommonUtils.null2DoubleZero(resMap.get("shareUser"));
			int shareToday = (int)CommonUtils.null2DoubleZero(resMap.get("shareToday"));
			tv_today.setText(shareToday+"");
			tv_total.setText(shareTotal+"");
			if (list != null && list.size() > 0) {
				shareList.addAll(list);
				shareAdapter.notifyDataSetChanged();
			}
			if (list != null && list.size() == 0) {
				shareAdapter.notifyDataSetChanged();
			}
		}
		// A type-list reply is stored in Constant.typeList and immediately opens the type popup.
		if (servletName.equals(ActionName.QUERYTYPE) && returnCode.equals(ReturnCode.SUCCESS)) {
			Constant.typeList = (List) resMap.get("typeList");
			showType();
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request ending with result code 1003 and data loads the next page.
		if (resultCode == 1003) {
			if (data == null) {
				return;
			}
			queryShare();
		}
		// 2001: photos picked from the gallery, 2007: photo taken with the camera (not cancelled)
		if (requestCode == 2001) {
			if (data == null || data.getExtras() == null) {
				return;
			}
			List<PhotoModel> photos = (List<PhotoModel>) data.getExtras().getSerializable("photos");
			if (photos == null || photos.isEmpty()) {
				return;
			}
			// The original path of each picked photo is collected and passed to NewShareActivity
			// as a JSON array.
			ArrayList imageList = new ArrayList();
			for (int i = 0; i < photos.size(); i++) {
				imageList.add(photos.get(i).getOriginalPath());
			}
			String jsonImageList = GJsonUtils.objectToJson(imageList);
			Intent intent = new Intent(getActivity(), NewShareActivity.class);
			intent.putExtra("jsonImageList", jsonImageList);
			startActivityForResult(intent, 2003);
		} else if (requestCode == 2007 && resultCode == Activity.RESULT_OK && takePicFile.getPath() != null && takePicFile.getPath().length() != 0) {
			Intent intent = new Intent(getActivity(), NewShareActivity.class);
			intent.putExtra("imagePath", takePicFile.getPath());
			startActivityForResult(intent, 2003);
		}
	}
	/**
	 * Builds a popup holding a "my shares" entry and an "all" entry. The popup takes rl_popu's
	 * layout width and is centred horizontally under tv_share, 20 px below it.
	 */
	public void showType() {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_type, null);
		LinearLayout ll_type = (LinearLayout) view.findViewById(R.id.ll_type);
		RelativeLayout rl_popu = (RelativeLayout) view.findViewById(R.id.rl_popu);
		System.out.println("当前宽度："+rl_popu.getLayoutParams().width);
		TextView tv_my = (TextView) view.findViewById(R.id.tv_my);
		tv_my.setOnClickListener(this);
		View checkView1 = LayoutInflater.from(getActivity()).inflate(R.layout.type_share_item, null);
		TextView title1 = (TextView) checkView1.findViewById(R.id.tv_title);
		title1.setText("全部");
		if (type_id.length() == 0) {
			// Enlarging the text by 0.1 px marks "all" as the current choice.
			title1.setTextSize(TypedValue.COMPLEX_UNIT_PX, title1.getTextSize() + 0.1f);
		}
		checkView1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				typePopupWindow.dismiss();
				type_id = "";
				// The list is cleared before the query so that page restarts at 0 and the "all"
				// results replace the filtered ones.
				shareList.clear();
				queryShareAndNum();
			}
		});
		ll_type.addView(checkView1);
		typePopupWindow = new PopupWindow(view, rl_popu.getLayoutParams().width, ViewGroup.LayoutParams.WRAP_CONTENT);
		typePopupWindow.setFocusable(true);
		typePopupWindow.setTouchable(true);
		typePopupWindow.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.touming));
		typePopupWindow.setOutsideTouchable(false);
		typePopupWindow.showAsDropDown(tv_share, tv_share.getWidth() / 2 - rl_popu.getLayoutParams().width / 2, 20);
	}
	/**
	 * If the fragment at index is not yet added, it is added to father_view on the back stack.
	 * Then each fragment gets its own transaction that shows the one at index and hides all the
	 * others.
	 */
	public void loadFragment(int index) {
		Fragment fragment = Activities.fragments.get(index);
		FragmentTransaction ft = fragmentManager.beginTransaction();
		fragment.onPause();
		if (fragment.isAdded()) {
			fragment.onResume();
		} else {
			ft.add(R.id.father_view, fragment);
			ft.addToBackStack(null);
		}
		ft.commit();
		for (int i = 0; i < Activities.fragments.size(); i++) {
			Fragment fragment2 = Activities.fragments.get(i);
			ft = fragmentManager.beginTransaction();
			if (index == i) {
				ft.show(fragment2);
			} else {
				ft.hide(fragment2);
			}
			ft.commit();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// Returns to the fragment at index 0.
			loadFragment(0);
			break;
		case R.id.iv_gong:
			ShowAddImageButton();
			break;
		case R.id.tv_share:
		case R.id.iv_share:
			showType();
			break;
		case R.id.tv_my:
			// The popup is dismissed before ShareMyActivity opens, so it is not left showing over
			// the list on return.
			typePopupWindow.dismiss();
			Intent intent = new Intent(getActivity(), ShareMyActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}
}
