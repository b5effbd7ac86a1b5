/*
 * Lets the user write a share with a type, title, content and up to eight photos, then posts it
 * and uploads the photos. The share is created first through an ADDSHARE request. The share_id it
 * returns is then used by a chain of UPLOADIMAGE requests that send the photos one at a time from
 * the front of addPic. Every response comes back through whenAsyncTaskFinished, which picks the
 * next step by servlet name and return code. The type list lives in the shared Constant.typeList
 * and is fetched only when empty, and its first entry becomes the default selection.
 */
package com.pribenor.dahuo.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pribenor.dahuo.R;
import com.pribenor.dahuo.adapters.AddPicAdapter;
import com.pribenor.dahuo.adapters.TypeAdapter;
import com.pribenor.dahuo.common.base.CommonAsyncTask;
import com.pribenor.dahuo.common.base.CommonPicAsyncTask;
import com.pribenor.dahuo.common.base.CommonUtils;
import com.pribenor.dahuo.common.base.ImageUtil;
import com.pribenor.dahuo.common.base.MyConsant;
import com.pribenor.dahuo.common.base.ReturnCode;
import com.pribenor.dahuo.common.base.WhenAsyncTaskFinished;
import com.pribenor.dahuo.request.ActionName;
import com.pribenor.dahuo.request.Constant;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分享
 * @用途 分享
 */
public class ShareCreateActivity extends Activity  implements OnClickListener, WhenAsyncTaskFinished{
	ProgressDialog progressDialog;
	ProgressDialog progressDialog2;
	ImageLoader imageLoader;
	
	/**
	 * Holds the selected type's id, and createShare refuses to post while it is empty.
	 */
	String type_id = "";
	String user_id = "";
	/**
	 * Stays empty until the ADDSHARE response sets it. From then on the complete button only
	 * resumes the photo uploads.
	 */
	String share_id = "";
	
	ImageView iv_type_pic;
	ImageView iv_type;
	TextView tv_type_title;
	EditText et_title;
	EditText et_content;
	GridView gv_tupian;
	AddPicAdapter addPicAdapter;
	
	PopupWindow typeWindow;

	
	/**
	 * Holds the chosen photos followed by one placeholder bitmap that acts as the add button.
	 * picSize counts the trailing non-photo entries, so addPic.size() > picSize means photos
	 * remain. For example, three photos give size 4 with picSize 1, leaving three to upload.
	 */
	List<Bitmap> addPic = new ArrayList<Bitmap>();
	int picSize = 1;
	/**
	 * Half the screen size in pixels, set in initComAndData and passed as the decode bounds for
	 * picked images.
	 */
	int width = 0;
	int height = 0;
	/**
	 * The photo limit. When it is reached the placeholder is removed, picSize drops to 0 and
	 * canclick turns false, so every entry is a photo.
	 */
	int totalpic = 8;
	
