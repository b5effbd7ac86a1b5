/*
 * Lists the current user's shares page by page and opens one in ShareInfoActivity when it is
 * tapped. queryShare sends the user id, an empty share_type and the count already held as page.
 * whenAsyncTaskFinished appends each non-empty QUERYSHARE result to shareList, which backs
 * shareAdapter. A further page is requested when scrolling stops with the last row visible, and
 * when a started activity returns result code 1003. The iv_gong button opens ShareCreateActivity
 * for a result.
 */
package com.pribenor.dahuo.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.pribenor.dahuo.R;
import com.pribenor.dahuo.adapters.ShareAdapter;
import com.pribenor.dahuo.common.base.CommonAsyncTask;
import com.pribenor.dahuo.common.base.CommonUtils;
import com.pribenor.dahuo.common.base.ReturnCode;
import com.pribenor.dahuo.common.base.WhenAsyncTaskFinished;
import com.pribenor.dahuo.request.ActionName;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的分享
 */
public class ShareMyActivity extends Activity implements OnClickListener, WhenAsyncTaskFinished {

	ImageLoader imageLoader;
	
	/**
	 * Never reassigned here, so share_type is sent empty.
	 */
	String type_id = "";		//分享的分类
	
	String user_id = "";		//用户key值
	
	ListView lv_share;
	
	ProgressDialog progressDialog;
	
	ShareAdapter shareAdapter;
	
	int width = 0;
	
	/**
	 * Backing list for shareAdapter; its size is sent as page, so each result extends it.
	 */
	List shareList = new ArrayList();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_my_activity);
		initComAndData();
	}
	
	/**
	 * 初始化组件及相关数据
	 */
	@SuppressWarnings("deprecation")
	public void initComAndData()
	{
		imageLoader = ImageLoader.getInstance();
		DisplayMetrics dm=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		// Empty when no user_id has been saved; it is sent as is with each query.
		user_id = getSharedPreferences("user", Context.MODE_PRIVATE).getString("user_id", "");
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.iv_gong).setOnClickListener(this);
		lv_share = (ListView)this.findViewById(R.id.lv_share);
		shareAdapter = new ShareAdapter(shareList,this);
		lv_share.setAdapter(shareAdapter);
		//监听点击的事件
		lv_share.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the tapped position in shareList; the row's fields are copied into
				// extras, with share_id selecting the post to load.
				Map iMap = (Map)shareList.get(arg2);
				String share_id = CommonUtils.nullEmptyAndTrim(iMap.get("share_id"));
				String head_pic = CommonUtils.nullEmptyAndTrim(iMap.get("head_pic"));
				String share_title = CommonUtils.nullEmptyAndTrim(iMap.get("share_title"));
				String share_content = CommonUtils.nullEmptyAndTrim(iMap.get("share_content"));
				String nick_name = CommonUtils.nullEmptyAndTrim(iMap.get("nick_name"));
				String create_time = CommonUtils.nullEmptyAndTrim(iMap.get("create_time"));
				String integral = CommonUtils.nullEmptyAndTrim(iMap.get("integral"));
				String share_user_id = CommonUtils.nullEmptyAndTrim(iMap.get("user_id"));
				Intent intent = new Intent(ShareMyActivity.this,ShareInfoActivity.class);
				intent.putExtra("share_id", share_id);
				intent.putExtra("head_pic", head_pic);
				intent.putExtra("share_user_id", share_user_id);
				intent.putExtra("share_title", share_title);
				intent.putExtra("share_content", share_content);
				intent.putExtra("nick_name", nick_name);
				intent.putExtra("create_time", create_time);
				intent.putExtra("integral", integral);
				startActivity(intent);
			}
		});
		lv_share.setOnScrollListener(new OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires when scrolling settles with the last row visible; e.g. with 20 rows held
				// and row 19 visible, the next query sends page 20.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					queryShare();
				}
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible,
					int total) {

			}
		});
		// First page, sent with page 0 since shareList starts empty.
		queryShare();
	}
	
	public void queryShare()
	{
		progressDialog = CommonUtils.ShowDefaultProgressDialog(
				progressDialog, this, "", false);
		Map paramMap = new HashMap();
		paramMap.put("user_id", user_id);
		paramMap.put("share_type", type_id);
		// The number of shares already held, not a page index, with rows fixed at 20.
		paramMap.put("page", shareList.size());
		paramMap.put("rows", 20);
		AsyncTask asyncTask = new CommonAsyncTask(paramMap,
				ShareMyActivity.this, ShareMyActivity.this,
				ActionName.QUERYSHARE);
		asyncTask.execute();
	}
	
	 @Override
	 public void onActivityResult(int reqCode, int resultCode, Intent intent) {
		System.out.println("到这里");
	  super.onActivityResult(reqCode, resultCode, intent);
	  // Only the result code is checked, so any activity returning 1003 starts another query,
	  // whose rows are appended after those held.
	  if(resultCode==1003)
	  {
		  queryShare();
	  }
	 }
	
	/**
	 * 网络请求成功之后返回方法，主线程中执行
	 */
	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		// Runs for every action and result code, so a failed request still closes the dialog.
		CommonUtils.cancelProgressDialog(progressDialog);
		String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
		if (servletName.equals(ActionName.QUERYSHARE)
				&& returnCode.equals(ReturnCode.SUCCESS)) {
			// This local list shadows the field, hence this.shareList below.
			List<Map> shareList = (List<Map>)resMap.get("shareList");
			if(shareList != null && shareList.size() > 0)
			{
				this.shareList.addAll(shareList);
				shareAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回
		case R.id.iv_back:
			finish();
			break;
		//点击了功
		case R.id.iv_gong:
			Intent intent = new Intent(ShareMyActivity.this,ShareCreateActivity.class);
			// Request code 2003 is not compared in onActivityResult, which looks only at the
			// result code.
			startActivityForResult(intent, 2003);
			break;
		}
	}
}
