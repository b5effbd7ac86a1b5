/*
 * Shows two paged photo grids, one for images the user uploaded and one for images the user
 * praised, each inside its own ScrollView, with an overlay that enlarges a tapped item. Both lists
 * grow by appending server pages whose offset is the current list size, and pulling past the
 * bottom of either scroll view loads the next page. Requests go through async tasks that report
 * back to whenAsyncTaskFinished, which appends results, reloads after an upload, or removes a
 * deleted entry. The user id comes from the "user" preferences, while image_id and checkId, set
 * when an own photo is tapped, drive the later praise and delete actions.
 */
package com.pribenor.dahuo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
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

/**
 * 
 * @描述：  个人相片墙acitivity类
 */
public class UserImageActivity extends Activity implements View.OnClickListener,WhenAsyncTaskFinished{
	
	
	GridView gv_myphoto,gv_zhanphoto;
	PicGridAdapter myPicGridAdapter,zhanPicGridAdapter;
	List myList = new ArrayList();
	List zhanList = new ArrayList();
	ProgressDialog progressDialog;
	String user_id = "",image_id = "";
	/**
	 * width and height are the screen size in pixels, used to scale picked photos; checkId is the
	 * position of the last tapped own photo and is used on delete.
	 */
	int width = 0, height = 0,checkId = -1;
	/**
	 * Set once the praised list has been requested, so switching to that tab triggers only the
	 * first load.
	 */
	boolean isZhan = false;
	ImageView iv_photo,iv_head_pic_big,iv_user_head,iv_gong;
	RelativeLayout rl_big;
	TextView tv_nick_name,tv_time,tv_praise;
	ScrollView scrollView1,scrollView2;
	/**
	 * slideTime counts move events seen while the view is scrolled to its end; slideBoolean marks
	 * that a load came from such a pull, and once set it stays true, so every later result for
	 * that list scrolls to the bottom.
	 */
	int slideTime1 = 0;
	boolean slideBoolean1 = false;
	int slideTime2 = 0;
	boolean slideBoolean2 = false;
	Handler handler = new Handler();
	ImageLoader imageLoader;
	AlertDialog alertDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_image_activity);
		initComAndData();
	}
	
	/**   
	 * @描述： 初始化控件及数据
	 */
	public void initComAndData() {
		imageLoader = ImageLoader.getInstance();
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        height = dm.heightPixels;
        findViewById(R.id.ll1).setVisibility(View.VISIBLE);
        findViewById(R.id.ll2).setVisibility(View.GONE);
		rl_big = (RelativeLayout) findViewById(R.id.rl_big);
		rl_big.setOnClickListener(this);
		iv_head_pic_big = (ImageView) findViewById(R.id.iv_head_pic_big);
		iv_user_head = (ImageView) findViewById(R.id.iv_user_head);
		tv_praise = (TextView) findViewById(R.id.tv_praise);
		tv_nick_name = (TextView) findViewById(R.id.tv_nick_name);
		tv_time = (TextView) findViewById(R.id.tv_time);
		iv_gong = (ImageView) findViewById(R.id.iv_gong);
		iv_photo = (ImageView) findViewById(R.id.iv_photo);
		SharedPreferences userInfo = getSharedPreferences("user", MODE_PRIVATE);
		user_id = userInfo.getString("user_id", "");
		findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_myphoto).setOnClickListener(this);
        findViewById(R.id.tv_zhan).setOnClickListener(this);
        iv_photo.setOnClickListener(this);
        iv_gong.setOnClickListener(this);
        iv_head_pic_big.setOnClickListener(this);
        
        scrollView1 = (ScrollView) findViewById(R.id.scrollView1);
        scrollView1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_MOVE:
					// The view counts as at the bottom when the child's measured height is no more
					// than the visible height plus the scroll offset; for example, a child of 2000
					// in a view of 800 scrolled by 1200 qualifies.
					if(scrollView1.getChildAt(0).getMeasuredHeight() <= v.getHeight() + v.getScrollY()){
						 slideTime1++;
					 }
					break;
				case MotionEvent.ACTION_UP:
					// More than 3 bottom move events count as a pull for more; the counter is
					// reset only by queryuserimage, so bottom moves from several short gestures
					// add up.
					if (slideTime1 > 3) {
						slideBoolean1 = true;
						queryuserimage();
					}
					break;
				}
				return false;
			}
		});
        scrollView2 = (ScrollView) findViewById(R.id.scrollView2);
        scrollView2.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_MOVE:
					if(scrollView2.getChildAt(0).getMeasuredHeight() <= v.getHeight() + v.getScrollY()){
						 slideTime2++;
					 }
					break;
				case MotionEvent.ACTION_UP:
					if (slideTime2 > 3) {
						slideBoolean2 = true;
						// Same pull rule as the first list, with querymypraiseimage resetting
						// slideTime2.
						querymypraiseimage();
					}
					break;
				}
				return false;
			}
        });
        gv_myphoto = (GridView) findViewById(R.id.gv_myphoto);
        gv_zhanphoto = (GridView) findViewById(R.id.gv_zhanphoto);
        myPicGridAdapter = new PicGridAdapter(myList, this);
        zhanPicGridAdapter = new PicGridAdapter(zhanList, this);
		gv_myphoto.setAdapter(myPicGridAdapter);
		gv_zhanphoto.setAdapter(zhanPicGridAdapter);
		gv_myphoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// checkId is kept so that a later successful delete removes this row from myList.
				checkId = arg2;
				Map map = (Map) myList.get(arg2);
				rl_big.setVisibility(View.VISIBLE);
				String image_path = CommonUtils.nullEmptyAndTrim(map.get("image_path"));
				String create_time = CommonUtils.nullEmptyAndTrim(map.get("create_time"));
				String head_pic = CommonUtils.nullEmptyAndTrim(map.get("head_pic"));
				String praise_user_ids = CommonUtils.nullEmptyAndTrim(map.get("user_ids"));
				// image_id is set only here, from own photos, so deleteImage and showPraise act on
				// the last own photo opened.
				image_id = CommonUtils.nullEmptyAndTrim(map.get("image_id"));
				imageLoader.displayImage(image_path, iv_head_pic_big);
				tv_nick_name.setText("我");
				// Keeps characters 5 to 15 of the time string; a string shorter than 16 characters
				// throws.
				tv_time.setText(create_time.substring(5, 16));
				iv_gong.setVisibility(View.VISIBLE);
				imageLoader.displayImage(head_pic,iv_user_head);
				// Handled separately because splitting an empty string yields one element; "3,7,9"
				// gives a count of 3.
				if (praise_user_ids.length() == 0) {
					tv_praise.setText("0");
				}
				else {
					String[] user_ids = praise_user_ids.split(",");
					tv_praise.setText(user_ids.length+"");
				}
			}
		});
        gv_zhanphoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Map map = (Map) zhanList.get(arg2);
				rl_big.setVisibility(View.VISIBLE);
				String image_path = CommonUtils.nullEmptyAndTrim(map.get("image_path"));
				String create_time = CommonUtils.nullEmptyAndTrim(map.get("create_time"));
				String head_pic = CommonUtils.nullEmptyAndTrim(map.get("head_pic"));
				String nick_name = CommonUtils.nullEmptyAndTrim(map.get("nick_name"));
				// The praise count arrives as a number and is truncated to int for display.
				int count = (int)CommonUtils.null2DoubleZero(map.get("count"));
				imageLoader.displayImage(image_path, iv_head_pic_big);
				tv_nick_name.setText(nick_name);
				tv_time.setText(create_time.substring(5, 16));
				imageLoader.displayImage(head_pic,iv_user_head);
				tv_praise.setText(count+"");
				// The action button is hidden here, so the praise list and delete are reachable
				// only from own photos.
				iv_gong.setVisibility(View.INVISIBLE);
			}
		});
        
        scrollView1.setVisibility(View.VISIBLE);
        queryuserimage();
	}
	
	/**   
	 * @描述：  请求服务器结束时调用此方法，处理返回的数据
	 * @param resMap
	 * @param servletName   
	 */
	@SuppressWarnings("rawtypes")
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		CommonUtils.cancelProgressDialog(progressDialog);//取消ProgressDialog
		String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));//返回状态
		if (servletName.equals(ActionName.QUERYUSERIMAGE)){//我上传的所有图片信息
			if (returnCode.equals(ReturnCode.SUCCESS)) {
				List userImages = (List) resMap.get("userImages");
				if (userImages != null && userImages.size() > 0) {
					// Results are appended, not replaced, because each request asks for the rows
					// after the current list size.
					myList.addAll(userImages);
					myPicGridAdapter.notifyDataSetChanged();
					if (slideBoolean1) {
						// Posted so the scroll runs after the grid has laid out the new rows.
						handler.post(new Runnable() {
							public void run() {
								scrollView1.fullScroll(ScrollView.FOCUS_DOWN);
							}
						});
					}
				}
			}
		}
		if (servletName.equals(ActionName.QUERYMYPRAISEIMAGE)){//我点赞的所有图片信息
			if (returnCode.equals(ReturnCode.SUCCESS)) {
				List myPraiseImages = (List) resMap.get("myPraiseImages");
				if (myPraiseImages != null && myPraiseImages.size() > 0) {
					zhanList.addAll(myPraiseImages);
					zhanPicGridAdapter.notifyDataSetChanged();
					if (slideBoolean2) {
						handler.post(new Runnable() {
							public void run() {
								scrollView2.fullScroll(ScrollView.FOCUS_DOWN);
							}
						});
					}
				}
			}
		}
		if (servletName.equals(ActionName.UPLOADIMAGE)){//上传图片信息
    		if (returnCode.equals(ReturnCode.SUCCESS)) {
    			// Reloading passes myList.size() as the page, so only entries beyond those already
    			// shown are fetched and appended.
    			queryuserimage();
			}
    	}
		if (servletName.equals(ActionName.DELETEUSERIMAGE)){//删除图片信息
			if (returnCode.equals(ReturnCode.SUCCESS)) {
				// checkId is the position from the last own-photo tap, the same item whose
				// image_id was sent for deletion.
				myList.remove(checkId);
				myPicGridAdapter.notifyDataSetChanged();
				Toast.makeText(UserImageActivity.this, "删除成功",Toast.LENGTH_SHORT).show();
			}
			else {
				Toast.makeText(UserImageActivity.this, "请稍后重试",Toast.LENGTH_SHORT).show();
			}
    	}
	}
	
	/**   
	 * @描述： 我上传的所有图片(显示)
	 */
	public void queryuserimage() {
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, UserImageActivity.this, "", false);
		slideTime1 = 0;
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("user_id", user_id);
		// page carries the current item count as an offset and rows fixes the batch at 21; for
		// example, with 42 items shown, the next call sends page 42.
		paramMap.put("page", myList.size());
		paramMap.put("rows", 21);
		new CommonAsyncTask(paramMap, UserImageActivity.this, UserImageActivity.this, ActionName.QUERYUSERIMAGE).execute();
	}
	
	/**   
	 * @描述： 我为别人点赞的所有图片(显示)
	 */
	public void querymypraiseimage() {
		// Set before the request, so later tab switches skip the first-load call even if this
		// request fails.
		isZhan = true;
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, UserImageActivity.this, "", false);
		slideTime2 = 0;
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("user_id", user_id);
		paramMap.put("page", zhanList.size());
		paramMap.put("rows", 21);
		new CommonAsyncTask(paramMap, UserImageActivity.this, UserImageActivity.this, ActionName.QUERYMYPRAISEIMAGE).execute();
	}
	
	/**   
	 * @描述： 从相册选择
	 * @param requestCode
	 * @param resultCode
	 * @param data   
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 2001 matches the request code used in showLocalImage; a cancelled pick returns no data
		// and is ignored.
		if (data != null && requestCode == 2001) {
			if (data.getData() != null) {
				Uri selectedImage = data.getData(); // 获取系统返回的照片的Uri
				// The picked image is loaded scaled to the screen size before upload.
				Bitmap bitmap = ImageUtil.getImage(selectedImage, UserImageActivity.this, width, height);
				progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, UserImageActivity.this, "", false);
	     		Map<String, Object> requestMap = new HashMap<String, Object>();
	     		requestMap.put("user_id", user_id);
	     		requestMap.put("pic_type", MyConsant.PicType.USE_IMG);
		 		CommonPicAsyncTask task = new CommonPicAsyncTask(UserImageActivity.this, bitmap, UserImageActivity.this, ActionName.UPLOADIMAGE, 20);
				task.prepareDataStr(requestMap);
				task.execute();
			}
		}
	}

	/**   
	 * @描述： 显示本地选择图片
	 */
	public void showLocalImage() {
		Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(i, 2001);
	}
	
	public void showGong() {
		// The dialog is built once and reused; its two rows route back to onClick, which cancels
		// it before acting.
		if (alertDialog == null) {
			View view = LayoutInflater.from(UserImageActivity.this).inflate(R.layout.dialog_userimage_gong, null);
			LinearLayout ll_praise = (LinearLayout) view.findViewById(R.id.ll_praise);
			ll_praise.setOnClickListener(this);
			LinearLayout ll_delete = (LinearLayout) view.findViewById(R.id.ll_delete);
			ll_delete.setOnClickListener(this);
			alertDialog = new AlertDialog.Builder(UserImageActivity.this).create();
			alertDialog.setView(view, 0, 0, 0, 0);
		}
		alertDialog.show();
	}
	
	public void deleteImage() {
		// Nothing is sent until an own photo has been tapped and has set image_id.
		if (image_id.length() != 0) {
			progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, UserImageActivity.this, "", false);
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("image_id", image_id);
			new CommonAsyncTask(paramMap, UserImageActivity.this, UserImageActivity.this, ActionName.DELETEUSERIMAGE).execute();
		}
	}
	/**
	 * @描述： 查看点赞
	 */
	public void showPraise() {
		if (image_id.length() != 0) {
			Intent intent = new Intent(UserImageActivity.this,PraiseActivity.class);
			intent.putExtra("image_id", image_id);
			startActivity(intent);
		}
	}
	
	/**   
	 * @描述： 点击事件监听器
	 * @param v   
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_gong:
			showGong();
			break;
		case R.id.iv_photo://显示本地图片
			showLocalImage();
			break;
		case R.id.ll_praise://查看点赞
			// alertDialog is non-null here because these rows exist only inside the dialog built
			// by showGong.
			alertDialog.cancel();
			showPraise();
			break;
		case R.id.ll_delete://删除
			alertDialog.cancel();
			deleteImage();
			break;
		case R.id.tv_myphoto://我的相片墙
			// Switching tabs only toggles visibility, so each list keeps the pages it has already
			// loaded.
			iv_photo.setVisibility(View.VISIBLE);
			scrollView2.setVisibility(View.GONE);
			scrollView1.setVisibility(View.VISIBLE);
			break;
		case R.id.tv_zhan://我点赞的图片
			iv_photo.setVisibility(View.GONE);
			scrollView1.setVisibility(View.GONE);
			scrollView2.setVisibility(View.VISIBLE);
			// The praised list loads on the first visit only; later pages come from pulling at the
			// bottom.
			if (!isZhan) {
				querymypraiseimage();
			}
			break;
		case R.id.iv_head_pic_big://隐藏放大的图片
			rl_big.setVisibility(View.GONE);
			break;
		}
	}
}
