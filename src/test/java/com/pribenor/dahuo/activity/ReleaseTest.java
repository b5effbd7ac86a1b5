/*
 * Exercises releasing an activity from the release tab of the Activities tab host, against the
 * test server. The tests cover opening the form, filling both the departure and destination sides,
 * the map picker, filling from location, recovering from failures and validation. openForm builds
 * the host, waits for the home tab's first load, then hands the intent that SendActivity starts to
 * the host so it shows tab 2, and waits until form.type_id is non-empty. fillForm drives the
 * province and city popups and the date and time dialogs in the order the form shows them, through
 * pickCity, pickInPopup and pickDateAndTime. The static Activities.fragments list is how the tests
 * reach each tab's fragment.
 */
package com.pribenor.dahuo.activity;

import static com.pribenor.dahuo.TestServer.login;
import static com.pribenor.dahuo.TestServer.picture;
import static com.pribenor.dahuo.TestServer.register;
import static com.pribenor.dahuo.TestServer.send;
import static com.pribenor.dahuo.TestServer.text;
import static com.pribenor.dahuo.TestServer.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pribenor.dahuo.R;
import com.pribenor.dahuo.TestServer;
import com.pribenor.dahuo.request.ActionName;
import com.pribenor.dahuo.request.Constant;
import com.yuntongxun.ecdemo.common.CCPAppManager;
import com.yuntongxun.ecsdk.ECDevice;

