/*
 * Drives the activity detail screen, its praise list, discussion screen and broadcast screen under
 * Robolectric against the test server. Each test starts from an activity that the organizer
 * released, tied to a newly created IM group. The setup registers an organizer and a guest,
 * creates the group through the IM group manager and waits for its id, then sends the release
 * action and keeps the returned activity id. open logs a user in and builds the detail screen with
 * that id, waiting until the screen's attention data has loaded. ownGroups reads back the
 * logged-in user's IM groups, so tests can check that joins, quits and cancels reached the IM
 * side.
 */
package com.pribenor.dahuo.activity;

import static com.pribenor.dahuo.TestServer.click;
import static com.pribenor.dahuo.TestServer.login;
import static com.pribenor.dahuo.TestServer.register;
import static com.pribenor.dahuo.TestServer.send;
import static com.pribenor.dahuo.TestServer.started;
import static com.pribenor.dahuo.TestServer.text;
import static com.pribenor.dahuo.TestServer.toast;
import static com.pribenor.dahuo.TestServer.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.pribenor.dahuo.R;
import com.pribenor.dahuo.TestServer;
import com.pribenor.dahuo.request.ActionName;
import com.yuntongxun.ecdemo.ui.chatting.ChattingActivity;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECGroupManager;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.im.ECGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The activity detail and the screens around it, on an activity released through the server. */
@RunWith(RobolectricTestRunner.class)
public class ActivityInfoActivityTest {
	/**
	 * Each array comes from register, and its element 0 is passed wherever the server expects a
	 * user id.
	 */
	String[] organizer, guest;
	/**
	 * Both are set by release: groupId from the group-creation callback and activityId from the
	 * server's reply to the release.
	 */
	String activityId, groupId;

	@Before
	public void release() {
		TestServer.start();
		organizer = register("发起人");
		guest = register("游客");
		login(organizer);
		ECGroup group = new ECGroup();
		group.setName("爬山");
		// createGroup answers through a callback, so groupId stays null until the main looper runs
		// it. The idleUntil below waits for that, because the release needs the id.
		ECDevice.getECGroupManager().createGroup(group, new ECGroupManager.OnCreateGroupListener() {
			public void onComplete(ECError error) {
			}

			public void onCreateGroupComplete(ECError error, ECGroup g) {
				groupId = g.getGroupId();
			}
		});
		TestServer.idleUntil(() -> groupId != null);
		// The release sends groupId as group_chat_id, which the chat, join and cancel tests later
		// compare against. The begin and end times lie far ahead, so the activity has not begun
		// when the tests run.
		activityId = (String) send(ActionName.RELEASEACTIVITY, "user_id", organizer[0], "title", "爬山", "activity_content",
				"一起爬白云山", "type_id", "1", "begin_time", "2099-01-01 08:00", "end_time", "2099-01-01 18:00",
				"mumdi_city", "广州市", "chufa_city", "广州市", "mudi_address", "白云山", "budget", "50", "budget_type", "0",
				"people_number", "5", "renzheng", "1", "group_chat_id", groupId).get("activity_id");
	}

