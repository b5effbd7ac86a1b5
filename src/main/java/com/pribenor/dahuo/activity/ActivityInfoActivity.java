/*
 * Shows the details of one activity and lets the signed-in user like it, comment on it, join or
 * quit it, and (as its owner) cancel or complete it. initComAndData binds the views and sends the
 * activity-info request; every server reply comes back through whenAsyncTaskFinished, which
 * branches on the action name. The info reply fills the screen, picks which buttons to show, and
 * then starts the discussion, like-state and user-info requests. Joining, quitting and cancelling
 * send a server request and also change the chat group through the group service or the chat SDK.
 * State shared across these steps includes user_id, attention_user_id (the owner's id), groupID,
 * discussionList and the shared progressDialog.
 */
package com.pribenor.dahuo.activity;

import static com.pribenor.dahuo.common.base.CommonUtils.ShowDefaultProgressDialog;
import static com.pribenor.dahuo.common.base.CommonUtils.cancelProgressDialog;
import static com.pribenor.dahuo.common.base.CommonUtils.null2DoubleZero;
import static com.pribenor.dahuo.common.base.CommonUtils.null2Zero;
import static com.pribenor.dahuo.common.base.CommonUtils.nullEmptyAndTrim;
import static com.pribenor.dahuo.common.base.CommonUtils.nullToEmpty;
import static com.pribenor.dahuo.common.base.ReturnCode.SUCCESS;
import static com.pribenor.dahuo.request.ActionName.ADDACTIVITYUSER;
import static com.pribenor.dahuo.request.ActionName.ADDDISCUSSION;
import static com.pribenor.dahuo.request.ActionName.ADDUSERATTENTION;
import static com.pribenor.dahuo.request.ActionName.CHANGEACTIVITY;
import static com.pribenor.dahuo.request.ActionName.ISATTENTIONACTIVITY;
import static com.pribenor.dahuo.request.ActionName.PRAISEACTIVITY;
import static com.pribenor.dahuo.request.ActionName.QUERYACTIVITYINFO;
import static com.pribenor.dahuo.request.ActionName.QUERYDISCUSSION;
import static com.pribenor.dahuo.request.ActionName.QUERYUSERINFO;
import static com.pribenor.dahuo.request.ActionName.QUXIAOPRAISEACTIVITY;
import static com.pribenor.dahuo.request.ActionName.UPDATEACTIVITYUSERSTATUS;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.pribenor.dahuo.R;
import com.pribenor.dahuo.adapters.DiscussionAdapter;
import com.pribenor.dahuo.common.base.CommonAsyncTask;
import com.pribenor.dahuo.common.base.WhenAsyncTaskFinished;
import com.pribenor.dahuo.service.ShareService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yuntongxun.ecdemo.common.CCPAppManager;
import com.yuntongxun.ecdemo.common.dialog.ECProgressDialog;
import com.yuntongxun.ecdemo.common.utils.DemoUtils;
import com.yuntongxun.ecdemo.common.utils.ToastUtil;
import com.yuntongxun.ecdemo.storage.ContactSqlManager;
import com.yuntongxun.ecdemo.storage.GroupMemberSqlManager;
import com.yuntongxun.ecdemo.storage.GroupSqlManager;
import com.yuntongxun.ecdemo.storage.IMessageSqlManager;
import com.yuntongxun.ecdemo.ui.chatting.ChattingActivity;
import com.yuntongxun.ecdemo.ui.group.GroupService;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;
import com.yuntongxun.ecsdk.im.ECGroup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.sample.ViewPagerActivity;

/**
 * Receives server replies as WhenAsyncTaskFinished, handles every tap of the screen as one
 * OnClickListener, and implements GroupService.Callback with empty methods.
 */