import java.io.File;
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
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReleaseTest {
	/**
	 * The application context, used to reach the shadowed location manager.
	 */
	Context app = RuntimeEnvironment.getApplication();
	/**
	 * Kept so tests can deliver new intents to the host or recreate it.
	 */
	ActivityController<Activities> start;
	Activities host;
	ReleaseFragment form;

	@Before
	public void startServer() {
		TestServer.start();
	}

	/** From the start on the home tab: its release button opens SendActivity, which brings the host to tab 2. */
	void openForm() {
		start = Robolectric.buildActivity(Activities.class).setup();
		host = start.get();
		ActivityFragment home = (ActivityFragment) Activities.fragments.get(0);
		// Waiting for the home tab's progress dialog to close means its first query has been
		// answered before the form is opened.
		TestServer.idleUntil(() -> home.progressDialog != null && !home.progressDialog.isShowing());
		Activity send = Robolectric.buildActivity(SendActivity.class).setup().get();
		// The intent that SendActivity starts is handed to the running host as a new intent rather
		// than started fresh. This is how the existing host comes to show fragment 2.
		start.newIntent(shadowOf(send).getNextStartedActivity());
		form = (ReleaseFragment) Activities.fragments.get(2);
		TestServer.idleUntil(() -> form.type_id.length() > 0);
	}

	/** The home tab has a release button too. */
	void tap(int id) {
		// Looks the id up only within the form's own view, so a button with the same id on another
		// tab is not clicked.
		form.getView().findViewById(id).performClick();
	}

	/** The map picker that a side's map button opens. */
	Intent map(int button) {
		tap(button);
		// The map picker is started for result through the host, so the started intent is read
		// from the host's shadow.
		return shadowOf(host).getNextStartedActivityForResult().intent;
	}

	void locateAt(double lat, double lng) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		// Enables the GPS provider and gives it a last-known fix dated now. This is the fix from
		// which the form's location lookup fills the departure side.
		ShadowLocationManager shadow = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadow.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	static void pickInPopup(int position) {
		// The province and city popups share the type_list view, so this acts on whichever popup
		// was opened last. performItemClick at a position selects the item as a tap would.
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.type_list);
		list.performItemClick(null, position, 0);
	}

	/** The province popup (its cities come by QUERYCITYINFO), then the first city in the city popup. */
	void pickCity(TextView provinceView, TextView cityView, String province, Map<String, List> cities) {
		provinceView.performClick();
		// The index comes from the form's own provinceList, so it matches whatever order that list
		// holds. The city popup is opened only once the province's cities are in the given map.
		pickInPopup(form.provinceList.indexOf(province));
		TestServer.idleUntil(() -> cities.get(province) != null);
		cityView.performClick();
		pickInPopup(0);
	}

	static void pickDateAndTime() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Date then time come as two dialogs in a row. Idling lets the first dialog's confirmation
		// open the second before its positive button is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** What a release needs: both sides, their addresses, the times, title, content and a picture. */
	File fillForm() throws Exception {
		// The departure side uses cityMap and the destination uses cityMap2, so each side's city
		// popup waits on its own map.
		pickCity(form.tv_province, form.tv_city, "四川省", Constant.cityMap);
		pickCity(form.tv_province_2, form.tv_city_2, "北京市", Constant.cityMap2);
		form.etAddress.setText("春熙路");
		form.et_address_2.setText("天安门广场");
		form.et_begin_time.performClick();
		pickDateAndTime();
		form.et_end_time.performClick();
		pickDateAndTime();
		form.et_title.setText("周末徒步");
		form.etContent.setText("一起走走");
		File pick = picture("pick.png", 40, 40);
		// The picture slot asks the host for a result. Answering with the file uri of a 40 by 40
		// picture fills iv1.
		form.iv1.performClick();
		shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(pick)));
		// Returned so a test can delete the file and make the later picture upload fail.
		return pick;
	}

	@Test
	public void releaseWithEveryFieldIsStoredWithItsGroupAndShownFirstOnHome() throws Exception {
		String phone = "13900000006";
		login(new String[] { register(phone, "secret6"), phone, null });
		// From this fix the form fills 四川省 and 成都市, and this latitude is later read back from the
		// stored release.
		locateAt(30.5728, 104.0668);
		openForm();
		// the device's location fills the departure province and city
		TestServer.idleUntil(() -> form.tv_city.getText().toString().equals("成都市"));
		assertEquals("四川省", form.tv_province.getText().toString());

		// departure then destination: each side keeps its coordinates, and its map searches its own city
		fillForm();
		// Each map button passes its own side's city, so the departure picker searches 成都市 and the
		// destination picker searches 北京市.
		assertEquals("成都市", map(R.id.iv_address).getStringExtra("city"));
		// This intent is kept so the destination's picker can be answered with result code 1000,
		// the code the picker itself sets on confirmation, as the last test shows.
		Intent map = map(R.id.iv_address_2);
		assertEquals("北京市", map.getStringExtra("city"));
		// a place picked on the destination's map is its address; the departure keeps its position
		shadowOf(host).receiveResult(map, 1000, new Intent().putExtra("address", "天安门广场")
				.putExtra("address_north", "39.9055").putExtra("address_east", "116.3976"));
		// The release posts the activity and then uploads its picture, and the test waits for the
		// upload's success toast.
		tap(R.id.tvg2);
		form.et_budget.setText("50");
		form.rl_rell_self.performClick();
		form.et_people_numbers.setText("10");
		tap(R.id.release);
		toast("图片上传成功");

		// A successful release empties the title and hides the form behind the home tab.
		assertEquals("", form.et_title.getText().toString());
		ActivityFragment home = (ActivityFragment) Activities.fragments.get(0);
		assertTrue(home.isVisible() && form.isHidden());
		// the home tab, open since the start, lists it without a pull; its card reads departure → destination
		TestServer.idleUntil(() -> home.activityList.size() > 0 && "周末徒步".equals(((Map) home.activityList.get(0)).get("title")));
		Map row = (Map) home.activityList.get(0);
		// The card is built from the adapter directly, so its addresses can be read without laying
		// out the list.
		View card = home.activityAdapter.getView(0, null, null);
		assertEquals("成都市", text(card, R.id.first_address));
		assertEquals("北京市", text(card, R.id.next_address));
		assertEquals(1, ((List) row.get("imageList")).size());
		Map info = (Map) send(ActionName.QUERYACTIVITYINFO, "activity_id", row.get("activity_id")).get("activityInfo");
		assertEquals("成都市", info.get("chufa_city"));
		// String.valueOf keeps the comparison the same whether the stored latitude comes back as a
		// number or as a string.
		assertEquals("30.5728", String.valueOf(info.get("latitude")));
		assertEquals("50", info.get("budget"));
		// A join returning 200 shows that the group id stored with the release names a group that
		// exists on the IM side.
		assertEquals(200, ECDevice.getECGroupManager().join((String) info.get("group_chat_id")));
	}

	@Test
	public void failedGroupReleaseOrUploadClosesItsDialogAndReleaseCanBeTriedAgain() throws Exception {
		String[] user = login(register("发布者"));
		openForm();
		File pick = fillForm();
		form.et_begin_time.setText("2099-01-01 10:00"); // so that it lists after the other releases on home
		CCPAppManager.setClientUser(null); // no IM login: the group is not made
		tap(R.id.release);
		// The failed group creation puts its code in the toast. The progress dialog must close, or
		// release could not be tapped again.
		toast("创建群组失败[401]");
		assertFalse(form.progressDialog.isShowing());
		// the group is made, the server refuses the release; the next try sends it again with that group
		login(new String[] { "", user[1], null });
		tap(R.id.release);
		toast("请先登录");
		login(user);
		// Deleting the picture lets the release itself succeed while its upload cannot read the
		// file.
		pick.delete();
		tap(R.id.release);
		toast("发布项目成功，开始上传图片");
		// the picture is gone, so its upload fails
		TestServer.idleUntil(() -> !form.progressDialog2.isShowing());
	}

	@Test
	public void locationTurnedOnInTheSettingsFillsTheDeparture() {
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// With every provider off, the form asks to open the location settings. The dialog's
		// positive button starts that settings screen for result.
		for (String provider : manager.getAllProviders()) {
			shadowOf(manager).setProviderEnabled(provider, false);
		}
		openForm();
		// Earlier starts are cleared before the dialog is confirmed.
		shadowOf(host).clearNextStartedActivities();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent settings = shadowOf(host).getNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
		// Location is enabled only after the settings screen has opened. Returning from it, even
		// cancelled, makes the form locate again and fill 成都市.
		locateAt(30.5728, 104.0668);
		shadowOf(host).receiveResult(settings, Activity.RESULT_CANCELED, null);
		TestServer.idleUntil(() -> form.tv_city.getText().toString().equals("成都市"));
	}

	/** Nothing on the form opens the content page yet: showInputContent is called as its row would. */
	@Test
	public void picturesPickedAcrossARotationReachTheForm() throws Exception {
		openForm();
		// showInputContent starts ContentActivity for result through the host, passing the form's
		// current picture uris.
		form.showInputContent();
		Intent open = shadowOf(host).getNextStartedActivityForResult().intent;
		ActivityController<ContentActivity> page = Robolectric.buildActivity(ContentActivity.class, open).setup();
		page.get().iv2.performClick();
		Intent pick = shadowOf(page.get()).getNextStartedActivityForResult().intent;
		// The page is recreated between starting the picker and receiving its answer, so the
		// picked uri has to survive the recreation to reach the form.
		page.recreate();
		String uri = Uri.fromFile(picture("pick.png", 40, 40)).toString();
		shadowOf(page.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
		page.get().findViewById(R.id.iv_complete).performClick();
		// The page's result is handed back to the host with code 1001, and the form keeps the uri
		// as iv2's tag. Reopening the page then passes that uri in the uris extra.
		shadowOf(host).receiveResult(open, 1001, shadowOf(page.get()).getResultIntent());
		assertEquals(uri, form.iv2.getTag());
		form.showInputContent();
		assertTrue(shadowOf(host).getNextStartedActivityForResult().intent.getStringExtra("uris").contains(uri));
		// the form's own slot, while the tab host is rotated
		form.iv3.performClick();
		pick = shadowOf(host).getNextStartedActivityForResult().intent;
		// The tab host itself is recreated while a pick is pending. Nothing is asserted
		// afterwards, so the check is that delivering the result to the new host does not throw.
		start.recreate();
		shadowOf(start.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
	}

	@Test
	public void releaseMissingTitleThenDepartureCityIsRefusedAndBackShowsHome() {
		CCPAppManager.setClientUser(null);
		openForm();
		// Counting toasts before the taps lets the test prove that exactly two were shown, one for
		// each refusal.
		int toasts = ShadowToast.shownToastCount();
		tap(R.id.release);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
		form.et_title.setText("周末徒步");
		tap(R.id.release);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("省或市还未选择", ShadowToast.getTextOfLatestToast());
		// nothing was sent: a group creation would have toasted its failure (no IM login)
		assertEquals(toasts + 2, ShadowToast.shownToastCount());

		// The form's back button hides the form and shows the home tab again.
		form.getView().findViewById(R.id.back).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Activities.fragments.get(0).isVisible());
		assertTrue(form.isHidden());
	}

	@Test
	public void mapPickerAnswersPlacePickedWithItsAddress() {
		// The map opens centred on the given coordinates in 北京市. It first fills address_describe
		// for that point, and only then does the test search by keyword.
		Intent intent = new Intent(app, BaiduMapActivity.class).putExtra("city", "北京市")
				.putExtra("latitude", 39.9042).putExtra("longitude", 116.4074);
		BaiduMapActivity map = Robolectric.buildActivity(BaiduMapActivity.class, intent).setup().get();
		TestServer.idleUntil(() -> map.address_describe.length() > 0);
		map.etSearch.setText("颐和园");
		map.ivSearch.performClick();
		ListView places = (ListView) map.findViewById(R.id.lv_address_list_view);
		TestServer.idleUntil(() -> places.getCount() > 0);
		// Picking the first result sets that place's coordinates. ivSure then returns them with
		// result code 1000, with the address given both as full text and as a description.
		places.performItemClick(null, 0, 0);
		TestServer.idleUntil(() -> map.address_north.equals("39.9999"));
		map.ivSure.performClick();

		assertEquals(1000, shadowOf(map).getResultCode());
		Intent result = shadowOf(map).getResultIntent();
		assertEquals("北京市海淀区新建宫门路19号颐和园", result.getStringExtra("address"));
		assertEquals("北京市海淀区新建宫门路19号", result.getStringExtra("address_describe"));
		assertEquals("116.2755", result.getStringExtra("address_east"));
	}
}
