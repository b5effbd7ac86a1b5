/*
 * Shows one user's profile and lets the viewer act on it. onCreate works out whose page it is and
 * then requests QUERYUSERINFO. Every reply comes back through whenAsyncTaskFinished, which
 * branches on the action name. A profile reply fills the header, VIP graphic and label grid, a
 * follow reply updates the button, and a failed label save shows the server message. isMine
 * decides what the head picture, label grid, photo wall and follow button do.
 */
package com.pribenor.dahuo.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pribenor.dahuo.R;
import com.pribenor.dahuo.adapters.UserLabelAdapter;
import com.pribenor.dahuo.common.base.CommonAsyncTask;
import com.pribenor.dahuo.common.base.CommonUtils;
import com.pribenor.dahuo.common.base.DensityUtil;
import com.pribenor.dahuo.common.base.GJsonUtils;
import com.pribenor.dahuo.common.base.ReturnCode;
import com.pribenor.dahuo.common.base.VipGrade;
import com.pribenor.dahuo.common.base.WhenAsyncTaskFinished;
import com.pribenor.dahuo.request.ActionName;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.GifView;

/**
 * 用户主页：extra attention_user_id 为查看的用户，为空或是自己时可改头像、标签，看自己的相片墙；
 * 别人的主页可关注、看相片墙和大头像。
 */
public class UserInfoActivity extends Activity implements OnClickListener, WhenAsyncTaskFinished {