public class ActivityInfoActivity extends Activity implements WhenAsyncTaskFinished, OnClickListener,GroupService.Callback {
	ImageView iv_back,iv_gong, iv_sex,iv_title_pic,iv_theme_pic, iv_canjia, iv_tuicu, iv_quxiao, iv_wanchen, iv_head_pic, iv_head_pic1, iv_1_1, iv_1_2, iv_1_3, iv_2_1, iv_2_2, iv_2_3, iv_3_1, iv_3_2, iv_3_3, iv_if_shimin,iv_type;
	TextView tv_praise, attention,  tv_margin_time, tv_margin_time_text, tv_today_pic, tv_title, type_title, distance,tv_budget_type, tv_activity_time, tv_address_describe, tv_join_number, people_number;
	ListView lv_discusstion;
	TextView tv_budget, activity_content, tv_nick_name, tv_distance_user;
	LinearLayout activity_images, ll_entered_user, ll_margin_time, users_head_pic;
	ScrollView scrollView;
	AlertDialog alertDialog;
	/**
	 * Holds every comment loaded so far. The adapter is built on this same list, so appending to
	 * it and then calling notifyDataSetChanged refreshes the ListView. Its size is also sent as
	 * the "page" value of the next request.
	 */
	List discussionList = new ArrayList();
	DiscussionAdapter discussionAdapter;
	/**
	 * Distance passed in by the opening screen. It is empty when the extra is missing, and then no
	 * number is shown in the distance text.
	 */
	String juli = "";
	LatLng userLatLng, activityUserLatLng;
	String activity_id = "", user_id = "", nick_name = "", share_title = "", share_content = "", image_pic = "";//share_title分享标题  share_content分享信息
	double latitude = 0;
	double longitude = 0;
	private ECProgressDialog mPostingdialog;
	ProgressDialog progressDialog;
	SharedPreferences preferences;
	/**
	 * Counts ACTION_MOVE events that arrive while the ScrollView is at its bottom. queryDiscussion
	 * resets it to 0.
	 */
	int slideTime = 0;
	private EditText et_pinglun_put;// 评论内容
	/**
	 * Set to true after the first load triggered by scrolling to the bottom, and never reset.
	 * After that, every discussion reply scrolls the page down instead of up.
	 */
	boolean slideBoolean = false;
	List userAttentions;
	String attention_user_id;//用户id
	String title_pic,attention_head_pic;//关注用户头像
	private ImageView iv_liao_tian;
	ImageLoader imageLoader;
	DisplayImageOptions imOptions;//头像
	/**
	 * Also decides what a tap on the attention view does: false sends a like request, true sends
	 * an unlike request.
	 */
	private boolean isGuanZhu = false;//判断用户是否已经点赞
	private TextView tv_send_pin_lun;//评论发表
	private TextView tv_fen_xiang_huo_dong;//分享活动
	private TextView tv_fa_qi_huo_dong;//发起活动
	private TextView tv_add_huo_dong;//参加活动
	private TextView tv_cancel_huo_dong;//取消活动
	private TextView tv_tui_chu;//退出活动
	public static final String EXTRA_QUEIT = "com.yuntongxun.ecdemo_quit";
	private TextView tv_qi_shi_address_describe;//起始地点
	private TextView tv_mu_di_address_describe;//目的地
	private ECGroup mGroup;
	private String groupID;
	/**
	 * Reused for each successful group application to pass the group id and name into the local
	 * group table.
	 */
	private ECGroup group = new ECGroup();
	/**
	 * The broadcasts in this class use a string literal with the same text, not this field.
	 */
	public String UPDATA_GROUP_INFO="UPDATA_GROUP_INFO";
	/**
	 * Created on the main thread, so the scroll Runnables posted in whenAsyncTaskFinished run on
	 * the UI thread after the current layout work.
	 */
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView. A window feature cannot be requested after the content
		// has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		initComAndData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (preferences == null) {
			preferences = getSharedPreferences("user", Activity.MODE_PRIVATE);
		}
		// Reread on every resume, so coming back from LoginActivity picks up the new login. Before
		// the first resume, user_id keeps its initial empty value.
		user_id = preferences.getString("user_id", "");
	}

	/**
	 * Runs once from onCreate: sets up image options, reads the intent and preferences, binds
	 * views and listeners, then sends the single QUERYACTIVITYINFO request that starts the rest of
	 * the loading chain.
	 */
	public void initComAndData() {
		imageLoader = ImageLoader.getInstance();
		imOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.null_pic)
				.showImageOnFail(R.drawable.null_pic).cacheInMemory(true)
				.cacheOnDisc(true).build();
		// An empty id is still sent to the server. Nothing here stops a request without an
		// activity id.
		activity_id = nullToEmpty(getIntent().getStringExtra("activity_id"));
		juli = nullToEmpty(getIntent().getStringExtra("juli"));//距离活动的距离
		preferences = getSharedPreferences("user", Activity.MODE_PRIVATE);
		// The stored coordinates are strings. null2DoubleZero turns a missing value into 0, so the
		// LatLng may be (0, 0).
		latitude = null2DoubleZero(preferences.getString("latitude", ""));
		longitude = null2DoubleZero(preferences.getString("longitude", ""));
		userLatLng = new LatLng(latitude, longitude);
		nick_name = preferences.getString("nick_name", "");//获取当前登录用户名称


		iv_theme_pic = (ImageView) findViewById(R.id.iv_theme_pic);//主题图片
		iv_head_pic = (ImageView) findViewById(R.id.iv_head_pic);//用户头像
		iv_title_pic = (ImageView) findViewById(R.id.title_pic);//主题上的图片

		tv_budget_type  = (TextView)findViewById(R.id.budget_type);//活动支付类型

		iv_head_pic1 = (ImageView) findViewById(R.id.iv_head_pic1);
		iv_back = (ImageView) findViewById(R.id.iv_back);//返回图片
		iv_gong = (ImageView) findViewById(R.id.iv_gong);//弹出窗图片
		iv_sex = (ImageView) findViewById(R.id.iv_sex);//性别图片
		iv_wanchen = (ImageView) findViewById(R.id.iv_wanchen);
		iv_quxiao = (ImageView) findViewById(R.id.iv_quxiao);

		et_pinglun_put = (EditText) findViewById(R.id.et_pinglun_put);//评论内容
		tv_send_pin_lun = (TextView) findViewById(R.id.tv_send_pin_lun);//评论发表


		iv_if_shimin = (ImageView) findViewById(R.id.iv_if_shimin);
		tv_today_pic = (TextView) findViewById(R.id.tv_today_pic);
		ll_margin_time = (LinearLayout) findViewById(R.id.ll_margin_time);
		tv_fen_xiang_huo_dong = (TextView) findViewById(R.id.tv_fen_xiang_huo_dong);//分享活动
		tv_fa_qi_huo_dong = (TextView) findViewById(R.id.tv_fa_qi_huo_dong);//发起活动
		tv_add_huo_dong = (TextView) findViewById(R.id.tv_add_huo_dong);//参加活动
		tv_cancel_huo_dong = (TextView) findViewById(R.id.tv_cancel_huo_dong);//取消活动
		tv_tui_chu = (TextView) findViewById(R.id.tv_tui_chu);
		iv_liao_tian = (ImageView) findViewById(R.id.iv_liao_tian);
		tv_mu_di_address_describe = (TextView) findViewById(R.id.tv_mu_di_address_describe);
		tv_qi_shi_address_describe = (TextView) findViewById(R.id.tv_qi_shi_address_describe);

		tv_fen_xiang_huo_dong.setOnClickListener(this);
		tv_fa_qi_huo_dong.setOnClickListener(this);
		tv_add_huo_dong.setOnClickListener(this);
		tv_cancel_huo_dong.setOnClickListener(this);
		tv_tui_chu.setOnClickListener(this);
		iv_liao_tian.setOnClickListener(this);

		iv_1_1 = (ImageView) findViewById(R.id.iv_1_1);
		iv_1_2 = (ImageView) findViewById(R.id.iv_1_2);
		iv_1_3 = (ImageView) findViewById(R.id.iv_1_3);
		iv_2_1 = (ImageView) findViewById(R.id.iv_2_1);
		iv_2_2 = (ImageView) findViewById(R.id.iv_2_2);
		iv_2_3 = (ImageView) findViewById(R.id.iv_2_3);
		iv_3_1 = (ImageView) findViewById(R.id.iv_3_1);
		iv_3_2 = (ImageView) findViewById(R.id.iv_3_2);
		iv_3_3 = (ImageView) findViewById(R.id.iv_3_3);

		tv_send_pin_lun.setOnClickListener(this);//评论的点击事件

		iv_tuicu = (ImageView) findViewById(R.id.iv_tuicu);
		iv_canjia = (ImageView) findViewById(R.id.iv_canjia);

		attention = (TextView) findViewById(R.id.attention);
		attention.setOnClickListener(this);
		tv_margin_time = (TextView) findViewById(R.id.tv_margin_time);
		tv_margin_time_text = (TextView) findViewById(R.id.tv_margin_time_text);
		tv_praise = (TextView) findViewById(R.id.tv_praise);
		tv_title = (TextView) findViewById(R.id.tv_title);
		type_title = (TextView) findViewById(R.id.type_title);
		distance = (TextView) findViewById(R.id.distance);
		tv_activity_time = (TextView) findViewById(R.id.tv_activity_time);
		tv_address_describe = (TextView) findViewById(R.id.tv_address_describe);
		tv_join_number = (TextView) findViewById(R.id.tv_join_number);
		people_number = (TextView) findViewById(R.id.people_number);
		tv_budget = (TextView) findViewById(R.id.budget);
		activity_content = (TextView) findViewById(R.id.activity_content);
		tv_distance_user = (TextView) findViewById(R.id.tv_distance_user);
		tv_nick_name = (TextView) findViewById(R.id.nick_name);
		ll_entered_user = (LinearLayout) findViewById(R.id.ll_entered_user);
		users_head_pic = (LinearLayout) findViewById(R.id.users_head_pic);
		activity_images = (LinearLayout) findViewById(R.id.activity_images);
		lv_discusstion = (ListView) findViewById(R.id.lv_discusstion);
		// The adapter keeps a reference to discussionList, not a copy. That is why every later
		// addAll on the field shows up after notifyDataSetChanged.
		discussionAdapter = new DiscussionAdapter(discussionList, this);
		lv_discusstion.setAdapter(discussionAdapter);
		scrollView = (ScrollView) findViewById(R.id.scrollView1);
		// Loads the next page of comments when the user keeps dragging at the bottom of the page.
		// Move events at the bottom are counted, and the load fires on finger-up.
		scrollView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					// The page is at its bottom when the child's measured height is not more than
					// the visible height plus the scroll offset. For example, with a child 2000 px
					// tall, a view 800 px tall and a scroll of 1200, 2000 <= 2000 counts as the
					// bottom.
					if (scrollView.getChildAt(0).getMeasuredHeight() <= v
							.getHeight() + v.getScrollY()) {// 滑动到底部
						slideTime++;
					}
					break;
				case MotionEvent.ACTION_UP:
					// Needs at least four move events at the bottom within the gesture. A short
					// flick that ends at the bottom with three or fewer moves does not load
					// anything.
					if (slideTime > 3) {
						slideBoolean = true;
						queryDiscussion();
					}
					break;
				}
				// Returning false leaves the event unconsumed, so the ScrollView still scrolls
				// normally.
				return false;
			}
		});
		findViewById(R.id.iv_taolun).setOnClickListener(this);
		findViewById(R.id.iv_fenxiang).setOnClickListener(this);
		iv_back.setOnClickListener(this);
		iv_gong.setOnClickListener(this);
		tv_praise.setOnClickListener(this);//点赞
		iv_wanchen.setOnClickListener(this);
		iv_quxiao.setOnClickListener(this);
		iv_tuicu.setOnClickListener(this);
		iv_canjia.setOnClickListener(this);
		iv_head_pic.setOnClickListener(this);//用户头像事件
		// The returned dialog is stored back into the field, because whenAsyncTaskFinished cancels
		// whatever this field holds.
		progressDialog = ShowDefaultProgressDialog(progressDialog, this, "",
				false);
		// 查活动详情
		Map paramMap = new HashMap();
		paramMap.put("activity_id", activity_id);
		// The reply is handled in the QUERYACTIVITYINFO branch, which starts the follow-up
		// requests.
		new CommonAsyncTask(paramMap, this, this, QUERYACTIVITYINFO)
				.execute();
	}

	/**
	 * 查询用户信息及被关注人信息
	 */
	private void queryUserInfo() {
		Map paramMap = new HashMap();
		// attention_user_id is the activity owner's id taken from the info reply. This is only
		// called at the end of that reply's handling, after the field has been set.
		paramMap.put("user_id", attention_user_id);
		new CommonAsyncTask(paramMap, this, this, QUERYUSERINFO).execute();
	}
	/**
	 * Requests the next batch of up to 10 comments. It also resets the bottom-drag counter, so
	 * another load needs four more bottom moves.
	 */
	public void queryDiscussion() {
		progressDialog = ShowDefaultProgressDialog(progressDialog, this, "",
				false);
		slideTime = 0;
		Map paramMap = new HashMap();
		paramMap.put("activity_id", activity_id);
		// Sends the number of comments already held: 0 on the first call, and 10 after a full
		// first batch.
		paramMap.put("page", discussionList.size());
		paramMap.put("rows", 10);
		new CommonAsyncTask(paramMap, this, this, QUERYDISCUSSION)
				.execute();
	}

	/**
	 * Single handler for all server replies, told apart by servletName. Several independent if
	 * blocks test the name, and exactly one matches per reply. Each branch reads returnCode and
	 * compares it with SUCCESS before using the payload.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		// Closes the shared dialog for every reply. When several requests run at once, the first
		// reply to arrive closes it.
		cancelProgressDialog(progressDialog);
		String returnCode = nullToEmpty(resMap.get("returnCode")), returnMsg = nullToEmpty(resMap
				.get("returnMsg"));
		// On success, stores the followed-users list, replacing null with an empty list. Nothing
		// else on this screen reads it.
		if (servletName.equals(QUERYUSERINFO)) {//查询用户信息及被关注人信息
			if (returnCode.equals(SUCCESS)) {
				userAttentions = (List) resMap.get("userAttentions");//关注用户信息
				if (userAttentions == null) {
					userAttentions = new ArrayList();
				}
			}
		}

		if (servletName.equals(ISATTENTIONACTIVITY)) {//判断用户是否点赞过
			if (returnCode.equals(SUCCESS)) {
				// The flag is compared as text, so only a value whose string form is exactly
				// "true" counts as liked.
				if (nullToEmpty(resMap.get("isAttenttion")).equals("true")) {
					isGuanZhu = true;
					attention.setBackgroundResource(R.drawable.love_added_tag);//已经点赞
				} else {
					isGuanZhu = false;
					attention.setBackgroundResource(R.drawable.love_mormal_tag);//未点赞
				}
			}
		}

		if (servletName.equals(ADDUSERATTENTION)) {//关注用户
			if (returnCode.equals(SUCCESS)) {
				null2Zero(attention.getText());
			} else {
				Toast.makeText(ActivityInfoActivity.this, "已经关注过了",
						Toast.LENGTH_SHORT).show();
			}
		}
		if (servletName.equals(QUXIAOPRAISEACTIVITY)) {
			if (returnCode.equals(SUCCESS)) {
				isGuanZhu = false;
				attention.setBackgroundResource(R.drawable.love_mormal_tag);
			} else {
				Toast.makeText(ActivityInfoActivity.this, "还未关注",
						Toast.LENGTH_SHORT).show();
			}
		}

		if (servletName.equals(ADDDISCUSSION)) {
			// Clears the input box whatever the outcome, so a failed post loses the typed text.
			et_pinglun_put.setText("");
			if (returnCode.equals(SUCCESS)) {
				// Uses the same append, notify, resize and scroll steps as the QUERYDISCUSSION
				// branch.
				List list = (List) resMap.get("discussionList");
				if (list != null && list.size() > 0) {
					discussionList.addAll(list);
					discussionAdapter.notifyDataSetChanged();
					lv_discusstion.setSelection(lv_discusstion.getBottom());
					// Needed because the ListView sits inside a ScrollView. Without an explicit
					// height it would not grow to show the new rows.
					setListViewHeightBasedOnChildren();
					if (slideBoolean) {
						// Posted instead of called at once, so the scroll runs after the height
						// change from setListViewHeightBasedOnChildren has been laid out.
						handler.post(new Runnable() {
							@Override
							public void run() {
								scrollView
										.fullScroll(ScrollView.FOCUS_DOWN);
							}
						});
					} else {
						handler.post(new Runnable() {
							@Override
							public void run() {
								scrollView.fullScroll(ScrollView.FOCUS_UP);
							}
						});
					}
				}
			} else {
				Toast.makeText(ActivityInfoActivity.this, "发表失败",
						Toast.LENGTH_SHORT).show();
			}
		}

		if (servletName.equals(QUERYACTIVITYINFO)) {//查活动详情
			if (returnCode.equals(SUCCESS)) {
				// Both follow-up requests are sent before the views are filled. Their replies come
				// back later through this same method.
				queryDiscussion();//查询讨论
				isAttentionActivity();//查看用户是否点赞过
				Map activityInfo = (Map) resMap.get("activityInfo");//活动信息
				List activityUserList = (List) resMap.get("activityUserList");//参加活动用户列表
				// The owner's id. Comparing it with user_id decides the owner-only buttons and
				// blocks liking your own activity.
				attention_user_id = nullEmptyAndTrim(activityInfo.get("user_id"));
				attention_head_pic = nullEmptyAndTrim(activityInfo.get("head_pic"));
				share_title = nullEmptyAndTrim(activityInfo.get("title"));
				share_content = nullEmptyAndTrim(activityInfo.get("activity_content"));
				title_pic = nullEmptyAndTrim(activityInfo.get("title_pic"));
				groupID = nullEmptyAndTrim(activityInfo.get("group_chat_id"));
				// The status is parsed as a double and then cast, so "0" and "0.0" both give 0,
				// and a missing status also gives 0.
				int status = (int) null2DoubleZero(activityInfo.get("status")); // 活动状态
				imageLoader
						.displayImage(nullEmptyAndTrim(activityInfo.get("theme_pic")),
								iv_theme_pic, imOptions);
				// If there is no owner photo, a gendered placeholder is chosen from the sex field.
				if (attention_head_pic.length() > 0) {
					imageLoader.displayImage(attention_head_pic, iv_head_pic,
							imOptions);
				} else {
					if (nullEmptyAndTrim(activityInfo.get("sex")).equals("女")) {
						iv_head_pic.setImageResource(R.drawable.woman_pic);
					} else {
						iv_head_pic.setImageResource(R.drawable.main_pic);
					}
				}
				imageLoader.displayImage(title_pic, iv_title_pic, imOptions);//主题图片
				String budget_type = nullEmptyAndTrim(activityInfo.get("budget_type"));
				tv_budget_type.setText(budget_type);
				// A negative budget hides the budget view. Zero and positive values are shown with
				// the per-person suffix, for example "50元/人".
				if(null2DoubleZero(activityInfo.get("budget")) < 0){//如果预算为负数就不显示
					tv_budget.setVisibility(View.GONE);
				}else {//如果不为负数显示
					tv_budget.setText(nullEmptyAndTrim(activityInfo
							.get("budget")) + "元/人");
				}

				tv_praise.setText((int) null2DoubleZero(activityInfo.get("praise")) + "");
				tv_nick_name.setText(nullEmptyAndTrim(activityInfo.get("nick_name")));
				tv_title.setText(share_title);
				type_title.setText(nullEmptyAndTrim(activityInfo.get("type_title")));
				double activity_latitude = null2DoubleZero(activityInfo.get("latitude"));
				double activity_longitude = null2DoubleZero(activityInfo.get("longitude"));
				// When juli is empty, both branches set the same label with no number. A non-empty
				// value such as "3.2" shows "距活动3.2km".
				if (juli.length() == 0) {
					if (activity_latitude != 0) {
						distance.setText("距活动" );
					} else {
						distance.setText("距活动" );
					}
				} else {
					distance.setText("距活动" + juli + "km");
				}

				double user_latitude = null2DoubleZero(activityInfo.get("user_latitude"));
				double user_longitude = null2DoubleZero(activityInfo.get("user_longitude"));
				activityUserLatLng = new LatLng(user_latitude, user_longitude);

				// Any value other than the male marker, including empty, takes the female wording
				// and icon.
				String sex = nullEmptyAndTrim(activityInfo.get("sex"));
				if (sex.equals("男")) {
					tv_distance_user.setText("距他");
					iv_sex.setImageResource(R.drawable.a190);
				} else {
					tv_distance_user.setText("距她");
					iv_sex.setImageResource(R.drawable.a191);
				}

				tv_activity_time.setText(nullEmptyAndTrim(activityInfo.get("begin_time"))
								+ "--"
								+ nullEmptyAndTrim(activityInfo.get("end_time")));
				tv_address_describe.setText(nullEmptyAndTrim(activityInfo.get("address_describe")));

				// Shows the departure city alone, or "city--address" when a departure address
				// exists. The destination below follows the same rule.
				if (nullEmptyAndTrim(activityInfo.get("chufa_address")).length() > 0) {//起始地址
					tv_qi_shi_address_describe.setText(nullEmptyAndTrim(activityInfo.get("chufa_city")) + "--"
									+ nullEmptyAndTrim(activityInfo.get("chufa_address")));
				}else{
					tv_qi_shi_address_describe.setText(nullEmptyAndTrim(activityInfo.get("chufa_city")));
				}

				if (nullEmptyAndTrim(activityInfo.get("address_describe")).length() > 0) {//目的地地址
					tv_mu_di_address_describe.setText(nullEmptyAndTrim(activityInfo.get("city")) + "--"
									+ nullEmptyAndTrim(activityInfo.get("address_describe")));
				}else {//如果没有详细地址就用城市代替  否则就用城市 +详细地址
					tv_mu_di_address_describe.setText(nullEmptyAndTrim(activityInfo.get("city")));
				}

				if (nullEmptyAndTrim(activityInfo.get("renzheng"))
						.equals("否")) {
					iv_if_shimin.setVisibility(View.GONE);
				} else {
					iv_if_shimin.setVisibility(View.VISIBLE);
				}
				// Runs after the earlier sex check, so these two drawables are the ones finally
				// shown in iv_sex.
				if (nullEmptyAndTrim(activityInfo.get("sex")).equals("女")) {
					iv_sex.setImageResource(R.drawable.sex_woman);
				} else {
					iv_sex.setImageResource(R.drawable.sex_main);
				}
				// The count is the size of the attendee list as returned. Duplicate entries would
				// each be counted.
				tv_join_number.setText(activityUserList.size() + "人已参加");
				initAttendedUserList(activityUserList);
				activity_content.setText("    " + nullEmptyAndTrim(activityInfo
						.get("activity_content")));
				// isJoined becomes true when the logged-in user is among the attendees. It picks the
				// attendee controls over the join controls below.
				boolean isJoined = false;
				// The first attendee goes into the fixed iv_head_pic1 view, and the rest are added
				// in the loop below. If the list is empty, the fixed view is hidden.
				if (activityUserList.size() > 0) {
					Map user = (Map) activityUserList.get(0);
					imageLoader.displayImage(nullEmptyAndTrim(user
							.get("head_pic")), iv_head_pic1, imOptions);
					iv_head_pic1.setOnClickListener(this);
					iv_head_pic1.setTag(nullEmptyAndTrim(user.get("user_id")));
					String attendee_id = nullEmptyAndTrim(user.get("user_id"));
					if (attendee_id.equals(user_id)) {
						isJoined = true;
					}
				} else {
					iv_head_pic1.setVisibility(View.GONE);
				}
				int i;
				// Starts at 1 because index 0 was handled above. Each new avatar carries its user
				// id as a tag, and the default branch of onClick opens that user's profile from
				// it.
				for (i = 1; i < activityUserList.size(); i++) {
					Map user = (Map) activityUserList.get(i);
					String attendee_id = nullEmptyAndTrim(user.get("user_id"));
					if (attendee_id.equals(user_id)) {
						isJoined = true;
					}
					ImageView imageView = new ImageView(this);
					// Copies the size of the fixed first avatar view so that every added avatar
					// matches it, with an 8 px right margin between them.
					LayoutParams lp = new LayoutParams(iv_head_pic1.getLayoutParams());
					lp.setMargins(0, 0, 8, 0);
					imageView.setLayoutParams(lp);
					imageView.setOnClickListener(this);
					imageView.setTag(attendee_id);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					users_head_pic.addView(imageView);
					imageLoader.displayImage(nullEmptyAndTrim(user
							.get("head_pic")), imageView, imOptions);
				}
				// Buttons change only while status is 0. The owner gets cancel, complete and chat.
				// Another user who is already an attendee gets quit and chat. Anyone else gets
				// join. For any other status, the layout's default visibility is kept.
				if (attention_user_id.equals(user_id)) {
					if (status == 0) {
						iv_quxiao.setVisibility(View.VISIBLE);
						iv_wanchen.setVisibility(View.VISIBLE);
						tv_cancel_huo_dong.setVisibility(View.VISIBLE);
						tv_tui_chu.setVisibility(View.GONE);
						tv_add_huo_dong.setVisibility(View.GONE);
						iv_liao_tian.setVisibility(View.VISIBLE);
					}
				} else {
					if (status == 0) {
						if (isJoined) {
							iv_tuicu.setVisibility(View.VISIBLE);
							tv_cancel_huo_dong.setVisibility(View.GONE);
							tv_tui_chu.setVisibility(View.VISIBLE);
							tv_add_huo_dong.setVisibility(View.GONE);
							iv_liao_tian.setVisibility(View.VISIBLE);
						} else {
							iv_canjia.setVisibility(View.VISIBLE);
							tv_cancel_huo_dong.setVisibility(View.GONE);
							tv_tui_chu.setVisibility(View.GONE);
							tv_add_huo_dong.setVisibility(View.VISIBLE);
							iv_liao_tian.setVisibility(View.GONE);
						}
					}
				}

				// 布局活动倒计时天数
				SimpleDateFormat df = new SimpleDateFormat("yy-MM-dd");
				// Today is formatted with the same yy-MM-dd pattern that getDateDays parses, so
				// both dates are compared at day precision.
				Date curDate = new Date(System.currentTimeMillis());//获取当前时间
				String curTime =df.format(curDate);
				// A positive result shows "还有 N" in red, zero shows the today marker, and a
				// negative result shows "结束" with the absolute value in blue. For example, a begin
				// date of 16-05-20 viewed on 16-05-17 gives 3 days left, and viewed on 16-05-22
				// gives -2, shown as 2.
				if (getDateDays(
						nullEmptyAndTrim(activityInfo.get("begin_time")),curTime) > 0) {
					tv_margin_time_text.setText("还有");
					tv_today_pic.setVisibility(View.GONE);
					ll_margin_time.setVisibility(View.VISIBLE);
					tv_margin_time.setTextColor(getResources().getColor(R.color.red_login));
					tv_margin_time.setText("" + getDateDays(nullEmptyAndTrim(activityInfo
											.get("begin_time")), curTime));
				} else if(getDateDays(nullEmptyAndTrim(activityInfo.get("begin_time")), curTime)==0){
					tv_today_pic.setVisibility(View.VISIBLE);
					ll_margin_time.setVisibility(View.GONE);
				}else {
					ll_margin_time.setVisibility(View.VISIBLE);
					tv_today_pic.setVisibility(View.GONE);
					// Hides the join image once the start date has passed. This overrides the
					// choice made by the button block above.
					iv_canjia.setVisibility(View.GONE);
					tv_margin_time.setTextColor(getResources().getColor(R.color.blue_3));
					tv_margin_time_text.setText("结束");
					tv_margin_time.setText("" + Math.abs(getDateDays(nullEmptyAndTrim(activityInfo
										.get("begin_time")), curTime)));
				}

				image_pic = nullEmptyAndTrim(activityInfo.get("image_pics"));//活动图片
				// Fills up to nine fixed image slots in order. Items past the ninth are ignored,
				// and unused slots keep their layout visibility.
				if (image_pic.length() > 0) {
					// A comma-separated string such as "a.jpg,b.jpg" gives two entries, which are
					// shown in iv_1_1 and iv_1_2 with tags 0 and 1.
					String[] image_pics = image_pic.split(",");
					for (i = 0; i < image_pics.length; i++) {
						if (i == 0) {
							imageLoader.displayImage(image_pics[i], iv_1_1,
									imOptions);
							iv_1_1.setOnClickListener(this);
							iv_1_1.setVisibility(View.VISIBLE);
							iv_1_1.setTag(0);
						}
						if (i == 1) {
							imageLoader.displayImage(image_pics[i], iv_1_2,
									imOptions);
							iv_1_2.setOnClickListener(this);
							iv_1_2.setVisibility(View.VISIBLE);
							iv_1_2.setTag(1);
						}
						if (i == 2) {
							imageLoader.displayImage(image_pics[i], iv_1_3,
									imOptions);
							iv_1_3.setOnClickListener(this);
							iv_1_3.setVisibility(View.VISIBLE);
							iv_1_3.setTag(2);
						}
						if (i == 3) {
							imageLoader.displayImage(image_pics[i], iv_2_1,
									imOptions);
							iv_2_1.setOnClickListener(this);
							iv_2_1.setVisibility(View.VISIBLE);
							iv_2_1.setTag(3);
						}
						if (i == 4) {
							imageLoader.displayImage(image_pics[i], iv_2_2,
									imOptions);
							iv_2_2.setOnClickListener(this);
							iv_2_2.setVisibility(View.VISIBLE);
							iv_2_2.setTag(4);
						}
						if (i == 5) {
							imageLoader.displayImage(image_pics[i], iv_2_3,
									imOptions);
							iv_2_3.setOnClickListener(this);
							iv_2_3.setVisibility(View.VISIBLE);
							iv_2_3.setTag(5);
						}
						if (i == 6) {
							imageLoader.displayImage(image_pics[i], iv_3_1,
									imOptions);
							iv_3_1.setOnClickListener(this);
							iv_3_1.setVisibility(View.VISIBLE);
							iv_3_1.setTag(6);
						}
						if (i == 7) {
							imageLoader.displayImage(image_pics[i], iv_3_2,
									imOptions);
							iv_3_2.setOnClickListener(this);
							iv_3_2.setVisibility(View.VISIBLE);
							iv_3_2.setTag(7);
						}
						if (i == 8) {
							imageLoader.displayImage(image_pics[i], iv_3_3,
									imOptions);
							iv_3_3.setOnClickListener(this);
							iv_3_3.setVisibility(View.VISIBLE);
							iv_3_3.setTag(8);
						}
					}
				}
				// Sent last, once attention_user_id holds the owner id from this reply.
				queryUserInfo();
			}
		}
		if (servletName.equals(QUERYDISCUSSION)) {
			if (returnCode.equals(SUCCESS)) {
				// Appends the new page to the list already shown. An empty or missing list changes
				// nothing, so slideTime is simply back at 0 for the next try.
				List list = (List) resMap.get("discussionList");
				if (list != null && list.size() > 0) {
					discussionList.addAll(list);
					discussionAdapter.notifyDataSetChanged();
					lv_discusstion.setSelection(lv_discusstion.getBottom());
					setListViewHeightBasedOnChildren();
					if (slideBoolean) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								scrollView
										.fullScroll(ScrollView.FOCUS_DOWN);
							}
						});
					} else {
						handler.post(new Runnable() {
							@Override
							public void run() {
								scrollView.fullScroll(ScrollView.FOCUS_UP);
							}
						});
					}
				}
			}
		}
		if (servletName.equals(PRAISEACTIVITY)) {
			Toast.makeText(ActivityInfoActivity.this, returnMsg,
					Toast.LENGTH_SHORT).show();
			if (returnCode.equals(SUCCESS)) {
				// Raises the shown count by one from its current text, for example "7" becomes
				// "8", without reloading from the server. The server message is shown as a toast
				// in every case.
				int praise = null2Zero(tv_praise.getText());
				isGuanZhu = true;
				attention
							.setBackgroundResource(R.drawable.love_added_tag);
				tv_praise.setText((praise + 1) + "");
			}
		}
		if (servletName.equals(CHANGEACTIVITY)) {
			Toast.makeText(ActivityInfoActivity.this, returnMsg,
					Toast.LENGTH_SHORT).show();
			if (returnCode.equals(SUCCESS)) {
				// Closes the screen after the owner successfully changes the status.
				finish();
			}
		}
		if (servletName.equals(ADDACTIVITYUSER)) {
			Toast.makeText(ActivityInfoActivity.this, returnMsg,
					Toast.LENGTH_SHORT).show();
			if (returnCode.equals(SUCCESS)) {
				// Switches to the joined layout: quit and chat are shown, join is hidden.
				iv_tuicu.setVisibility(View.VISIBLE);
				iv_canjia.setVisibility(View.GONE);
				tv_add_huo_dong.setVisibility(View.GONE);
				tv_cancel_huo_dong.setVisibility(View.GONE);//隐藏取消活动  因为已经参加了
				tv_tui_chu.setVisibility(View.VISIBLE);//显示退出活动
				iv_liao_tian.setVisibility(View.VISIBLE);
			}
		}
		// On success, closes the screen. A failed quit shows nothing here.
		if (servletName.equals(UPDATEACTIVITYUSERSTATUS)) {
			if (returnCode.equals(SUCCESS)) {
				Toast.makeText(ActivityInfoActivity.this, "退出活动",
						Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	/**
	 * java计算两个日期相差的天数
	 * */
	public int getDateDays(String startTime,String endTime){
		// Returns the whole days from endTime to startTime; it is positive when startTime is
		// later. If either string cannot be parsed, the exception is swallowed and 0 is returned,
		// which the caller shows as "today".
		int days =0;
		SimpleDateFormat df = new SimpleDateFormat("yy-MM-dd");
		try {
			Date startDate =df.parse(startTime);
			Date endDate =df.parse(endTime);
			// Both dates are midnight of their day. For example, 16-05-20 minus 16-05-17 is
			// 259,200,000 ms.
			long time = startDate.getTime()-endDate.getTime();
			// 86,400,000 ms per day fits in an int. The division truncates toward zero, so
			// 259,200,000 gives 3.
			days= (int) (time/(1000*60*60*24));
		} catch (Exception e) {
		}
		return days;
	}

	// 布局参加活动用户头像
	private void initAttendedUserList(List attendedUsers) {
		// Inflates one row per attendee into ll_entered_user. This is separate from the avatar
		// strip built in whenAsyncTaskFinished.
		if (attendedUsers.size() > 0) {
			for (Object attendedUser : attendedUsers) {
				View attendedView = View.inflate(this,
						R.layout.attend_user_item, null);
				ImageView iv_head_pic = (ImageView) attendedView
						.findViewById(R.id.iv_head_pic);//头像
				// Assumes head_pic and sex are non-null strings. An empty head_pic shows a
				// placeholder chosen by sex, where "1" selects the female image; otherwise the
				// picture is loaded by URL.
				if (((String) ((Map) attendedUser).get("head_pic")).length() == 0) {
					iv_head_pic.setImageResource(R.drawable.a171);
					if(((String) ((Map) attendedUser).get("sex")).equals("1"))
						iv_head_pic.setImageResource(R.drawable.woman_pic);
					else
						iv_head_pic.setImageResource(R.drawable.main_pic);
				}
				else {
					ImageLoader.getInstance().displayImage((String) ((Map) attendedUser).get("head_pic"), iv_head_pic);//加载头像
				}
				ll_entered_user.addView(attendedView);
				// The loop variable is captured, so each row opens the profile of its own
				// attendee.
				iv_head_pic.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ActivityInfoActivity.this,
								UserInfoActivity.class);
						intent.putExtra("attention_user_id",
								(String) ((Map) attendedUser).get("user_id"));
						startActivity(intent);
					}
				});
			}
		}
	}
	// 弹出窗
	public void showGong() {
		// Built once and then reused. Its praise row uses this activity as its click listener,
		// which routes to the show_praise case.
		if (alertDialog == null) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.dialog_activityinfo_gong, null);
			LinearLayout show_praise = (LinearLayout) view
					.findViewById(R.id.show_praise);
			show_praise.setOnClickListener(this);
			alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setView(view, 0, 0, 0, 0);
		}
		alertDialog.show();
	}
	// 跳转到点赞的活动列表
	public void showPraise() {
		// Assumes the dialog already exists. It is only reached from the show_praise click inside
		// that dialog.
		alertDialog.cancel();
		Intent intent = new Intent(this, PraiseActivity.class);
		intent.putExtra("activity_id", activity_id);
		startActivity(intent);
	}

	/**
	 * 点赞活动
	 */
	public void praise() {
		// Blocks the owner from liking their own activity. Otherwise it sends the like request,
		// and the reply updates the count and the icon.
		if (user_id.equals(attention_user_id)) {
			Toast.makeText(ActivityInfoActivity.this, "您不能关注自己发布的活动哦",
					Toast.LENGTH_SHORT).show();
		} else {
			progressDialog = ShowDefaultProgressDialog(progressDialog,
					ActivityInfoActivity.this, "", false);
			Map paramMap = new HashMap();
			paramMap.put("activity_id", activity_id);
			paramMap.put("user_id", user_id);
			new CommonAsyncTask(paramMap, ActivityInfoActivity.this,
					ActivityInfoActivity.this, PRAISEACTIVITY).execute();
		}
	}

	/**
	 * Owner-only status change. The onClick calls pass "1" for cancel and "2" for complete, and on
	 * success the reply closes the screen.
	 */
	public void changeStatus(String status) {
		progressDialog = ShowDefaultProgressDialog(progressDialog,
				ActivityInfoActivity.this, "", false);
		Map paramMap = new HashMap();
		paramMap.put("activity_id", activity_id);
		paramMap.put("user_id", user_id);
		paramMap.put("status", status);
		new CommonAsyncTask(paramMap, ActivityInfoActivity.this,
				ActivityInfoActivity.this, CHANGEACTIVITY).execute();
	}

	/**
	 * 参加活动
	 */
	public void canjia() {
		// Sends the signed-in user as from_user_id and the activity owner as to_user_id.
		progressDialog = ShowDefaultProgressDialog(progressDialog,
				ActivityInfoActivity.this, "", false);
		Map paramMap = new HashMap();
		paramMap.put("activity_id", activity_id);
		paramMap.put("from_user_id", user_id);
		paramMap.put("nick_name",nick_name);//登录的用户名称
		paramMap.put("to_user_id", attention_user_id);
		new CommonAsyncTask(paramMap, ActivityInfoActivity.this,
				ActivityInfoActivity.this, ADDACTIVITYUSER).execute();
	}

	// 退出活动
	public void updateActivityUserStatus(String status) {
		// Called with "5" from both quit buttons. The chat-group quit is started separately, right
		// after.
		progressDialog = ShowDefaultProgressDialog(progressDialog,
				ActivityInfoActivity.this, "", false);
		Map paramMap = new HashMap();
		paramMap.put("activity_id", activity_id);
		paramMap.put("user_id", user_id);
		paramMap.put("status", status);
		new CommonAsyncTask(paramMap, ActivityInfoActivity.this,
				ActivityInfoActivity.this, UPDATEACTIVITYUSERSTATUS).execute();
	}

	/**
	 * 判断当前用户是否点赞过该活动
	 */
	private void isAttentionActivity() {
		// Called after the info reply, so user_id has already been loaded in onResume. The reply
		// sets isGuanZhu and the icon.
		Map paramMap = new HashMap();
		paramMap.put("activity_id", activity_id);
		paramMap.put("user_id", user_id);
		progressDialog = ShowDefaultProgressDialog(progressDialog,
				ActivityInfoActivity.this, "", false);
		new CommonAsyncTask(paramMap, this, this, ISATTENTIONACTIVITY)
				.execute();
	}

	// 讨论
	public void taolun() {
		// Opens the chat screen for the activity's group id, using the activity title as the
		// contact name.
		Intent intent = new Intent(this, ChattingActivity.class);
		intent.putExtra("recipients", groupID);
		intent.putExtra("contact_user", share_title);
		startActivity(intent);
	}

	// 分享
	public void share() {
		System.out.println(share_content + ":" + attention_head_pic + ":"
				+ share_title);
		// Builds the share link from activity_id. The owner's head picture is passed as the share
		// image.
		String url = "http://www.activity-share.example/content.html?activity_id="
				+ activity_id;
		ShareService.showShare(this, share_content, "", attention_head_pic, share_title, url);
	}

	@Override
	public void onClick(View v) {
		// Routes every registered view by id. Many cases send a user with an empty user_id to
		// LoginActivity instead of acting.
		switch (v.getId()) {
		case R.id.iv_head_pic:
			if (user_id.length() == 0) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, UserInfoActivity.class);
				intent.putExtra("attention_user_id", attention_user_id);
				startActivity(intent);
			}
			break;
		case R.id.tv_praise:// 点赞
		case R.id.iv_zhan:
			if (user_id.length() == 0) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
					praise();//点赞
			}
			break;
		case R.id.iv_1_1:
		case R.id.iv_1_2:
		case R.id.iv_1_3:
		case R.id.iv_2_1:
		case R.id.iv_2_2:
		case R.id.iv_2_3:
		case R.id.iv_3_1:
		case R.id.iv_3_2:
		case R.id.iv_3_3:
			// The image's tag is its index in image_pic. It is passed as a string page, so tapping
			// the third image opens the pager at "2".
			if (image_pic.length() != 0) {
				String page = nullEmptyAndTrim(v.getTag());
				Intent intent = new Intent(this, ViewPagerActivity.class);
				intent.putExtra("page", page);
				intent.putExtra("image_pic", image_pic);
				startActivity(intent);
			}
			break;
			case R.id.tv_send_pin_lun://评论发表
				if (user_id.length() == 0) {
					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
				} else {
					sendPinLun();//发表评论事件
				}
				break;
		case R.id.iv_fenxiang:// 分享
			share();
			break;
		case R.id.iv_tuicu:
			// Sends the quit request and leaves the chat group at the same time. Neither waits for
			// the other.
			updateActivityUserStatus("5");//退出活动
			quitGroup(groupID);//退出讨论组
			break;
		case R.id.iv_canjia:// 参加活动
			if (user_id.length() == 0) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				canjia();//参加活动
				// Starts the group application in parallel with the join request, with an empty
				// reason.
				applyGroup("");//添加用户到讨论组
			}
			break;
		case R.id.iv_wanchen:
			changeStatus("2");//更改状态为确认活动完成
			break;
		case R.id.iv_quxiao:
			changeStatus("1");//取消活动
			deleteGroup();//删除讨论组
			break;
		case R.id.iv_taolun:
			// Chat is refused only while the join image is visible and the user is not the owner.
			if (iv_canjia.getVisibility() == View.VISIBLE
					&& !attention_user_id.equals(user_id)) {
				Toast.makeText(this, "您还未参加活动", Toast.LENGTH_SHORT).show();
			} else {
				taolun();
			}
			break;
		case R.id.iv_back:
			finish();
			break;

		case R.id.attention:
			if (user_id.length() == 0) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else if (!isGuanZhu) {
				praise();
			}else {
				quxiaopraiseactivity();//取消点赞
			}
			break;
			
			case R.id.iv_liao_tian:
				taolun();
				break;
		case R.id.iv_gong:
			showGong();
			break;

		case R.id.tv_fen_xiang_huo_dong:
			share();
			break;
			case R.id.tv_fa_qi_huo_dong://发起活动
				if (user_id.length() == 0) {
					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
				} else {
					Intent intentFaQi =new Intent(this,SendActivity.class);
					startActivity(intentFaQi);
				}
				break;
		case R.id.tv_add_huo_dong:
			if (user_id.length() == 0) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				canjia();//参加活动
				applyGroup("");//添加用户到讨论组
			}
			break;
		case R.id.tv_cancel_huo_dong:
			changeStatus("1");//取消活动
			deleteGroup();//删除讨论组
			break;
		case R.id.tv_tui_chu:
			updateActivityUserStatus("5");//退出活动
			quitGroup(groupID);//退出讨论组
			break;
			case R.id.show_praise://这是点击查看确定跳转到点赞活动列表
				showPraise();
				break;
		// Any unlisted view is treated as an attendee avatar, and its tag becomes the profile id.
		// A view with no tag opens the profile with an empty id.
		default:// 参加活动人头像跳转
			Intent intent = new Intent(this, UserInfoActivity.class);
			intent.putExtra("attention_user_id",
					nullEmptyAndTrim(v.getTag()));
			startActivity(intent);
			break;
		}
	}

	/**
	 * 取消点赞的活动
	 */
	private void quxiaopraiseactivity() {
		// On success, the reply clears isGuanZhu and resets the icon. The praise count text is
		// left unchanged.
		Map paramMap=new HashMap();
		paramMap.put("activity_id",activity_id);
		paramMap.put("user_id",user_id);
		progressDialog = ShowDefaultProgressDialog(progressDialog, this, "", false);
		new CommonAsyncTask(paramMap, this, this, QUXIAOPRAISEACTIVITY).execute();
	}

	/**
	 * 发表评论事件 讨论
	 */
	private void sendPinLun() {
		// 发表评论
		if (et_pinglun_put.getText().toString().trim().length() == 0) {
			Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
		} else {
			progressDialog = ShowDefaultProgressDialog(progressDialog,
					this, "", false);
			// Only reached when the trimmed text is non-empty. The trimmed text is sent, together
			// with the current comment count as the page.
			Map paramMap = new HashMap();
			paramMap.put("activity_id", activity_id);
			paramMap.put("user_id", user_id);
			paramMap.put("discussion_content", et_pinglun_put
					.getText().toString().trim());
			paramMap.put("user_address", "广东生猪");
			paramMap.put("user_latitude", 41.025);
			paramMap.put("user_longitude", 46.992);
			// Sends the same page and rows values as queryDiscussion. The reply appends whatever
			// the server returns to the list shown.
			paramMap.put("page", discussionList.size());
			paramMap.put("rows", 10);
			new CommonAsyncTask(paramMap, this, this, ADDDISCUSSION)
					.execute();
		}
	}

	/**
	 * 关注用户
	 */
	public void attention() {
		// Refuses to follow the owner when that is the signed-in user. Otherwise it sends a follow
		// request whose failure reply shows "已经关注过了".
		if (attention_user_id.equals(user_id)) {
			Toast.makeText(this, "不能关注自己哦", Toast.LENGTH_SHORT)
					.show();
		} else {
			progressDialog = ShowDefaultProgressDialog(progressDialog,
					ActivityInfoActivity.this, "", false);
			Map paramMap = new HashMap();
			paramMap.put("attention_user_id", attention_user_id);
			paramMap.put("user_id", user_id);
			new CommonAsyncTask(paramMap, ActivityInfoActivity.this,
					ActivityInfoActivity.this, ADDUSERATTENTION)
					.execute();
		}
	}

	private void quitGroup() {
		// Quits through GroupService only when a group id exists, then broadcasts the group-info
		// update.
		if (groupID.length() > 0) {
			GroupService.quitGroup(groupID);
			Intent i = new Intent();
			i.setAction("UPDATA_GROUP_INFO");
			sendBroadcast(i);
		}
	}

	/**
	 * 退出讨论组
	 */
	public void quitGroup(String groupId) {
			// Calls the SDK group manager directly with whatever id is given. Both quit buttons
			// pass groupID.
			ECGroupManager groupManager = ECDevice.getECGroupManager();
			groupManager.quitGroup(groupId, new ECGroupManager.OnQuitGroupListener() {

				@Override
				public void onComplete(ECError error) {

				}

				@Override
				public void onQuitGroupComplete(ECError error, String groupId) {
					// Local cleanup runs only when the error code equals 200. It deletes the
					// stored members, the group record and the chat messages, then broadcasts so
					// other screens refresh.
					if (error.errorCode == 200) {
						// 退出当前讨论组成功
						// 修改讨论组在本地数据的状态
						GroupMemberSqlManager.delAllMember(groupId);// 移除讨论组在本地数据库存在的通讯录成员
						GroupSqlManager.delGroup(groupId);//删除讨论组记录
						IMessageSqlManager.deleteChattingMessage(groupId);
						Intent i = new Intent();
						i.setAction("UPDATA_GROUP_INFO");
						ActivityInfoActivity.this.sendBroadcast(i);
					}
				}
			});

	}

	/**
	 * 解散讨论组
	 */
	private void deleteGroup() {
		// Dissolves the chat group only when the activity has a group id.
		if(groupID.length()>0)
		GroupService.disGroup(groupID);
	}

	/**
	 * 申请加入群组
	 */
	private void applyGroup(String declare) {
		// Without a group id, the user only sees a toast. The server join request sent by the
		// caller goes ahead anyway.
		if(groupID.length()<=0){
			Toast.makeText(ActivityInfoActivity.this,"该活动不具备聊天功能",Toast.LENGTH_SHORT).show();
		}else{
		mPostingdialog = new ECProgressDialog(this, R.string.loading_press);
		mPostingdialog.show();
		if (TextUtils.isEmpty(declare)) {
			String userName = CCPAppManager.getClientUser().getUserName();
			getString(R.string.group_apply_reason, userName);
		}
		// Applies with the fixed reason text "加入". The declare argument and the formatted reason
		// string are not used in the call.
		GroupService.applyGroup(groupID, "加入", new GroupService.OnApplyGroupCallbackListener() {

			@Override
			public void onApplyGroup(boolean success) {
				dismissPostingDialog();
				if (success) {
					// On success, stores the group locally, marks it as joined and broadcasts so
					// the group list refreshes.
					group.setGroupId(groupID);
					group.setName(share_title);
					GroupSqlManager.insertGroup(group, true, false);
					GroupSqlManager.updateJoinStatus(groupID,true);
					ToastUtil.showMessage("申请加入群组成功");
					Intent i = new Intent();
					i.setAction("UPDATA_GROUP_INFO");
					ActivityInfoActivity.this.sendBroadcast(i);
				}
			}
		});
		}
	}

	private void dismissPostingDialog() {
		// Does nothing when no dialog is showing. Clearing the field lets the next application
		// create a fresh dialog.
		if (mPostingdialog == null || !mPostingdialog.isShowing()) {
			return;
		}
		mPostingdialog.dismiss();
		mPostingdialog = null;
	}

	/**
	 * 动态设置ListView的高度
	 */
	private void setListViewHeightBasedOnChildren() {
		// Sets the discussion list's height to the sum of its rows, so the enclosing ScrollView
		// can scroll over all of them.
		ListAdapter listAdapter = lv_discusstion.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, lv_discusstion);
			// Measuring with (0, 0) means unspecified width and height, so each row reports its
			// natural height.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = lv_discusstion.getLayoutParams();
		// For example, three rows of 100 px and a 2 px divider give 300 + 2 × 2 = 304. Both
		// callers run this only after adding at least one item, so the divider term is never
		// negative.
		params.height = totalHeight + (lv_discusstion.getDividerHeight() * (listAdapter.getCount() - 1));
		lv_discusstion.setLayoutParams(params);
	}



	/**
	 *
	 *刷新群成员列表信息
	 *
	 **/

	private void refeshGroupInfo() {
		// If the cached group's name ends with the given suffix, replaces it with the comma-joined
		// contact names of its stored members. If no member ids are stored, the name is kept.
		if (mGroup != null) {
			// 刷新下群组名称
			if (mGroup.getName() != null && mGroup.getName().endsWith("@priategroup.com")) {
				ArrayList<String> member = GroupMemberSqlManager.getGroupMemberID(mGroup.getGroupId());
				if (member != null) {
					String chatroomName = DemoUtils.listToString(ContactSqlManager.getContactName(member.toArray(new String[]{})), ",");
					mGroup.setName(chatroomName);
				}
			}

		}
	}

	/**
	 * GroupService.Callback methods. This screen does not act on any group event, so all four are
	 * left empty.
	 */
	@Override
	public void onSyncGroup() {

	}

	@Override
	public void onSyncGroupInfo(String groupId) {

	}

	@Override
	public void onGroupDel(String groupId) {

	}

	@Override
	public void onError(ECError error) {

	}


}
