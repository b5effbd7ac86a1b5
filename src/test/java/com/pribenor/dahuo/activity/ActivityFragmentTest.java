/*
 * Checks the home tab against activities that this class releases through the server. It covers
 * list order, the row adapter, the type and province/city filters, title search, the date and time
 * sorts, the distance sort through the address picker, location storage and the release button.
 * The releases happen once per JVM, guarded by the static tag. Every check looks only at rows
 * whose title starts with that tag, so activities left by other tests or runs do not change the
 * expected orders.
 */
package com.pribenor.dahuo.activity;

import static com.pribenor.dahuo.TestServer.click;
import static com.pribenor.dahuo.TestServer.register;
import static com.pribenor.dahuo.TestServer.send;
import static com.pribenor.dahuo.TestServer.started;
import static com.pribenor.dahuo.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pribenor.address.AddressSelectorActivity;
import com.pribenor.dahuo.R;
import com.pribenor.dahuo.TestServer;
import com.pribenor.dahuo.adapters.ActivityAdapter;
import com.pribenor.dahuo.request.ActionName;
import com.pribenor.dahuo.request.Constant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The home tab (ActivityFragment in Activities) on activities released through the server. */
@RunWith(RobolectricTestRunner.class)
public class ActivityFragmentTest {
	/** Title prefix of this run's activities; they start in 2098, after those other tests release for today. */
	static String tag;
	Application app = RuntimeEnvironment.getApplication();
	Activities host;
	ActivityFragment f;

	/** As the form sends it: departure city and coordinates, destination province and city. */
	static void release(String user, String title, String type, String chufa_city, String province, String city,
			String day, double lat, double lng) {
		// begin_time appends the one-digit day to a fixed month prefix, so day must be 1 to 9 to
		// form a valid date.
		send(ActionName.RELEASEACTIVITY, "user_id", user, "title", title, "type_id", type, "mudi_province", province,
				"mumdi_city", city, "chufa_city", chufa_city, "begin_time", "2098-01-0" + day + " 08:00", "latitude", lat,
				"longitude", lng, "people_number", "5");
	}

	@Before
	public void releaseOnce() throws Exception {
		TestServer.start();
		// The city cache is emptied so that a province pick has to load its cities from the server
		// again, which searchDialogFiltersByProvinceThenCity waits for.
		Constant.cityMap.clear();
		// A null tag means this is the first test in the JVM: it registers one user and releases
		// the four activities.
		if (tag == null) {
			tag = "首页" + System.nanoTime() % 100000;
			String phone = "139" + String.format("%08d", System.nanoTime() % 100000000);
			String user = register(phone, "123456");
			// created 北京, 深圳, 广州 (one second apart: create_time counts seconds); begin 深圳, 广州, 北京
			release(user, tag + "北京", "dt1", "北京市", "北京市", "北京市", "3", 39.9042, 116.4074);
			Thread.sleep(1001);
			release(user, tag + "深圳", "dt2", "深圳市", "广东省", "深圳市", "1", 22.5431, 114.0579);
			Thread.sleep(1001);
			release(user, tag + "广州", "dt1", "广州市", "广东省", "广州市", "2", 23.1291, 113.2644);
			// from 深圳 to 广州, beginning last: outside this run's titles, where only the distance sort looks
			release(user, "远" + tag, "dt1", "深圳市", "广东省", "广州市", "4", 22.5431, 114.0579);
		}
	}

	void open() {
		host = Robolectric.buildActivity(Activities.class).setup().get();
		// The home tab is the first entry of the host's static fragment list.
		f = (ActivityFragment) Activities.fragments.get(0);
		// Waits until the first server query has put this run's rows into the list.
		TestServer.idleUntil(() -> !titles().isEmpty());
	}

	/** Titles (without the tag) of this run's activities in the list, in list order. */
	List<String> titles() {
		List<String> titles = new ArrayList<String>();
		// Rows from other runs or tests are dropped and the tag prefix is stripped, so tag + "广州"
		// becomes "广州".
		for (Object row : f.activityList) {
			String title = (String) ((Map) row).get("title");
			if (title.startsWith(tag)) {
				titles.add(title.substring(tag.length()));
			}
		}
		return titles;
	}