	boolean canclick = true;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_create_activity);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initComAndData();
	}
	
	public void initComAndData(){
		
		DisplayMetrics dm= new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels/2;
		height = dm.heightPixels/2;
		
		imageLoader = ImageLoader.getInstance();
		user_id = getSharedPreferences("user", MODE_PRIVATE).getString("user_id", ""); 
		
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.iv_complete).setOnClickListener(this);
		iv_type = (ImageView)findViewById(R.id.iv_type);
		iv_type_pic = (ImageView)findViewById(R.id.iv_type_pic);
		et_title = (EditText)findViewById(R.id.et_title);
		et_content = (EditText)findViewById(R.id.et_content);
		
		tv_type_title = (TextView)findViewById(R.id.tv_type_title);
		gv_tupian = (GridView)findViewById(R.id.gv_tupian);
		// The placeholder is added first, and picked photos are inserted before it, so it always
		// stays last.
		Bitmap btmap = BitmapFactory.decodeResource(ShareCreateActivity.this.getResources(),R.drawable.a206);
		addPic.add(btmap);
		addPicAdapter = new AddPicAdapter(addPic,this);
		gv_tupian.setAdapter(addPicAdapter);
		gv_tupian.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Only the last cell, the placeholder, opens the picker, and only while the limit
				// has not been reached. Tapping a photo does nothing.
				if(arg2 == addPic.size()-1 && canclick){
					Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(i, 2001);
				}
			}
		});
		iv_type.setOnClickListener(this);
		iv_type_pic.setOnClickListener(this);
		tv_type_title.setOnClickListener(this);
		findViewById(R.id.rl_type).setOnClickListener(this);
		
		// Because the type list is cached in a static field, the request runs only when it has not
		// been loaded yet. In that case the default type is set in whenAsyncTaskFinished instead
		// of in the block below.
		if(Constant.typeList==null||Constant.typeList.size()==0){
			progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,this, "", false);
			new CommonAsyncTask(new HashMap(),this,this,ActionName.QUERYTYPE).execute();
		}
		// With a cached list, the first type becomes the default right away.
		if (Constant.typeList != null && Constant.typeList.size() > 0) {

			Map m = (Map) Constant.typeList.get(0);

			imageLoader.displayImage(CommonUtils.nullToEmpty(m
					.get("title_pic")), iv_type_pic);
			type_id = CommonUtils.nullToEmpty(m.get("type_id"));
			tv_type_title.setText(CommonUtils.nullToEmpty(m
					.get("type_title")));
		}
	}
	
	public void showType() {
		// Without loaded types there is nothing to pick, so the tap is ignored.
		if (Constant.typeList == null || Constant.typeList.size() == 0)
			return;

	 // The adapter is given the current selection by its title, not by its id.
	 String check_name = tv_type_title.getText().toString();			
		
		// 一个自定义的布局，作为显示的内容
		View typeView = LayoutInflater.from(this)
				.inflate(R.layout.type_activity, null);
		ListView types = (ListView) typeView.findViewById(R.id.type_list);
		types.setAdapter(new TypeAdapter(this, Constant.typeList,check_name));
		types.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {

				typeWindow.dismiss();
				// The row position indexes Constant.typeList directly, since the adapter is built
				// on that same list.
				Map m = (Map) Constant.typeList.get(arg2);
				imageLoader.displayImage(CommonUtils.nullToEmpty(m
						.get("title_pic")), iv_type_pic);
				type_id = CommonUtils.nullToEmpty(m.get("type_id"));
				tv_type_title.setText(CommonUtils.nullToEmpty(m
						.get("type_title")));
			}
		});
		// The popup is twelve times as wide as the type icon and opens 2 pixels below it.
		typeWindow = new PopupWindow(typeView,iv_type_pic.getWidth()*12, LayoutParams.WRAP_CONTENT);
		typeWindow.setContentView(typeView);
		// 设置触摸
		typeWindow.setFocusable(true);
		typeWindow.setTouchable(true);
		// 设置背景
		typeWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.white));
		// 如果设为false，则点击外部不会终止弹出窗口
		typeWindow.setOutsideTouchable(false);
		typeWindow.showAsDropDown(iv_type_pic,0, 2);
	}
	
	public void createShare(){
		// Without a stored user_id nothing happens and no message is shown.
		if(user_id.length()==0){
			return;
		}
		if(share_id.length()>0){ // 分享已建好，只续传上次没传上的图片
			uploadImage();
			return;
		}
		if(type_id.length()==0){
			Toast.makeText(ShareCreateActivity.this, "还未选择类型", Toast.LENGTH_SHORT).show();
			return;
		}
		
		String share_title = CommonUtils
		.nullEmptyAndTrim(et_title.getText());
		// Lengths are checked on the trimmed text, so leading and trailing spaces do not count.
		// For example, 21 characters left after trimming is rejected.
		if(share_title.length()==0){
			Toast.makeText(ShareCreateActivity.this, "请输入标题", Toast.LENGTH_SHORT).show();
			return;
		}
		if(share_title.length()>20){
			Toast.makeText(ShareCreateActivity.this, "标题不能超过20个字", Toast.LENGTH_SHORT).show();
			return;
		}
		
		String share_content = CommonUtils
		.nullEmptyAndTrim(et_content.getText());
		if(share_content.length()==0){
			Toast.makeText(ShareCreateActivity.this, "请输入内容", Toast.LENGTH_SHORT).show();
			return;
		}
		if(share_content.length()>200){
			Toast.makeText(ShareCreateActivity.this, "内容不能超过200个字", Toast.LENGTH_SHORT).show();
			return;
		}
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,this, "", false);
		Map paramMap = new HashMap();
		paramMap.put("user_id", user_id);
		paramMap.put("share_title", share_title);
		paramMap.put("share_content", share_content);
		// The selected type id is sent under the key share_type.
		paramMap.put("share_type", type_id);
		new CommonAsyncTask(paramMap,this,this,ActionName.ADDSHARE).execute();
	}
	
	/**
	 * Uploads one photo from the front of addPic per call. whenAsyncTaskFinished drops it from
	 * addPic and makes the next call after each successful upload, so a failed one stays for
	 * another try. The single progress dialog is reused across the whole chain.
	 */
	public void uploadImage(){
		
		if (progressDialog2 == null || !progressDialog2.isShowing()) {

			progressDialog2 = CommonUtils.ShowDefaultProgressDialog(
					progressDialog2, this, "图片上传中..", false);
		}
		
		
		Map requestMap = new HashMap();
		requestMap.put("share_id", share_id);
		requestMap.put("pic_type", MyConsant.PicType.SHARE_IMG);
		
		// When no photo remains, the call sends nothing.
		if(addPic.size()>picSize){
			Bitmap bitmap = addPic.get(0);
			CommonPicAsyncTask task = new CommonPicAsyncTask(this, bitmap, this, ActionName.UPLOADIMAGE, 20);
			task.prepareDataStr(requestMap);
			task.execute();
		}
	}
	
	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		// Runs for every response, success or not. A non-success result takes no further step; a
		// failed upload closes its dialog and keeps the photo for another try.
		CommonUtils.cancelProgressDialog(progressDialog);
		String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
		
		if (servletName.equals(ActionName.QUERYTYPE)
				&& returnCode.equals(ReturnCode.SUCCESS)) {
		
			// The response's list replaces the shared cache, so later screens reuse it.
			Constant.typeList = (List) resMap.get("typeList");
			if (Constant.typeList != null && Constant.typeList.size() > 0) {

				Map m = (Map) Constant.typeList.get(0);

				imageLoader.displayImage(CommonUtils.nullToEmpty(m
						.get("title_pic")), iv_type_pic);
				type_id = CommonUtils.nullToEmpty(m.get("type_id"));
				tv_type_title.setText(CommonUtils.nullToEmpty(m
						.get("type_title")));
			}
		}
		
		if (servletName.equals(ActionName.ADDSHARE)
				&& returnCode.equals(ReturnCode.SUCCESS)) {
			// From here share_id is non-empty, so later taps on complete skip validation and never
			// send a second ADDSHARE.
			share_id = CommonUtils.nullEmptyAndTrim(resMap
					.get("share_id"));
			
			// With no photos the share is complete and the screen closes at once.
			if(addPic.size()>picSize){
				Toast.makeText(ShareCreateActivity.this, "开始上传图片", Toast.LENGTH_SHORT).show();
				uploadImage();
			}else{
				Toast.makeText(ShareCreateActivity.this, "GOOD!", Toast.LENGTH_SHORT).show();
				goBack();
			}
			
		}
		
		if (servletName.equals(ActionName.UPLOADIMAGE)
				&& returnCode.equals(ReturnCode.SUCCESS)) {
			// The uploaded photo is always at index 0, so removing it moves the next one to the
			// front. With picSize 1 the loop stops when only the placeholder is left, and with
			// picSize 0 it stops when the list is empty.
			addPic.remove(0);
			if(addPic.size()>picSize){
				uploadImage();
			}else{
				CommonUtils.cancelProgressDialog(progressDialog2);
				Toast.makeText(ShareCreateActivity.this, "图片上传成功", Toast.LENGTH_SHORT).show();
				goBack();
			}
		}
		if (servletName.equals(ActionName.UPLOADIMAGE)
				&& !returnCode.equals(ReturnCode.SUCCESS)) {
			CommonUtils.cancelProgressDialog(progressDialog2);
			// Refreshes the grid so it shows only the photos that are still waiting to upload.
			addPicAdapter.notifyDataSetChanged();
			Toast.makeText(ShareCreateActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result that has no data, or no image URI, is ignored.
		if (null != data) {
			if (requestCode == 2001) {
				if (data.getData() != null) {

					Uri mPhotoUri = data.getData();
					Bitmap bitmap = ImageUtil.getImage(mPhotoUri, this, width, height);
					// Inserts before the last entry, the placeholder. For example, [p1, add]
					// becomes [p1, p2, add].
					addPic.add(addPic.size()-1, bitmap);

					// 达到上限时去掉末尾的添加按钮
					if(addPic.size()==totalpic+1){
						addPic.remove(addPic.size()-1);
						canclick=false;
						picSize=0;
					}
					addPicAdapter.notifyDataSetChanged();
				}
			}
		}
		
	}
	
	public void goBack(){
		Intent data = new Intent();
		// Both the back button and a finished upload return 1003 with an empty intent, so the
		// caller cannot tell them apart by the code.
		setResult(1003, data);
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			goBack();
			break;
		case R.id.iv_complete:
			createShare();
			break;
		// The whole type row and each of its three parts open the same type popup.
		case R.id.rl_type:
		case R.id.iv_type_pic:
		case R.id.tv_type_title:
		case R.id.iv_type:
			showType();
			break;
		}
		
	}
}
