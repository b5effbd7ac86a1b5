/*
 * Lets the user build a share from a title and a list of images, each with its own description,
 * then uploads the images one by one and posts the share. Images come from the "imagePath" and
 * "jsonImageList" extras, the photo selector (request 2001) or the camera (request 2007). Each
 * image is decoded at half size, shrunk by comp and added to bitMapList, while a map with an empty
 * "miaoshu" is added to iamgePathList at the same index. onShare fills the sendBitMapList queue
 * and uploadImage sends its head. whenAsyncTaskFinished chains the remaining uploads, merges the
 * server results by index in resetIamgePathList, then calls newaddshare, and on success returns
 * result 1003 and finishes.
 */
package com.pribenor.dahuo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pribenor.dahuo.R;
import com.pribenor.dahuo.common.base.CommonAsyncTask;
import com.pribenor.dahuo.common.base.CommonPicAsyncTask;
import com.pribenor.dahuo.common.base.CommonUtils;
import com.pribenor.dahuo.common.base.GJsonUtils;
import com.pribenor.dahuo.common.base.MyConsant;
import com.pribenor.dahuo.common.base.ReturnCode;
import com.pribenor.dahuo.common.base.WhenAsyncTaskFinished;
import com.pribenor.dahuo.request.ActionName;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewShareActivity extends Activity implements OnClickListener,
		WhenAsyncTaskFinished {

	private ImageView iv_addimage;

	private LinearLayout ll_image_container;
	
	private EditText share_title ;
	
	private TextView send_share ;
	
	/**
	 * Camera output file, set in takePhoto and read when request 2007 returns; it is saved in the
	 * instance state so the path survives the activity being recreated while the camera is open.
	 */
	private File takePicFile;

	/**
	 * Shown while the share request runs and closed at the start of every async callback.
	 */
	ProgressDialog progressDialog;
	/**
	 * Shown once for a whole batch of image uploads and closed after the last upload or on the
	 * first failure.
	 */
	ProgressDialog progressDialog2;

	int width = 0;
	int height = 0;
	
	/**
	 * Index-aligned with iamgePathList: every add or remove must touch both lists at the same
	 * position, or descriptions and server data attach to the wrong image.
	 */
	private ArrayList<Bitmap> bitMapList = new ArrayList<Bitmap>();
	/**
	 * Upload queue copied from bitMapList in onShare and consumed from the front, so the displayed
	 * list is left untouched.
	 */
	private ArrayList<Bitmap> sendBitMapList = new ArrayList<Bitmap>();
	private ArrayList iamgePathList = new ArrayList(); // 每张图片的描述及上传后的信息
	private ArrayList iamgePathList2 = new ArrayList(); // 服务器返回的图片信息
	/**
	 * Read from the "user" preferences in initView, empty if absent, and sent as share_user_id.
	 */
	private String user_id = "" ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because window features can't be requested once content
		// is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_activity_view);
		if (savedInstanceState != null) { // 拍照时界面被重建，取回照片文件
			takePicFile = (File) savedInstanceState.getSerializable("takePicFile");
		}
		initView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("takePicFile", takePicFile);
	}
	
	private void initView() {
		SharedPreferences preferences = getSharedPreferences("user",
				Context.MODE_PRIVATE);
		user_id = preferences.getString("user_id", "");
		getScreenSize();
		
		BitmapFactory.Options options=new BitmapFactory.Options();
		// Halves each dimension at decode time, so a 4000x3000 file decodes as 2000x1500 before
		// comp shrinks it further.
		options.inSampleSize = 2;
	
		// A missing or empty value skips this source; the same holds for jsonImageList below.
		String imagePath = (String) (getIntent().getExtras().get("imagePath"));
		if (imagePath!=null && imagePath.length()>0) {
			// A file that fails to decode gives null and is skipped with no entry in either list,
			// which keeps the two lists aligned.
			Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
			if (bitmap != null) {
				bitmap = comp(bitmap);
				bitMapList.add(bitmap);
				Map item = new HashMap();
				item.put("miaoshu", "");
				iamgePathList.add(item);
			}
		}
		String jsonImageList = (String) (getIntent().getExtras().get("jsonImageList"));
		if (jsonImageList!=null && jsonImageList.length()>0) {
			// The extra is a JSON array whose elements are used as file paths.
			List list = GJsonUtils.jsonToList(jsonImageList);
			for (int i = 0 ; i < list.size() ;i++) {
				Bitmap bitmap = BitmapFactory.decodeFile((String)list.get(i), options);
				if (bitmap != null) {
					bitmap = comp(bitmap);
					bitMapList.add(bitmap);
					Map item = new HashMap();
					item.put("miaoshu", "");
					iamgePathList.add(item);
				}
			}
		}
		
		iv_addimage = (ImageView) findViewById(R.id.iv_addimage);
		ll_image_container = (LinearLayout) findViewById(R.id.ll_image_container);
		share_title = (EditText) findViewById(R.id.share_title) ;
		send_share = (TextView) findViewById(R.id.send_share);
		
		iv_addimage.setOnClickListener(this);
		
		send_share.setOnClickListener(this);
		
		// Draws the images passed in through the intent before the user adds any.
		refreshImageList();
	}
	
	/**
	 * Stores a fifth of the screen width and two fifths of that; for a 1080 px screen, width = 216
	 * and height = 216/5*2 = 86 with integer division.
	 */
	private void getScreenSize() { // 获取手机的分辨率

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;

		width = width / 5;
		height = width / 5 * 2;
	}

	public void onBack(View v) { 
		finish();
	}

	
	// 弹出添加图片的按钮
	private void ShowAddImageButton() {
		// Offers camera, picker or cancel, and each choice dismisses the dialog.
		View view = View.inflate(this, R.layout.photo_or_takephoto, null);
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view);
		final AlertDialog dia = builder.show();
		TextView tv_take_photo = (TextView) view
				.findViewById(R.id.tv_take_photo);
		TextView tv_open_native = (TextView) view
				.findViewById(R.id.tv_open_native);
		TextView cancel = (TextView) view.findViewById(R.id.cancel);

		tv_take_photo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				takePhoto();
				dia.dismiss();
			}
		});
		tv_open_native.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				NewShareActivity.this.showLocalImage();
				dia.dismiss();
			}
		});

		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dia.dismiss();
			}
		});
	}

	private void takePhoto() {
		Intent cameraintent = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full-size image to this file, named by the current time in
		// milliseconds under external storage; the result code 2007 selects the matching branch in
		// onActivityResult.
		takePicFile = new File(Environment.getExternalStorageDirectory(),
				System.currentTimeMillis() + ".jpg");
		cameraintent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(takePicFile));
		startActivityForResult(cameraintent, 2007);
	}




	/**
	 * Result arrives under request code 2001 as a serializable "photos" list of PhotoModel.
	 */
	public void showLocalImage() {
		Intent intent = new Intent(this, PhotoSelectorActivity.class);
		this.startActivityForResult(intent, 2001);
	}
	
	
	
    /**
     * Checks for a title and at least one image, then starts the upload chain; the share itself is
     * posted only after every image uploads.
     */
    public void onShare() {  //发送按钮触发事件
    	if (share_title.getText().toString().trim().length() == 0) {
			Toast.makeText(this, "请上输入标题", Toast.LENGTH_SHORT).show();
			return ;
		}
    	if (bitMapList.size() == 0) {
			Toast.makeText(this, "请上传图片", Toast.LENGTH_SHORT).show();
			return ;
		}
    	
    	//点击上传
    	sendBitMapList.clear();
    	iamgePathList2.clear(); // 上次未发成功时留下的服务器图片信息
    	sendBitMapList.addAll(bitMapList);
    	uploadImage();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 2001) { // 获取selectPicture
			
			BitmapFactory.Options options=new BitmapFactory.Options();
			options.inSampleSize = 2;

			if (data != null && data.getExtras()!= null) {
				List<PhotoModel> photos = (List<PhotoModel>) data.getExtras().getSerializable("photos");
				if (photos != null && photos.isEmpty() == false) {
					for (int i = 0; i < photos.size(); i++) {
						Bitmap bitmap = BitmapFactory.decodeFile(photos.get(i).getOriginalPath(), options);
						if (bitmap != null) {
							bitmap = comp(bitmap);
							bitMapList.add(bitmap);
							Map item = new HashMap();
							item.put("miaoshu", "");
							iamgePathList.add(item);
						}								
					}			
					// Rebuilt only when the picker returned at least one photo.
					refreshImageList();
				}
			}
		} else if (requestCode == 2007) {
			BitmapFactory.Options options=new BitmapFactory.Options();
			options.inSampleSize = 2;
			Bitmap bitmap = BitmapFactory.decodeFile(takePicFile.getPath(), options);
			if (bitmap != null) {
				bitmap = comp(bitmap);
				bitMapList.add(bitmap);
				Map item = new HashMap();
				item.put("miaoshu", "");
				iamgePathList.add(item);
				refreshImageList();
			}

		}

	}
	
	// 刷新图片列表 
	private void refreshImageList() {
		// Rebuilds every row from scratch; each description is reloaded from its "miaoshu" entry,
		// so text typed earlier survives a rebuild.
		ll_image_container.removeAllViews();

		for (int i = 0; i < bitMapList.size(); i++) {
			final View child = View.inflate(NewShareActivity.this,
					R.layout.share_image_view_item, null);
			ImageView iv_iv = (ImageView) child.findViewById(R.id.iv_iv);
			final EditText et_neirong = (EditText) child
					.findViewById(R.id.et_neirong);
			// setText runs before the watcher is attached, so filling the field doesn't write back
			// into the map.
			et_neirong.setText((String)(((Map)(iamgePathList.get(i))).get("miaoshu")));
			
			// The captured index stays valid because every change to the lists is followed by a
			// full rebuild that captures fresh indexes.
			final int index = i;
			iv_iv.setImageBitmap(bitMapList.get(i));
			iv_iv.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					isDeleteImage(child, index);
					return false;
				}
			});
			et_neirong.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				// Keeps the map current on each edit, storing the trimmed text under "miaoshu".
				@Override
				public void afterTextChanged(Editable s) {
					((Map)(iamgePathList.get(index))).put("miaoshu", et_neirong.getText().toString().trim());
				}
			});

			ll_image_container.addView(child);
		}
}
	
	// 删除图片对话框
	private void isDeleteImage(final View child, final int index) {
		View view = View.inflate(NewShareActivity.this, R.layout.pop_is_delete,
				null);
		AlertDialog.Builder builder = new AlertDialog.Builder(NewShareActivity.this);
		builder.setView(view);
		final AlertDialog dia = builder.show();
		TextView tv_delete = (TextView) view.findViewById(R.id.tv_delete);
		TextView cancel = (TextView) view.findViewById(R.id.cancel);

		tv_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removes the same index from both lists, then rebuilds so the remaining rows get
				// renumbered indexes.
				iamgePathList.remove(index);
				bitMapList.remove(index);
				refreshImageList();
				dia.dismiss();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dia.dismiss();
			}
		});
	}
	
	/**
	 * Re-encodes to JPEG, dropping to quality 50 only if the output exceeds 100 MB
	 * (bytes/1024/1024). A bounds-only decode then picks inSampleSize so a landscape image nears
	 * 720 px wide and a portrait one 1080 px tall. For 2000x1500, be = (int)(2000/720) = 2, giving
	 * about 1000x750. A square image keeps be = 1.
	 */
	private Bitmap comp(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);		
        if( baos.toByteArray().length / 1024/1024 >100) {
             baos.reset();
             image.compress(Bitmap.CompressFormat.JPEG, 50, baos);
       }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float hh = 1080f;
        float ww = 720f;
        int be = 1;
        if (w > h && w > ww) {
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {
            be = (int) (newOpts.outHeight / hh);
        }
        if (be <= 0)
            be = 1;
        newOpts.inSampleSize = be;

        isBm = new ByteArrayInputStream(baos.toByteArray());
        bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
        return bitmap;
	}
	

	/**
	 * 图片压缩方法实现
	 * 
	 * @param image
	 */
	private Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos); // 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		int options = 100;
		while (baos.toByteArray().length / 1024 > 100) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
			baos.reset();// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, options, baos); // 这里压缩options%，把压缩后的数据存放到baos中
			options -= 10;// 每次都减少10
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
		return bitmap;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_addimage: // 添加图片
			ShowAddImageButton();
			break;
		case R.id.send_share: // 发送分享
			onShare();
			break;
		default:
			break;
		}
 
	}
	
	/**
	 * Posts the share once all uploads succeed; image_list carries the description maps, which
	 * resetIamgePathList has already filled with height, width and share_pic.
	 */
	private void newaddshare() {
		Map requestMap = new HashMap();
		requestMap.put("share_title", share_title.getText().toString().trim());
	    requestMap.put("share_type", "dt5");
	    requestMap.put("share_content","");
	    requestMap.put("share_user_id",user_id);
	    requestMap.put("share_activity_pic","");
	    requestMap.put("image_list", iamgePathList);			
	 
	    requestMap.put("share_address","") ;

		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, this, "", false);

		CommonAsyncTask commonAsyncTask = new CommonAsyncTask(requestMap, this,
				this, ActionName.NEWADDSHARE);
		commonAsyncTask.execute();
	}
	
	
	
	/**
	 * Sends only the head of the queue; the dialog is created only if it isn't already showing, so
	 * one dialog covers the whole batch.
	 */
	public void uploadImage() {
		if (progressDialog2 == null || progressDialog2.isShowing() == false) {
			progressDialog2 = CommonUtils.ShowDefaultProgressDialog(progressDialog2, this, "图片上传中..", false);
		}
		
		Map requestMap = new HashMap();
		requestMap.put("share_id", "");
		requestMap.put("pic_type", MyConsant.PicType.SHARE_IMG);

		if (sendBitMapList.size() > 0) {
			Bitmap bitmap = sendBitMapList.get(0);
			// Removed before sending, so the callback can tell from the queue size whether more
			// images remain.
			sendBitMapList.remove(0);

			CommonPicAsyncTask commnicationAsyncTask = new CommonPicAsyncTask(
					this, bitmap, this, ActionName.NEWUPLOADIMAGE, 20);
			commnicationAsyncTask.prepareDataStr(requestMap);
			commnicationAsyncTask.execute();
		}
	}
	
	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		// Closes the share dialog on every callback, including upload callbacks, where it may not
		// be showing.
		CommonUtils.cancelProgressDialog(progressDialog);
		String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
		
		// Only a successful upload advances the queue. On any other return code, no further upload
		// or share request is sent, and the dialog closes so that the share can be sent again.
		if (servletName.equals(ActionName.NEWUPLOADIMAGE) && returnCode.equals(ReturnCode.SUCCESS)) {
			Map iamgeItem = new HashMap();
			// Server sizes are read as doubles and truncated to int, so 640.0 becomes 640; a
			// missing value becomes 0.
			iamgeItem.put("height", Double.valueOf(CommonUtils.null2DoubleZero(resMap.get("height"))).intValue());
			iamgeItem.put("width", Double.valueOf(CommonUtils.null2DoubleZero(resMap.get("width"))).intValue());
			iamgeItem.put("pic_path", CommonUtils.nullToEmpty(resMap.get("pic_path")));
			iamgePathList2.add(iamgeItem); // 放到由服务器返回的图片列表中
			
			if (sendBitMapList.size()>0) {
				uploadImage(); //上传下一张图片
			}else {
				CommonUtils.cancelProgressDialog(progressDialog2);
				Toast.makeText(NewShareActivity.this, "图片上传成功", Toast.LENGTH_SHORT).show();
				// Merges the server results into the description maps before newaddshare sends
				// them.
				resetIamgePathList();
				newaddshare();
			}
		}
		// Any images still queued stay in sendBitMapList until the next onShare clears it.
		if (servletName.equals(ActionName.NEWUPLOADIMAGE) && !returnCode.equals(ReturnCode.SUCCESS)) {
			CommonUtils.cancelProgressDialog(progressDialog2);
			Toast.makeText(NewShareActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
		}
		
		// Result 1003 tells the caller a share was posted; a failed share only closes its dialog,
		// with no message.
		if (servletName.equals(ActionName.NEWADDSHARE) && returnCode.equals(ReturnCode.SUCCESS)) {
			Toast.makeText(NewShareActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
			setResult(1003, new Intent());
			finish();
		}
		
	}
	
	/**
	 * Pairs entry i of the server list with description map i and stops at the shorter list. With
	 * three uploaded images, maps 0 to 2 each gain height, width and share_pic, the last taken
	 * from pic_path.
	 */
	private void resetIamgePathList() {
		for (int i = 0 ; i <iamgePathList2.size() && (i < iamgePathList.size()) ; i++) {
			((Map)(iamgePathList.get(i))).put("height", ((Map)(iamgePathList2.get(i))).get("height"));
			((Map)(iamgePathList.get(i))).put("width", ((Map)(iamgePathList2.get(i))).get("width"));
			((Map)(iamgePathList.get(i))).put("share_pic", ((Map)(iamgePathList2.get(i))).get("pic_path"));
		}
	}

}
