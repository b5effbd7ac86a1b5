package com.pribenor.dahuo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pribenor.dahuo.common.base.HttpUtils;
import com.pribenor.dahuo.request.ActionName;
import com.pribenor.dahuo.server.DahuoServer;
import com.yuntongxun.ecdemo.common.CCPAppManager;
import com.yuntongxun.ecdemo.core.ClientUser;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Starts the server replacement once in this JVM, on the port of ActionName.SERVER; the tests' shared steps. */
public class TestServer {
	static int phones = (int) (System.currentTimeMillis() % 100000);

	public static void start() {
		try {
			DahuoServer.start(URI.create(ActionName.SERVER).getPort());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper until done holds (background work runs on real threads), at most 10 s. */
	public static void idleUntil(BooleanSupplier done) {
		// Counted, not timed: Robolectric's clock stands still unless the test moves it.
		for (int i = 0; !done.getAsBoolean(); i++) {
			if (i == 1000) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static Map map(Object... kv) {
		Map map = new HashMap();
		for (int i = 0; i < kv.length; i += 2) {
			map.put(kv[i], kv[i + 1]);
		}
		return map;
	}

	/** Posts the action as the screens do, from key, value pairs. */
	public static Map send(String action, Object... kv) {
		return new HttpUtils().sendHttp(map(kv), action);
	}

	public static String code(String phone) {
		return (String) send(ActionName.GETCODE, "phone", phone).get("code");
	}

	/** GETCODE then REGISTER; the new user_id. */
	public static String register(String phone, String pass_word) {
		return (String) send(ActionName.REGISTER, "phone", phone, "code", code(phone), "pass_word", pass_word)
				.get("user_id");
	}

	/** A new user with this nick name: { user_id, phone, nick }. */
	public static String[] register(String nick) {
		String phone = "138" + String.format("%08d", ++phones);
		String id = register(phone, "123456");
		send(ActionName.UPDATEUSERINFO, "user_id", id, "nick_name", nick, "sex", "女");
		return new String[] { id, phone, nick };
	}

	/** As the login screen does: the user in prefs "user" and in the IM stand-in. */
	public static String[] login(String[] user) {
		RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit().putString("user_id", user[0])
				.putString("phone", user[1]).putString("nick_name", user[2]).commit();
		CCPAppManager.setClientUser(new ClientUser(user[1]));
		return user;
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	public static void toast(String text) {
		idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A PNG file in the cache folder. */
	public static File picture(String name, int width, int height) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** The intent of the screen that the last screen started, checking its class. */
	public static Intent started(Activity from, Class<? extends Activity> c) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Starts the screen that the last screen started, checking its class. */
	public static <T extends Activity> T next(Activity from, Class<T> c) {
		return Robolectric.buildActivity(c, started(from, c)).setup().get();
	}
}