	ActivityInfoActivity open(String[] user) {
		login(user);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityInfoActivity.class);
		intent.putExtra("activity_id", activityId);
		intent.putExtra("juli", "3");// as the home list puts it
		ActivityInfoActivity a = Robolectric.buildActivity(ActivityInfoActivity.class, intent).setup().get();
		// The screen loads its details asynchronously. Waiting for both attention_user_id and
		// userAttentions means every later click acts on loaded fields rather than on empty ones.
		TestServer.idleUntil(() -> a.attention_user_id != null && a.userAttentions != null);
		return a;
	}

	/**
	 * Collects the group ids the logged-in IM user owns. The main looper is idled once so the
	 * query callback has filled the list before it is returned.
	 */
	List<String> ownGroups() {
		List<String> ids = new ArrayList<String>();
		ECDevice.getECGroupManager().queryOwnGroups(new ECGroupManager.OnQueryOwnGroupsListener() {
			public void onComplete(ECError error) {
			}

			public void onQueryOwnGroupsComplete(ECError error, List<ECGroup> groups) {
				for (ECGroup g : groups) {
					ids.add(g.getGroupId());
				}
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		return ids;
	}

	@Test
	public void detailShowsTheActivityAsTheServerHoldsIt() {
		ActivityInfoActivity a = open(guest);
		assertEquals("爬山", text(a, R.id.tv_title));
		assertEquals("发起人", text(a, R.id.nick_name));
		// The content is shown indented by four spaces, and the distance label is built from the
		// juli extra, so "3" becomes 距活动3km.
		assertEquals("    一起爬白云山", text(a, R.id.activity_content));
		assertEquals("广州市--白云山", text(a, R.id.tv_mu_di_address_describe));
		assertEquals("50元/人", text(a, R.id.budget));
		assertEquals("距活动3km", text(a, R.id.distance));
		assertEquals("还有", text(a, R.id.tv_margin_time_text));
		assertEquals("0人已参加", text(a, R.id.tv_join_number));
		// A guest sees the join button but not the chat button, which only the organizer test
		// uses.
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_add_huo_dong).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.iv_liao_tian).getVisibility());

		click(a, R.id.tv_fen_xiang_huo_dong);
		// The share button starts a chooser. The actual send intent is the chooser's EXTRA_INTENT,
		// and its text ends with the content page link for this activity id.
		Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("爬山", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("content.html?activity_id=" + activityId));
		click(a, R.id.iv_head_pic);
		assertEquals(organizer[0], shadowOf(a).getNextStartedActivity().getStringExtra("attention_user_id"));
	}

	@Test
	public void commentIsAddedAndShownEmptyOneRefused() {
		ActivityInfoActivity a = open(guest);
		// Sending with an empty input box is refused with a toast.
		click(a, R.id.tv_send_pin_lun);
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

		type(a, R.id.et_pinglun_put, "几点集合？");
		click(a, R.id.tv_send_pin_lun);
		ListView list = (ListView) a.findViewById(R.id.lv_discusstion);
		// The comment is posted to the server and the list refills asynchronously, so the test
		// waits for one row before reading it. The row shows the text prefixed with two tabs, and
		// the input box is cleared.
		TestServer.idleUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("\t\t几点集合？", text(a, R.id.tv_content));
		assertEquals("", text(a, R.id.et_pinglun_put));
	}

	@Test
	public void praiseRaisesCountUnpraiseTurnsHeartBackOwnRefusedAndListShowsWho() {
		ActivityInfoActivity a = open(guest);
		// A guest praising the activity raises the count from 0 to 1 and swaps the heart
		// background to the added drawable.
		click(a, R.id.attention);
		toast("收藏成功");
		assertEquals("1", text(a, R.id.tv_praise));
		assertEquals(R.drawable.love_added_tag, shadowOf(a.findViewById(R.id.attention).getBackground()).getCreatedFromResId());

		click(a, R.id.iv_gong);
		// The dialog opened from iv_gong offers show_praise, which starts PraiseActivity for this
		// activity id. The grid there lists the one praiser, the guest.
		ShadowDialog.getLatestDialog().findViewById(R.id.show_praise).performClick();
		Intent praise = shadowOf(a).getNextStartedActivity();
		assertEquals(activityId, praise.getStringExtra("activity_id"));
		PraiseActivity p = Robolectric.buildActivity(PraiseActivity.class, praise).setup().get();
		GridView grid = (GridView) p.findViewById(R.id.gv_useractivity);
		TestServer.idleUntil(() -> grid.getAdapter().getCount() == 1);
		assertEquals("游客", text(p, R.id.tv_nick_name));

		// A second click undoes the praise. The heart returns to the normal drawable only after
		// the server answers, so the test waits for it.
		click(a, R.id.attention);
		TestServer.idleUntil(() -> shadowOf(a.findViewById(R.id.attention).getBackground())
				.getCreatedFromResId() == R.drawable.love_mormal_tag);

		// The organizer cannot praise an activity they released, and the refusal toast appears
		// without any waiting.
		ActivityInfoActivity own = open(organizer);
		click(own, R.id.attention);
		assertEquals("您不能关注自己发布的活动哦", ShadowToast.getTextOfLatestToast());

		// open cannot be used here, because it waits for attention data that an activity id of 0
		// never gets. This screen waits for its progress dialog to close instead.
		Intent gone = new Intent(RuntimeEnvironment.getApplication(), ActivityInfoActivity.class);
		ActivityInfoActivity none = Robolectric.buildActivity(ActivityInfoActivity.class, gone.putExtra("activity_id", "0"))
				.setup().get();
		TestServer.idleUntil(() -> !none.progressDialog.isShowing());
		click(none, R.id.attention);// no details came: the server answers the praise
		toast("请先登录");
	}

	@Test
	public void guestJoinsIntoTheGroupThenQuits() {
		ActivityInfoActivity a = open(guest);
		// Joining goes through both the server and the IM group. After the group-join toast and
		// the quit button's appearance, the user owns-lists the group and the server reports one
		// participant.
		click(a, R.id.tv_add_huo_dong);
		// the join's own toast may come after this one
		TestServer.idleUntil(() -> ShadowToast.showedToast("申请加入群组成功"));
		TestServer.idleUntil(() -> a.findViewById(R.id.tv_tui_chu).getVisibility() == View.VISIBLE);
		assertTrue(ownGroups().contains(groupId));
		assertEquals(1, ((List) send(ActionName.QUERYACTIVITYINFO, "activity_id", activityId).get("activityUserList")).size());

		// Quitting finishes the screen and removes the user from both the IM group and the
		// server's participant list, which drops back to 0.
		click(a, R.id.tv_tui_chu);
		toast("退出活动");
		assertTrue(a.isFinishing());
		assertFalse(ownGroups().contains(groupId));
		assertEquals(0, ((List) send(ActionName.QUERYACTIVITYINFO, "activity_id", activityId).get("activityUserList")).size());
	}

	@Test
	public void organizerChatsThenCancels() {
		ActivityInfoActivity a = open(organizer);
		// Only the organizer sees the chat button. It opens the chatting screen addressed to the
		// group id, titled with the activity's title.
		click(a, R.id.iv_liao_tian);
		Intent chat = started(a, ChattingActivity.class);
		assertEquals(groupId, chat.getStringExtra("recipients"));
		assertEquals("爬山", chat.getStringExtra("contact_user"));

		// Cancelling finishes the screen and sets the activity's status to 1 on the server. The
		// status is compared as 1.0 because the reply map holds numbers as doubles. The group also
		// leaves the organizer's own groups.
		click(a, R.id.tv_cancel_huo_dong);
		toast("活动已取消");
		assertTrue(a.isFinishing());
		assertEquals(1.0, ((Map) send(ActionName.QUERYACTIVITYINFO, "activity_id", activityId).get("activityInfo")).get("status"));
		assertFalse(ownGroups().contains(groupId));
	}

	@Test
	public void discussionScreenListsAndPosts() {
		// One discussion is posted straight to the server first, so the screen's initial load has
		// a row to show before the guest posts a second one.
		send(ActionName.ADDDISCUSSION, "activity_id", activityId, "user_id", organizer[0], "discussion_content", "八点");
		login(guest);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiscussionActivity.class);
		intent.putExtra("activity_id", activityId);
		intent.putExtra("title", "爬山");
		DiscussionActivity d = Robolectric.buildActivity(DiscussionActivity.class, intent).setup().get();
		ListView list = (ListView) d.findViewById(R.id.lv_discusstion);
		TestServer.idleUntil(() -> list.getAdapter().getCount() == 1);

		type(d, R.id.et_content, "收到");
		click(d, R.id.tv_fabiao);
		TestServer.idleUntil(() -> list.getAdapter().getCount() == 2);
		// The new post is appended after the existing one, at index 1, and the input box is
		// cleared.
		assertEquals("收到", ((Map) list.getAdapter().getItem(1)).get("discussion_content"));
		assertEquals("", text(d, R.id.et_content));
	}

	@Test
	public void broadcastPostsTextAndPicture() {
		login(organizer);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BroadcaseInputActivity.class);
		intent.putExtra("activity_id", activityId);
		intent.putExtra("activity_user_id", organizer[0]);
		BroadcaseInputActivity b = Robolectric.buildActivity(BroadcaseInputActivity.class, intent).setup().get();
		// Posting with no text is refused with a toast.
		click(b, R.id.iv_gong);
		assertEquals("不说两句吗？", ShadowToast.getTextOfLatestToast());

		type(b, R.id.et_content, "到山顶了");
		// The picture comes back as a bitmap in the data extra, the shape a camera thumbnail
		// result takes. It answers whatever activity iv_photo started.
		Intent photo = new Intent();
		photo.putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		click(b, R.id.iv_photo);
		shadowOf(b).receiveResult(shadowOf(b).getNextStartedActivity(), Activity.RESULT_OK, photo);
		click(b, R.id.iv_gong);
		toast("图片上传成功");
		// On success the screen sets result code 1005 for its caller and finishes.
		assertEquals(1005, shadowOf(b).getResultCode());
		assertTrue(b.isFinishing());
	}
}
