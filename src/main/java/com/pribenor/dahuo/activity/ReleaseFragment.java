/*
 * Collects and validates a form for publishing an activity with a departure and a destination
 * place, type, times, budget, content and up to four images, then publishes it in three steps. On
 * submit, release() fills paramMap and, when no chat group id is held yet, first creates a
 * temporary chat group whose callback starts the RELEASEACTIVITY request. Every server reply lands
 * in whenAsyncTaskFinished, which branches on servletName: a successful release starts uploading
 * the images one per request, and the last success calls clearAll() and switches to fragment 0.
 * The province, city and map pickers serve both places, and tv_province_tag, set by onClick just
 * before each picker opens, decides which labels and coordinates they change. Location lookup at
 * start fills the departure labels and coordinates through a QUERYCITY reply.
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
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pribenor.dahuo.R;
import com.pribenor.dahuo.adapters.ProvinceAdapter;
import com.pribenor.dahuo.adapters.TypeAdapter;
import com.pribenor.dahuo.asynctasks.ReleaseAsyncTask;
import com.pribenor.dahuo.common.base.CommonAsyncTask;
import com.pribenor.dahuo.common.base.CommonPicAsyncTask;
import com.pribenor.dahuo.common.base.CommonUtils;
import com.pribenor.dahuo.common.base.GJsonUtils;
import com.pribenor.dahuo.common.base.GetLocationAsyncTask;
import com.pribenor.dahuo.common.base.ImageUtil;
import com.pribenor.dahuo.common.base.MyConsant;
import com.pribenor.dahuo.common.base.ReturnCode;
import com.pribenor.dahuo.common.base.WhenAsyncTaskFinished;
import com.pribenor.dahuo.request.ActionName;
import com.pribenor.dahuo.request.Constant;
import com.pribenor.dahuo.service.TimeAndDateService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yuntongxun.ecdemo.common.utils.ToastUtil;
import com.yuntongxun.ecdemo.storage.GroupSqlManager;
import com.yuntongxun.ecdemo.ui.SDKCoreHelper;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;
import com.yuntongxun.ecsdk.im.ECGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//发布活动
public class ReleaseFragment extends MyFragment implements WhenAsyncTaskFinished, View.OnClickListener{
	 /**
	  * provinceWindow is built once and reused, while typeWindow and cityWindow are rebuilt each
	  * time they open.
	  */
	 PopupWindow provinceWindow;
	 PopupWindow typeWindow;
	 PopupWindow cityWindow;
	 FragmentManager fragmentManager;
	 /**
	  * Empty blocks release(). It is set to the first entry of Constant.typeList on start or after
	  * QUERYTYPE, and by the type picker.
	  */
	 String type_id="";//类型id
	 /**
	  * Clicks on iv_budget_1 or tvg2 set "0", and then release() requires et_budget to be filled.
	  */
	 String budget_type="1";//预算类型，默认为1，此时预算为0
	 /**
	  * Filled from every RELEASEACTIVITY reply, then sent with each image upload and in the next
	  * release request. clearAll() resets it.
	  */
	 String activity_id="";//用于上传图片时使用的项目id
	 
	 /**
	  * Read from the "user" preferences only to seed the departure labels. release() reads the
	  * labels, not these fields.
	  */
	 String province="";//省
	 String city="";//市
	 
	 /**
	  * Set from the map page's result. release() uses a local of the same name read from etAddress
	  * instead.
	  */
	 String address_describe="";//地址描述
	 /**
	  * Strings from the map page, stored only when the departure side was active. When non-empty
	  * they replace latitude and longitude in release(). clearAll() does not reset them.
	  */
	 String address_north="";//用于获取回来的北纬
	 String address_east="";//用于获取回来的东经
	 
	 /**
	  * Filled by initProvince(); its order is the order the province picker shows.
	  */
	 List<String> provinceList=new ArrayList();//省的数据
	 ImageView currentImageView;
	 ImageLoader imageLoader;

	 TimeAndDateService tdService;
	 
	 /**
	  * Entries are maps with "iv" naming a slot (iv1 to iv4) and "uri" holding a URI string. The
	  * list is rebuilt in release(), exchanged with ContentActivity as JSON, and emptied one entry
	  * per upload by uploadImage().
	  */
	 List uris=new ArrayList();//对应地址
	 
	    /**
	     * progressDialog covers queries and the release, and whenAsyncTaskFinished cancels it on
	     * every reply. progressDialog2 covers the image upload chain only.
	     */
	    ProgressDialog progressDialog;
	    ProgressDialog progressDialog2;
	    
	    /**
	     * One quarter of the screen width, used both as the side of each image slot and as the
	     * decode bound for thumbnails. For example, 1080 px gives 270.
	     */
	    int width=0;
	    
	    /**
	     * Departure coordinates. Zero counts as unset: showMap() refuses while either is 0, and
	     * choosing another province zeroes them. The _2 pair plays the same role for the
	     * destination.
	     */
	    double longitude,latitude;
	    double longitude_2,latitude_2;
	    /**
	     * Rebuilt at the start of every release() from the slot tags.
	     */
	    List list=new ArrayList();//输入content后，点击发布时用于存储iv
	    
	    /**
	     * Flipped by ifSelfSureBtn() and sent as "renzheng" "1" or "0".
	     */
	    boolean ifSelfSure=false;//是否自定义
	    
	    EditText et_begin_time,et_end_time;
		ImageView iv_mianfei,iv_AA,iv_share,iv_noshare;//费用类型-免费，AA   和分享类型-公开，保密
		
		ImageView iv_self_sure_btn;//自定义按钮
		
		TextView tv_province_2,tv_city_2;//目的地省和市
		EditText et_address_2;//目的地的具体地址
		ImageView iv_address_2;//目的地地址选取
		EditText etContent;
		RelativeLayout rl_rell_self;
	/******两种地址布局*******/
		private RelativeLayout rl_address;
		private RelativeLayout rl_qishi_address;
	/************************/
	    /**********options begin*************/
		EditText et_title,et_people_numbers;
	    EditText etAddress,et_budget;
	    TextView tv_type_title,tv_province,tv_city,tv_activity_content;//名称
	    ImageView iv_type_pic;//图片
	    ImageView iv1,iv2,iv3,iv4;
	    /********options end ****************/
		private View childView;//parent view  
	    /**
	     * Also read when a QUERYCITYINFO reply arrives, so the reply is stored for whichever side
	     * is active at that moment.
	     */
	    private int tv_province_tag = 1;//1 代表起始的省 ,2代表目的地的省
		/**
		 * The validated title, reused as the chat group name and sent as "title".
		 */
		private String mTitle;
	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
	      
	        return inflater.inflate(R.layout.release_activity, container, false);
	    }
	    
	    @Override
	    public void onActivityCreated(Bundle savedInstanceState) {
	        super.onActivityCreated(savedInstanceState);
	        // Every view lookup below goes through childView, so initComAndData() can only run
	        // once the view exists.
	        childView = getView();
	    	//获取fragment管理对象
			fragmentManager =getActivity().getSupportFragmentManager();
	        initComAndData();
			// A result for the picker can arrive in a new instance (after a rotation, say).
			if(savedInstanceState!=null)
				currentImageView=(ImageView)childView.findViewById(savedInstanceState.getInt("currentImageView",View.NO_ID));
			/**自动开启定位begin**/
	        openGPSSettings();
	        // getLocation() runs even if the GPS dialog is showing. It uses any enabled provider's
	        // last fix, and returning from the settings page triggers it again.
	        getLocation();
			/**自动开启定位end**/
	    }
	    
	    @Override
	    public void onSaveInstanceState(Bundle outState) {
	        super.onSaveInstanceState(outState);
	        // Only the view id is kept. onActivityCreated finds the slot again by that id, which
	        // works because the four slots have distinct ids.
	        if(currentImageView!=null)
	        	outState.putInt("currentImageView", currentImageView.getId());
	    }
	    
	    //获取当前地理位置
		private void getLocation() {
			LocationManager locationManager = (LocationManager) getActivity()
					.getSystemService(Context.LOCATION_SERVICE);
			// 创建位置查询条件对象
			Criteria criteria = new Criteria();
			// 设置查询精度
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			// 设置是否查询海拔
			criteria.setAltitudeRequired(false);
			// 设置是否查询手机方向
			criteria.setBearingRequired(false);
			// 设置是否允许运营商收费
			criteria.setCostAllowed(true);
			// 设置查询电池电量消耗级别
			criteria.setPowerRequirement(Criteria.POWER_LOW);
			// 调用LocationManager.getBestProvider方法获取最佳位置提供者
			String provider = locationManager.getBestProvider(criteria, true);
			// 调用getLastKnownLocation 方法根据最佳定位提供者获取最新发现的位置
			Location location = provider == null ? null : locationManager.getLastKnownLocation(provider);

			// Without an enabled provider or a last known fix nothing is looked up, and the labels
			// keep their saved or placeholder values.
			if (location != null) {
				// 更新最新位置
				updateToNewLocation(location);

			}
		}

		// 更新最新位置
		private void updateToNewLocation(Location location) {
			// The lookup key is "latitude,longitude", latitude first. For example, 31.2 and 121.5
			// become "31.2,121.5". The reply is handled in the QUERYCITY branch of
			// whenAsyncTaskFinished.
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();

			Map paramMap = new HashMap();
			paramMap.put("location", String.valueOf(latitude) + ","
					+ String.valueOf(longitude));

			new GetLocationAsyncTask(paramMap, getActivity(), this, ActionName.QUERYCITY)
					.execute();
			if (location == null) {
				Toast.makeText(getActivity(), "无法获取地理信息", Toast.LENGTH_SHORT);
			}
		}

		// 开启位置服务，进入系统设置
		private void openGPSSettings() {
			// When GPS is already on, this only shows a toast. Otherwise the dialog's confirm
			// button opens the system location settings with request code 0, and onActivityResult
			// answers that code by calling getLocation() again.
			LocationManager locationManager = (LocationManager) getActivity()
					.getSystemService(Context.LOCATION_SERVICE);
			if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				Toast.makeText(getActivity(), "GPS模块正常",
						Toast.LENGTH_SHORT).show();
				return;
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("请打开GPS，便于定位");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(
							Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivityForResult(intent, 0); // 此为设置完成后返回到获取界面
				}
			});

			builder.setNegativeButton("取消", null);
			builder.show();
		}
		  /**
		   * Hook that loadFragment() calls on fragments already added. Nothing is refreshed here.
		   */
		  @Override
		    public void reload()
		    {
		    }
	    
		//初始化操作
	    public void initComAndData() {
	    	DisplayMetrics dm = new DisplayMetrics();
	    	getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
    		width=dm.widthPixels/4;
    		
			etContent=(EditText)childView.findViewById(R.id.et_content);
			
			iv1=(ImageView)childView.findViewById(R.id.imageView1);
			iv2=(ImageView)childView.findViewById(R.id.imageView2);
			iv3=(ImageView)childView.findViewById(R.id.imageView3);
			iv4=(ImageView)childView.findViewById(R.id.imageView4);
			
			iv1.setOnClickListener(this);
			iv2.setOnClickListener(this);
			iv3.setOnClickListener(this);
			iv4.setOnClickListener(this);
		
			ViewGroup.LayoutParams para;
			// iv1's LayoutParams object is set to a width × width square and handed to all four
			// slots, so they share one size.
			para = iv1.getLayoutParams();

			para.height = width;
			para.width = width;

			iv1.setLayoutParams(para);
			iv2.setLayoutParams(para);
			iv3.setLayoutParams(para);
			iv4.setLayoutParams(para);
			
			// On a fresh instance uris starts empty, so this sets no image.
			initImage(uris);
			
			SharedPreferences preferences = getActivity().getSharedPreferences("user", Activity.MODE_PRIVATE);
			province=preferences.getString("province","");
			city=preferences.getString("city","");
			// Stored departure coordinates seed showMap() and serve as the fallback release()
			// sends when no map pick gave coordinates.
			latitude=CommonUtils.null2DoubleZero(preferences.getString("latitude",""));
			longitude=CommonUtils.null2DoubleZero(preferences.getString("longitude",""));
	    	imageLoader=ImageLoader.getInstance();
	    	
	    	childView.findViewById(R.id.back).setOnClickListener(this);
	        childView.findViewById(R.id.iv_address).setOnClickListener(this);
	        childView.findViewById(R.id.rl_begin_time).setOnClickListener(this);
	        childView.findViewById(R.id.tvg3).setOnClickListener(this);
	        childView.findViewById(R.id.tvg2).setOnClickListener(this);
	        childView.findViewById(R.id.tvi3).setOnClickListener(this);
	        childView.findViewById(R.id.tvi2).setOnClickListener(this);

	        childView.findViewById(R.id.release).setOnClickListener(this);
	        childView.findViewById(R.id.rl_activity_content).setOnClickListener(this);
	        childView.findViewById(R.id.iv_type).setOnClickListener(this);
	        
	        iv_self_sure_btn=(ImageView)childView.findViewById(R.id.iv_self_sure_btn);
	        iv_self_sure_btn.setOnClickListener(this);
	        
	        rl_rell_self = (RelativeLayout) childView.findViewById(R.id.rl_rell_self);
	        rl_rell_self.setOnClickListener(this);

	        //目的地
	        tv_province_2 = (TextView) childView.findViewById(R.id.tv_province_2);
			tv_city_2 = (TextView) childView.findViewById(R.id.tv_city_2);
			et_address_2 = (EditText) childView.findViewById(R.id.et_address_2);
			iv_address_2 = (ImageView) childView.findViewById(R.id.iv_address_2);
			tv_province_2.setOnClickListener(this);
			tv_city_2.setOnClickListener(this);
			iv_address_2.setOnClickListener(this);
	        rl_address = (RelativeLayout) childView.findViewById(R.id.rl_address);
	        rl_qishi_address = (RelativeLayout) childView.findViewById(R.id.rl_qishi_address);
	        
	        
	        et_title=(EditText)childView.findViewById(R.id.et_title);
	        et_people_numbers=(EditText)childView.findViewById(R.id.et_people_numbers);
	        
	        tv_type_title=(TextView)childView.findViewById(R.id.tv_type_title);
	        iv_type_pic=(ImageView)childView.findViewById(R.id.iv_type_pic);
	        tv_province=(TextView)childView.findViewById(R.id.tv_province);
	        tv_city=(TextView)childView.findViewById(R.id.tv_city);
	        etAddress=(EditText)childView.findViewById(R.id.et_address);
	    	et_begin_time=(EditText)childView.findViewById(R.id.et_begin_time);
	    	et_end_time=(EditText)childView.findViewById(R.id.et_end_time);
	    	et_budget=(EditText)childView.findViewById(R.id.et_budget);
	    	
	    	tv_activity_content=(TextView)childView.findViewById(R.id.tv_activity_content);
	    	//预算方式、分享方式
	    	iv_mianfei=(ImageView)childView.findViewById(R.id.iv_budget_2);
	    	iv_AA=(ImageView)childView.findViewById(R.id.iv_budget_1);
	    	iv_share=(ImageView)childView.findViewById(R.id.iv_share2);
	    	iv_noshare=(ImageView)childView.findViewById(R.id.iv_share1);
	    	
	        tv_type_title.setOnClickListener(this);
	        iv_type_pic.setOnClickListener(this);
	        
	        tv_province.setOnClickListener(this);
	        tv_city.setOnClickListener(this);
	        
	    	et_begin_time.setOnClickListener(this);
	    	et_end_time.setOnClickListener(this);
	    	
	    	iv_mianfei.setOnClickListener(this);
	    	iv_AA.setOnClickListener(this);
	    	
	    	iv_share.setOnClickListener(this);
	    	iv_noshare.setOnClickListener(this);
	    	
	        initProvince();
	        if(province.length()==0)
	        {
	        	tv_province.setText("请选择");
	        }
	        else
	        {
	        	tv_province.setText(province);
	        }
	        if(city.length()==0)
	        {
	        	tv_city.setText("请选择目标城市");
	        }
	        else
	        {
	        	tv_city.setText(city);
	        }
	        
	        // Types are fetched once and cached in Constant.typeList. The QUERYTYPE reply
	        // preselects the first type the same way the following block does when the cache is
	        // already filled.
	        if(Constant.typeList==null||Constant.typeList.size()==0)
	        {
	        	progressDialog=CommonUtils.ShowDefaultProgressDialog(progressDialog, getActivity(),"",false);
	        	new CommonAsyncTask(new HashMap(),getActivity(),this,ActionName.QUERYTYPE).execute();//首次进入发布活动时，查询所有活动类型，用于选择
	        }
	        if(Constant.typeList!=null&&Constant.typeList.size()>0)
	        {
	        	Map map=(Map)Constant.typeList.get(0);
	        	imageLoader.displayImage(CommonUtils.nullToEmpty(map.get("title_pic")), iv_type_pic);
	        	type_id=CommonUtils.nullToEmpty(map.get("type_id"));
	        	tv_type_title.setText(CommonUtils.nullToEmpty(map.get("type_title")));
	        }
	    }
	    
	    /**
	     * Each entry's "iv" value selects the slot. Entries with other values are skipped, and a
	     * later entry for the same slot overwrites an earlier one. The URI string is also stored
	     * as the view's tag, which is what release() reads back to rebuild uris.
	     */
	    public void initImage(List list)
	    {
	    	for(int i=0;i<list.size();i++)
	    	{
	    		Map map=(Map)list.get(i);
	    		if(CommonUtils.nullToEmpty(map.get("iv")).equals("iv1"))
	    		{
	    			Uri uri=Uri.parse(CommonUtils.nullToEmpty(map.get("uri")));
	    			Bitmap bitmap = ImageUtil.getImage(uri, getActivity(), width,width);//压缩图片
	                iv1.setImageBitmap(bitmap);
	                iv1.setTag(CommonUtils.nullToEmpty(map.get("uri")));
	    		}
	    		if(CommonUtils.nullToEmpty(map.get("iv")).equals("iv2"))
	    		{
	    			Uri uri=Uri.parse(CommonUtils.nullToEmpty(map.get("uri")));
	    			Bitmap bitmap = ImageUtil.getImage(uri, getActivity(), width,width);//压缩图片
	                iv2.setImageBitmap(bitmap);
	                iv2.setTag(CommonUtils.nullToEmpty(map.get("uri")));
	    		}
	    		if(CommonUtils.nullToEmpty(map.get("iv")).equals("iv3"))
	    		{
	    			Uri uri=Uri.parse(CommonUtils.nullToEmpty(map.get("uri")));
	    			Bitmap bitmap = ImageUtil.getImage(uri, getActivity(), width,width);//压缩图片
	                iv3.setImageBitmap(bitmap);
	                iv3.setTag(CommonUtils.nullToEmpty(map.get("uri")));
	    		}
	    		if(CommonUtils.nullToEmpty(map.get("iv")).equals("iv4"))
	    		{
	    			Uri uri=Uri.parse(CommonUtils.nullToEmpty(map.get("uri")));
	    			Bitmap bitmap = ImageUtil.getImage(uri, getActivity(), width,width);//压缩图片
	                iv4.setImageBitmap(bitmap);
	                iv4.setTag(CommonUtils.nullToEmpty(map.get("uri")));
	    		}
	    	}
	    }
	    //显示选框 活动类型
	    public void showType()
	    {
	    	// Returns without showing anything while no types are loaded.
	    	if(Constant.typeList==null||Constant.typeList.size()==0)
	    		return;
	    	String check_name=tv_type_title.getText().toString();
		    View type_view = LayoutInflater.from(getActivity()).inflate(R.layout.type_activity, null);
		    ListView types=(ListView)type_view.findViewById(R.id.type_list);
		    // The current title is passed so the adapter can mark the selected row.
		    types.setAdapter(new TypeAdapter(getActivity(),Constant.typeList,check_name));
		    types.setOnItemClickListener(new AdapterView.OnItemClickListener(){
		        @Override
		        public void onItemClick(AdapterView<?> arg0, View view,
		                int postion, long id) {
		            
		        	typeWindow.dismiss();
		        	Map map=(Map)Constant.typeList.get(postion);
		        	imageLoader.displayImage(CommonUtils.nullToEmpty(map.get("title_pic")), iv_type_pic);
		        	type_id=CommonUtils.nullToEmpty(map.get("type_id"));
		        	tv_type_title.setText(CommonUtils.nullToEmpty(map.get("type_title")));
		        }
		        
		    });
		    // A new window is built on every call, 12 times as wide as iv_type_pic. For example, a
		    // 40 px icon gives 480 px.
		    typeWindow = new PopupWindow(type_view,iv_type_pic.getWidth()*12, ViewGroup.LayoutParams.WRAP_CONTENT);
		    typeWindow.setContentView(type_view);
		    typeWindow.setFocusable(true);
		    typeWindow.setTouchable(true);
		    typeWindow.setBackgroundDrawable(getActivity().getResources()
		            .getDrawable(R.drawable.white));
		    typeWindow.setOutsideTouchable(false); 
		    
		    typeWindow.showAsDropDown(iv_type_pic, 0, 2);

	    }
	    
	  public void showProvince()
	  {
		  // The window is created once. Its item listener reads tv_province_tag at click time, so
		  // one window serves both sides, and only the anchor is chosen per show.
		  if(provinceWindow==null)
		  {
			View province_view = LayoutInflater.from(getActivity()).inflate(R.layout.type_activity, null);
	    	ListView provinces = (ListView)province_view.findViewById(R.id.type_list);
	    	province_view.findViewById(R.id.iv_title).setVisibility(View.GONE);
	    	province_view.findViewById(R.id.textView1).setVisibility(View.GONE);
	    	provinces.setAdapter(new ProvinceAdapter(getActivity(),provinceList,"province"));
	    	provinces.setOnItemClickListener(new AdapterView.OnItemClickListener(){
		        @Override
		        public void onItemClick(AdapterView<?> arg0, View view,
		                final int postion, long id) {
		        	
		        	// Cities are queried only when the active side's cache has no entry for this
		        	// province name. The reply is stored under the province label's text when it
		        	// arrives, and the label is updated below before that happens.
		        	final String province = provinceList.get(postion);
                    if(tv_province_tag == 1 ){
			        	if(Constant.cityMap.get(province)==null)
						{
							progressDialog=CommonUtils.ShowDefaultProgressDialog(progressDialog, getActivity(),"",false);
							Map map=new HashMap();
							map.put("province", province);
							 new CommonAsyncTask(map,getActivity(),ReleaseFragment.this,ActionName.QUERYCITYINFO).execute();
						}
                    }else{
                    	if(Constant.cityMap2.get(province)==null)
						{
							progressDialog=CommonUtils.ShowDefaultProgressDialog(progressDialog, getActivity(),"",false);
							Map map=new HashMap();
							map.put("province", province);
							 new CommonAsyncTask(map,getActivity(),ReleaseFragment.this,ActionName.QUERYCITYINFO).execute();
						}
                    }
		            // Choosing a different province resets the active side's city label and zeroes
		            // that side's longitude and latitude. Picking the province already shown changes nothing.
		            if(tv_province_tag == 1 ){
		            	if(!province.equals(tv_province.getText().toString().trim()))
						{
							longitude=0;
							latitude=0;
							tv_city.setText("请选择目标城市");
							tv_province.setText(provinceList.get(postion));
							 if(!province.equals(tv_province.getText().toString().trim()))
								{
									longitude=0;
									latitude=0;
									tv_province.setText("请选择目标城市");
								}
						}
					}else{
						if(!province.equals(tv_province_2.getText().toString().trim()))
						{
							longitude_2=0;
							latitude_2=0;
							tv_city_2.setText("请选择目标城市");
							tv_province_2.setText(provinceList.get(postion));
							 if(!province.equals(tv_province_2.getText().toString().trim()))
								{
									longitude_2=0;
									latitude_2=0;
									tv_province_2.setText("请选择目标城市");
								}
						}
					}
		            
            		// Dismissed after every pick, whether or not the province changed.
            		provinceWindow.dismiss();
		        }
		        
		    });
	    	 // Width is 7 times the type icon's width.
	    	 provinceWindow = new PopupWindow(province_view,iv_type_pic.getWidth()*7, ViewGroup.LayoutParams.WRAP_CONTENT);
	    	 provinceWindow.setFocusable(true);
	    	 provinceWindow.setTouchable(true);
	    	 provinceWindow.setBackgroundDrawable(getActivity().getResources()
	                .getDrawable(R.drawable.white));
	    	 provinceWindow.setOutsideTouchable(false); 
	    		if(tv_province_tag == 1){
	    			provinceWindow.showAsDropDown(tv_province, 0, 2);	
	    		}else{
	    			provinceWindow.showAsDropDown(tv_province_2, 0, 2);
	    		}
			  
		  }else{
			  
			  if(tv_province_tag == 1){
				  provinceWindow.showAsDropDown(tv_province, 0, 2);
			  }else{
				  provinceWindow.showAsDropDown(tv_province_2, 0, 2);
			  }
		  }

	  }
	  
	  public void showCity()
	  {
		  // The cache lookup is keyed by the active side's trimmed province label. If no entry
		  // exists, for example while a city query is still pending, nothing opens.
		  List cityList = null;
		  if(tv_province_tag == 1){
			  cityList=Constant.cityMap.get(tv_province.getText().toString().trim());
		  }else{
			  cityList=Constant.cityMap2.get(tv_province_2.getText().toString().trim());
		  }
          
	        if(cityList!=null)
			  {
            	View city_view = LayoutInflater.from(getActivity()).inflate(R.layout.type_activity, null);
		    	ListView citys = (ListView)city_view.findViewById(R.id.type_list);
		    	city_view.findViewById(R.id.iv_title).setVisibility(View.GONE);
		    	city_view.findViewById(R.id.textView1).setVisibility(View.GONE);
		    	citys.setAdapter(new ProvinceAdapter(getActivity(),cityList,"city"));
		    	// Final copy so the anonymous listener can read the list.
		    	final List cities=cityList;
		    	citys.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			        @Override
			        public void onItemClick(AdapterView<?> arg0, View view,
			                int postion, long id) {
			        	
			        	// Each city entry is a map with "city", "longitude" and "latitude".
			        	// Picking one sets the active side's label and coordinates, which
			        	// showMap() then checks.
			        	Map map=(Map)cities.get(postion);
			        	
			        	if(tv_province_tag == 1){
			        		tv_city.setText(CommonUtils.nullToEmpty(map.get("city")));
				        	longitude = CommonUtils.null2DoubleZero(map.get("longitude"));
				        	latitude = CommonUtils.null2DoubleZero(map.get("latitude"));
			        	}else{
			        		tv_city_2.setText(CommonUtils.nullToEmpty(map.get("city")));
			        		longitude_2 = CommonUtils.null2DoubleZero(map.get("longitude"));
				        	latitude_2 = CommonUtils.null2DoubleZero(map.get("latitude"));
			        	}

			            cityWindow.dismiss();
			        }
			        
			    });
	    	  
	    	 // Width is 6 times the type icon's width.
	    	 cityWindow = new PopupWindow(city_view,iv_type_pic.getWidth()*6, ViewGroup.LayoutParams.WRAP_CONTENT);
	    	 cityWindow.setFocusable(true);
	    	 cityWindow.setTouchable(true);
	    	 cityWindow.setBackgroundDrawable(getActivity().getResources()
	                .getDrawable(R.drawable.white));
	    	 cityWindow.setOutsideTouchable(false); 
	      if(tv_province_tag==1){
	    	  cityWindow.showAsDropDown(tv_city, 0, 2);
	    	  
	      }else{
	    	  cityWindow.showAsDropDown(tv_city_2, 0, 2);
	      }
		     
		  }

	  }
	  
	  
	  public void showLocalImage(ImageView iv)
	    {
	    	// currentImageView remembers which slot the gallery result fills when it comes back
	    	// with request code 2001; onSaveInstanceState keeps it.
	    	currentImageView=iv;
	    	Intent i = new Intent(Intent.ACTION_PICK,  MediaStore.Images.Media.EXTERNAL_CONTENT_URI );
	        startActivityForResult(i, 2001);
	    }
	  
	    //标有具体地址按钮位置点击
	    public void showMap()
	    {
	    	// The map opens only when the active side has both coordinates non-zero and a
	    	// non-empty city label. For example, latitude 0 shows the "choose a place first" toast
	    	// and returns.
	    	if(tv_province_tag==1){
	    		String city=tv_city.getText().toString().trim();
		    	if(latitude==0||longitude==0||city.length()==0)
		    	{
		    		Toast.makeText(getActivity(), "请先选择位置", Toast.LENGTH_SHORT).show();
		    		return;
		    	}	
	    	}else{
	    		String city=tv_city_2.getText().toString().trim();
		    	if(latitude_2==0||longitude_2==0||city.length()==0)
		    	{
		    		Toast.makeText(getActivity(), "请先选择位置", Toast.LENGTH_SHORT).show();
		    		return;
		    	}	
	    	}
	        // onActivityResult handles the map's answer by result code 1000, not by request code
	        // 2000.
	        Intent intent = new Intent(getActivity(), BaiduMapActivity.class);// 跳转
	    	intent.putExtra("city", (tv_province_tag==1 ? tv_city : tv_city_2).getText().toString().trim());
	    	if(tv_province_tag ==1){
	    		intent.putExtra("latitude", latitude);
	            intent.putExtra("longitude", longitude);
	    	}else{
	    		intent.putExtra("latitude", latitude_2);
	            intent.putExtra("longitude", longitude_2);
	    	}
	        startActivityForResult(intent, 2000);//跳到百度地图页面
	    }
	    
	    /**
	     * Passes the current content text and the image list as JSON. The answer is handled by the
	     * resultCode 1001 branch, which replaces both.
	     */
	    public void showInputContent()
	    {
	    	Intent intent=new Intent(getActivity(),ContentActivity.class);
	        intent.putExtra("tv_activity_content", tv_activity_content.getText().toString());
	        intent.putExtra("uris", GJsonUtils.objectToJson(uris));//图片uris
	        startActivityForResult(intent,2002);
	    }
	    //发布活动
	    public void release() {
	    	// Images are collected in slot order from the view tags, so images picked from the
	    	// gallery and images set from the content page are both included.
	    	list.clear();
	    	if(iv1.getTag()!=null)
	    	{
	    		Map map=new HashMap();
	    		map.put("iv", "iv1");
	    		map.put("uri", iv1.getTag());
	    		list.add(map);
	    	}
			if(iv2.getTag()!=null)
	    	{
	    		Map map=new HashMap();
	    		map.put("iv", "iv2");
	    		map.put("uri", iv2.getTag());
	    		list.add(map);
	    	}
			if(iv3.getTag()!=null)
	    	{
	    		Map map=new HashMap();
	    		map.put("iv", "iv3");
	    		map.put("uri", iv3.getTag());
	    		list.add(map);
	    	}
	    	if(iv4.getTag()!=null)
	    	{
	    		Map map=new HashMap();
	    		map.put("iv", "iv4");
	    		map.put("uri", iv4.getTag());
	    		list.add(map);
	    	}
	    	
	    	// The JSON round trip gives uris its own copy, so uploadImage() removing entries
	    	// leaves list untouched.
	    	uris=GJsonUtils.jsonToList(GJsonUtils.objectToJson(list));
	        
	    	SharedPreferences preferences = getActivity().getSharedPreferences("user", Activity.MODE_PRIVATE);
	    	String user_id=preferences.getString("user_id","");
	        // paramMap is a field kept between tries. Keys are put again on each try, and keys
	        // from earlier tries, such as group_chat_id, stay in it.
	        paramMap.put("activity_id", activity_id);
	        String myNumber=preferences.getString("phone","");
	        paramMap.put("user_id", user_id);
			paramMap.put("phone", myNumber);
	        if(type_id.length()==0)
	        {
	        	Toast.makeText(getActivity(), "请选择活动类型", Toast.LENGTH_SHORT).show();
	        	return;
	        }
	        paramMap.put("type_id", type_id);
	        if(et_people_numbers.getText().toString().trim().length()==0)//-1 不限人数
	        {
	        	paramMap.put("people_number", -1);
	        }
	        else
	        {
	        	paramMap.put("people_number", CommonUtils.null2Zero(et_people_numbers.getText().toString().trim()));
	        }
	        // After trimming, the title must have 1 to 20 characters. For example, 21 characters
	        // are rejected.
	        String title=CommonUtils.nullEmptyAndTrim(et_title.getText());
	        if(title.length()==0)
	        {
	        	Toast.makeText(getActivity(), "请输入标题", Toast.LENGTH_SHORT).show();
	        	return;
	        }
	        else if(title.length()>20)
	        {
	        	Toast.makeText(getActivity(), "标题不能超过20个字", Toast.LENGTH_SHORT).show();
	        	return;
	        }
	        mTitle = title;
	        String province=CommonUtils.nullEmptyAndTrim(tv_province.getText());
	        String city=CommonUtils.nullEmptyAndTrim(tv_city.getText());
	        // Rejects the placeholder texts that initComAndData and the pickers put in the labels,
	        // as well as an empty city.
	        if(province.equals("请选择") || city.length()==0 ||city.equals("请选择目标城市"))
	        {
	        	Toast.makeText(getActivity(), "省或市还未选择", Toast.LENGTH_SHORT).show();
	        	return;
	        }
	        paramMap.put("province", province);
	        paramMap.put("city", city);
	        
	        // The departure values are sent both under plain keys and under the chufa_ keys.
	        paramMap.put("chufa_city", city);
	        paramMap.put("chufa_province", province);
	        
	        String province_2=CommonUtils.nullEmptyAndTrim(tv_province_2.getText());
	        String city_2=CommonUtils.nullEmptyAndTrim(tv_city_2.getText());
	        // The destination labels are checked against the same placeholder texts as the
	        // departure labels.
	        if(province_2.equals("请选择") || city_2.length()==0 ||city_2.equals("请选择目标城市"))
	        {
	        	Toast.makeText(getActivity(), "省或市还未选择", Toast.LENGTH_SHORT).show();
	        	return;
	        }
	        paramMap.put("mudi_province", province_2);
	        paramMap.put("mumdi_city", city_2);
	        
	        // Coordinates of the departure's map pick take priority. Without them, the city or
	        // location coordinates are sent instead. The map values arrive as strings, while the
	        // fallbacks are doubles.
	        if(address_east.length()==0){ //如果没有获取到平台给回的经纬度，那么就用前一个界面获取的
	        	paramMap.put("longitude", longitude);
	        }else{
	        	paramMap.put("longitude", address_east);
	        }
	        
	        if(address_north.length()==0){ //如果没有获取到平台给回的经纬度，那么就用前一个界面获取的
	        	paramMap.put("latitude", latitude);
	        }else{
	        	paramMap.put("latitude", address_north);
	        }
	        
	        String address_describe=CommonUtils.nullEmptyAndTrim(etAddress.getText());
	        if(address_describe.length()==0)
	        {
	        	Toast.makeText(getActivity(), "请输入具体地址，方便小伙伴理解", Toast.LENGTH_SHORT).show();
	        	return;
	        }
	        paramMap.put("address_describe", address_describe);
	        paramMap.put("chufa_address", address_describe);

	        String address_describe_2=CommonUtils.nullEmptyAndTrim(et_address_2.getText());
	        if(address_describe_2.length()==0)
	        {
	        	Toast.makeText(getActivity(), "请输入具体地址，方便小伙伴理解", Toast.LENGTH_SHORT).show();
	        	return;
	        }
	        paramMap.put("mudi_address", address_describe_2);
	        // Always 2 from this page.
	        paramMap.put("type", 2);
	        if(ifSelfSure)//是否自定义
        	{
        		paramMap.put("renzheng", "1");
        		
        	}
        	else
        	{
        		paramMap.put("renzheng", "0");
        		
        	}
	        
	        String begin_time=CommonUtils.nullEmptyAndTrim(et_begin_time.getText());
	        String end_time=CommonUtils.nullEmptyAndTrim(et_end_time.getText());
	        if(begin_time.length()==0||end_time.length()==0)
	        {
	        	Toast.makeText(getActivity(), "开始时间或结束时间不能没有哦", Toast.LENGTH_SHORT).show();
	        	return;
	        }
	        paramMap.put("begin_time", begin_time);
	        paramMap.put("end_time", end_time);
	        
	        paramMap.put("budget_type", budget_type);
	        // Budget type "1" always sends 0. Any other type needs a non-empty et_budget, sent as
	        // the trimmed string.
	        if(budget_type.equals("1"))
	        {
	        	paramMap.put("budget", 0);
	        }
	        else
	        {
	        	String budget=CommonUtils.nullEmptyAndTrim(et_budget.getText());
	        	if(budget.length()==0)
		        {
		        	Toast.makeText(getActivity(), "请输入费用预算", Toast.LENGTH_SHORT).show();
		        	return;
		        }
	        	paramMap.put("budget", budget);
	        }
	        
	        // The content checked here is etContent's text, which must be 1 to 500 characters
	        // after trimming.
	        String activity_content=CommonUtils.nullEmptyAndTrim(etContent.getText());
	        if(activity_content.length()==0)
	        {
	        	Toast.makeText(getActivity(), "请输入活动内容", Toast.LENGTH_SHORT).show();
	        	return;
	        }
	        else if(activity_content.length()>500)
	        {
	        	Toast.makeText(getActivity(), "活动内容字数过多，不能超过500哦", Toast.LENGTH_SHORT).show();
	        	return;
	        }
	        paramMap.put("activity_content", activity_content);
	       
	        // Closed by whenAsyncTaskFinished on any reply, or by the group callback when group
	        // creation fails.
	        progressDialog=CommonUtils.ShowDefaultProgressDialog(progressDialog, getActivity(),"请稍后...",false);
			// The release request always carries the id of a chat group that already exists: the
			// group is created first and the activity sent from its callback. groupId stays set
			// until clearAll runs after a fully successful release, and while it is set a new try
			// sends the activity again with that group.
			if (groupId.length() == 0){
				creatGroup(paramMap);
			}else{
				paramMap.put("title",mTitle);
				new ReleaseAsyncTask(paramMap,getActivity(),ReleaseFragment.this,ActionName.RELEASEACTIVITY).execute();
			}
	    }

		private Map paramMap = new HashMap();
		/**
		 * Empty means no group has been created for the current form.
		 */
		private String groupId = "";
		//群组创建成功后再提交活动
		private class MOnCreateGroupListener implements ECGroupManager.OnCreateGroupListener
		{

			/**
			 * Only errorCode 200 counts as success. On success the group id and the title are
			 * added to paramMap, the release request is started, and the group is stored locally
			 * with notices on. Any other code closes the progress dialog and is shown in a toast, and
			 * the release request is not sent.
			 */
			@Override public void onCreateGroupComplete(ECError error, ECGroup ecGroup)
			{
				// Called by the chat SDK when group creation finishes.
				if(error.errorCode == 200)
				{
					groupId  = ecGroup.getGroupId();
					paramMap.put("title",mTitle);
					paramMap.put("group_chat_id",groupId);
					new ReleaseAsyncTask(paramMap,getActivity(),ReleaseFragment.this,ActionName.RELEASEACTIVITY).execute();
					ecGroup.setIsNotice(true);
					GroupSqlManager.insertGroup(ecGroup,true,false);
				}else
				{
					CommonUtils.cancelProgressDialog(progressDialog);
					ToastUtil.showMessage("创建群组失败["+error.errorCode+"]");
				}
			}

			@Override public void onComplete(ECError ecError)
			{

			}

		};
		/**
		 * The group takes its declaration and owner from paramMap, so "activity_content" and
		 * "phone" must already be in it. release() puts both before calling this.
		 */
		private void creatGroup(Map map)
		{
			ECGroupManager ecGroupManager = SDKCoreHelper.getECGroupManager();
			ECGroup ecGroup = new ECGroup();
			ecGroup.setName(mTitle);//群组名称
			ecGroup.setDeclare((String) map.get("activity_content"));//名称描述
			// TEMP is the group scope passed to the chat SDK.
			ecGroup.setScope(ECGroup.Scope.TEMP);
			ecGroup.setOwner((String)map.get("phone"));//群主账号
			MOnCreateGroupListener createGroupListener = new MOnCreateGroupListener();
			ecGroupManager.createGroup(ecGroup, createGroupListener);
		}
	    /**
	     * The upload dialog is shown only if it is not already up, so the whole chain keeps a
	     * single dialog. Callers call this only while uris is non-empty.
	     */
	    public void uploadImage()
	    {
	    	if(progressDialog2==null||!progressDialog2.isShowing())
	    	{
	    		progressDialog2=CommonUtils.ShowDefaultProgressDialog(progressDialog2, getActivity(),"图片上传中..",false);
	    	}
	    	DisplayMetrics dm = new DisplayMetrics();
	    	getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
	    	
	    	Map requestMap=new HashMap();
	        requestMap.put("activity_id", activity_id);
	        requestMap.put("pic_type", MyConsant.PicType.ACTIVITY_IMG);
	        if(uris.size()>0)
	        {
	        	//每次上传一张，上传成功后再传下一张
	        	Map map=(Map)uris.get(0);
	        	// The head entry is removed before sending, so each success reply can move on to
	        	// the next entry.
	        	uris.remove(0);
	        	Uri uri=Uri.parse(CommonUtils.nullToEmpty(map.get("uri")));
	        	// Upload images are decoded at full screen size, unlike the slot thumbnails.
	        	Bitmap bitmap = ImageUtil.getImage(uri, getActivity(), dm.widthPixels,dm.heightPixels);//压缩图片
	        	CommonPicAsyncTask task = new CommonPicAsyncTask(ReleaseFragment.this,bitmap,getActivity(),ActionName.UPLOADIMAGE,20);
				task.prepareDataStr(requestMap);
				task.execute();
	        }
	    }
	    
	    
	    //服务器端返回的消息
	    @Override
	    public void whenAsyncTaskFinished(Map resMap,String servletName) {
	        
	    	// Cancelled for every reply, including uploads and the location lookup.
	    	CommonUtils.cancelProgressDialog(progressDialog);
	    	
	        String  returnCode=CommonUtils.nullToEmpty(resMap.get("returnCode")); //服务器端返回的code
	        String returnMsg=CommonUtils.nullToEmpty(resMap.get("returnMsg"));  //服务器端返回的提示信息
	        if(servletName.equals(ActionName.QUERYTYPE)&&returnCode.equals(ReturnCode.SUCCESS))//返回activity所有类型
	        {
	        	// The type list is cached globally, so later opens of this page skip the query.
	        	Constant.typeList=(List)resMap.get("typeList");
	        	if(Constant.typeList!=null&&Constant.typeList.size()>0)
	 	        {
	 	        	Map map=(Map)Constant.typeList.get(0);
	 	        	imageLoader.displayImage(CommonUtils.nullToEmpty(map.get("title_pic")), iv_type_pic);
	 	        	type_id=CommonUtils.nullToEmpty(map.get("type_id"));
	 	        	tv_type_title.setText(CommonUtils.nullToEmpty(map.get("type_title")));
	 	        }
	        }
	        //返回目标城市
	        if(servletName.equals(ActionName.QUERYCITYINFO)&&returnCode.equals(ReturnCode.SUCCESS))
	        {
	        	// Each side reuses one list object. It is cleared, refilled, and becomes the only
	        	// entry in that side's map, so one province per side is cached at a time. For
	        	// example, after 江苏省 and then 浙江省, only 浙江省 remains, and picking 江苏省 again queries
	        	// once more.
	        	if(tv_province_tag == 1){
		        	if(cityList.size()>0)
					{
						cityList.clear();
					}
					cityList.addAll((List)resMap.get("cityList"));
					Constant.cityMap.clear();
					Constant.cityMap.put(tv_province.getText().toString().trim(),cityList);
	        	}else if(tv_province_tag == 2){
	        		if(cityList2.size()>0)
					{
						cityList2.clear();
					}
					cityList2.addAll((List)resMap.get("cityList"));
					Constant.cityMap2.clear();
					Constant.cityMap2.put(tv_province_2.getText().toString().trim(),cityList2);
	        	}
				 
	        }

	        //上传活动
	        if (servletName.equals(ActionName.RELEASEACTIVITY)) {

	        	// Taken from every release reply, including failed ones.
	        	activity_id=CommonUtils.nullToEmpty(resMap.get("activity_id"));
				if(returnCode.equals(ReturnCode.SUCCESS))
					{

						// With images left, the upload chain starts. Without images, the form is
						// reset and fragment 0 is shown at once.
						if(uris.size()>0)
						{
							Toast.makeText(getActivity(), "发布项目成功，开始上传图片", Toast.LENGTH_SHORT).show();
							uploadImage();
						}
						else
						{
							Toast.makeText(getActivity(), "发布项目成功", Toast.LENGTH_SHORT).show();
							clearAll();
							loadFragment(0);
						}
						
					}
					else
					{
						
	        			// groupId stays set after a failure, so the next try skips group creation
	        			// and resends with the same group.
	        			Toast.makeText(getActivity(), returnMsg, Toast.LENGTH_SHORT).show();
					}
	        }
	        
	        // Only a successful upload continues the chain. After any other reply the upload dialog
	        // closes and the remaining entries stay in uris.
	        if(servletName.equals(ActionName.UPLOADIMAGE)&&!returnCode.equals(ReturnCode.SUCCESS))
	        {
	        	CommonUtils.cancelProgressDialog(progressDialog2);
	        }
	        // Each success sends the next image. The success that finds uris empty ends the chain,
	        // resets the form and returns to fragment 0.
	        if(servletName.equals(ActionName.UPLOADIMAGE)&&returnCode.equals(ReturnCode.SUCCESS))
	        {
		        if(uris.size()>0)
				{
		        	uploadImage();
				}
		        else
		        {
		        	CommonUtils.cancelProgressDialog(progressDialog2);
		        	Toast.makeText(getActivity(), "图片上传成功", Toast.LENGTH_SHORT).show();
		        	clearAll();
		        	loadFragment(0);
		        }
	        }

			//根据定位结果查询所在省市的回调
			if (servletName.equals(ActionName.QUERYCITY)) {
				// Reads result.addressComponent for city and province and result.location for lng
				// and lat. It writes the departure labels, the preferences and the departure
				// coordinates without checking returnCode.
				Map locationMap = (Map) resMap.get("result");

				Map cityMap = (Map)locationMap.get("addressComponent");
				Map latitudeLongitudeMaP = (Map)locationMap.get("location");

				String city = (String)cityMap.get("city");
				String province = (String)cityMap.get("province");
				tv_city.setText(city);
				tv_province.setText(province);
				SharedPreferences sp = getActivity().getSharedPreferences("user", Activity.MODE_PRIVATE);
				// Two separate edit() and commit() calls, each writing synchronously.
				sp.edit().putString("province", province).commit();//把对应省信息存入sp中
				sp.edit().putString("city", city).commit();//把 对应的市 信息存入sp中

				longitude = (Double)latitudeLongitudeMaP.get("lng");
				latitude = (Double)latitudeLongitudeMaP.get("lat");

				Log.d("","Get请求获得服务器返回");
			}
	        
	        
	    }
	    
    	//跳转窗体监听
	    @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	        // Back from the location settings (request code 0; they return no data) the location
	        // is looked up again.
			//开启位置服务
			if(requestCode==0){
				getLocation();
			}
	        // Other results without data are ignored. Result codes 1000 and 1001 come from the map
	        // and content pages, while the gallery result is matched by request code 2001.
	        if (data != null) {
	            //从地图界面返回
		        if(resultCode==1000)
		        {
	                // Stored in the field whichever side is active.
	                address_describe=data.getStringExtra("address_describe");
		            
		            // The address goes to the side that was active when the map opened, and that
		            // side's address row is made visible. Only the departure's place gives the
		            // coordinates that release() sends.
		            if(tv_province_tag == 1){
						address_north=data.getStringExtra("address_north");
						address_east=data.getStringExtra("address_east");
		            	rl_qishi_address.setVisibility(View.VISIBLE);
		            	etAddress.setText(address_describe);
			            // The second setText replaces the first, so the field ends up showing the
			            // "address" extra.
			            etAddress.setText(data.getStringExtra("address"));
		            }else{
		            	rl_address.setVisibility(View.VISIBLE);
		            	et_address_2.setText(address_describe);
		            	et_address_2.setText(data.getStringExtra("address"));
		            }
		            
		        }
		        //从文字输入页面返回
		        if(resultCode==1001)
		        {
		            // Replaces the content label and the image list, then redraws the slots from
		            // the new list.
		            tv_activity_content.setText(data.getStringExtra("tv_activity_content"));
		            uris=GJsonUtils.jsonToList(data.getStringExtra("uris"));
		            initImage(uris);
		        }
	            // 从本地相册页面返回
	            if (requestCode == 2001
	                    && data.getData() != null) {
	                // The thumbnail is decoded at slot size. The URI string goes into the slot's
	                // tag, which release() reads.
	                Uri selectedImage = data.getData();
	                Bitmap bitmap = ImageUtil.getImage(selectedImage, getActivity(), width,width);//压缩图片
	                currentImageView.setImageBitmap(bitmap);
	                currentImageView.setTag(CommonUtils.nullToEmpty(selectedImage));
	            }
	            
	        }
          
	    }
	    //加载fragment
	    public void loadFragment(int index) {
	        //获取fragment
	    	Fragment fragment=Activities.fragments.get(index);
	      //获取fragment事务对象
	        FragmentTransaction ft =fragmentManager.beginTransaction();
	        //加载fragment是否添加过
	        fragment.onPause();
	        // A fragment already added gets onResume() and reload() called directly. Otherwise it
	        // is added to father_view and pushed on the back stack.
	        if (fragment.isAdded()) {
	            fragment.onResume();//添加过
	            ((MyFragment) fragment).reload();// as the host does: the list shows what was just released
	        } else {
	            ft.add(R.id.father_view, fragment);//没有添加
	            ft.addToBackStack(null);//加入fragmetn事务栈中
	        }
	        ft.commit();//提交事务
	        //遍历fragment集合
	        for (int i = 0; i < Activities.fragments.size(); i++) {
	            // Each fragment is shown or hidden in its own transaction, so only the fragment at
	            // index ends up visible.
	            Fragment fm = Activities.fragments.get(i);
	            //获取fragment事务对象
	            FragmentTransaction ft2 =fragmentManager.beginTransaction();
	            if (index == i)
	                //根据下标查询
	                ft2.show(fm);//显示
	            else
	                ft2.hide(fm);//隐藏
	            ft2.commit();//提交事务
	        }
	    }
	    
	    /**
	     * Resetting groupId and activity_id makes the next release create a new group and start
	     * without an id. Other inputs, the images and the chosen places keep their values.
	     */
	    public void clearAll()
	    {
	    	groupId = "";
	    	activity_id="";
	    	et_title.setText("");
	    	et_budget.setText("");
	    	tv_activity_content.setText("");
	    }
	   
	    @Override
	    public void onClick(View v) {
	        // Each place picker first sets tv_province_tag: 1 for the departure views, 2 for the
	        // destination views.
	        switch (v.getId()) {
		        case R.id.release:
		        {
		        	release();
		        	break;
		        }
	            case R.id.tv_city:
	            {	tv_province_tag = 1;
	                showCity();
	                break;
	            }
	            case R.id.iv_address:
	            {	tv_province_tag = 1;
	                showMap();//显示地图
	                break;
	            }
	            case R.id.imageView1:
	            {
	                showLocalImage(iv1);
	                break;
	            }
	            case R.id.imageView2:
	            {
	                showLocalImage(iv2);
	                break;
	            }
	            case R.id.imageView3:
	            {
	                showLocalImage(iv3);
	                break;
	            }
	            case R.id.imageView4:
	            {
	                showLocalImage(iv4);
	                break;
	            }
	            case R.id.back:
	            {
	            	loadFragment(0);//加载首页fmt
	            	break;
	            }
	            case R.id.et_begin_time:
	            {
        			// A new TimeAndDateService is created on each click, bound to the field that
        			// was tapped.
        			tdService= new TimeAndDateService(getActivity(),et_begin_time);
        			tdService.showDateAndTimePicker();
	        	break;
	            }
	            

	            case R.id.tv_province:	
	            {	tv_province_tag = 1;
	            	showProvince();
	            	break;
	            }
	            case R.id.iv_type_pic:
	            case R.id.tv_type_title:
	            case R.id.iv_type:
	            {
                    showType();
	            	break;
	            }
	            case R.id.tv_province_2:{
	            	tv_province_tag = 2;
	            	showProvince();
	            	break;
	            }
	            case R.id.tv_city_2:{
	            	tv_province_tag = 2;
	            	showCity();
	            	break;
	            }
	            case R.id.iv_address_2:{
	            	tv_province_tag = 2;
	            	showMap();
	            	break;
	            }
	            case R.id.et_end_time:
	            {
	    			tdService= new TimeAndDateService(getActivity(),et_end_time);
	    			tdService.showDateAndTimePicker();
		        	break;
	            }
	            
	            
	            case R.id.iv_budget_1:
	            case R.id.tvg2:
	            {
	            	// Both the icon and its label pick budget type "0", which makes et_budget
	            	// required in release().
	            	iv_mianfei.setImageResource(R.drawable.a92);
	            	iv_AA.setImageResource(R.drawable.a91);
	            	budget_type="0";
		        	break;
	            }
	            case R.id.iv_budget_2:
	            case R.id.tvg3:
	            {	
	            	iv_mianfei.setImageResource(R.drawable.a91);
	            	iv_AA.setImageResource(R.drawable.a92);
	            	// Budget type "1" sends a budget of 0, whatever et_budget holds.
	            	budget_type="1";
		        	break;
	            }
	            
	            case R.id.rl_rell_self:
	            case R.id.iv_self_sure_btn:
	            {
					ifSelfSureBtn();
	            	break;
	            }
	            

	            case R.id.tvi3:
	            case R.id.iv_share2:
	            {
	            	// The share choice only swaps the two icons. No field records it, and
	            	// release() sends nothing for it.
	            	iv_share.setImageResource(R.drawable.a91);
	            	iv_noshare.setImageResource(R.drawable.a92);
		        	break;
	            }
	            case R.id.tvi2:
	            case R.id.iv_share1:
	            {
	            	iv_share.setImageResource(R.drawable.a92);
	            	iv_noshare.setImageResource(R.drawable.a91);
		        	break;
	            }
	            
	
	        }
	
	    }

		/**
		 * Flips ifSelfSure and swaps the icon to match.
		 */
		private void ifSelfSureBtn() {

			if(ifSelfSure==false){
				ifSelfSure=true;
				iv_self_sure_btn.setImageResource(R.drawable.a91);
			}else{
				ifSelfSure=false;
				iv_self_sure_btn.setImageResource(R.drawable.a92);
			}

		}

		/**
		 * Reused by the QUERYCITYINFO branch, which clears and refills these lists in place.
		 */
		List cityList=new ArrayList();//省下所有的市的对象
		List cityList2 = new ArrayList();//目的地省下所有的市的对象
		
	    public void initProvince()
	    {
	    	// Appends 32 fixed names each time it is called. initComAndData calls it once per
	    	// onActivityCreated.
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
	 
	    
    
}
