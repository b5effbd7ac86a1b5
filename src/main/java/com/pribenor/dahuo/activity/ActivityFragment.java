/*
 * Shows a paged list of activities fetched from the server, with filters for activity type,
 * province, city, start city and sort order, plus a location client that saves the device's
 * position into the "user" preferences. Every query goes through queryActivity, which builds a
 * parameter map from the fragment's filter fields and starts a CommonAsyncTask. Results come back
 * in whenAsyncTaskFinished, which routes on the action name to fill the list, build the type
 * buttons, or cache cities and types in Constant. The filter fields are shared state: click
 * handlers, popup and dialog handlers and onActivityResult set them and then call queryActivity,
 * and search_activity decides whether the search-only keys are sent. Views are looked up in
 * initComAndData, which runs from onActivityCreated after the location client is started.
 */
package com.pribenor.dahuo.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.pribenor.address.AddressSelectorActivity;
import com.pribenor.dahuo.R;
import com.pribenor.dahuo.adapters.ActivityAdapter;
import com.pribenor.dahuo.adapters.ProvinceAdapter;
import com.pribenor.dahuo.common.base.CommonAsyncTask;
import com.pribenor.dahuo.common.base.CommonUtils;
import com.pribenor.dahuo.common.base.ReturnCode;
import com.pribenor.dahuo.common.base.WhenAsyncTaskFinished;
import com.pribenor.dahuo.request.ActionName;
import com.pribenor.dahuo.request.Constant;
import com.pribenor.dahuo.service.TimeAndDateService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;
import me.maxwin.view.XListView.IXListViewListener;

/**
 * Implements the async-task callback, click handling and the XListView pull listener in one
 * object, and each of these paths ends in queryActivity.
 */
