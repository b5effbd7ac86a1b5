/*
 * Lets the user pick and upload a new avatar. onCreate opens the photo selector at once under
 * request code 2001. The first chosen photo is decoded into the bitmap field and previewed, and
 * the confirm button uploads that bitmap along with the user_id read from the "user" preferences.
 * When the upload succeeds, the returned pic_path is saved as head_pic and handed back to the
 * caller with result code 100. The back button and a successful upload both release the bitmap
 * before the screen closes.
 */
package com.pribenor.dahuo.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.pribenor.dahuo.R;
import com.pribenor.dahuo.common.base.CommonPicAsyncTask;
import com.pribenor.dahuo.common.base.CommonUtils;
import com.pribenor.dahuo.common.base.ImageUtil;
import com.pribenor.dahuo.common.base.MyConsant;
import com.pribenor.dahuo.common.base.ReturnCode;
import com.pribenor.dahuo.common.base.WhenAsyncTaskFinished;
import com.pribenor.dahuo.request.ActionName;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SetUserImageActivity extends Activity implements WhenAsyncTaskFinished, View.OnClickListener{
	
	ProgressDialog progressDialog;
	int width;
	Bitmap bitmap;
	
	String user_id = "";
	
	ImageView iv_set_head_pic;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_user_image);
		
		iv_set_head_pic = (ImageView) findViewById(R.id.iv_set_head_pic);
		findViewById(R.id.iv_set_head_pic_back).setOnClickListener(this);
		findViewById(R.id.iv_set_head_pic_sure).setOnClickListener(this);
		
		SharedPreferences users = getSharedPreferences("user", MODE_PRIVATE);
		user_id = users.getString("user_id", "");
		
		DisplayMetrics dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm);  
		// Screen width in pixels, passed as both size limits when the picked photo is decoded,
		// e.g. 1080 and 1080 on a 1080-pixel-wide display.
		width = dm.widthPixels;
		
		Intent intent = new Intent(SetUserImageActivity.this, PhotoSelectorActivity.class);
		startActivityForResult(intent, 2001);
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A cancelled picker returns no data, so the screen closes instead of waiting with nothing
		// to upload.
		if(data == null || data.getExtras() == null)
		{
			finish();
		}
		else if (requestCode == 2001) {
            List<PhotoModel> photos = (List<PhotoModel>) data.getExtras().getSerializable("photos");
            // An empty selection returns without closing, leaving bitmap unset.
            if (photos == null || photos.isEmpty()) return;
            Uri imageUri = Uri.parse(photos.get(0).getOriginalPath());
    		 bitmap = ImageUtil.getImage(imageUri, this, width, width);
    		iv_set_head_pic.setImageBitmap(bitmap);
        }
	}
	
	
	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		// On failure only the dialog is dismissed, and the user stays on the screen with the
		// preview still shown.
		CommonUtils.cancelProgressDialog(progressDialog);

		String returnCode = CommonUtils.nullToEmpty(resMap
				.get("returnCode"));
		if (servletName.equals(ActionName.UPLOADIMAGE)) {
			if (returnCode.equals(ReturnCode.SUCCESS)) {
				
				if (bitmap != null) {
					// The view is cleared before recycle so it never draws a recycled bitmap.
					iv_set_head_pic.setImageBitmap(null);
					bitmap.recycle();
				}
				Toast.makeText(this, "头像更新成功", Toast.LENGTH_SHORT).show();

				String pic_path = CommonUtils.nullEmptyAndTrim(resMap.get("pic_path"));
				
				SharedPreferences sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("head_pic", pic_path);
				editor.commit();
				
				Intent intent = new Intent();
				intent.putExtra("head_pic", pic_path);
				// Result code 100 with the head_pic extra gives the calling screen the new avatar
				// path.
				setResult(100, intent);
				finish();
			}
		}

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_set_head_pic_back:
			if (bitmap != null) {
				iv_set_head_pic.setImageBitmap(null);
				bitmap.recycle();
			}
			finish();
			break;
			
		case R.id.iv_set_head_pic_sure:
			progressDialog = CommonUtils.ShowDefaultProgressDialog(
					progressDialog, this, "", false);

			Map requestMap = new HashMap();
			requestMap.put("user_id", user_id); // 用户id
			requestMap.put("pic_type", MyConsant.PicType.USE_HEAD_IMG); // 图片类型
			CommonPicAsyncTask commonPicAsyncTask = new CommonPicAsyncTask(
					this, bitmap, this, ActionName.UPLOADIMAGE,20);
			commonPicAsyncTask.prepareDataStr(requestMap);
			commonPicAsyncTask.execute();
			
			break;
		default:
			break;
		}
	}
}
