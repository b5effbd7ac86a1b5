/*
 * Covers the share feature against the test server: the share tab's feed, a multi-picture share
 * from the gallery, camera pictures across activity recreation, a text share created from my
 * shares, and a share's detail with its comments. share posts a share straight to the server with
 * a given number of picture entries, so the screens open onto existing data. feed builds the tab
 * host, switches to the share tab and waits for its first page, and row finds a feed row by title.
 * Media is registered under the media store authority in the camera test. Several tests point
 * ActionName's static urls at missing paths to force failures, and restore them in finally blocks.
 */
package com.pribenor.dahuo.activity;

import static com.pribenor.dahuo.TestServer.click;
import static com.pribenor.dahuo.TestServer.login;
import static com.pribenor.dahuo.TestServer.picture;
import static com.pribenor.dahuo.TestServer.register;
import static com.pribenor.dahuo.TestServer.send;
import static com.pribenor.dahuo.TestServer.started;
import static com.pribenor.dahuo.TestServer.text;
import static com.pribenor.dahuo.TestServer.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;
import com.pribenor.dahuo.R;
import com.pribenor.dahuo.TestServer;
import com.pribenor.dahuo.request.ActionName;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import uk.co.senab.photoview.sample.ViewPagerActivity;

/** The share tab, a new picture share, my shares with a text share, and the share detail. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	/**
	 * Kept so the camera test can recreate the host.
	 */
	ActivityController<Activities> hosting;
	Activities host;

	@Before
	public void server() {
		TestServer.start();
	}

	/**
	 * Builds image_list as a printed list of JSON objects, one share_pic url per picture, named
	 * p0.jpg upward. With 0 pictures it prints as [].
	 */
	static String share(String userId, String title, String type, int pictures) {
		List images = new ArrayList();
		for (int i = 0; i < pictures; i++) {
			images.add("{\"share_pic\":\"" + ActionName.SERVER + "dahuo/pic/p" + i + ".jpg\"}");
		}
		// Returns the server's share_id for the new share.
		return (String) send(ActionName.NEWADDSHARE, "share_user_id", userId, "share_title", title, "share_content",
				"小桥流水", "share_type", type, "image_list", images.toString()).get("share_id");
	}

	/** The tab host showing the share tab, its first query answered. */
	ShareFragment feed() {
		hosting = Robolectric.buildActivity(Activities.class).setup();
		host = hosting.get();
		// Clicking the share tab shows fragment 1, whose first query fills shareList.
		click(host, R.id.tab_share);
		ShareFragment f = (ShareFragment) Activities.fragments.get(1);
		TestServer.idleUntil(() -> f.shareList.size() > 0);
		return f;
	}

	/**
	 * Returns the first row whose share_title matches, or null, so callers can wait until the row
	 * appears.
	 */
	static Map row(List rows, String title) {
		for (Object r : rows) {
			if (title.equals(((Map) r).get("share_title"))) {
				return (Map) r;
			}
		}
		return null;
	}

	@Test
	public void feedShowsServerSharesWithCountsAndOpensTheDetail() {
		String[] me = login(register("小明"));
		String id = share(me[0], "海边日落", "dt5", 2);
		send(ActionName.ADDSHAREMESSAGE, "share_id", id, "user_id", me[0], "ms_contnet", "真美");
		// QUERYSHAREANDNUM with page and rows set to 0 fetches the totals the header shows. They
		// come back as doubles and are displayed as whole numbers.
		Map nums = send(ActionName.QUERYSHAREANDNUM, "user_id", me[0], "page", "0", "rows", "0");
		ShareFragment f = feed();

		assertEquals("小明", f.tv_nick_name.getText().toString());
		assertEquals(((Double) nums.get("shareTotal")).intValue() + "", f.tv_total.getText().toString());
		assertEquals(((Double) nums.get("shareToday")).intValue() + "", f.tv_today.getText().toString());
		// The row is found by title because the feed may hold other shares, and its view is built
		// from the adapter at that index.
		int i = f.shareList.indexOf(row(f.shareList, "海边日落"));
		View view = f.shareAdapter.getView(i, null, f.lv_share);
		// One message was added, so the reply count reads 1. With two pictures, the third image
		// slot is INVISIBLE.
		assertEquals("1", text(view, R.id.tv_hui_tie_num));
		assertEquals(View.INVISIBLE, view.findViewById(R.id.iv_3).getVisibility());
		// The list's positions are offset by one from shareList, so data item i is clicked as
		// position i + 1.
		f.lv_share.performItemClick(view, i + 1, i + 1);
		Intent detail = started(host, ShareInfoActivity.class);
		assertEquals(id, detail.getStringExtra("share_id"));
		// tv_share opens a type popup, whose tv_my entry starts ShareMyActivity.
		f.tv_share.performClick();
		f.typePopupWindow.getContentView().findViewById(R.id.tv_my).performClick();
		started(host, ShareMyActivity.class);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)// as the README's start draws: picture files are read there too
	public void galleryPictureShareIsUploadedAndShownInTheFeedOnReturn() throws Exception {
		String[] me = login(register("小红"));
		// An existing share makes the first feed query non-empty, which feed waits for.
		share(me[0], "旧分享", "dt1", 0);
		ShareFragment f = feed();
		f.getView().findViewById(R.id.iv_gong).performClick();
		// The add dialog's gallery choice starts PhotoSelectorActivity for result. Answering with
		// two PhotoModel paths makes the host start NewShareActivity with them.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_open_native).performClick();
		IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(PhotoSelectorActivity.class.getName(), pick.intent.getComponent().getClassName());
		ArrayList<PhotoModel> photos = new ArrayList<PhotoModel>();
		photos.add(new PhotoModel(picture("a.png", 64, 48).getPath()));
		photos.add(new PhotoModel(picture("b.png", 80, 48).getPath()));
		shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("photos", photos));

		IntentForResult compose = shadowOf(host).getNextStartedActivityForResult();
		NewShareActivity n = Robolectric.buildActivity(NewShareActivity.class, compose.intent).setup().get();
		LinearLayout pictures = (LinearLayout) n.findViewById(R.id.ll_image_container);
		// Two pictures picked give two rows in the container. Sending without a title is refused
		// with a toast.
		assertEquals(2, pictures.getChildCount());
		click(n, R.id.send_share);
		assertEquals("请上输入标题", ShadowToast.getTextOfLatestToast());

		type(n, R.id.share_title, "周末爬山");
		String upload = ActionName.NEWUPLOADIMAGE, add = ActionName.NEWADDSHARE;
		try { // the server refuses the upload, then the share: each may be sent again
			// Pointing the upload url at a path the server lacks makes the upload fail, and the
			// closed dialog shows a retry is possible. After that the share url is broken instead,
			// with uploads working again.
			ActionName.NEWUPLOADIMAGE = ActionName.HOSTNAME + "nosuch";
			click(n, R.id.send_share);
			TestServer.toast("图片上传失败");
			assertFalse(n.progressDialog2.isShowing());
			ActionName.NEWUPLOADIMAGE = upload;
			ActionName.NEWADDSHARE = "nosuch";
			click(n, R.id.send_share);
			// progressDialog can still be null before the share request starts, so null is ruled
			// out before isShowing is called.
			TestServer.idleUntil(() -> n.progressDialog != null && !n.progressDialog.isShowing());
		} finally {
			// The static urls are restored even when an assertion fails, or later tests would send
			// to broken paths.
			ActionName.NEWUPLOADIMAGE = upload;
			ActionName.NEWADDSHARE = add;
		}
		// A long press on a picture opens a delete dialog, and deleting leaves one row. That row's
		// description is then set with a trailing space.
		pictures.getChildAt(0).findViewById(R.id.iv_iv).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
		assertEquals(1, pictures.getChildCount());
		((EditText) pictures.getChildAt(0).findViewById(R.id.et_neirong)).setText("山顶 ");
		click(n, R.id.send_share);
		TestServer.idleUntil(n::isFinishing);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		// The compose screen's result is passed back to the host, whose feed then reloads and
		// lists the new share.
		shadowOf(host).receiveResult(compose.intent, shadowOf(n).getResultCode(), shadowOf(n).getResultIntent());
		TestServer.idleUntil(() -> row(f.shareList, "周末爬山") != null);
		List images = (List) row(f.shareList, "周末爬山").get("shareImageList");
		assertEquals(1, images.size());
		Map image = (Map) images.get(0);
		// The stored description has its trailing space trimmed.
		assertEquals("山顶", image.get("miaoshu"));
		// The recorded width is 40, which differs from both source widths (64 and 80), so the
		// stored picture does not keep its source file's size.
		assertEquals(40.0, image.get("width"));
		// The stored url serves non-empty bytes, so the uploaded file can be fetched back.
		assertTrue(new URL((String) image.get("share_pic")).openStream().readAllBytes().length > 0);
	}

	/** The media store, which scans the file:// camera output of a target-19 app: the file keeps its place. */
	public static class Media extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Answers any call with a file uri of the path given in arg, under EXTRA_STREAM. The other
		 * operations return null or 0, so nothing is stored or queried.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** The camera request that the screen's camera choice starts. */
	static IntentForResult camera(Activity a, View opener) {
		// Opening the view's dialog and choosing take-photo starts the camera for result, and that
		// request is returned for the test to answer.
		opener.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_take_photo).performClick();
		return shadowOf(a).getNextStartedActivityForResult();
	}

	static String output(IntentForResult camera) {
		// The camera's target file path, read from the EXTRA_OUTPUT uri that the screen passed.
		return ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void cameraPhotoIsComposedOnlyWhenTakenAlsoAfterTheScreensAreRecreated() throws Exception {
		share(login(register("小刚"))[0], "雪山", "dt1", 0);
		// Registering Media under the media store authority routes the screens' calls to that
		// authority to Media.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		View add = feed().getView().findViewById(R.id.iv_gong);
		// A cancelled camera leads to no compose screen being started.
		shadowOf(host).receiveResult(camera(host, add).intent, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(host).getNextStartedActivityForResult());

		IntentForResult camera = camera(host, add);
		// The host is recreated between starting the camera and its answer, and the answer carries
		// no data. The compose intent must still name the output path chosen before recreation, so
		// the screen has to keep that path across recreation.
		hosting.recreate();
		shadowOf(hosting.get()).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
		Intent compose = shadowOf(hosting.get()).getNextStartedActivityForResult().intent;
		assertEquals(output(camera), compose.getStringExtra("imagePath"));

		ActivityController<NewShareActivity> n = Robolectric.buildActivity(NewShareActivity.class, compose).setup();
		// In the compose screen, the camera's output file is written before the screen is
		// recreated. The answer then uses request code 2007 on the recreated screen, and with the
		// photo present one picture row results.
		File photo = new File(output(camera(n.get(), n.get().findViewById(R.id.iv_addimage))));
		photo.getParentFile().mkdirs();
		Files.copy(picture("e.png", 64, 48).toPath(), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
		n.recreate();
		shadowOf(n.get()).callOnActivityResult(2007, Activity.RESULT_OK, null);
		assertEquals(1, ((LinearLayout) n.get().findViewById(R.id.ll_image_container)).getChildCount());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)// as the README's start draws: picture files are read there too
	public void textShareWithPictureFromMySharesIsStoredAndListed() throws Exception {
		login(register("阿强"));
		ShareMyActivity my = Robolectric.buildActivity(ShareMyActivity.class).setup().get();
		// The screen's first load must finish before the add button is tapped.
		TestServer.idleUntil(() -> !my.progressDialog.isShowing());
		click(my, R.id.iv_gong);
		IntentForResult create = shadowOf(my).getNextStartedActivityForResult();
		ShareCreateActivity c = Robolectric.buildActivity(ShareCreateActivity.class, create.intent).setup().get();
		// The create screen waits for type_id, the value that the stored share_type is later
		// compared with.
		TestServer.idleUntil(() -> c.type_id.length() > 0);
		GridView grid = (GridView) c.findViewById(R.id.gv_tupian);
		// The grid's first cell starts an ACTION_PICK for an image. After the pick, the grid holds
		// two cells.
		grid.performItemClick(null, 0, 0);
		IntentForResult pick = shadowOf(c).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(c).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("c.png", 64, 48))));
		assertEquals(2, grid.getAdapter().getCount());
		type(c, R.id.et_title, "露营装备");
		click(c, R.id.iv_complete);
		// With a title but no content, sending is refused with a toast.
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

		type(c, R.id.et_content, "帐篷和睡袋");
		String upload = ActionName.UPLOADIMAGE;
		try { // the share is made, its picture refused: the picture stays to be sent again
			ActionName.UPLOADIMAGE = ActionName.HOSTNAME + "nosuch";
			click(c, R.id.iv_complete);
			TestServer.toast("图片上传失败");
		} finally {
			ActionName.UPLOADIMAGE = upload;
		}
		assertFalse(c.progressDialog2.isShowing());
		// The grid still holds the picture, so the next send posts it again. Once the screen
		// finishes, its result is passed to ShareMyActivity, which reloads and lists exactly one
		// share.
		assertEquals(2, grid.getAdapter().getCount());
		click(c, R.id.iv_complete);
		TestServer.idleUntil(c::isFinishing);
		assertEquals("图片上传成功", ShadowToast.getTextOfLatestToast());
		shadowOf(my).receiveResult(create.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		TestServer.idleUntil(() -> my.shareList.size() == 1);
		Map row = (Map) my.shareList.get(0);
		assertEquals("露营装备", row.get("share_title"));
		assertEquals("帐篷和睡袋", row.get("share_content"));
		// share_type stores the create screen's type_id, the value waited for above.
		assertEquals(c.type_id, row.get("share_type"));
		assertEquals(1, ((List) row.get("shareImageList")).size());
	}

	@Test
	public void detailShowsTheShareAndTakesTextAndPictureComments() throws Exception {
		String id = share(login(register("作者"))[0], "古镇一日", "dt2", 1);
		login(register("游客"));
		ShareInfoActivity a = Robolectric.buildActivity(ShareInfoActivity.class, new Intent().putExtra("share_id", id))
				.setup().get();
		// The detail loads asynchronously, and a matching title shows it has arrived. Type dt2 is
		// shown by its name, 旅行.
		TestServer.idleUntil(() -> text(a, R.id.share_title).equals("古镇一日"));
		assertEquals("作者", text(a, R.id.nick_name));
		assertEquals("旅行", text(a, R.id.type_title));
		assertEquals("小桥流水", text(a, R.id.share_content));
		LinearLayout images = (LinearLayout) a.findViewById(R.id.share_images);
		assertEquals(1, images.getChildCount());
		// Tapping a picture opens the image pager with that picture's url.
		images.getChildAt(0).performClick();
		Intent pager = started(a, ViewPagerActivity.class);
		assertEquals(ActionName.SERVER + "dahuo/pic/p0.jpg", pager.getStringExtra("image_pic"));

		type(a, R.id.et_content, "好风景！");
		// A text comment is posted and shareMessageList reloads. The commenter shown is 游客, the
		// last user who logged in.
		click(a, R.id.iv_fasong);
		TestServer.idleUntil(() -> a.shareMessageList.size() == 1);
		View comment = a.shareMessageAdapter.getView(0, null, a.lv_share);
		assertEquals("好风景！", text(comment, R.id.tv_content));
		assertEquals("游客", text(comment, R.id.tv_user_name));

		// iv_tupian starts a picture pick, and the picked file is posted as a picture comment. It
		// appears in the second row with its image view visible, and its ms_pic url serves the
		// uploaded bytes.
		click(a, R.id.iv_tupian);
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("d.png", 64, 48))));
		TestServer.idleUntil(() -> a.shareMessageList.size() == 2);
		View picture = a.shareMessageAdapter.getView(1, null, a.lv_share);
		assertEquals(View.VISIBLE, picture.findViewById(R.id.iv_ms_pic).getVisibility());
		assertEquals("游客", text(picture, R.id.tv_user_name));
		String pic = (String) ((Map) a.shareMessageList.get(1)).get("ms_pic");
		assertTrue(new URL(pic).openStream().readAllBytes().length > 0);
	}
}
