/*
 * Lets the user pick a place by typing: each change to the input runs a POI search in the city
 * shown in tv_city, and a successful reply fills the list. Tapping a row copies its name into the
 * input and its coordinates into lng/lat. The city starts as the "city" value in the "user"
 * preferences, and a reply from AddressSelectorActivity can replace it along with lng/lat.
 * Pressing iv_add returns lng, lat, city and the typed text with result code 1 and finishes. The
 * two search objects are created in initData and released in onDestroy.
 */
package com.pribenor.dahuo.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.pribenor.address.AddressSelectorActivity;
import com.pribenor.dahuo.R;
import com.pribenor.dahuo.common.base.CommonUtils;

import java.util.ArrayList;

public class AddressDetailActivity extends Activity implements OnGetPoiSearchResultListener, OnGetSuggestionResultListener,
View.OnClickListener{
	private Intent intent;
	private AddressDetailAdapter addressDetailAdapter;
	private ListView lv_address_list_view;
	private EditText et_address;
	private TextView tv_city;
	private ImageView back,iv_add;
	private PoiSearch mPoiSearch = null;
	private SuggestionSearch mSuggestionSearch = null;
	/**
	 * Backing list shared by the adapter, the row click listener and onGetPoiResult; only a reply
	 * with NO_ERROR replaces its contents.
	 */
	private ArrayList<PoiInfo> dataList = new ArrayList();
	/**
	 * Used both as the request code when opening the city selector and as the result code
	 * onActivityResult accepts.
	 */
	private int ADDRESSRETURN = 1;
	/**
	 * Both start at 0 and stay 0 unless a row with a location is tapped or the city selector
	 * returns coordinates; iv_add sends them as they are.
	 */
	private double lng = 0,lat = 0; 
	private String detailAddress = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_address_view);
		initData();
	}

	@Override
	protected void onDestroy() {
		mPoiSearch.destroy();
		mSuggestionSearch.destroy();
		super.onDestroy();
	}
	
	private void initData() {
		// With no saved city the field starts empty, and searches then run with an empty city.
		SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);
		mSuggestionSearch = SuggestionSearch.newInstance();
		mSuggestionSearch.setOnGetSuggestionResultListener(this);
		lv_address_list_view = (ListView) findViewById(R.id.lv_address_list_view);
		et_address = (EditText) findViewById(R.id.et_address);
		tv_city = (TextView) findViewById(R.id.tv_city);
		back = (ImageView) findViewById(R.id.back);
		iv_add = (ImageView) findViewById(R.id.iv_add);
		tv_city.setText(preferences.getString("city", ""));
		addressDetailAdapter = new AddressDetailAdapter();
		lv_address_list_view.setAdapter(addressDetailAdapter);
		lv_address_list_view.setOnItemClickListener(new DetailAddressItemClickListener());
		et_address.addTextChangedListener(new AddressChangeListener());
		tv_city.setOnClickListener(this);
		back.setOnClickListener(this);
		iv_add.setOnClickListener(this);
	}
	private class AddressChangeListener implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Fires on every keystroke, so typing "abc" starts three searches for "a", "ab" and
			// "abc", each for page 0; replies come back through onGetPoiResult.
			mPoiSearch.searchInCity((new PoiCitySearchOption())
					.city(CommonUtils.nullToEmpty(tv_city
							.getText().toString().trim()))
					.keyword(
							CommonUtils.nullToEmpty(et_address
									.getText().toString().trim()))
					.pageNum(0));
		}
		@Override
		public void afterTextChanged(Editable s) {
			
		}
		
	}
	private class DetailAddressItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position indexes dataList directly, which matches the rows getView draws from the
			// same list.
			PoiInfo item = dataList.get(position);
			// A place without a location (a transit line, say) keeps the coordinates held so far.
			if(item.location != null){
				lng = item.location.longitude;
				lat = item.location.latitude;
			}
			// setText triggers AddressChangeListener, so choosing a row also starts a new search
			// for that row's name.
			et_address.setText(item.name);
		}
		
	}
	/**
	 * getItem returns null and getItemId returns 0, so callers must read rows from dataList, as
	 * the click listener does.
	 */
	private class AddressDetailAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row view is reused and only its two texts are rewritten.
			if(convertView == null){
				convertView = View.inflate(AddressDetailActivity.this, R.layout.address_detail_item, null);
			}
			PoiInfo item = dataList.get(position);
			TextView tv_1 = (TextView) convertView.findViewById(R.id.tv_1);
			TextView tv_2 = (TextView) convertView.findViewById(R.id.tv_2);
			tv_1.setText(item.name);
			tv_2.setText(item.address);
			return convertView;
		}
		
	}
	@Override
	public void onGetSuggestionResult(SuggestionResult result) {
		
		
		System.out.println(result.toString());
		
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
		
		System.out.println(result.toString());
		
	}

	/**
	 * A null result or RESULT_NOT_FOUND shows a toast and keeps the previous list. NO_ERROR
	 * replaces the list, AMBIGUOUS_KEYWORD names the cities that have results, and any other
	 * error leaves the list as it is.
	 */
	@Override
	public void onGetPoiResult(PoiResult result) {
		System.out.println(result);
		if (result
				== null
				|| result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
			Toast.makeText(AddressDetailActivity.this, "未找到结果", Toast.LENGTH_LONG)
					.show();
			return;
		} else {		
			// The old rows are cleared before the new ones are added, so the list never mixes two
			// searches.
			if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				dataList.clear();
				dataList.addAll(result.getAllPoi());
				addressDetailAdapter.notifyDataSetChanged();
			} else {
				if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
					// 当输入关键字在本市没有找到，但在其他城市找到时，返回包含该关键字信息的城市列表
					String strInfo = "在";
					// For suggested cities A and B the toast reads "在A,B,找到结果", keeping the comma
					// after the last city.
					for (CityInfo cityInfo : result.getSuggestCityList()) {
						strInfo += cityInfo.city;
						strInfo += ",";
					}
					strInfo += "找到结果";
					Toast.makeText(AddressDetailActivity.this, strInfo, Toast.LENGTH_LONG)
							.show();
				}

			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, so any activity returning code 1 here is read as the
		// city selector. Missing lng or lat extras become 0.0, and a missing city leaves tv_city
		// empty.
		if(resultCode==ADDRESSRETURN){
			Bundle bundle= data.getExtras();
			lng = bundle.getDouble("lng");
			lat = bundle.getDouble("lat");
			tv_city.setText(bundle.getString("city"));
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_city:
			intent = new Intent(this,AddressSelectorActivity.class);
			startActivityForResult(intent, ADDRESSRETURN);
			break;
		case R.id.back:
			this.finish();
			break;
		case R.id.iv_add:
			// This local intent shadows the intent field used for the city selector.
			Intent intent = new Intent();
			intent.putExtra("lng", lng);
			intent.putExtra("lat", lat);
			intent.putExtra("city", tv_city.getText().toString().trim());
			intent.putExtra("detailAddress", et_address.getText().toString().trim());
			// Result code 1 is the same value the caller of this screen must check.
			setResult(1, intent);
			this.finish();
			break;
		}
		
	}
}
