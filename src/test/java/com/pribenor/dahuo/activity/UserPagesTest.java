/*
 * Robolectric tests that drive the chat tab, the message centre and the user pages against
 * TestServer, which is started before each test. Screens load over the network, so every step
 * waits with TestServer.idleUntil for something visible before asserting: a row count, a text or a
 * closed dialog. The helpers list, tap, pull and page wrap those waits. Users are switched with
 * login between steps, and within a test the data builds up, so later assertions count rows that
 * earlier steps created.
 */
package com.pribenor.dahuo.activity;

import static com.pribenor.dahuo.TestServer.click;
import static com.pribenor.dahuo.TestServer.login;
import static com.pribenor.dahuo.TestServer.next;
import static com.pribenor.dahuo.TestServer.picture;
import static com.pribenor.dahuo.TestServer.register;
import static com.pribenor.dahuo.TestServer.send;
import static com.pribenor.dahuo.TestServer.started;
import static com.pribenor.dahuo.TestServer.text;
import static com.pribenor.dahuo.TestServer.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.photoselector.model.PhotoModel;
import com.pribenor.dahuo.R;
import com.pribenor.dahuo.TestServer;
import com.pribenor.dahuo.request.ActionName;
import com.yuntongxun.ecdemo.ui.chatting.ChattingActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The chat tab, the message centre and the user pages with photos, avatar and labels. */
@RunWith(RobolectricTestRunner.class)
public class UserPagesTest {

	@Before
	public void startServer() {
		TestServer.start();
	}

	/**
	 * Returns only once the adapter holds exactly count rows, so callers use it both to wait for a
	 * load or reload and to check its size; while the view is not yet in the layout, the wait goes
	 * on.
	 */
	static AdapterView list(Activity a, int id, int count) {
		TestServer.idleUntil(() -> a.findViewById(id) != null
				&& ((AdapterView) a.findViewById(id)).getAdapter().getCount() == count);
		return (AdapterView) a.findViewById(id);
	}

	/** Taps a grid cell with the row view its adapter makes, as the screens read it. */
	static void tap(AdapterView list, int position) {
		// Position doubles as the row id, and getView with a null view to reuse builds a fresh,
		// bound row for the click handler to read.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Drags the list with moves at its bottom, then lets go; waits for the screen's reply. */
	static void pull(UserImageOnlyActivity a, int moves) {
		View scroll = a.findViewById(R.id.scrollView1);
		// Runs moves + 1 times: moves ACTION_MOVE events, then one ACTION_UP. So pull(a, 4) sends
		// four moves and a release, and pull(a, 0) sends only a release; every event is at (0, 0).
		for (int i = 0; i <= moves; i++) {
			int action = i < moves ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
			shadowOf(scroll).getOnTouchListener().onTouch(scroll, MotionEvent.obtain(0, 0, action, 0, 0, 0));
		}
		// The wait also passes at once when the pull sent no request and the dialog never showed.
		TestServer.idleUntil(() -> !a.progressDialog.isShowing());
	}

	/**
	 * Opens the page for userId through the attention_user_id extra and returns once the nickname
	 * has loaded; the tests pass "" to get the logged-in user's own page.
	 */
	static UserInfoActivity page(String userId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class);
		intent.putExtra("attention_user_id", userId);
		UserInfoActivity page = Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
		TestServer.idleUntil(() -> text(page, R.id.nick_name).length() > 0);
		return page;
	}

