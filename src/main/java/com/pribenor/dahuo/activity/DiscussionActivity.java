/*
 * Shows one activity's header (title, type, address, time and picture from the launching Intent)
 * above a comment list, and lets the user post new comments. Comments are loaded in batches of 10
 * through CommonAsyncTask, with the number already loaded sent as the page value. Every response
 * arrives in whenAsyncTaskFinished, which appends to discussionList and resizes the ListView. The
 * ListView sits inside a ScrollView, so its height is set by hand to fit all rows. More comments
 * are requested either when the list's scroll settles on its last row or when the user keeps
 * dragging at the bottom of the ScrollView.
 */
package com.pribenor.dahuo.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pribenor.dahuo.R;
import com.pribenor.dahuo.adapters.DiscussionAdapter;
import com.pribenor.dahuo.common.base.CommonAsyncTask;
import com.pribenor.dahuo.common.base.CommonUtils;
import com.pribenor.dahuo.common.base.ReturnCode;
import com.pribenor.dahuo.common.base.WhenAsyncTaskFinished;
import com.pribenor.dahuo.request.ActionName;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiscussionActivity extends Activity implements OnClickListener,WhenAsyncTaskFinished{
	
	DiscussionAdapter discussionAdapter;
	TextView tv_title;
	TextView tv_type_title;
	TextView tv_address_describe;
	TextView tv_time;
	TextView tv_fabiao;
	TextView textView1;
	EditText et_content;
	ListView lv_discusstion;
	ImageLoader imageLoader;
	ImageView  iv_title_pic;
	ScrollView scrollView;
	ProgressDialog progressDialog;
	
	/**
	 * Backing list shared with the adapter; query and post responses both append to it, and its
	 * size doubles as the paging offset.
	 */
	List discussionList=new ArrayList();
	String activity_id="";
	/**
	 * One past the last visible row, updated on every list scroll; it equals discussionList.size()
	 * when the last row is on screen.
	 */
	int lastVisibleIndex = 0;
	/**
	 * Counts move events seen while the ScrollView is at its bottom; each queryDiscussion call
	 * resets it to 0.
	 */
	int slideTime=0;
	/**
	 * Set once a bottom drag has triggered a load and never cleared, so every later successful
	 * query also scrolls the page to the bottom.
	 */
	boolean slideBoolean=false;
	
	Handler handler = new Handler();
   @Override
   protected void onCreate(Bundle savedInstanceState) {
     // Must come before setContentView, since window features cannot be requested after content is
     // added.
     requestWindowFeature(Window.FEATURE_NO_TITLE); 
     super.onCreate(savedInstanceState);
     this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);//自动隐藏键盘
     setContentView(R.layout.discussion_activity);
     initComAndData();
  }
  
  public void initComAndData(){
	 
	  imageLoader=ImageLoader.getInstance();
	  
	  String title=this.getIntent().getStringExtra("title");
	  String address_describe=this.getIntent().getStringExtra("address_describe");
	  String activity_time=this.getIntent().getStringExtra("activity_time");
	  String type_title=this.getIntent().getStringExtra("type_title");
	  String  title_pic=this.getIntent().getStringExtra("title_pic");
	  // Becomes null if the extra is missing, replacing the empty default.
	  activity_id=this.getIntent().getStringExtra("activity_id");
	  
	  tv_title=(TextView) findViewById(R.id.tv_title);
	  tv_type_title=(TextView) findViewById(R.id.type_title);
	  tv_address_describe=(TextView) findViewById(R.id.address_describe);
	  tv_time=(TextView) findViewById(R.id.tv_time);
	  tv_fabiao=(TextView) findViewById(R.id.tv_fabiao);
	  textView1=(TextView) findViewById(R.id.textView1);
	  scrollView=(ScrollView) findViewById(R.id.scrollView1);
	  scrollView.setOnTouchListener(new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
            	View view=scrollView.getChildAt(0);
            	// True when the child's full height fits within scroll offset plus visible height,
            	// i.e. the page is at its end; e.g. child 1500, scrollY 700 and height 800 give
            	// 1500 <= 1500.
            	if(view.getMeasuredHeight() <= v.getScrollY() + v.getHeight()) 
            	{
            		slideTime++;
            	}
            	
            	break;
            case MotionEvent.ACTION_UP:
            	// More than three bottom moves are needed, so a tap or tiny drag at the end does
            	// not load; counts below the threshold carry over to the next gesture.
            	if(slideTime>3){
            		slideBoolean=true;
            		queryDiscussion();
            	}
				break;
			default:
				break;
			}
			// Returning false lets the ScrollView still handle the event and scroll normally.
			return false;
		}
	});
	  
	  findViewById(R.id.iv_back).setOnClickListener(this);
	  iv_title_pic=(ImageView) findViewById(R.id.title_pic);
	  lv_discusstion=(ListView) findViewById(R.id.lv_discusstion);
	  discussionAdapter=new DiscussionAdapter(discussionList,this);
	  lv_discusstion.setAdapter(discussionAdapter);
	  lv_discusstion.setOnScrollListener(new OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Loads more only once scrolling stops with the last loaded row visible; e.g. with 10
			// rows loaded and rows 4 to 9 shown, 4 + 6 = 10.
			if(scrollState == OnScrollListener.SCROLL_STATE_IDLE
			 && lastVisibleIndex==discussionList.size()) {
				queryDiscussion();
			} 
			
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
				lastVisibleIndex=firstVisibleItem+visibleItemCount;
			
		}
	});
	  et_content=(EditText) findViewById(R.id.et_content);
	  tv_fabiao.setOnClickListener(this);
	  
	  tv_title.setText(title);
	  tv_type_title.setText(type_title);
	  tv_address_describe.setText(address_describe);
	  tv_time.setText(activity_time);
	  imageLoader.displayImage(title_pic, iv_title_pic);

	  // The initial load sends page 0, since discussionList is still empty.
	  queryDiscussion();
	 
  }
  
  public void queryDiscussion(){
	  progressDialog=CommonUtils.ShowDefaultProgressDialog(progressDialog, this, "",false);
	  slideTime=0;
	  Map paramMap=new HashMap();
	  paramMap.put("activity_id", activity_id);
	  // Sends how many comments are already held, e.g. 20 after two full batches, so each request
	  // continues after them.
	  paramMap.put("page", discussionList.size());
	  paramMap.put("rows", 10);
	  new CommonAsyncTask(paramMap,this,this,ActionName.QUERYDISCUSSION).execute();
	 
  }
  //发表评论
  public void fabiao(){
	  
	  String discussion_content=CommonUtils.nullEmptyAndTrim(et_content.getText());
	  // Blank or whitespace-only input is ignored without a message.
	  if(discussion_content.length()==0){
		  return;
	 } 
	  // Over 50 characters after trimming shows a limit toast and sends nothing.
	  if(discussion_content.length()>50){
		 Toast.makeText(this, "评论请不要超过50个字哦", Toast.LENGTH_SHORT).show();
		 return;
	 } 
	  progressDialog=CommonUtils.ShowDefaultProgressDialog(progressDialog, this, "",false);
	  // Missing preference entries fall back to empty strings, which are sent as they are.
	  String user_id=this.getSharedPreferences("user", MODE_PRIVATE).getString("user_id", "");
	  String user_address=this.getSharedPreferences("user", MODE_PRIVATE).getString("address", "");
	  String user_latitude=this.getSharedPreferences("user", MODE_PRIVATE).getString("latitude", "");
	  String user_longitude=this.getSharedPreferences("user", MODE_PRIVATE).getString("longitude", "");
	  Map paramMap=new HashMap();
	  paramMap.put("activity_id", activity_id);
	  paramMap.put("user_id", user_id);
	  paramMap.put("discussion_content", discussion_content);
	  paramMap.put("user_address", user_address);
	  paramMap.put("user_latitude", user_latitude);
	  paramMap.put("user_longitude", user_longitude);
	  paramMap.put("page", discussionList.size());
	  paramMap.put("rows", 10);
	  new CommonAsyncTask(paramMap,this,this,ActionName.ADDDISCUSSION).execute();
	 
  }
  
  @Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
	   // Dismissed first for every response, success or not, because both requests show the same
	   // dialog.
	   CommonUtils.cancelProgressDialog(progressDialog);
	   String returnCode= CommonUtils.nullToEmpty(resMap.get("returnCode"));
	   
  	   if(servletName.equals(ActionName.QUERYDISCUSSION)&&returnCode.equals(ReturnCode.SUCCESS)){
  		   List list=(List) resMap.get("discussionList");
  		   // An empty or missing list leaves the adapter, the height and the scroll position
  		   // untouched.
  		   if(list!=null&&list.size()>0){
  			   discussionList.addAll(list);
  			   discussionAdapter.notifyDataSetChanged();
  			  setListViewHeightBasedOnChildren();
		    	if(slideBoolean){
		    		// Posted rather than called directly, so the scroll runs after the current
		    		// callback, once the new ListView height has been applied.
		    		handler.post(new Runnable() {
						
						@Override
						public void run() {
							scrollView.fullScroll(ScrollView.FOCUS_DOWN); 	
						}
					}) ;
		    	}
  		   }
  	
		}
  	   if(servletName.equals(ActionName.ADDDISCUSSION)){
  		   if(returnCode.equals(ReturnCode.SUCCESS)){
  		   // A post response carries its new comments under "list", not under "discussionList".
  		   List list=(List) resMap.get("list");
  		   if(list!=null&&list.size()>0){
 			   discussionList.addAll(list);
 			  	discussionAdapter.notifyDataSetChanged();
 			  setListViewHeightBasedOnChildren();
 			   
 			  handler.post(new Runnable() {
					
					@Override
					public void run() {
						scrollView.fullScroll(ScrollView.FOCUS_DOWN); 	
					}
				}) ;
 		   
  		   }
  		   // The input is cleared on any successful post, even when no rows came back.
  		   et_content.setText("");
  		   }else{
  			 Toast.makeText(this, "网络不给力", Toast.LENGTH_SHORT).show();
  		   }
  	   }
	}
  
    /**
     * Sets the ListView's height to the sum of all rows so the enclosing ScrollView can show every
     * row. Each row is built and measured with unconstrained specs, and dividers are added between
     * rows: three 100px rows with a 2px divider give 300 + 2*2 = 304. It is only called after rows
     * were appended, so the count is at least one.
     */
    private void setListViewHeightBasedOnChildren() {
        ListAdapter listAdapter = lv_discusstion.getAdapter();
        if(listAdapter == null) {
            return;
        }
 
        int totalHeight = 0;
        for(int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, lv_discusstion);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
 
        ViewGroup.LayoutParams params = lv_discusstion.getLayoutParams();
        params.height = totalHeight + (lv_discusstion.getDividerHeight() * (listAdapter.getCount()-1));
         
        lv_discusstion.setLayoutParams(params);
    }
  

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_fabiao:
			fabiao();
			break;

		default:
			break;
		}
	}
	
	
}
