/*
 * Edits a text description and up to four images, one per slot. The intent supplies the text and a
 * JSON list of maps, each holding a slot name ("iv1" to "iv4") and an image uri. Each entry fills
 * the matching slot and saves the uri as that view's tag. Tapping a slot opens the gallery, and
 * the picked image replaces that slot. Completing rebuilds the list from every tagged slot and
 * returns it as JSON with the text under result code 1001; back closes without a result.
 */
package com.pribenor.dahuo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import com.pribenor.dahuo.R;
import com.pribenor.dahuo.common.base.CommonUtils;
import com.pribenor.dahuo.common.base.GJsonUtils;
import com.pribenor.dahuo.common.base.ImageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentActivity extends Activity implements View.OnClickListener{
	EditText etContent;
	ImageView iv1,iv2,iv3,iv4,currentImageView;
	/**
	 * Filled from the incoming JSON, then cleared and rebuilt from the slot tags in goBack.
	 */
	List list = new ArrayList();
	/**
	 * A quarter of the screen width, used as the side of each square slot and as the decode size
	 * for its image.
	 */
	int width = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_content);
		initComAndData();
		// A result for the picker can arrive in a new instance (after a rotation, say).
		if (savedInstanceState != null)
			currentImageView = (ImageView) findViewById(savedInstanceState.getInt("currentImageView", View.NO_ID));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (currentImageView != null)
			outState.putInt("currentImageView", currentImageView.getId());
	}

	public void initComAndData() {
		Intent intent = getIntent();
		String tv_activity_content = intent
				.getStringExtra("tv_activity_content");
		String uris = intent.getStringExtra("uris");
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels / 4;
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.iv_complete).setOnClickListener(this);
		etContent = (EditText) findViewById(R.id.et_content);
		etContent.setText(tv_activity_content);
		iv1 = (ImageView) findViewById(R.id.imageView1);
		iv2 = (ImageView) findViewById(R.id.imageView2);
		iv3 = (ImageView) findViewById(R.id.imageView3);
		iv4 = (ImageView) findViewById(R.id.imageView4);
		iv1.setOnClickListener(this);
		iv2.setOnClickListener(this);
		iv3.setOnClickListener(this);
		iv4.setOnClickListener(this);
		// One LayoutParams object is set on all four views, so all four get the same square size.
		ViewGroup.LayoutParams para = iv1.getLayoutParams();
		para.height = width;
		para.width = width;
		iv1.setLayoutParams(para);
		iv2.setLayoutParams(para);
		iv3.setLayoutParams(para);
		iv4.setLayoutParams(para);
		initImage(uris);
	}
	

	public void initImage(String uris) {
		// An entry whose "iv" matches no slot is skipped, and if two entries name the same slot
		// the later one wins.
		list = GJsonUtils.jsonToList(uris);
		for(int i = 0;i<list.size();i++){
			Map map = (Map) list.get(i);
			if(CommonUtils.nullToEmpty(map.get("iv")).equals("iv1")){
				Uri uri = Uri.parse(CommonUtils.nullToEmpty(map.get("uri")));
				Bitmap bitmap = ImageUtil.getImage(uri,this,width,width);
				iv1.setImageBitmap(bitmap);
				iv1.setTag(CommonUtils.nullToEmpty(map.get("uri")));
			}
			if(CommonUtils.nullToEmpty(map.get("iv")).equals("iv2")){
				Uri uri = Uri.parse(CommonUtils.nullToEmpty(map.get("uri")));
				Bitmap bitmap = ImageUtil.getImage(uri,this,width,width);
				iv2.setImageBitmap(bitmap);
				iv2.setTag(CommonUtils.nullToEmpty(map.get("uri")));
			}
			if(CommonUtils.nullToEmpty(map.get("iv")).equals("iv3")){
				Uri uri = Uri.parse(CommonUtils.nullToEmpty(map.get("uri")));
				Bitmap bitmap = ImageUtil.getImage(uri,this,width,width);
				iv3.setImageBitmap(bitmap);
				iv3.setTag(CommonUtils.nullToEmpty(map.get("uri")));
			}
			if(CommonUtils.nullToEmpty(map.get("iv")).equals("iv4")){
				Uri uri = Uri.parse(CommonUtils.nullToEmpty(map.get("uri")));
				Bitmap bitmap = ImageUtil.getImage(uri,this,width,width);
				iv4.setImageBitmap(bitmap);
				iv4.setTag(CommonUtils.nullToEmpty(map.get("uri")));
			}
		}
	}

	public void showLocalImage(ImageView imageView) {
		// This remembers which view receives the picked image, because all four share request code
		// 2001. onSaveInstanceState keeps it.
		currentImageView = imageView;
		Intent i = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// 第二个参数为自定义的一个整型,标志着他的身份(也就是一个标签)
		startActivityForResult(i, 2001);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			if (requestCode == 2001) { // 图库选择
				if (data.getData() == null)
					return;
				Uri selectedImage = data.getData();
				Bitmap bitmap = ImageUtil.getImage(selectedImage,
						this, width, width);
				currentImageView.setImageBitmap(bitmap);
				// The new tag replaces the old uri, so goBack reports the picked image for this
				// slot.
				currentImageView.setTag(CommonUtils.nullToEmpty(selectedImage));
			}
		}
	}
	public void goBack(){
		// Cleared first so earlier entries aren't repeated; slots without a tag are left out, and
		// the rest follow slot order 1 to 4.
		list.clear();
		if(iv1.getTag()!=null){
			Map map = new HashMap();
			map.put("iv","iv1");
			map.put("uri",iv1.getTag());
			list.add(map);
		}
		if(iv2.getTag()!=null){
			Map map = new HashMap();
			map.put("iv","iv2");
			map.put("uri",iv2.getTag());
			list.add(map);
		}
		if(iv3.getTag()!=null){
			Map map = new HashMap();
			map.put("iv","iv3");
			map.put("uri",iv3.getTag());
			list.add(map);
		}
		if(iv4.getTag()!=null){
			Map map = new HashMap();
			map.put("iv","iv4");
			map.put("uri",iv4.getTag());
			list.add(map);
		}
		Intent data = new Intent();
		data.putExtra("tv_activity_content", etContent.getText().toString());
		// The JSON has the same shape initImage reads, so the caller can pass it back in to reopen
		// the same images.
		data.putExtra("uris", GJsonUtils.objectToJson(list));
		// The caller must check for result code 1001 to read the text and uris.
		setResult(1001, data);
		finish();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// Leaves without setting a result, so edits are discarded.
			finish();
			break;
		case R.id.iv_complete:
			goBack();
			break;
		case R.id.imageView1:
			showLocalImage(iv1);
			break;
		case R.id.imageView2:
			showLocalImage(iv2);
			break;
		case R.id.imageView3:
			showLocalImage(iv3);
			break;
		case R.id.imageView4:
			showLocalImage(iv4);
			break;
		}
	}
}
