/*
 * Composes a post with text and an optional photo for one activity and sends it to the server in
 * two steps. The submit button checks the input, shows a progress dialog and sends the text with
 * ADDACTIVITYBROADCASE. whenAsyncTaskFinished handles both server replies. After the text succeeds
 * it stores the returned broadcase_id and share_id, then either uploads the photo with UPLOADIMAGE
 * or finishes. The photo comes from the gallery (request 2001) or the camera (request 2011), and
 * tapping the preview offers to remove it.
 */
package com.pribenor.dahuo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.pribenor.dahuo.R;
import com.pribenor.dahuo.common.base.CommonAsyncTask;
import com.pribenor.dahuo.common.base.CommonPicAsyncTask;
import com.pribenor.dahuo.common.base.CommonUtils;
import com.pribenor.dahuo.common.base.ImageUtil;
import com.pribenor.dahuo.common.base.MyConsant;
import com.pribenor.dahuo.common.base.ReturnCode;
import com.pribenor.dahuo.common.base.WhenAsyncTaskFinished;
import com.pribenor.dahuo.request.ActionName;

import java.util.HashMap;
import java.util.Map;

public class BroadcaseInputActivity extends Activity implements View.OnClickListener,WhenAsyncTaskFinished{
	ImageView iv_pic,iv_photo,iv_bitmap;
	EditText et_content;
	/**
	 * activity_id and activity_user_id come trimmed from the intent, and user_id from the "user"
	 * preferences; broadcase_id stays empty until the text post succeeds.
	 */
	String broadcase_id = "",activity_id = "",user_id = "",activity_user_id = "";
	/**
	 * Starts as the intent's value and is replaced by the server's reply to the text post, so the
	 * photo upload sends the new one.
	 */
	String share_id = "";
	Bitmap bitmap;
	ProgressDialog progressDialog;
	/**
	 * Half the screen size, used as the size bound when decoding a gallery image.
	 */
	int width = 0,height = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.broadcase_activity);
		initComAndData();
	}
	
	public void initComAndData() {
		activity_id = CommonUtils.nullEmptyAndTrim(this.getIntent().getStringExtra("activity_id"));
		activity_user_id = CommonUtils.nullEmptyAndTrim(this.getIntent().getStringExtra("activity_user_id"));
		share_id = CommonUtils.nullEmptyAndTrim(this.getIntent().getStringExtra("share_id"));
		SharedPreferences sp = getSharedPreferences("user",
				Context.MODE_PRIVATE);
		user_id =sp.getString("user_id", "");
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// On a 1080 x 1920 screen this gives 540 x 960.
		width = dm.widthPixels / 2;
		height = dm.heightPixels / 2;
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.iv_gong).setOnClickListener(this);
		iv_pic = (ImageView) findViewById(R.id.iv_pic);
		iv_photo = (ImageView) findViewById(R.id.iv_photo);
		iv_bitmap = (ImageView) findViewById(R.id.iv_bitmap);
		iv_pic.setOnClickListener(this);
		iv_photo.setOnClickListener(this);
		iv_bitmap.setOnClickListener(this);
		et_content = (EditText) findViewById(R.id.et_content);
		
	}

	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		// The dialog is closed on every reply; when neither branch below matches, the screen stays
		// open with its input.
		CommonUtils.cancelProgressDialog(progressDialog);
		String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
		// The text must be posted first, because the photo upload needs the broadcase_id this
		// reply returns.
		if (servletName.equals(ActionName.ADDACTIVITYBROADCASE)&&returnCode.equals(ReturnCode.SUCCESS)){
			broadcase_id = CommonUtils.nullEmptyAndTrim(resMap.get("broadcase_id"));
			share_id = CommonUtils.nullEmptyAndTrim(resMap.get("share_id"));
			if(bitmap!=null){
				uploadImage();
			}else{
				goBack();
			}
		}
		if (servletName.equals(ActionName.UPLOADIMAGE) && returnCode.equals(ReturnCode.SUCCESS)) {
			CommonUtils.cancelProgressDialog(progressDialog);
			Toast.makeText(this, "图片上传成功", Toast.LENGTH_SHORT).show();
			goBack();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data!=null){
			if (requestCode == 2001) { // 图库选择
				if (data.getData() == null)
					return;
				Uri selectedImage = data.getData();
				bitmap = ImageUtil.getImage(
						selectedImage, this, width, height);
				iv_bitmap.setImageBitmap(bitmap);
			}
			// Without an output file, the camera returns only a small bitmap in the "data" extra,
			// and that is what gets uploaded.
			if (requestCode == 2011) { // 拍照选择
				Bundle bundle = data.getExtras();
				// 获取相机返回的数据，并转换为图片格式
				bitmap = (Bitmap) bundle.get("data");
				iv_bitmap.setImageBitmap(bitmap);
			}
		}
	}
	public void sureInput() {
		String broadcase_content = CommonUtils.nullEmptyAndTrim(et_content.getText());
		// Empty text passes when a photo is set, so a photo-only post is allowed.
		if (broadcase_content.length() == 0&&bitmap==null) {
			Toast.makeText(this, "不说两句吗？", Toast.LENGTH_SHORT).show();
		} else if (broadcase_content.length() > 200) {
			Toast.makeText(this, "直播内容不能超过200字哦？", Toast.LENGTH_SHORT).show();
		} else {
			progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, this, "", false);
			Map paramMap = new HashMap();
			paramMap.put("activity_id", activity_id);
			paramMap.put("broadcase_content", broadcase_content);
			paramMap.put("user_id", user_id);
			paramMap.put("activity_user_id", activity_user_id);
			paramMap.put("share_id", share_id);
			// This activity is both the context and the callback, so the reply arrives in
			// whenAsyncTaskFinished.
			new CommonAsyncTask(paramMap,this, this, ActionName.ADDACTIVITYBROADCASE)
			.execute();
		}
	}
	
	public void goBack(){
		Intent data = new Intent();
		// Result code 1005 with no extras tells the caller that the post went through.
		setResult(1005,data);
		finish();
	}
	public void uploadImage() {
		// Does nothing until the text post has set broadcase_id.
		if (broadcase_id.length() != 0&&bitmap!=null) {
			Map requestMap = new HashMap();
			requestMap.put("activity_id", activity_id);
			requestMap.put("broadcase_id", broadcase_id);
			requestMap.put("pic_type", MyConsant.PicType.BROADCASE_IMG);
			requestMap.put("user_id", user_id);
			requestMap.put("activity_user_id", activity_user_id);
			requestMap.put("share_id", share_id);
			CommonPicAsyncTask commonPicAsyncTask = new CommonPicAsyncTask(this,
					bitmap, this, ActionName.UPLOADIMAGE, 20);
			// The form fields are attached before execute, which then sends them with the bitmap.
			commonPicAsyncTask.prepareDataStr(requestMap);
			commonPicAsyncTask.execute();
		}
	}
	public void showLocal() {
		Intent i = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// 第二个参数为自定义的一个整型,标志着他的身份(也就是一个标签)
		startActivityForResult(i, 2001);
	}
	public void showPhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(intent, 2011);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_gong:
			sureInput();
			break;
		case R.id.iv_pic:
			showLocal();
			break;
		case R.id.iv_photo:
			showPhoto();
			break;
		case R.id.iv_bitmap:
			final AlertDialog alertDialog = new AlertDialog.Builder(this)
					.setTitle("温馨提示").setMessage("确定删除照片吗?")
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					})
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							// Once cleared, a later submit skips the upload and needs non-empty
							// text to pass sureInput.
							bitmap = null;
							iv_bitmap.setImageBitmap(null);
							dialog.cancel();
						}
					}).create();
			alertDialog.show();
			break;
		}
	}

}
