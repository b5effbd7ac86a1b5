/*
 * Lets the user pick a city in two steps and hands it back to the caller. The list starts on
 * PROVINCES, and tapping any entry but the first sends that province name in a QUERYCITYINFO
 * request. whenAsyncTaskFinished then swaps the list to the returned cityList. cityList alone
 * decides the mode: null means provinces and non-null means cities, and both onItemClick and
 * onBackPressed branch on it.
 */
package com.pribenor.address;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pribenor.dahuo.R;
import com.pribenor.dahuo.adapters.ProvinceAdapter;
import com.pribenor.dahuo.common.base.CommonAsyncTask;
import com.pribenor.dahuo.common.base.CommonUtils;
import com.pribenor.dahuo.common.base.ReturnCode;
import com.pribenor.dahuo.common.base.WhenAsyncTaskFinished;
import com.pribenor.dahuo.request.ActionName;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择地址：先选省份，再选城市（QUERYCITYINFO）。以结果码1返回lng、lat（double）和city；
 * "全部"表示不限城市，坐标取本机定位。
 */
public class AddressSelectorActivity extends Activity implements WhenAsyncTaskFinished, OnItemClickListener {
	/**
	 * Index 0 must stay the "all" entry, because onItemClick treats position 0 as the no-city
	 * choice and every other position as a province name to send to the server.
	 */
	static final List<String> PROVINCES = Arrays.asList("全部", "上海市", "云南省", "内蒙古自治区", "北京市", "吉林省",
			"四川省", "天津市", "宁夏回族自治区", "安徽省", "山东省", "山西省", "广东省", "广西壮族自治区", "新疆维吾尔", "江苏省",
			"江西省", "河北省", "河南省", "浙江省", "海南省", "港澳台", "湖北省", "湖南省", "甘肃省", "福建省", "西藏自治区",
			"贵州省", "辽宁省", "重庆市", "陕西省", "青海省", "黑龙江省");
	ListView address_list;
	TextView tv_title;
	ProgressDialog progressDialog;
	List cityList;// 为null时列表显示省份

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_selector_activity);
		tv_title = (TextView) findViewById(R.id.tv_title);
		address_list = (ListView) findViewById(R.id.type_list);
		address_list.setOnItemClickListener(this);
		showProvinces();
	}

	private void showProvinces() {
		cityList = null;
		tv_title.setText("选择省份");
		address_list.setAdapter(new ProvinceAdapter(this, PROVINCES, "province"));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// In city mode the position indexes the server's cityList directly. Each entry is a Map
		// whose city, longitude and latitude go to back(), and a missing city name is sent as
		// empty.
		if (cityList != null) {
			Map city = (Map) cityList.get(position);
			back(CommonUtils.nullToEmpty(city.get("city")), city.get("longitude"), city.get("latitude"));
		} else if (position == 0) {
			SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);
			back("全部", preferences.getString("longitude", ""), preferences.getString("latitude", ""));
		} else {
			progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, this, "", false);
			Map map = new HashMap<String, Object>();
			map.put("province", PROVINCES.get(position));
			new CommonAsyncTask(map, this, this, ActionName.QUERYCITYINFO).execute();
		}
	}

	private void back(String city, Object lng, Object lat) {
		Intent intent = new Intent();
		intent.putExtra("city", city);
		intent.putExtra("lng", CommonUtils.null2DoubleZero(lng));
		intent.putExtra("lat", CommonUtils.null2DoubleZero(lat));
		setResult(1, intent);
		finish();
	}

	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		CommonUtils.cancelProgressDialog(progressDialog);
		List list = (List) resMap.get("cityList");
		// A failed return code or a reply without cityList leaves cityList null, so the screen
		// stays on the province list and only a toast shows.
		if (!CommonUtils.nullToEmpty(resMap.get("returnCode")).equals(ReturnCode.SUCCESS) || list == null) {
			Toast.makeText(this, "暂无城市数据", Toast.LENGTH_SHORT).show();
			return;
		}
		cityList = list;
		tv_title.setText("选择城市");
		address_list.setAdapter(new ProvinceAdapter(this, cityList, "city"));
	}

	@Override
	public void onBackPressed() {
		// 城市列表返回省份列表
		if (cityList != null) {
			showProvinces();
		} else {
			super.onBackPressed();
		}
	}
}
