/*
 * Map place picker that reverse-geocodes a position to get its address. It reads city, latitude
 * and longitude from the starting intent and reverse-geocodes that position at once, so an address
 * is ready even if nothing is chosen. The search button runs a POI search for the typed keyword in
 * that city, and replies fill the list. Tapping a row records its name and reverse-geocodes its
 * location; each successful reply overwrites the address fields that iv_sure returns.
 */
package com.pribenor.dahuo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.pribenor.dahuo.R;
import com.pribenor.dahuo.common.base.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图选点：在city中搜索地点，选中后反查其地址，确定时以1000返回address_describe、address_north、
 * address_east、address。
 */
public class BaiduMapActivity extends Activity implements OnGetGeoCoderResultListener,View.OnClickListener,OnGetPoiSearchResultListener{
	LocationClient mLocClient;
	/**
	 * Default to 0 when the intent lacks them, and the first reverse geocode then uses (0, 0).
	 */
	double longitude,latitude;  //经度和纬度
	
	ImageView ivBack,ivSearch,ivSure;
	EditText etSearch;
	
	/**
	 * address_north and address_east hold the latitude and longitude of the last successful
	 * reverse-geocode reply as text; all three stay empty if no reply succeeds.
	 */
	String city = "",address_describe = "",address_north = "",address_east = "";  //城市，详细地址，北纬，东经
	
	private PoiSearch mPoiSearch = null;			//POI地点搜索
	private SuggestionSearch mSuggestionSearch = null;	//地点输入提示
	
	GeoCoder mSearch = null;		//地理编码

	/**
	 * Stays empty until a row is tapped, in which case the returned address equals
	 * address_describe alone.
	 */
	String name = "";	//选中的地点名称
	List<PoiInfo> poiList = new ArrayList<PoiInfo>();
	PoiAdapter poiAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baidu_map_activity);
		Intent intent = getIntent();
		city = CommonUtils.nullToEmpty(intent.getStringExtra("city"));
		latitude = intent.getDoubleExtra("latitude", 0);
		longitude = intent.getDoubleExtra("longitude", 0);
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivSearch = (ImageView) findViewById(R.id.iv_map_search);
		ivSure = (ImageView) findViewById(R.id.iv_sure);
		etSearch = (EditText) findViewById(R.id.et_search);
		ivBack.setOnClickListener(this);
		ivSearch.setOnClickListener(this);
		ivSure.setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.lv_address_list_view);
		poiAdapter = new PoiAdapter();
		listView.setAdapter(poiAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PoiInfo poi = poiList.get(position);
				name = poi.name;
				etSearch.setText(poi.name);
				// name changes immediately, but the address fields change only when this
				// reverse-geocode reply arrives in onGetReverseGeoCodeResult.
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(poi.location));
			}
		});
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		// 未选地点时，返回传入位置的地址
		mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(latitude, longitude)));
	}

	@Override
	protected void onDestroy() {
		mPoiSearch.destroy();
		mSearch.destroy();
		super.onDestroy();
	}

	private class PoiAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return poiList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the row's PoiInfo itself, and getItemId uses the position as the id.
			return poiList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(BaiduMapActivity.this, R.layout.address_detail_item, null);
			}
			PoiInfo item = poiList.get(position);
			((TextView) convertView.findViewById(R.id.tv_1)).setText(item.name);
			((TextView) convertView.findViewById(R.id.tv_2)).setText(item.address);
			return convertView;
		}
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
		
	}
	
	@Override
	public void onGetPoiResult(PoiResult result) {
		// Any error leaves the previous rows on screen; only NO_ERROR replaces them.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "未找到结果", Toast.LENGTH_SHORT).show();
			return;
		}
		poiList.clear();
		poiList.addAll(result.getAllPoi());
		poiAdapter.notifyDataSetChanged();
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// On failure the fields keep the address from the previous successful reply.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "未找到结果", Toast.LENGTH_SHORT).show();
			return;
		}
		address_describe = result.getAddress();
		// The coordinates come from the geocoder's reply, not from the tapped PoiInfo.
		address_north = String.valueOf(result.getLocation().latitude);
		address_east = String.valueOf(result.getLocation().longitude);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_map_search:
			// Uses the city from the intent, which is empty when none was passed.
			mPoiSearch.searchInCity(new PoiCitySearchOption().city(city)
					.keyword(etSearch.getText().toString().trim()).pageNum(0));
			break;
		case R.id.iv_sure:
			Intent data = new Intent();
			data.putExtra("address_describe", address_describe);
			data.putExtra("address_north", address_north);
			data.putExtra("address_east", address_east);
			// The address is the geocoded text followed directly by the place name, with no
			// separator; "A" and "B" give "AB".
			data.putExtra("address", address_describe + name);
			// Callers must check for result code 1000 to read these extras.
			setResult(1000, data);
			finish();
			break;
		}
	}
	
	
}
