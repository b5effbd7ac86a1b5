/*
 * Shows one shared post with its message thread, and lets the user reply with text or with a
 * picked picture. initComAndData binds the views, installs the text watcher and the scroll touch
 * listener, then calls queryShareDetail. Each request goes out through CommonAsyncTask or
 * CommonPicAsyncTask and comes back to whenAsyncTaskFinished, which branches on the action name.
 * Every success branch that gets messages appends them to shareMessageList, which the adapter
 * reads, then resizes lv_share to fit all its rows. Paging sends the count of messages already
 * held as page, so each response extends the thread rather than replacing it.
 */
package com.pribenor.dahuo.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pribenor.dahuo.R;
import com.pribenor.dahuo.adapters.ShareMessageAdapter;
import com.pribenor.dahuo.common.base.CommonAsyncTask;
import com.pribenor.dahuo.common.base.CommonPicAsyncTask;
import com.pribenor.dahuo.common.base.CommonUtils;
import com.pribenor.dahuo.common.base.DensityUtil;
import com.pribenor.dahuo.common.base.ImageUtil;
import com.pribenor.dahuo.common.base.MyConsant;
import com.pribenor.dahuo.common.base.ReturnCode;
import com.pribenor.dahuo.common.base.WhenAsyncTaskFinished;
import com.pribenor.dahuo.request.ActionName;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.MyListView;
import uk.co.senab.photoview.sample.ViewPagerActivity;

/**
 * 分享详情
 */
public class ShareInfoActivity extends Activity implements OnClickListener, WhenAsyncTaskFinished {

	/**
	 * Large-image view handed to ShareMessageAdapter together with rl_big; tapping it hides rl_big
	 * again through onClick.
	 */
	ImageView iv_big;
	
	ImageLoader imageLoader;
	
	String user_id = "";		//用户key值
	
	String share_id = "";		//话题的id
	
	/**
	 * Comma-joined URLs of every share image, built in the QUERYSHAREDETAIL branch (three images
	 * give "a,b,c") and passed whole to ViewPagerActivity on any image tap.
	 */
	String image_pic = "";		//分享的图片
	
	TextView share_content;
	
	LinearLayout share_images;
	
	ImageView iv_head_pic;		//用户的头像
	
	ImageView iv_theme_pic;		//话题的图片
	
	ImageView iv_sex;			//用户的性别
	
	ImageView title_pic;
	
	TextView type_title;		//话题种类
	
	TextView share_title;		//话题标题
	
	TextView nick_name;			//用户的名称
	
	TextView tv_create_time;	//创建的时间
	
	MyListView lv_share;
	
	ProgressDialog progressDialog;
	
	ShareMessageAdapter shareMessageAdapter;
	
	/**
	 * Half the screen width in pixels, set in initComAndData; with height it is passed as the size
	 * arguments to ImageUtil.getImage for a picked picture.
	 */
	int width = 0;
	
	int height = 0;
	
	/**
	 * Backing list for shareMessageAdapter; its size is also sent as page with every message
	 * request, so each response is appended after the rows already held.
	 */
	List shareMessageList = new ArrayList();
	
	EditText et_content;
	
	ImageView iv_fasong;
	
	ImageView iv_tupian;
	
	int lastVisibleIndex = 0;
	
	ScrollView scrollView;
	
	//标记滑动的次数
	int slideTime = 0;
	
	//标记是否需要下滑
	boolean slideBoolean = false;
	
	/**
	 * Created on the main thread, so runnables posted to it run there after the current result
	 * handling has returned.
	 */
	Handler handler = new Handler();
	
	RelativeLayout rl_big;
	