	/**
	 * The guest follows the organizer and takes part in the activity; then the test checks the
	 * tab's rows and the chats they open, what the organizer sees, and what is left when no server
	 * answers.
	 */
	@Test
	public void chatTabListsCurrentUsersFollowsAndGroupsAndOpensChats() {
		ActivityInfoActivityTest detail = new ActivityInfoActivityTest();
		detail.release();
		login(detail.guest);
		ActivityController<Activities> start = Robolectric.buildActivity(Activities.class).setup();
		Activities host = start.get();
		click(host, R.id.rl_liaotian);
		// The same view is read after later reloads through chats.
		AdapterView chats = list(host, R.id.lv_group_list, 1);
		UserInfoActivity organizer = page(detail.organizer[0]);
		click(organizer, R.id.attention);
		toast("关注成功");
		// A second follow of the same user is refused with its own toast.
		click(organizer, R.id.attention);
		toast("已经关注过了");
		// shown again, the tab lists the new follow
		click(host, R.id.tab_home);
		click(host, R.id.rl_liaotian);
		list(host, R.id.lv_group_list, 2);
		// As the guest, this click on the activity page brings the tab to four rows: the
		// activity's group sits at position 1 and the followed organizer at position 3.
		click(detail.open(detail.guest), R.id.tv_add_huo_dong);
		list(host, R.id.lv_group_list, 4);
		// a group's row reused for a friend shows no group id
		View row = chats.getAdapter().getView(3, chats.getAdapter().getView(1, null, chats), chats);
		assertEquals("发起人", text(row, R.id.tv_act_title));
		assertEquals("", text(row, R.id.tv_group_id));

		// A null view is enough, since the handler works from the position: a group row opens its
		// chat with the group id as recipients, a friend row with their user id.
		chats.performItemClick(null, 1, 1);
		Intent chat = started(host, ChattingActivity.class);
		assertEquals(detail.groupId, chat.getStringExtra("recipients"));
		assertEquals("爬山", chat.getStringExtra("contact_user"));
		chats.performItemClick(null, 3, 3);
		chat = shadowOf(host).getNextStartedActivity();
		assertEquals(detail.organizer[1], chat.getStringExtra("recipients"));
		assertEquals("发起人", chat.getStringExtra("contact_user"));

		// back from logging in as the organizer: their own group, and no follows
		login(detail.organizer);
		// A pause and resume is what reloads the list for whoever is now logged in.
		start.pause().resume();
		list(host, R.id.lv_group_list, 3);
		// After setup and a further pause and resume, exactly one receiver answers
		// UPDATA_GROUP_INFO, so resuming does not stack registrations.
		assertEquals(1, shadowOf(host.getApplication()).getReceiversForIntent(new Intent("UPDATA_GROUP_INFO")).size());
		chats.performItemClick(null, 1, 1);
		assertEquals(detail.groupId, started(host, ChattingActivity.class).getStringExtra("recipients"));

		// with no server, the groups stay and the follows are dropped
		String server = ActionName.HOSTNAME;
		// Nothing listens on port 1, so the resumed tab's requests fail; the finally puts the host
		// back so that a failed assertion cannot leave later tests without a server.
		ActionName.HOSTNAME = "http://localhost:1/";
		try {
			start.pause().resume();
			list(host, R.id.lv_group_list, 2);
		} finally {
			ActionName.HOSTNAME = server;
		}
	}

	/**
	 * A guest's join reaches the organizer as one unread message; opening it removes it, and the
	 * centre then shows no count.
	 */
	@Test
	public void joinShowsAsMessageWhoseTapRemovesIt() {
		ActivityInfoActivityTest detail = new ActivityInfoActivityTest();
		detail.release();
		// The guest joins by request, not through a screen.
		send(ActionName.ADDACTIVITYUSER, "activity_id", detail.activityId, "from_user_id", detail.guest[0]);
		login(detail.organizer);
		Activities host = Robolectric.buildActivity(Activities.class).setup().get();
		click(host, R.id.iv_notify_logo);
		MessageActivity centre = next(host, MessageActivity.class);
		// textView13 holds the unread count, which the centre loads after it opens.
		TestServer.idleUntil(() -> text(centre, R.id.textView13).equals("1"));
		assertEquals("您有新的搭友加入活动", text(centre, R.id.textView12));
		assertEquals("无新的消息", text(centre, R.id.textView22));
		click(centre, R.id.rl2);
		started(centre, ShareMyActivity.class);

		click(centre, R.id.rl1);
		MessageMessageActivity messages = next(centre, MessageMessageActivity.class);
		AdapterView rows = list(messages, R.id.lv_message, 1);
		assertEquals("游客参加了您的活动：爬山", ((Map) rows.getAdapter().getItem(0)).get("content"));
		rows.performItemClick(null, 0, 0);
		list(messages, R.id.lv_message, 0);

		// A fresh centre reloads from the server, which shows that the removal was stored there
		// and not only dropped from the list.
		MessageActivity again = Robolectric.buildActivity(MessageActivity.class).setup().get();
		TestServer.idleUntil(() -> text(again, R.id.textView12).equals("无新的消息"));
		assertEquals(View.GONE, again.findViewById(R.id.textView13).getVisibility());
	}