	Map row(String title) {
		for (Object row : f.activityList) {
			if (((Map) row).get("title").equals(tag + title)) {
				return (Map) row;
			}
		}
		// Null when that title is not in the current list.
		return null;
	}

	/** Clicks the view and waits for the re-queried list. */
	void query(View v, String... expected) {
		v.performClick();
		// Waits until the list shows at least one tagged row, then compares the whole tagged list.
		TestServer.idleUntil(() -> !titles().isEmpty());
		assertEquals(Arrays.asList(expected), titles());
	}

	@Test
	public void listShowsServerActivitiesAndRowOpensDetail() {
		open();
		// The default order is by begin day, earliest first: 深圳 (day 1), 广州 (day 2), 北京 (day 3).
		assertEquals(Arrays.asList("深圳", "广州", "北京"), titles());
		assertFalse(f.progressDialog.isShowing());
		ListView list = (ListView) host.findViewById(R.id.activities);
		int index = f.activityList.indexOf(row("广州"));
		View item = f.activityAdapter.getView(index, null, list);
		// The row shows 1 over the released people_number of 5.
		assertEquals("1/5", text(item, R.id.tv_praise));
		// a recycled row: more than three pictures show the first three, no picture list hides them
		Map four = new HashMap(row("广州")), none = new HashMap(row("广州"));
		four.put("imageList", Collections.nCopies(4, TestServer.map("image_pic", "")));
		none.remove("imageList");
		ActivityAdapter rows = new ActivityAdapter(Arrays.asList(four, none), host);
		View strip = rows.getView(0, item, list).findViewById(R.id.ll_image_view);
		assertEquals(View.VISIBLE, strip.getVisibility());
		rows.getView(1, item, list);
		assertEquals(View.GONE, strip.getVisibility());

		// The click uses position index + 1 for the 广州 row.
		list.performItemClick(item, index + 1, index + 1);
		Intent detail = started(host, ActivityInfoActivity.class);
		assertEquals(row("广州").get("activity_id"), detail.getStringExtra("activity_id"));
		// The detail receives the row's activity_id and its distance as text.
		assertEquals("0", detail.getStringExtra("juli"));
	}

	@Test
	public void typeButtonFiltersByItsType() {
		open();
		LinearLayout types = (LinearLayout) host.findViewById(R.id.ll_type);
		// The third type button is 旅行; of this run's rows only 深圳 has type dt2, so it filters to
		// 深圳, and the first button brings all three back.
		assertEquals("旅行", ((TextView) types.getChildAt(2)).getText().toString());
		query(types.getChildAt(2), "深圳");
		query(types.getChildAt(0), "深圳", "广州", "北京");
	}

	@Test
	public void searchDialogFiltersByProvinceThenCity() {
		open();
		// Clearing the type list makes the search dialog load it from the server, which the next
		// wait watches for.
		Constant.typeList.clear();
		click(host, R.id.search);
		TestServer.idleUntil(() -> !Constant.typeList.isEmpty());
		assertFalse(f.progressDialog.isShowing());

		f.tv_province.performClick();
		ListView provinces = (ListView) f.provinceWindow.getContentView().findViewById(R.id.type_list);
		// The position comes from the fragment's own province list, so the test does not rely on
		// where 广东省 stands in it.
		int guangdong = f.provinceList.indexOf("广东省");
		provinces.performItemClick(null, guangdong, guangdong);
		TestServer.idleUntil(() -> Constant.cityMap.get("广东省") != null);
		assertFalse(f.progressDialog.isShowing());
		// Picking a province resets the city label to 城市, and confirming then filters to both 广东省
		// rows.
		assertEquals("城市", f.tv_city.getText().toString());
		query(f.alertDialog.findViewById(R.id.tv_sure), "深圳", "广州");

		click(host, R.id.search);
		f.tv_city.performClick();
		ListView cities = (ListView) f.cityWindow.getContentView().findViewById(R.id.type_list);
		// Position 1 in the loaded 广东省 city list is 深圳市.
		cities.performItemClick(null, 1, 1);
		assertEquals("深圳市", f.tv_city.getText().toString());
		query(f.alertDialog.findViewById(R.id.tv_sure), "深圳");
	}