public class ActivityFragment extends MyFragment implements
		WhenAsyncTaskFinished, OnClickListener,IXListViewListener {
	// 控件
	ImageView search;
	TextView tv_city;
	EditText et_begin_time;
	EditText et_title;
	TextView tv_province;
	ProgressDialog progressDialog;
	FragmentManager fragmentManager;
	TextView didian;
	LinearLayout ll_type;
	HorizontalScrollView typeScrollView;
	// 悬浮框
	PopupWindow typeWindow;
	PopupWindow searchWindow;
	PopupWindow provinceWindow;
	PopupWindow cityWindow;
	AlertDialog alertDialog;
	// 适配器
	ActivityAdapter activityAdapter;
	// 集合
	List activityList = new ArrayList<Map<String, Object>>();
	/**
	 * Fixed province names for the province popup, filled by initProvince; the first entry "全部" is
	 * turned into an empty province filter by the search dialog.
	 */
	List<String> provinceList = new ArrayList<String>();

	ImageLoader imageLoader;
	private View childView;
	SharedPreferences preferences;
	/**
	 * Size of one type button, computed in initComAndData; the popups also use width/2*3 as their
	 * width.
	 */
	int width = 0;
	int height = 0;

	/**
	 * Coordinates sent with each query. They are set by the first location fix, by the city popup
	 * or by the address selector, and zeroed when the province changes.
	 */
	double latitude = 0;// 纬度
	double longitude = 0;// 经度
	/**
	 * Province and city filters; an empty string means no filter, and "全部" and the "城市"
	 * placeholder are both mapped to it.
	 */
	String province = "";
	String city = "";
	/**
	 * Selected activity type; the "全部" type button sets it to empty.
	 */
	String type_id = "";
	String user_id = "";
	/**
	 * Start-city filter from the top address selector; queryActivity sends it only while
	 * search_activity is true.
	 */
	String chufa_city = "";
	/**
	 * Sort keys: orderRiqi puts "1" or "2" in begin_time and clears create_time, and orderShijian
	 * does the reverse. begin_time is always sent, create_time only in search mode.
	 */
	String create_time = "";
	/**
	 * Default "1" matches what the first click of orderRiqi selects.
	 */
	String begin_time = "1";

	/**
	 * When true, queryActivity also sends the search title, chufa_city and create_time; reload and
	 * the type buttons set it back to false.
	 */
	boolean search_activity = false;
	/**
	 * Editor on the "user" preferences, used by the location listener to persist each fix.
	 */
	private Editor editor;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activities_activity, container,
				false);
		return view;

	}

	@Override
	public void reload() {
		// Skips the reload while a progress dialog is showing, so a request in flight is not
		// doubled; otherwise it leaves search mode and restarts the list from offset 0.
		if (progressDialog == null || !progressDialog.isShowing()) {
			search_activity = false;
			queryActivity(false, true);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Every findViewById in initComAndData goes through childView, so it must be set before
		// that call.
		childView = getView();
		fragmentManager = getActivity().getSupportFragmentManager();
		editor = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).edit();
		mLocationClient = new LocationClient(getActivity().getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		// The listener is registered and the options applied before start(), so the first fix
		// already uses these options and reaches MyLocationListener.
		mLocationClient.registerLocationListener(mMyLocationListener);
		InitLocation();
		mLocationClient.start();

		initComAndData();
	}

	/**
	 * Requests high-accuracy fixes in bd09ll coordinates with address, description and POI data,
	 * repeating every 100000 ms, that is every 100 seconds.
	 */
	private void InitLocation() {  

	    LocationClientOption option = new LocationClientOption();  
	    option.setLocationMode(LocationMode.Hight_Accuracy); 
	    option.setCoorType("bd09ll");
	    
	    int span=100000;  
	    option.setScanSpan(span);// 定位请求间隔，单位毫秒
	    option.setIsNeedAddress(true);  
	    option.setOpenGps(true);  
	    option.setLocationNotify(true);  
	    option.setIsNeedLocationDescribe(true);   
	    option.setIsNeedLocationPoiList(true);  
	    option.setIgnoreKillProcess(false);  
	    option.SetIgnoreCacheException(false);  
	    option.setEnableSimulateGps(false);  
	    mLocationClient.setLocOption(option);  

	} 
	private LocationClient mLocationClient;
	private MyLocationListener mMyLocationListener;
	/**
	 * Each fix that carries a city is written to the "user" preferences, where initComAndData and
	 * showSearch read city and province. Only the first such fix, guarded by isSetCity, changes
	 * the top city label and the query coordinates, so later periodic fixes never overwrite a city
	 * the user picked.
	 */
	public class MyLocationListener implements BDLocationListener {  
	    @Override  
	    public void onReceiveLocation(BDLocation location) {  
	    	Log.e("info","city = "+location.getCity());
	        Log.i("info","Altitude:"+location.getAltitude()+"------Longitude:"+location.getLongitude());  
	        if (location.getCity() != null) {  
	        	editor.putString("latitude", "" + location.getLatitude());
	        	editor.putString("longitude", "" + location.getLongitude());
	        	editor.putString("city", location.getCity());
	        	editor.putString("province", location.getProvince());
	        	editor.commit();
	        	if(!isSetCity){
	        		isSetCity = true;
	        		tv_city_1.setText(location.getCity());
	        		// The cast to float keeps about seven significant digits, so the stored
	        		// coordinate is close to but not exactly the fix's value.
	        		latitude = (float) location.getLatitude();
	    			longitude = (float) location.getLongitude();
	        	}
	        } else {  
	        	  // A fix without a city is only logged with its location type code; nothing is
	        	  // stored.
	        	  Log.e("info","error code :"+location.getLocType());
	        }  
	    } 
	            
	}  
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the periodic fixes started in onActivityCreated.
		mLocationClient.stop();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-read on every resume so the release button sees a login made in another screen.
		user_id = getActivity().getSharedPreferences("user",
				Context.MODE_PRIVATE).getString("user_id", "");
	}

	public void initComAndData() {

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Worked example: a 1080 px wide screen gives width 216 and height 216/5*2 = 86 through
		// integer division; popups are then 216/2*3 = 324 px wide.
		width = dm.widthPixels / 5;
		height = width / 5 * 2;
		imageLoader = ImageLoader.getInstance();
		preferences = getActivity().getSharedPreferences("user",
				Context.MODE_PRIVATE);
		user_id = getActivity().getSharedPreferences("user",
				Context.MODE_PRIVATE).getString("user_id", "");
		ll_type = (LinearLayout) childView.findViewById(R.id.ll_type);
		activities = (XListView) childView.findViewById(R.id.activities);
		rl_an_ju_li = (RelativeLayout) childView.findViewById(R.id.rl_an_ju_li);
		rl_an_shi_jian = (RelativeLayout) childView.findViewById(R.id.rl_an_shi_jian);
		rl_an_ri_qi = (RelativeLayout) childView.findViewById(R.id.rl_an_ri_qi);
		iv_an_ju_li_down = (ImageView) childView.findViewById(R.id.iv_an_ju_li_down);
		iv_an_ju_li_up = (ImageView) childView.findViewById(R.id.iv_an_ju_li_up);
		iv_an_shi_jian_down = (ImageView) childView.findViewById(R.id.iv_an_shi_jian_down);
		iv_an_shi_jian_up = (ImageView) childView.findViewById(R.id.iv_an_shi_jian_up);
		iv_an_ri_qi_up = (ImageView) childView.findViewById(R.id.iv_an_ri_qi_up);
		iv_an_ri_qi_down = (ImageView) childView.findViewById(R.id.iv_an_ri_qi_down);
		iv_search = (ImageView) childView.findViewById(R.id.iv_search);
		tv_search_text = (EditText) childView.findViewById(R.id.tv_search_text);
		tv_city_1 = (TextView) childView.findViewById(R.id.tv_city_1);
		tv_an_ju_li = (TextView) childView.findViewById(R.id.tv_an_ju_li);
		// 顶部显示的城市设为本地城市
		if(preferences.getString("city", null) != null){
			if(preferences.getString("city", null).length() == 0){
				tv_city_1.setText("全部");
			
			}else{
				tv_city_1.setText(preferences.getString("city",null));
			}
		}
		// 设置监听
		rl_an_ju_li.setOnClickListener(this);
		rl_an_shi_jian.setOnClickListener(this);
		rl_an_ri_qi.setOnClickListener(this);
		iv_search.setOnClickListener(this);
		tv_city_1.setOnClickListener(this);
		/** 设置可以刷新 ，加载*/
		activities.setPullLoadEnable(true);
		activityAdapter = new ActivityAdapter(activityList, getActivity());
		activities.setAdapter(activityAdapter);
		/** 设置可以下拉，上拉 */
		activities.setXListViewListener(this);
		// 查询活动列表
		queryActivity(true, false);
		didian = (TextView) childView.findViewById(R.id.didian);
		didian.setText(preferences.getString("city", ""));
		typeScrollView = (HorizontalScrollView) childView
				.findViewById(R.id.horizontalScrollView1);
		childView.findViewById(R.id.search).setOnClickListener(this);
		childView.findViewById(R.id.release).setOnClickListener(this);

		/**列表点击进入详情页面*/
		activities.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Position 0 is the XListView header, so row arg2 maps to activityList index
				// arg2-1.
				Map map = (Map) activityList.get(arg2-1);
				String activity_id = CommonUtils.nullEmptyAndTrim(map
						.get("activity_id"));
				Intent intent = new Intent(getActivity(),
						ActivityInfoActivity.class);
				intent.putExtra("activity_id", activity_id);
				// The distance is rounded before being passed as text, so 1234.6 becomes "1235".
				intent.putExtra("juli", "" + Math.round(CommonUtils
						.null2DoubleZero(map.get("juli"))));
				startActivity(intent);
			}
		});
		activities.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Index just past the last visible row: a first visible row of 3 with 8 visible
				// gives 11.
				lastVisibleIndex = firstVisibleItem + visibleItemCount;
			}
		});
		initProvince();// 省份默认数据
	}

	
	/**
	 * 查询活动
	 * @param queryType
	 * @param issearch
	 */
	public void queryActivity(boolean queryType, boolean issearch) {
		// The title stays empty unless in search mode, where it comes from the top search box.
		String title = "";
		Map paramMap = new HashMap<String, Object>();
		if (search_activity) {
			title = CommonUtils.nullEmptyAndTrim(tv_search_text.getText());
			paramMap.put("chufa_city", chufa_city);
			paramMap.put("create_time", create_time);
		}
		// A new search clears the list first, so the page value below becomes 0 and the reply
		// replaces the rows instead of appending.
		if (issearch) {
			activityList.clear();
			activityAdapter.notifyDataSetChanged();
		}
		paramMap.put("begin_time", begin_time);
		paramMap.put("city", city);
		paramMap.put("user_id", user_id);
		paramMap.put("title", title);
		paramMap.put("type_id", type_id);
		paramMap.put("province", province);
		// page is an offset equal to the rows already loaded: after two pages of 20 it is 40, so
		// load-more asks for rows 40 to 59.
		paramMap.put("page", activityList.size());
		paramMap.put("rows", 20);
		paramMap.put("latitude", latitude);
		paramMap.put("longitude", longitude);
		if (queryType) {
			paramMap.put("querytype","yes");
		}
		// The blocking dialog appears only until the first reply; later refreshes rely on the
		// XListView's own indicators.
		if(isfirstLogin){
			progressDialog = CommonUtils.ShowDefaultProgressDialog(
					progressDialog, getActivity(), "正在努力加载...", false);
		}
		// The reply arrives in whenAsyncTaskFinished under ActionName.QUERYACTIVITY.
		new CommonAsyncTask(paramMap, getActivity(), this,
				ActionName.QUERYACTIVITY).execute();

	}

	private int lastVisibleIndex;
	XListView activities;
	private ImageView iv_an_ju_li_down;
	private ImageView iv_an_ju_li_up;
	
	private ImageView iv_an_shi_jian_down;
	private ImageView iv_an_shi_jian_up;
	private ImageView iv_an_ri_qi_down;
	private ImageView iv_an_ri_qi_up;
	private ImageView iv_search;
	private EditText tv_search_text;
	TextView tv_city_1;
	TextView tv_an_ju_li;
	private boolean isfirstLogin = true;//是否是第一次加载
	private boolean isSetCity = false;//是否已按定位设置城市
	@SuppressWarnings("unchecked")
	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		// The first list reply and every city or type reply close the progress dialog, because
		// those requests open it each time; later list requests never open one.
		if(isfirstLogin || !servletName.equals(ActionName.QUERYACTIVITY)){
			CommonUtils.cancelProgressDialog(progressDialog);
			isfirstLogin = false;
		}
		String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
		// 查询活动列表
		if (servletName.equals(ActionName.QUERYACTIVITY)) {
			List list = (List) resMap.get("list");
			List typeList = (List) resMap.get("typeList");
			// A non-empty typeList replaces Constant.typeList and adds a "全部" button followed by
			// one button per type to ll_type. Each button sets type_id, highlights itself through
			// changeColor and starts a fresh non-search query.
			if (typeList != null && typeList.size() > 0) {
				Constant.typeList = typeList;
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						width, height);
				final TextView textView1 = new TextView(getActivity());
				textView1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						type_id = "";
						changeColor(textView1);
						search_activity = false;
						queryActivity(false, true);
					}
				});
				textView1.setText("全部");
				textView1.setTextSize(18);
				textView1.setBackgroundResource(R.drawable.orange_button);
				textView1.setTextColor(getResources().getColor(R.color.white));
				textView1.setGravity(Gravity.CENTER);
				textView1.setLayoutParams(layoutParams);
				ll_type.addView(textView1);
				for (int i = 0; i < Constant.typeList.size(); i++) {
					Map map = (Map) Constant.typeList.get(i);
					// Held in a final local so each button's listener keeps its own type id.
					final String current_type_id = CommonUtils.nullToEmpty(map
							.get("type_id"));
					final TextView textView = new TextView(getActivity());
					textView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							changeColor(textView);
							type_id = current_type_id;
							search_activity = false;
							queryActivity(false, true);
						}
					});
					// For the third type button, releasing a touch while the strip is still at its
					// left edge scrolls it right by width/2*3 pixels, 324 px when width is 216.
					// Returning false lets the click listener still run.
					if (i == 2) {
						textView.setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent ev) {
								switch (ev.getAction()) {
								case MotionEvent.ACTION_UP:
									if (typeScrollView.getScrollX() == 0) {
										typeScrollView.scrollTo(width / 2 * 3,
												0);
									}
									break;
								}
								return false;
							}
						});
					}
					textView.setText(CommonUtils.nullEmptyAndTrim(map
							.get("type_title")));
					textView.setTextSize(18);
					if (i % 2 == 0) {
						textView.setBackgroundResource(R.drawable.a173);
					} else {
						textView.setBackgroundResource(R.drawable.orange_button);
					}
					textView.setTextColor(getResources().getColor(R.color.black));
					textView.setBackgroundResource(R.drawable.a172_2);
					textView.setGravity(Gravity.CENTER);
					textView.setLayoutParams(layoutParams);
					ll_type.addView(textView);
				}
			}
			int count = (int) CommonUtils.null2DoubleZero(resMap.get("count"));
			// Rows are appended, so a fresh query must have cleared the list beforehand; a missing
			// or empty list leaves it as it was.
			if (list != null && list.size() > 0) {
				activityList.addAll(list);
				activityAdapter.notifyDataSetChanged();
			}
			// Ends the pull-to-refresh and load-more animations whether or not rows arrived.
			onLoad();
		}

		// 查询初始省份和城市信息
		if (servletName.equals(ActionName.QUERYCITYINFO)) {
			if (returnCode.equals(ReturnCode.SUCCESS)) {
				List cityList = (List) resMap.get("cityList");
				Constant.cityMap.put(tv_province.getText().toString().trim(),
						cityList);
			}
		}

		//查询活动类型
		if (servletName.equals(ActionName.QUERYTYPE)) {
			if (returnCode.equals(ReturnCode.SUCCESS)) {
				// A successful reply replaces the cached types that showSearch checks before
				// asking again.
				Constant.typeList = (List)resMap.get("typeList");
			}
		}
	}

	/**
	 * Resets every child of ll_type to the unselected black style, then gives the chosen view
	 * white text on the orange background; each child is cast to TextView.
	 */
	public void changeColor(TextView textView) {
		for (int i = 0; i < ll_type.getChildCount(); i++) {
			TextView tv = (TextView) ll_type.getChildAt(i);
			tv.setTextColor(getResources().getColor(R.color.black));
			tv.setBackgroundResource(R.drawable.a172_2);
		}
		textView.setTextColor(getResources().getColor(R.color.white));
		textView.setBackgroundResource(R.drawable.orange_button);
	}

	

	private RelativeLayout rl_an_ju_li;
	private RelativeLayout rl_an_shi_jian;
	private RelativeLayout rl_an_ri_qi;
	/**
	 * Toggle state of the three sort buttons: 0 means the next click takes the first branch and
	 * shows the up arrow, 1 takes the second and shows the down arrow.
	 */
	private int JuLiUpOrDown = 0;
	private int ShiJianUpOrDown = 0;
	private int RiQIUpOrDown = 0;
	
	/**
	 * The popup is built once and reused, since provinceList does not change after initProvince;
	 * it drops down under tv_province, which exists only after showSearch has built the dialog.
	 */
	public void showProvince() {
		if (provinceWindow == null) {
			View provinceView = LayoutInflater.from(getActivity()).inflate(
					R.layout.type_activity, null);
			ListView provinces = (ListView) provinceView
					.findViewById(R.id.type_list);
			provinceView.findViewById(R.id.iv_title).setVisibility(View.GONE);
			provinceView.findViewById(R.id.textView1).setVisibility(View.GONE);

			provinces.setAdapter(new ProvinceAdapter(getActivity(),
					provinceList, "province"));
			provinces.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					String province = provinceList.get(arg2);
					// "全部" only resets the city label; the province filter becomes empty later,
					// when the dialog's confirm button maps "全部" to "".
					if (province.equals("全部")) {
						tv_city.setText("城市");
					} else {
						// Cities are fetched once per province and cached in Constant.cityMap by
						// the QUERYCITYINFO reply.
						if (Constant.cityMap.get(province) == null) {
							progressDialog = CommonUtils
									.ShowDefaultProgressDialog(progressDialog,
											getActivity(), "", false);
							Map map = new HashMap<String, Object>();
							map.put("province", province);
							new CommonAsyncTask(map, getActivity(),
									ActivityFragment.this,
									ActionName.QUERYCITYINFO).execute();
						}
						// Choosing a different province drops the coordinates and the city label,
						// so they no longer refer to a city of the old province.
						if (!province.equals(tv_province.getText().toString()
								.trim())) {
							longitude = 0;
							latitude = 0;
							tv_city.setText("城市");
						}
					}
					provinceWindow.dismiss();
					tv_province.setText(provinceList.get(arg2));
				}
			});
			provinceWindow = new PopupWindow(provinceView, width / 2 * 3,
					LayoutParams.WRAP_CONTENT);
			provinceWindow.setFocusable(true);
			provinceWindow.setTouchable(true);
			provinceWindow.setBackgroundDrawable(getActivity().getResources()
					.getDrawable(R.drawable.white));
			provinceWindow.setOutsideTouchable(false);
		}
		provinceWindow.showAsDropDown(tv_province, 0, 2);
	}

	/**
	 * Returns without showing anything until the current province's cities are cached; otherwise
	 * it builds a new popup on each call.
	 */
	public void showCity() {
		final List cityList = Constant.cityMap.get(tv_province.getText()
				.toString().trim());
		if (cityList == null || cityList.size() == 0) {// 如果城市为空就不显示城市
			return;
		}
		View cityView = LayoutInflater.from(getActivity()).inflate(
				R.layout.type_activity, null);
		ListView citys = (ListView) cityView.findViewById(R.id.type_list);
		cityView.findViewById(R.id.iv_title).setVisibility(View.GONE);
		cityView.findViewById(R.id.textView1).setVisibility(View.GONE);
		citys.setAdapter(new ProvinceAdapter(getActivity(), cityList, "city"));
		citys.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Each city entry is a map whose city, longitude and latitude fill the label and
				// the query coordinates; a missing number becomes 0.
				Map map = (Map) cityList.get(arg2);
				tv_city.setText(CommonUtils.nullToEmpty(map.get("city")));
				longitude = CommonUtils.null2DoubleZero(map.get("longitude"));
				latitude = CommonUtils.null2DoubleZero(map.get("latitude"));
				cityWindow.dismiss();
			}
		});
		cityWindow = new PopupWindow(cityView, width / 2 * 3,
				LayoutParams.WRAP_CONTENT);
		cityWindow.setFocusable(true);
		cityWindow.setTouchable(true);
		cityWindow.setBackgroundDrawable(getActivity().getResources()
				.getDrawable(R.drawable.white));
		cityWindow.setOutsideTouchable(false);
		cityWindow.showAsDropDown(tv_city, 0, 2);
	}

	/**
	 * The dialog and its fields are built on the first call only, with the province and city
	 * prefilled from the stored location; later calls reuse them.
	 */
	public void showSearch() {
		if (alertDialog == null) {
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.dialog_activity_search, null);
			et_title = (EditText) view.findViewById(R.id.et_title);
			tv_province = (TextView) view.findViewById(R.id.tv_province);
			tv_city = (TextView) view.findViewById(R.id.tv_city);
			et_begin_time = (EditText) view.findViewById(R.id.et_begin_time);
			tv_province.setText(preferences.getString("province", "全部"));
			tv_city.setText(preferences.getString("city", ""));
			tv_province.setOnClickListener(this);
			tv_city.setOnClickListener(this);
			et_begin_time.setOnClickListener(this);
			TextView tv_sure = (TextView) view.findViewById(R.id.tv_sure);// 确定
			TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);// 取消
			alertDialog = new AlertDialog.Builder(getActivity()).create();
			tv_cancle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.cancel();
				}
			});
			tv_sure.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// "全部" and the "城市" placeholder both mean no filter and become empty strings
					// before the search-mode query.
					province = CommonUtils.nullEmptyAndTrim(tv_province
							.getText());
					if (province.equals("全部")) {
						province = "";
					}
					city = CommonUtils.nullEmptyAndTrim(tv_city.getText());
					if (city.equals("城市")) {
						city = "";
					}
					search_activity = true;
					queryActivity(false, true);
					alertDialog.cancel();
				}
			});
			alertDialog.setView(view, 0, 0, 0, 0);
		}
		alertDialog.show();
		// Fetches activity types when none are cached yet; the reply fills Constant.typeList.
		if(Constant.typeList == null || Constant.typeList.size() == 0){
			progressDialog = CommonUtils
					.ShowDefaultProgressDialog(progressDialog,
							getActivity(), "", false);
			new CommonAsyncTask(new HashMap<String, Object>(), getActivity(),
					this, ActionName.QUERYTYPE).execute();
		}
	}

	

	/**
	 * Adds the fragment at index to father_view on first use, otherwise calls its onResume
	 * directly, then shows it and hides every other fragment in Activities.fragments, each in its
	 * own transaction.
	 */
	public void loadFragment(int index) {
		Fragment fragment = Activities.fragments.get(index);
		FragmentTransaction ft = fragmentManager.beginTransaction();
		fragment.onPause();
		if (fragment.isAdded()) {
			fragment.onResume();
		} else {
			ft.add(R.id.father_view, fragment);
			ft.addToBackStack(null);
		}
		ft.commit();

		// 隐藏不用的即可
		for (int i = 0; i < Activities.fragments.size(); i++) {
			Fragment fragment2 = Activities.fragments.get(i);
			FragmentTransaction ft2 = fragmentManager.beginTransaction();
			if (index == i) {
				ft2.show(fragment2);
			} else {
				ft2.hide(fragment2);
			}
			ft2.commit();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Top selector: the picked city and coordinates become the start-city filter and reference
		// point, and the list reloads in search mode; "全部" clears the filter.
		if(requestCode == ADDRESSRETURNTOP){
			if(data!=null){
				Bundle bundle = data.getExtras();
				latitude = bundle.getDouble("lat");
				longitude = bundle.getDouble("lng");
				tv_city_1.setText(bundle.getString("city"));
				chufa_city = bundle.getString("city");
				if(bundle.getString("city").equals("全部")){
					chufa_city = "";
				}
				search_activity = true;
				queryActivity(false, true);
				
			}
		}else if(requestCode == ADDRESSRETURNNEXT){
			if(data!=null){
				Bundle bundle = data.getExtras();
				latitude = bundle.getDouble("lat");
				longitude = bundle.getDouble("lng");
				// Sort-by-distance selector: the picked city and coordinates become the city
				// filter and reference point; "全部" clears the city.
				tv_an_ju_li.setText(bundle.getString("city"));
				city = bundle.getString("city");
				if(bundle.getString("city").equals("全部")){
					city = "";
				}
				// Without a date or time key the server orders by distance.
				begin_time = "";
				create_time = "";
				search_activity = true;
				queryActivity(false, true);
			}
		}
	}
	
	/**
	 * Request codes that tell onActivityResult which selector answered, so the two must differ.
	 */
	private int ADDRESSRETURNTOP = 4;//顶部位置选择返回
	private int ADDRESSRETURNNEXT = 5;//活动排序返回
	@Override
	public void onClick(View v) {
		Intent intent = null;
		// One handler serves both the main screen and the search dialog, so ids from both layouts
		// are matched here.
		switch (v.getId()) {
		case R.id.tv_city_1://选择城市
			Intent addressIntent = new Intent(getActivity(),AddressSelectorActivity.class);
			startActivityForResult(addressIntent, ADDRESSRETURNTOP);
			break;
		case R.id.tv_city://查询框中选择城市
			showCity();
			break;
		case R.id.iv_search:
			search_activity = true;
			queryActivity(false, true);
			break;
		case R.id.release:// 发布
			// An empty user_id means no login, so publishing goes to the login screen first.
			if(user_id.length() == 0){
				intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}else{
				intent = new Intent(getActivity(), SendActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.search:// 查询
			showSearch();
			break;
		case R.id.rl_an_ju_li://按距离
			orderJuli();
			break;
		case R.id.rl_an_shi_jian://按时间排序 
			orderShijian();
			break;
		case R.id.rl_an_ri_qi://按日排序
			orderRiqi();
			break;
		case R.id.et_begin_time:
			// The date picker writes straight into et_begin_time.
			tdService = new TimeAndDateService(getActivity(),et_begin_time);
			tdService.showDatePicker();
			break;
		case R.id.tv_province:
		case R.id.iv_type_pic:
		case R.id.tv_type_title:
			showProvince();
			break;
		}
	}
	TimeAndDateService tdService;
	/**
	 * Each click alternates begin_time between "1" and "2", clears create_time, reloads in search
	 * mode and swaps the arrows; from the initial state the first click sends "1", the same as the
	 * default.
	 */
	private void orderRiqi() {
		if (RiQIUpOrDown == 0) {//升序  显示向上的箭头
			RiQIUpOrDown = 1;
			create_time = "";
			begin_time = "1";
			search_activity = true;
			queryActivity(false, true);
			iv_an_ri_qi_down.setVisibility(View.GONE);
			iv_an_ri_qi_up.setVisibility(View.VISIBLE);
		} else {//倒叙  显示向下的箭头
			RiQIUpOrDown = 0;
			create_time = "";
			begin_time = "2";
			search_activity = true;
			queryActivity(false, true);
			iv_an_ri_qi_down.setVisibility(View.VISIBLE);
			iv_an_ri_qi_up.setVisibility(View.GONE);
		}
	}

	/**
	 * Same toggle as orderRiqi but on create_time, clearing begin_time so only one sort key is
	 * active.
	 */
	private void orderShijian() {
		if (ShiJianUpOrDown == 0) {//升序  显示向上的箭头
			ShiJianUpOrDown = 1;
			begin_time = "";
			create_time = "1";
			search_activity = true;
			queryActivity(false, true);
			iv_an_shi_jian_down.setVisibility(View.GONE);
			iv_an_shi_jian_up.setVisibility(View.VISIBLE);
		} else {//倒叙  显示向下的箭头
			ShiJianUpOrDown = 0;
			begin_time = "";
			create_time = "2";
			search_activity = true;
			queryActivity(false, true);
			iv_an_shi_jian_down.setVisibility(View.VISIBLE);
			iv_an_shi_jian_up.setVisibility(View.GONE);
		}
	}

	/**
	 * Only flips the arrows and opens the address selector; the query itself runs in
	 * onActivityResult under ADDRESSRETURNNEXT, and both branches start the same request.
	 */
	private void orderJuli() {
		if (JuLiUpOrDown == 0) {//升序  显示向上的箭头
			JuLiUpOrDown = 1;
			Intent addressIntent = new Intent(getActivity(),AddressSelectorActivity.class);
			startActivityForResult(addressIntent,ADDRESSRETURNNEXT);
			iv_an_ju_li_down.setVisibility(View.GONE);
			iv_an_ju_li_up.setVisibility(View.VISIBLE);
		} else {//倒叙  显示向下的箭头
			JuLiUpOrDown = 0;
			Intent addressIntent = new Intent(getActivity(),AddressSelectorActivity.class);
			startActivityForResult(addressIntent,ADDRESSRETURNNEXT);
			iv_an_ju_li_down.setVisibility(View.VISIBLE);
			iv_an_ju_li_up.setVisibility(View.GONE);
		}
	}

	
	/**
	 * Appends the fixed names that showProvince reads by position; the first entry "全部" stands for
	 * all provinces.
	 */
	public void initProvince() {
		provinceList.add("全部");
		provinceList.add("上海市");
		provinceList.add("云南省");
		provinceList.add("内蒙古自治区");
		provinceList.add("北京市");
		provinceList.add("吉林省");
		provinceList.add("四川省");
		provinceList.add("天津市");
		provinceList.add("宁夏回族自治区");
		provinceList.add("安徽省");
		provinceList.add("山东省");
		provinceList.add("山西省");
		provinceList.add("广东省");
		provinceList.add("广西壮族自治区");
		provinceList.add("新疆维吾尔");
		provinceList.add("江苏省");
		provinceList.add("江西省");
		provinceList.add("河北省");
		provinceList.add("河南省");
		provinceList.add("浙江省");
		provinceList.add("海南省");
		provinceList.add("港澳台");
		provinceList.add("湖北省");
		provinceList.add("湖南省");
		provinceList.add("甘肃省");
		provinceList.add("福建省");
		provinceList.add("西藏自治区");
		provinceList.add("贵州省");
		provinceList.add("辽宁省");
		provinceList.add("重庆市");
		provinceList.add("陕西省");
		provinceList.add("青海省");
		provinceList.add("黑龙江省");

	}

	

	/**
	 * Pull-down keeps the current search mode and filters, clears the list and asks again from
	 * offset 0.
	 */
	@Override
	public void onRefresh() {
		queryActivity(false, true);
	}

	@Override
	public void onLoadMore() {
		queryActivity(false, false);
	}
	/**
	 * Runs after every list reply: stops both indicators and stamps the header with the current
	 * local time.
	 */
	private void onLoad() {
		activities.stopRefresh();
		activities.stopLoadMore();
		
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat formatte = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		activities.setRefreshTime(formatte.format(date));
	}
}