	/**
	 * Starts logged out and registers, then changes the avatar and the labels on the user's own
	 * page, handing each child screen's result back to the page by hand.
	 */
	@Test
	public void ownPageChangesAvatarAndKeepsLabelsUpToFive() throws Exception {
		// With the "user" preferences cleared, the first tap on mine opens LoginActivity instead
		// of a page.
		RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit().clear().commit();
		Activities host = Robolectric.buildActivity(Activities.class).setup().get();
		click(host, R.id.mine);
		started(host, LoginActivity.class);
		String[] me = register("我");
		login(me);
		click(host, R.id.mine);
		UserInfoActivity page = next(host, UserInfoActivity.class);
		TestServer.idleUntil(() -> text(page, R.id.nick_name).equals("我"));
		assertEquals(View.GONE, page.findViewById(R.id.attention).getVisibility());

		click(page, R.id.iv_head_pic);
		// peek leaves the intent queued for next to open, and avatar is kept so the result can
		// later be returned to page as the answer to that same request.
		Intent avatar = shadowOf(page).peekNextStartedActivity();
		SetUserImageActivity set = next(page, SetUserImageActivity.class);
		ArrayList<PhotoModel> photos = new ArrayList<PhotoModel>();
		photos.add(new PhotoModel(picture("pic.png", 8, 8).getPath()));
		// Answers the avatar screen's own picker with one 8×8 picture, as a PhotoModel list under
		// "photos".
		shadowOf(set).receiveResult(shadowOf(set).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("photos", photos));
		click(set, R.id.iv_set_head_pic_sure);
		toast("头像更新成功");
		assertEquals(100, shadowOf(set).getResultCode());
		String headPic = shadowOf(set).getResultIntent().getStringExtra("head_pic");
		// The head_pic handed back to the page is the one the server now holds.
		assertEquals(headPic, ((Map) send(ActionName.QUERYUSERINFO, "user_id", me[0]).get("userInfo")).get("head_pic"));
		shadowOf(page).receiveResult(avatar, 100, shadowOf(set).getResultIntent());
		assertEquals(headPic, page.head_pic);

		// With no labels chosen, the grid has a single cell, and tapping it opens LabelActivity.
		tap(list(page, R.id.gv_lable, 1), 0);
		Intent labelIntent = shadowOf(page).peekNextStartedActivity();
		LabelActivity labels = next(page, LabelActivity.class);
		AdapterView all = list(labels, R.id.gv_lable, 10);
		tap(all, 0);
		tap(all, 1);
		click(labels, R.id.iv_sure);
		// Once the page gets the result under code 1004, it saves the labels, so the test waits
		// for the server to hold two.
		shadowOf(page).receiveResult(labelIntent, 1004, shadowOf(labels).getResultIntent());
		TestServer.idleUntil(() -> ((List) ((Map) send(ActionName.QUERYUSERINFO, "user_id", me[0]).get("userInfo"))
				.get("labels")).size() == 2);

		UserInfoActivity reopened = page("");
		// Three cells: the two chosen labels, then a cell whose tap opens LabelActivity again.
		AdapterView shown = list(reopened, R.id.gv_lable, 3);
		assertEquals("爬山", ((Map) shown.getAdapter().getItem(0)).get("label_name"));
		assertEquals("骑行", ((Map) shown.getAdapter().getItem(1)).get("label_name"));
		tap(shown, 2);
		LabelActivity again = next(reopened, LabelActivity.class);
		all = list(again, R.id.gv_lable, 10);
		assertEquals("已选择2/5个标签", text(again, R.id.tv_number));
		// Four more taps on top of the two chosen: the count goes to 3, 4 and 5, and the last tap
		// (i = 5) would make six, so it is refused with a toast and the count stays at 5/5.
		for (int i = 2; i < 6; i++) {
			tap(all, i);
		}
		assertEquals("最多能选五个哦", ShadowToast.getTextOfLatestToast());
		assertEquals("已选择5/5个标签", text(again, R.id.tv_number));
	}

