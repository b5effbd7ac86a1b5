/*
 * Runs each request class against TestServer. The callback stores the reply map in reply and the
 * action name in servlet, and each test waits until reply is set before asserting on it.
 */
package com.pribenor.dahuo.common.base;

import static com.pribenor.dahuo.TestServer.map;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.pribenor.dahuo.TestServer;
import com.pribenor.dahuo.request.ActionName;

import java.net.URL;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestLayerTest {
	Context app = RuntimeEnvironment.getApplication();
	Map reply;
	String servlet;
	/**
	 * JUnit makes a new instance for each test, so reply starts null and the wait ends on this
	 * test's own reply.
	 */
	WhenAsyncTaskFinished callback = (map, name) -> {
		reply = map;
		servlet = name;
	};

	@Before
	public void startServer() {
		TestServer.start();
	}

	@Test
	public void replyReachesCallbackTypedAsScreensReadIt() {
		new CommonAsyncTask(map("province", "广东省"), app, callback, ActionName.QUERYCITYINFO).execute();
		TestServer.idleUntil(() -> reply != null);

		assertEquals(ActionName.QUERYCITYINFO, servlet);
		assertEquals(ReturnCode.SUCCESS, reply.get("returnCode"));
		Map city = (Map) ((List) reply.get("cityList")).get(0);
		assertEquals("广州市", city.get("city"));
		// latitude has to arrive as a Double, not as a string or an integer.
		assertTrue(city.get("latitude") instanceof Double);
	}

	@Test
	public void reverseGeocoderAnswersFromTheServerSetting() {
		// Both coordinates go in one location parameter, as "latitude,longitude".
		new GetLocationAsyncTask(map("location", "23.14,113.32"), app, callback, ActionName.QUERYCITY).execute();
		TestServer.idleUntil(() -> reply != null);

		Map component = (Map) ((Map) reply.get("result")).get("addressComponent");
		assertEquals("广州市", component.get("city"));
		assertEquals("广东省", component.get("province"));
	}

	@Test
	public void uploadedPictureIsServedBackAndTextArrivesIntact() throws Exception {
		CommonPicAsyncTask task = new CommonPicAsyncTask(callback,
				Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), app, ActionName.UPLOADIMAGE);
		// the request travels as UTF-8: 丢 written a byte a char would end the JSON text with its quote
		task.prepareDataStr(map("pic_type", MyConsant.PicType.XMPP_IMG, "nick_name", "丢丢"));
		task.execute();
		TestServer.idleUntil(() -> reply != null);

		assertEquals("上传成功", reply.get("returnMsg"));
		// The task saved the bitmap it sent to the app file activity_image; the bytes served back
		// from pic_path must match it exactly.
		byte[] sent = app.openFileInput("activity_image").readAllBytes();
		assertArrayEquals(sent, new URL((String) reply.get("pic_path")).openStream().readAllBytes());
	}

	@Test
	public void noServerAnsweringGivesEmptyMap() {
		String hostname = ActionName.HOSTNAME;
		// Port 1 has no listener, so the request fails; the reply is then an empty map rather than
		// null, which is what ends the wait.
		ActionName.HOSTNAME = "http://localhost:1/dahuo/";
		try {
			new CommonAsyncTask(map(), app, callback, ActionName.QUERYTYPE).execute();
			TestServer.idleUntil(() -> reply != null);
		} finally {
			ActionName.HOSTNAME = hostname;
		}
		assertTrue(reply.isEmpty());
	}
}