	@Test
	public void titleSearchAndDateAndTimeSorts() {
		open();
		TextView title = (TextView) host.findViewById(R.id.tv_search_text);
		title.setText(tag + "广州");
		// A full title finds only that row; the bare tag then matches all three again.
		query(host.findViewById(R.id.iv_search), "广州");
		title.setText(tag);
		View byDate = host.findViewById(R.id.rl_an_ri_qi), byTime = host.findViewById(R.id.rl_an_shi_jian);
		// rl_an_ri_qi orders by begin day (深圳 1, 广州 2, 北京 3) and reverses on a second press.
		// rl_an_shi_jian orders by creation second (北京, 深圳, 广州) and likewise reverses.
		query(byDate, "深圳", "广州", "北京");
		query(byDate, "北京", "广州", "深圳");
		query(byTime, "北京", "深圳", "广州");
		query(byTime, "广州", "深圳", "北京");
	}

	@Test
	public void distanceSortQueriesFromPickedCityNearestFirst() {
		open();
		View byDate = host.findViewById(R.id.rl_an_ri_qi);
		query(byDate, "深圳", "广州", "北京");
		query(byDate, "北京", "广州", "深圳");// newest first
		// The distance sort opens the address picker for a result instead of querying at once.
		click(host, R.id.rl_an_ju_li);
		IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
		AddressSelectorActivity picker = Robolectric.buildActivity(AddressSelectorActivity.class, pick.intent).setup()
				.get();
		ListView list = (ListView) picker.findViewById(R.id.type_list);
		list.performItemClick(null, 12, 12);// 广东省
		// The picker switches its title to 选择城市 once the province's cities arrive, and the same
		// list then shows cities.
		TestServer.idleUntil(() -> "选择城市".equals(((TextView) picker.findViewById(R.id.tv_title)).getText()));
		list.performItemClick(null, 0, 0);// 广州市
		// Result code 1 carries the picked city back to the host.
		assertEquals(1, shadowOf(picker).getResultCode());

		shadowOf(host).receiveResult(pick.intent, 1, shadowOf(picker).getResultIntent());
		TestServer.idleUntil(() -> !titles().isEmpty());
		// The picked city keeps only activities going to 广州市, nearest departure first. The 广州 row
		// left from 广州's own coordinates, so its juli is 0.0. The untagged 远 row, leaving from 深圳,
		// comes next.
		assertEquals(Arrays.asList("广州"), titles());
		assertEquals(row("广州"), f.activityList.get(0));
		assertEquals("远" + tag, ((Map) f.activityList.get(1)).get("title"));
		assertEquals(0.0, row("广州").get("juli"));
		// The sort tab now shows the picked city.
		assertEquals("广州市", text(host, R.id.tv_an_ju_li));
	}

	@Test
	@Config(shadows = CityGeocoder.class)
	public void locationFixIsStoredWhereReadersLook() {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(23.1291);
		fix.setLongitude(113.2644);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		open();
		SharedPreferences prefs = app.getSharedPreferences("user", Context.MODE_PRIVATE);
		// The fix is stored as text, 23.1291 as "23.1291", the same form as AccountTest's
		// located() writes.
		assertEquals("23.1291", prefs.getString("latitude", null));
		assertEquals("113.2644", prefs.getString("longitude", null));
		// The city label shows the locality that the geocoder returned for the fix.
		assertEquals("广州市", text(host, R.id.tv_city_1));
	}

	@Test
	public void releaseWithoutUserOpensLogin() {
		open();
		click(host, R.id.release);
		// With no user in prefs, the release button opens login first.
		started(host, LoginActivity.class);
	}

	/** The device's geocoder names the fix's city. */
	@Implements(Geocoder.class)
	public static class CityGeocoder {
		/**
		 * Every reverse lookup gets one address, 广州市 in 广东省, whatever the coordinates or the max.
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			Address address = new Address(Locale.CHINA);
			address.setLocality("广州市");
			address.setAdminArea("广东省");
			return Arrays.asList(address);
		}
	}
}
