package com.pribenor.dahuo.activity;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.SuggestionSearch;

/**
 * Every geocoder, POI and click callback body here is empty, so results and clicks have no effect
 * in this class.
 */
public class BaiduMapActivity extends Activity implements OnGetGeoCoderResultListener,View.OnClickListener,OnGetPoiSearchResultListener{
	LocationClient mLocClient;
	double longitude,latitude;  //经度和纬度
	
	ImageView ivBack,ivSearch,ivSure;
	EditText etSearch;
	
	/**
	 * All four strings start as "" rather than null. North and east are held as text, separate
	 * from the double longitude and latitude.
	 */
	String city = "",address_describe = "",address_north = "",address_east = "";  //城市，详细地址，北纬，东经
	
	private PoiSearch mPoiSearch = null;			//POI地点搜索
	private SuggestionSearch mSuggestionSearch = null;	//地点输入提示
	
	GeoCoder mSearch = null;		//地理编码

	
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
		
	}
	
	@Override
	public void onGetPoiResult(PoiResult result) {
		
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		
	}

	@Override
	public void onClick(View v) {
		
	}
	
	
}