	String user_id = "";// 登录用户
	String attention_user_id;// 查看的用户
	boolean isMine;// 是否自己的主页
	String head_pic = "";
	ImageView iv_head_pic, iv_sex;
	TextView nick_name, tv_signature, tv_grade, attention;
	GifView iv_vip1;
	View v_grade;
	UserLabelAdapter userLabelAdapter;
	List<Map<String, String>> label_names = new ArrayList<Map<String, String>>();
	ProgressDialog progressDialog;
	ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_activity);
		imageLoader = ImageLoader.getInstance();
		SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);
		user_id = preferences.getString("user_id", "");
		attention_user_id = CommonUtils.nullEmptyAndTrim(getIntent().getStringExtra("attention_user_id"));
		// A blank extra and the viewer's own id both count as "mine". From here on,
		// attention_user_id is the id whose profile is loaded.
		isMine = attention_user_id.length() == 0 || attention_user_id.equals(user_id);
		if (isMine) {
			attention_user_id = user_id;
		}
		iv_head_pic = (ImageView) findViewById(R.id.iv_head_pic);
		iv_sex = (ImageView) findViewById(R.id.iv_sex);
		nick_name = (TextView) findViewById(R.id.nick_name);
		tv_signature = (TextView) findViewById(R.id.tv_signature);
		tv_grade = (TextView) findViewById(R.id.tv_grade);
		attention = (TextView) findViewById(R.id.attention);
		iv_vip1 = (GifView) findViewById(R.id.iv_vip1);
		v_grade = findViewById(R.id.v_grade);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.photo).setOnClickListener(this);
		iv_head_pic.setOnClickListener(this);
		attention.setOnClickListener(this);
		// Following oneself is not offered, so the button is hidden on one's own page.
		attention.setVisibility(isMine ? View.GONE : View.VISIBLE);
		GridView gv_lable = (GridView) findViewById(R.id.gv_lable);
		userLabelAdapter = new UserLabelAdapter(this, label_names);
		gv_lable.setAdapter(userLabelAdapter);
		gv_lable.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The current list is sent as JSON, including the trailing add item from
				// showLabels. On return only result code 1004 is checked, not request code 2.
				if (isMine) {// 选择自己的标签，最后一项是添加标签
					Intent intent = new Intent(UserInfoActivity.this, LabelActivity.class);
					intent.putExtra("label_names", GJsonUtils.objectToJson(label_names));
					startActivityForResult(intent, 2);
				}
			}
		});
		queryUserInfo();
	}

	/**
	 * 查询用户信息
	 */
	public void queryUserInfo() {
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, this, "", false);
		Map paramMap = new HashMap();
		paramMap.put("user_id", attention_user_id);
		new CommonAsyncTask(paramMap, this, this, ActionName.QUERYUSERINFO).execute();
	}

	/**
	 * 显示标签，自己的主页最后加一个添加标签（type 3）
	 */
	public void showLabels(List labels) {
		// Rebuilt in place rather than replaced, since label_names is the list handed to the
		// adapter. A null labels list leaves only the add item on one's own page and an empty grid
		// otherwise.
		label_names.clear();
		if (labels != null) {
			label_names.addAll(labels);
		}
		if (isMine) {
			Map<String, String> add = new HashMap<String, String>();
			add.put("type", "3");
			label_names.add(add);
		}
		userLabelAdapter.notifyDataSetChanged();
	}

	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		CommonUtils.cancelProgressDialog(progressDialog);
		String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
		String returnMsg = CommonUtils.nullToEmpty(resMap.get("returnMsg"));
		// Profile fields fill in only on success; any other code for QUERYUSERINFO leaves the
		// header as laid out.
		if (servletName.equals(ActionName.QUERYUSERINFO) && returnCode.equals(ReturnCode.SUCCESS)) {
			Map userInfo = (Map) resMap.get("userInfo");
			head_pic = CommonUtils.nullEmptyAndTrim(userInfo.get("head_pic"));
			imageLoader.displayImage(head_pic, iv_head_pic);
			nick_name.setText(CommonUtils.nullEmptyAndTrim(userInfo.get("nick_name")));
			String sex = CommonUtils.nullEmptyAndTrim(userInfo.get("sex"));
			// Sex "1" shows a10 and any other non-empty value shows a9; an empty value hides the
			// icon.
			iv_sex.setImageResource(sex.equals("1") ? R.drawable.a10 : R.drawable.a9);// 1女 0男
			iv_sex.setVisibility(sex.length() == 0 ? View.GONE : View.VISIBLE);
			tv_signature.setText(CommonUtils.nullEmptyAndTrim(userInfo.get("signature")));
			// 根据积分设置vip等级图标和进度条
			Object integral = userInfo.get("integral");
			iv_vip1.setMovieResource(VipGrade.getGrade(integral));
			// The grade bar is sized against 120 dp converted to pixels. The returned width sets
			// the bar length and the returned value sets the label text.
			Map grade = VipGrade.getGradeWidth(integral, DensityUtil.dip2px(this, 120));
			v_grade.getLayoutParams().width = (Integer) grade.get("width");
			v_grade.requestLayout();
			tv_grade.setText(CommonUtils.nullToEmpty(grade.get("value")));
			showLabels((List) userInfo.get("labels"));
		}
		if (servletName.equals(ActionName.ADDUSERATTENTION)) {// 关注用户
			if (returnCode.equals(ReturnCode.SUCCESS)) {
				attention.setText("已关注");
				Toast.makeText(this, "关注成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "已经关注过了", Toast.LENGTH_SHORT).show();
			}
		}
		// A successful label save shows nothing, because the labels were put on screen before the
		// request was sent.
		if (servletName.equals(ActionName.UPDATEUSERINFO) && !returnCode.equals(ReturnCode.SUCCESS)) {
			CommonUtils.showToast(returnMsg, this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results without data are ignored, whatever their code.
		if (data == null) {
			return;
		}
		// Branches on result codes 100 and 1004 only, not on request codes 1 and 2.
		if (resultCode == 100) {// 头像已上传
			head_pic = CommonUtils.nullEmptyAndTrim(data.getStringExtra("head_pic"));
			imageLoader.displayImage(head_pic, iv_head_pic);
		} else if (resultCode == 1004) {// 标签选好，显示并保存
			List check_labels = GJsonUtils.jsonToList(data.getStringExtra("check_labels"));
			// The chosen labels are shown at once and then saved under the logged-in user_id. If
			// saving fails, the screen keeps them and only the message appears.
			showLabels(check_labels);
			progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, this, "", false);
			Map paramMap = new HashMap();
			paramMap.put("user_id", user_id);
			paramMap.put("labels", check_labels);
			new CommonAsyncTask(paramMap, this, this, ActionName.UPDATEUSERINFO).execute();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_head_pic:
			// On one's own page, request code 1 opens the picture setter, whose result code 100
			// brings back the new head_pic. On another user's page, the current head_pic is passed
			// on, which is still empty if the profile has not loaded.
			if (isMine) {// 更换头像
				startActivityForResult(new Intent(this, SetUserImageActivity.class), 1);
			} else {// 查看大头像
				Intent intent = new Intent(this, PhotoActivity.class);
				intent.putExtra("head_pic_path", head_pic);
				startActivity(intent);
			}
			break;
		case R.id.attention:// 关注，未登录先登录
			// Following needs a stored user_id; without one the login screen opens and no request
			// is sent.
			if (user_id.length() == 0) {
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, this, "", false);
				Map paramMap = new HashMap();
				paramMap.put("attention_user_id", attention_user_id);
				paramMap.put("user_id", user_id);
				new CommonAsyncTask(paramMap, this, this, ActionName.ADDUSERATTENTION).execute();
			}
			break;
		case R.id.photo:// 相片墙
			if (isMine) {
				startActivity(new Intent(this, UserImageActivity.class));
			} else {
				Intent intent = new Intent(this, UserImageOnlyActivity.class);
				intent.putExtra("attention_user_id", attention_user_id);
				startActivity(intent);
			}
			break;
		}
	}
}