	/**
	 * One user uploads photos; another opens their page, pages through the photos, praises one and
	 * finds it among the photos they praised; the owner then sees the praise and deletes a photo.
	 */
	@Test
	public void photoUploadedIsPraisedByAnotherFromTheirPageAndDeleted() throws Exception {
		String[] me = register("我"), other = register("路人");
		login(me);
		UserInfoActivity page = page("");
		click(page, R.id.photo);
		UserImageActivity wall = next(page, UserImageActivity.class);
		click(wall, R.id.iv_photo);
		shadowOf(wall).receiveResult(shadowOf(wall).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture("pic.png", 8, 8))));
		list(wall, R.id.gv_myphoto, 1);

		login(other);
		UserInfoActivity mine = page(me[0]);
		click(mine, R.id.iv_head_pic);
		started(mine, PhotoActivity.class);
		click(mine, R.id.photo);
		UserImageOnlyActivity theirs = next(mine, UserImageOnlyActivity.class);
		list(theirs, R.id.gv_myphoto, 1);
		// a pull past the bottom asks for the next page once; a later tap asks nothing
		pull(theirs, 4);
		// wall was opened by the owner, so uploading through it again gives the owner a second
		// photo while the other user's screen still shows one.
		click(wall, R.id.iv_photo);
		shadowOf(wall).receiveResult(shadowOf(wall).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture("pic.png", 8, 8))));
		list(wall, R.id.gv_myphoto, 2);
		pull(theirs, 0);
		// The grid still holding one row shows that the release alone sent no request.
		assertEquals(1, ((GridView) theirs.findViewById(R.id.gv_myphoto)).getAdapter().getCount());
		// Four moves again, and this pull fetches the second photo.
		pull(theirs, 4);
		list(theirs, R.id.gv_myphoto, 2).performItemClick(null, 0, 0);
		assertTrue(shadowOf(theirs).getNextStartedActivity().getStringExtra("image_pic").endsWith(".jpg"));
		click(theirs, R.id.iv_zhan);
		toast("关注一个");
		click(theirs, R.id.iv_zhan);
		toast("您已关注过该图片");
		click(theirs, R.id.iv_gong);
		// iv_gong opens a dialog, and its praise entry opens PraiseActivity, which lists the one
		// user who praised.
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_praise).performClick();
		PraiseActivity praise = next(theirs, PraiseActivity.class);
		list(praise, R.id.gv_useractivity, 1);
		// A fresh wall opened by the other user; tv_zhan switches it to the photos this user
		// praised.
		UserImageActivity praised = Robolectric.buildActivity(UserImageActivity.class).setup().get();
		click(praised, R.id.tv_zhan);
		list(praised, R.id.gv_zhanphoto, 1);

		login(me);
		UserImageActivity own = Robolectric.buildActivity(UserImageActivity.class).setup().get();
		list(own, R.id.gv_myphoto, 2).performItemClick(null, 0, 0);
		assertEquals(View.VISIBLE, own.findViewById(R.id.rl_big).getVisibility());
		assertEquals("1", text(own, R.id.tv_praise));
		click(own, R.id.iv_gong);
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_delete).performClick();
		toast("删除成功");
		// Only the other photo is left after the delete.
		assertEquals(1, ((GridView) own.findViewById(R.id.gv_myphoto)).getAdapter().getCount());
	}
}