	/**
	 * Used only by showOrHidden to close the keyboard after a reply is sent.
	 */
	InputMethodManager iim;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because window features cannot be requested once content
		// is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_info_activity);
		iim = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Keeps the keyboard closed when the screen opens, even though et_content is an editable
		// field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initComAndData();
	}

	/**
	 * 初始化组件及相关数据
	 */
	@SuppressWarnings("deprecation")
	public void initComAndData()
	{
		DisplayMetrics dm=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Half of each screen dimension; e.g. 1080x1920 gives 540 and 960.
		width = dm.widthPixels/2;
		height = dm.heightPixels/2;
		imageLoader = ImageLoader.getInstance();
		// Empty when no user_id has been saved; it is sent as is with replies and uploads.
		user_id = getSharedPreferences("user", Context.MODE_PRIVATE).getString("user_id", "");
		// Null if the starting Intent lacks the extra; every request sends this value as share_id.
		share_id = this.getIntent().getStringExtra("share_id");
		rl_big = (RelativeLayout)this.findViewById(R.id.rl_big);
		share_images = (LinearLayout)this.findViewById(R.id.share_images);
		iv_big = (ImageView)this.findViewById(R.id.iv_big);
		iv_head_pic = (ImageView)this.findViewById(R.id.iv_head_pic);
		iv_theme_pic = (ImageView)this.findViewById(R.id.iv_theme_pic);
		title_pic = (ImageView)this.findViewById(R.id.title_pic);
		iv_sex = (ImageView)this.findViewById(R.id.iv_sex);
		iv_fasong = (ImageView)this.findViewById(R.id.iv_fasong);
		iv_tupian = (ImageView)this.findViewById(R.id.iv_tupian);
		lv_share = (MyListView)this.findViewById(R.id.lv_share);
		type_title = (TextView)this.findViewById(R.id.type_title);
		share_title = (TextView)this.findViewById(R.id.share_title);
		share_content = (TextView)this.findViewById(R.id.share_content);
		nick_name = (TextView)this.findViewById(R.id.nick_name);
		tv_create_time = (TextView)this.findViewById(R.id.tv_create_time);
		et_content = (EditText)findViewById(R.id.et_content);
		// Keeps exactly one of the two buttons visible: send while the field holds any text,
		// picture while it is empty. Only afterTextChanged does work.
		et_content.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				String ms_contnet = CommonUtils.nullToEmpty(et_content.getText());
				if(ms_contnet.length() == 0)
				{
					iv_fasong.setVisibility(View.GONE);
					iv_tupian.setVisibility(View.VISIBLE);
				}else{
					iv_fasong.setVisibility(View.VISIBLE);
					iv_tupian.setVisibility(View.GONE);
				}
			}
		});
		
		// Appending to shareMessageList and then calling notifyDataSetChanged is how every
		// response updates this adapter.
		shareMessageAdapter = new ShareMessageAdapter(shareMessageList, this, rl_big, iv_big);
		lv_share.setAdapter(shareMessageAdapter);
		scrollView = (ScrollView)findViewById(R.id.scrollView1);
		// Detects repeated dragging at the bottom to load more: each ACTION_MOVE while the
		// content's bottom edge is visible adds one to slideTime, and on ACTION_UP a count above 3
		// requests the next page. Returning false lets the ScrollView still scroll normally.
		scrollView.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
			        case MotionEvent.ACTION_DOWN:
			            break;
			        case MotionEvent.ACTION_MOVE:
			        	if (v.getScrollY() <= 0) {
			        		System.out.println("top");
			        	}else{
			        		// Bottom is reached when the child's height fits within the visible
			        		// height plus the scroll offset; e.g. content 2000, view 800, scrollY
			        		// 1200 gives 2000 <= 2000.
			        		if (scrollView.getChildAt(0).getMeasuredHeight() <= v.getHeight() + v.getScrollY())
			                {
			                	slideTime++;
			                }
			        	}
			            break;
			        case MotionEvent.ACTION_UP: //向下滑动
		        		// Only queryShareMessage resets the count, so moves from several short
		        		// gestures at the bottom add up until a load happens.
		        		if(slideTime > 3)
		        		{
		        			// Makes the QUERYSHAREMESSAGE result scroll to the bottom; the flag is
		        			// never cleared, so later page results scroll down too.
		        			slideBoolean = true;
		        			queryShareMessage(false);
		        		}
			            break;
			        default:
			            break;
			    }
				return false;
			}
			
		});
		
		// Loads the post, its images and the first messages; the results arrive in
		// whenAsyncTaskFinished.
		queryShareDetail();
		
		//点击发送
		iv_fasong.setOnClickListener(this);
		//点击图片
		iv_tupian.setOnClickListener(this);
		//点击大图
		iv_big.setOnClickListener(this);
		//点击返回
		this.findViewById(R.id.iv_back).setOnClickListener(this);
	}
	
	/**
	 * 查询分享留言
	 */
	public void queryShareMessage(boolean first)
	{
		// whenAsyncTaskFinished cancels this dialog for every action.
		progressDialog = CommonUtils.ShowDefaultProgressDialog(
				progressDialog, this, "", false);
		// Cleared here so the next load again needs more than three moves at the bottom.
		slideTime = 0;
		Map paramMap = new HashMap();
		paramMap.put("share_id", share_id);
		// page carries the number of messages already held, not a page index; e.g. after one full
		// page it sends 20, with rows fixed at 20.
		paramMap.put("page", shareMessageList.size());
		paramMap.put("rows", 20);
		AsyncTask asyncTask = new CommonAsyncTask(paramMap,
				ShareInfoActivity.this, ShareInfoActivity.this,
				ActionName.QUERYSHAREMESSAGE);
		asyncTask.execute();
	}
	
	/**
	 * 查询分享的详情
	 */
	public void queryShareDetail()
	{
		progressDialog = CommonUtils.ShowDefaultProgressDialog(
				progressDialog, this, "", false);
		Map paramMap = new HashMap();
		// The detail request sends only share_id; its response also carries the first messages.
		paramMap.put("share_id", share_id);
		AsyncTask asyncTask = new CommonAsyncTask(paramMap,
				ShareInfoActivity.this, ShareInfoActivity.this,
				ActionName.QUERYSHAREDETAIL);
		asyncTask.execute();
	}
	
	/**
	 * 网络请求成功之后返回方法，主线程中执行
	 */
	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {

		// Runs for every action and result code, so a failed request still closes the dialog.
		CommonUtils.cancelProgressDialog(progressDialog);
		// Each branch below runs only when the action matches and returnCode equals
		// ReturnCode.SUCCESS; any other result is dropped with no message to the user.
		String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
		if (servletName.equals(ActionName.QUERYSHAREMESSAGE)
				&& returnCode.equals(ReturnCode.SUCCESS)) {
			List<Map> messageList = (List<Map>)resMap.get("messageList");
			if(messageList != null && messageList.size() > 0)
			{
				shareMessageList.addAll(messageList);
				shareMessageAdapter.notifyDataSetChanged();
				// Needed after each append, since the list's fixed height would otherwise still
				// match the old row count.
				setListViewHeightBasedOnChildren();
				// True only after a bottom-drag load, so the first detail load does not jump down.
				if(slideBoolean)
				{
					handler.post(new Runnable() {
					      @Override
					      public void run() {
					    	  scrollView.fullScroll(ScrollView.FOCUS_DOWN);
					      }
					 });
				}
			}
		}
		//添加留言
		if (servletName.equals(ActionName.ADDSHAREMESSAGE)
				&& returnCode.equals(ReturnCode.SUCCESS)) {
			// true hides the keyboard and brings back the picture button; clearing the text
			// afterwards also fires the watcher, which sets the same buttons.
			showOrHidden(true);
			et_content.setText("");
			List<Map> messageList = (List<Map>)resMap.get("messageList");
			if(messageList != null && messageList.size() > 0)
			{
				shareMessageList.addAll(messageList);
				shareMessageAdapter.notifyDataSetChanged();
				setListViewHeightBasedOnChildren();
				// Deferred with post so the scroll runs after this callback returns, once the new
				// list height has been set.
				handler.post(new Runnable() {
				      @Override
				      public void run() {
				    	  scrollView.fullScroll(ScrollView.FOCUS_DOWN);
				      }
				 });
			}
		}
		if (servletName.equals(ActionName.QUERYSHAREDETAIL)
				&& returnCode.equals(ReturnCode.SUCCESS)) {
			// Each image gets its own rounded view, stacked in share_images in response order.
			List<Map> shareImageList = (List<Map>)resMap.get("shareImageList");
			if(shareImageList != null && shareImageList.size() > 0)
			{
				for(int i = 0;i<shareImageList.size();i++)
				{
					// Final copy of the index for the click listener; it is sent as the string
					// extra page, e.g. the second image sends "1".
					final int j = i;
					Map iMap = shareImageList.get(i);
					// No comma after the last entry, so three images give "a,b,c". image_pic is
					// never cleared, so a second detail result would add to it.
					if(i == shareImageList.size() - 1)
					{
						image_pic = image_pic + CommonUtils.nullEmptyAndTrim(iMap.get("share_pic"));
					}else{
						image_pic = image_pic + CommonUtils.nullEmptyAndTrim(iMap.get("share_pic")) + ",";
					}
					RoundedImageView imageView = new RoundedImageView(this);
					imageView.setBorderColor(Color.WHITE);//设置边框颜色
					// Border 1dp and corner radius 10dp are converted to pixels and then to float.
					imageView.setBorderWidth(DensityUtil.dip2px(this, 1)*1.0F);//设置边框宽度
					imageView.setCornerRadius(DensityUtil.dip2px(this,10)*1.0F);//设置半径
					imageView.setMutateBackground(true);
					imageView.setOval(false);
					imageView.setScaleType(ScaleType.CENTER_CROP);
					// Full width, height from content, and a 5dp top margin between stacked
					// images.
					LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.setMargins(0, DensityUtil.dip2px(this,5), 0, 0);
					imageView.setLayoutParams(layoutParams);
					this.share_images.addView(imageView);
					imageView.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(ShareInfoActivity.this,ViewPagerActivity.class);
							intent.putExtra("page", j+"");
							// Reads image_pic at click time, after the loop has joined every URL.
							intent.putExtra("image_pic", image_pic);
							startActivity(intent);
						}
					});
					imageLoader.displayImage(CommonUtils.nullEmptyAndTrim(iMap.get("share_pic")), imageView);
				}
			}
			Map shareDetail = (Map)resMap.get("shareDetail");
			if(shareDetail != null)
			{
				imageLoader.displayImage(CommonUtils.nullEmptyAndTrim(shareDetail.get("head_pic")), iv_head_pic);
				imageLoader.displayImage(CommonUtils.nullEmptyAndTrim(shareDetail.get("title_pic")), title_pic);
				imageLoader.displayImage(CommonUtils.nullEmptyAndTrim(shareDetail.get("theme_pic")), iv_theme_pic);
				nick_name.setText(CommonUtils.nullEmptyAndTrim(shareDetail.get("nick_name")));
				// Only the exact value 男 selects a190; any other value, including empty, selects
				// a191.
				if(CommonUtils.nullEmptyAndTrim(shareDetail.get("sex")).equals("男"))
				{
					iv_sex.setImageResource(R.drawable.a190);
				}else{
					iv_sex.setImageResource(R.drawable.a191);
				}
				type_title.setText(CommonUtils.nullEmptyAndTrim(shareDetail.get("type_title")));
				share_title.setText(CommonUtils.nullEmptyAndTrim(shareDetail.get("share_title")));
				tv_create_time.setText(CommonUtils.nullEmptyAndTrim(shareDetail.get("create_time")));
				share_content.setText(CommonUtils.nullEmptyAndTrim(shareDetail.get("share_content")));
			}
			// The detail response may also carry messages; they are appended but without scrolling
			// down.
			List<Map> messageList = (List<Map>)resMap.get("messageList");
			if(messageList != null && messageList.size() > 0)
			{
				shareMessageList.addAll(messageList);
				shareMessageAdapter.notifyDataSetChanged();
				setListViewHeightBasedOnChildren();
			}
			// Half a second later, returns the view to the top so the post header is shown instead
			// of the lengthened list.
			handler.postDelayed(new Runnable() { 
				@Override
				public void run() { 
					scrollView.scrollTo(0, 0);
				} 
			}, 500);
		}
		// A picture reply comes back as messages and is appended and scrolled to like a text
		// reply.
		if (servletName.equals(ActionName.UPLOADIMAGE)
				&& returnCode.equals(ReturnCode.SUCCESS)) {
			List<Map> messageList = (List<Map>)resMap.get("messageList");
			if(messageList != null && messageList.size() > 0)
			{
				shareMessageList.addAll(messageList);
				shareMessageAdapter.notifyDataSetChanged();
				setListViewHeightBasedOnChildren();
				handler.post(new Runnable() {
				      @Override
				      public void run() {
				    	  scrollView.fullScroll(ScrollView.FOCUS_DOWN);
				      }
				 });
			}
		}
	}
	
	/**
	 * 显示隐藏相关按钮
	 * @param show
	 */
	public void showOrHidden(boolean show)
	{
		if(show)
		{
			// HIDE_NOT_ALWAYS closes the keyboard unless it was forced open.
			iim.hideSoftInputFromWindow(et_content.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			iv_fasong.setVisibility(View.GONE);
			iv_tupian.setVisibility(View.VISIBLE);
		}else{
			iv_fasong.setVisibility(View.VISIBLE);
			iv_tupian.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 发送回复
	 */
	public void fasong()
	{
		// Empty text sends nothing and shows no dialog; text is sent without trimming.
		String ms_contnet = CommonUtils.nullToEmpty(et_content.getText());
		if(ms_contnet.length() != 0)
		{
			progressDialog = CommonUtils.ShowDefaultProgressDialog(
					progressDialog, this, "", false);
			Map paramMap = new HashMap();
			paramMap.put("share_id", share_id);
			paramMap.put("ms_contnet", ms_contnet);
			paramMap.put("user_id", user_id);
			// Same paging fields as a page query, so the reply result appends after the held
			// messages.
			paramMap.put("page", shareMessageList.size());
			paramMap.put("rows", 20);
			AsyncTask asyncTask = new CommonAsyncTask(paramMap,
					ShareInfoActivity.this, ShareInfoActivity.this,
					ActionName.ADDSHAREMESSAGE);
			asyncTask.execute();
		}
	}
	
	/**
	 * 图片
	 */
	public void tupian()
	{
		 // Opens the system image picker; request code 2001 is matched in onActivityResult.
		 Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		 startActivityForResult(intent, 2001);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent select) {
		super.onActivityResult(requestCode, resultCode, select);
		// The result code is not checked; a cancelled pick arrives with a null Intent and stops
		// here.
		if (select != null) 
		{
			if(requestCode == 2001)
			{
				Uri selectImage = select.getData();
				if (selectImage != null)
				{
					// width and height hold half the screen size, set in initComAndData.
					Bitmap bitmap = ImageUtil.getImage(selectImage,
							this, width, height);
					Map requestMap = new HashMap();
					requestMap.put("share_id", share_id);
					// Tags the upload as a message picture and sends the same paging fields as a
					// text reply.
					requestMap.put("pic_type", MyConsant.PicType.SHAREMESSAGE_IMG);
					requestMap.put("user_id", user_id);
					requestMap.put("page", shareMessageList.size());
					requestMap.put("rows", 20);
					CommonPicAsyncTask task = new CommonPicAsyncTask(ShareInfoActivity.this, bitmap,
							ShareInfoActivity.this, ActionName.UPLOADIMAGE,20);
					// Fields are prepared before execute so the task has them when it runs.
					task.prepareDataStr(requestMap);
					task.execute();
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回，并继续执行隐藏大图
		case R.id.iv_back:
			finish();
		//点击大图
		case R.id.iv_big:
			rl_big.setVisibility(View.GONE);
			break;
		//点击发送
		case R.id.iv_fasong:
			fasong();
			break;
		//点击图片
		case R.id.iv_tupian:
			tupian();
			break;
		}
	}
	
	/** 
     * 动态设置ListView的高度 
     */  
    private void setListViewHeightBasedOnChildren() {   
        // 获取ListView对应的Adapter   
        ListAdapter listAdapter = lv_share.getAdapter();   
        // With no adapter there is nothing to measure, and the height is left unchanged.
        if (listAdapter == null) {
            return;   
        }  
        int totalHeight = 0;   
        // Each row is built fresh with a null convertView and measured with unspecified size (0,
        // 0), then its height is added up.
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
        	 View listItem = listAdapter.getView(i, null, lv_share); 
             // 计算子项View 的宽高
             listItem.measure(0, 0);
             // 统计所有子项的总高度
             totalHeight += listItem.getMeasuredHeight();
        }   
  
        ViewGroup.LayoutParams params = lv_share.getLayoutParams();   
        // Rows plus one divider between each pair; e.g. 3 rows of 100px with 2px dividers give 300
        // + 4 = 304.
        params.height = totalHeight+ (lv_share.getDividerHeight() * (listAdapter.getCount() - 1));   
        // listView.getDividerHeight()获取子项间分隔符占用的高度   
        // params.height最后得到整个ListView完整显示需要的高度  
        lv_share.setLayoutParams(params);   
    }
}
