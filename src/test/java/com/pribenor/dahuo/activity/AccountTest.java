/*
 * Drives the login, register, password reset, update check and start screens against the local
 * server, through their views and Robolectric shadows. Each test takes a fresh phone number from
 * the nanosecond clock, so it does not collide with registrations already on the server. Prefs
 * "user" is where the screens keep the signed-in user, and the tests read it to check what was
 * stored. Background requests run on real threads, so the tests use idleUntil to wait until a
 * screen finishes or a toast appears.
 */
package com.pribenor.dahuo.activity;

import static com.pribenor.dahuo.TestServer.click;
import static com.pribenor.dahuo.TestServer.code;
import static com.pribenor.dahuo.TestServer.next;
import static com.pribenor.dahuo.TestServer.register;
import static com.pribenor.dahuo.TestServer.started;
import static com.pribenor.dahuo.TestServer.text;
import static com.pribenor.dahuo.TestServer.toast;
import static com.pribenor.dahuo.TestServer.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;

import com.pribenor.dahuo.R;
import com.pribenor.dahuo.TestServer;
import com.yuntongxun.ecdemo.common.CCPAppManager;
import com.yuntongxun.ecdemo.core.ClientUser;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	Application app = RuntimeEnvironment.getApplication();
	SharedPreferences prefs = app.getSharedPreferences("user", 0);
	/**
	 * "139" plus the last eight digits of nanoTime, zero-padded, so a remainder of 42 gives
	 * 13900000042: always 11 digits.
	 */
	String phone = String.format("139%08d", System.nanoTime() % 100000000);

	@Before
	public void startServer() {
		TestServer.start();
	}

	/** As the home tab's location listener stores the fix. */
	void located() {
		// Login does not finish without a stored latitude and longitude, as
		// refusedLoginsStayOnTheScreen shows, so tests that expect the screen to close store them
		// first.
		prefs.edit().putString("latitude", "23.13").putString("longitude", "113.26").commit();
	}

	/**
	 * Builds a new login screen, types the test's phone and the given password and presses login.
	 * Waiting for the answer is left to the caller.
	 */
	LoginActivity login(String pass_word) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.phone, phone);
		type(a, R.id.pass_word, pass_word);
		click(a, R.id.login);
		return a;
	}

	@Test
	public void firstLoginAsksProfileThenLaterLoginCloses() {
		register(phone, "abc123");
		located();
		LoginActivity a = login("abc123");
		TestServer.idleUntil(a::isFinishing);
		// A successful login makes the phone the chat user name and stores it in prefs with the
		// user_id. The password is never stored.
		assertEquals(phone, CCPAppManager.getClientUser().getUserName());
		assertEquals(phone, prefs.getString("phone", ""));
		assertFalse(prefs.contains("pass_word"));
		assertFalse(prefs.getString("user_id", "").isEmpty());

		LoginFirstActivity first = next(a, LoginFirstActivity.class);
		// The first login has gone on to the profile screen; confirming it with an empty nick name
		// is refused by toast.
		click(first, R.id.bt_sure);
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
		// Surrounding spaces are trimmed, so " 小白 " is saved as 小白; choosing rb_nv stores sex as
		// "1".
		type(first, R.id.nick_name, " 小白 ");
		click(first, R.id.rb_nv);
		click(first, R.id.bt_sure);
		TestServer.idleUntil(first::isFinishing);
		assertEquals("小白", prefs.getString("nick_name", ""));
		assertEquals("1", prefs.getString("sex", ""));

		// With prefs cleared, the second login must bring the nick name and sex back from the
		// server and, since the profile is now complete, start no further screen.
		prefs.edit().clear().commit();
		located();
		LoginActivity again = login("abc123");
		TestServer.idleUntil(again::isFinishing);
		assertNull(shadowOf(again).getNextStartedActivity());
		assertEquals("小白", prefs.getString("nick_name", ""));
		assertEquals("1", prefs.getString("sex", ""));
	}

	@Test
	public void refusedLoginsStayOnTheScreen() {
		register(phone, "abc123");
		// An empty password is refused on the screen, before any request.
		LoginActivity a = login("");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(a, R.id.pass_word, "wrong1");
		click(a, R.id.login);
		toast("用户名或密码错误");
		// Chat logs in only once the server has accepted the password.
		ClientUser im = CCPAppManager.getClientUser();
		assertTrue(im == null || !phone.equals(im.getUserName()));
		// No location stored yet: the user is kept, the screen stays.
		type(a, R.id.pass_word, "abc123");
		click(a, R.id.login);
		toast("无法定位您当前位置，请稍后重试");
		// The right password still stores the user and logs in to chat, even though the missing
		// location keeps the screen open.
		assertEquals(phone, prefs.getString("phone", ""));
		assertEquals(phone, CCPAppManager.getClientUser().getUserName());
		assertFalse(a.isFinishing());
	}

	@Test
	public void registerWithServersCodeThenLogIn() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(a, R.id.textView_register);
		RegisterActivity r = next(a, RegisterActivity.class);
		type(r, R.id.phone, phone);
		click(r, R.id.getcode);
		toast("验证码已发送");
		// Once the code is sent, the code button turns into a countdown that starts at 60.
		assertEquals("60", text(r, R.id.getcode));
		// TestServer.code asks the server, through GETCODE, for a code for this phone.
		type(r, R.id.code, code(phone));
		type(r, R.id.pass_word, "new123");
		type(r, R.id.again_pass_word, "new123");
		// The agreement tick must be set, or register is refused.
		click(r, R.id.cb_xieyi);
		click(r, R.id.register);
		TestServer.idleUntil(r::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

		// The login screen shows the stored phone; the password is not stored.
		assertFalse(prefs.contains("pass_word"));
		located();
		a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(phone, text(a, R.id.phone));
		assertEquals("", text(a, R.id.pass_word));
		type(a, R.id.pass_word, "new123");
		click(a, R.id.login);
		TestServer.idleUntil(a::isFinishing);
		// Registering alone sets no nick name, so the first login goes on to LoginFirstActivity.
		started(a, LoginFirstActivity.class);
	}

	@Test
	public void eachRegisterCheckRefusesItsInput() {
		RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		ImageView tick = r.findViewById(R.id.cb_xieyi);
		click(r, R.id.register);
		// Without the agreement ticked, register is refused before any other field is checked.
		assertEquals("您未同意搭伙族协议", ShadowToast.getTextOfLatestToast());
		// Tapping the agreement text ticks the box, as its b9 drawable shows.
		click(r, R.id.tv_tongyi);
		assertEquals(R.drawable.b9, shadowOf(tick.getDrawable()).getCreatedFromResId());
		// tv_kan_xieyi shows the agreement in scrollView1 and tv_xieyi hides it again.
		click(r, R.id.tv_kan_xieyi);
		assertTrue(r.findViewById(R.id.scrollView1).isShown());
		click(r, R.id.tv_xieyi);
		assertFalse(r.findViewById(R.id.scrollView1).isShown());

		// Each row breaks one rule while the fields checked before it pass, so the toasts show the
		// order of the checks: a 7-digit phone, a 3-digit code, a 5-character password, a password
		// with a dash, and two passwords that differ.
		String[][] steps = { { "1390000", "1234", "abc123", "abc123", "请输入正确的手机号码" },
				{ phone, "123", "abc123", "abc123", "请输入正确的语音验证码" },
				{ phone, "1234", "abc12", "abc12", "请输入正确的密码，至少六位" },
				{ phone, "1234", "abc-123", "abc-123", "密码只能包含字母与数字" },
				{ phone, "1234", "abc123", "abc124", "两次密码输入不一至，请检查" } };
		for (String[] s : steps) {
			type(r, R.id.phone, s[0]);
			type(r, R.id.code, s[1]);
			type(r, R.id.pass_word, s[2]);
			type(r, R.id.again_pass_word, s[3]);
			click(r, R.id.register);
			assertEquals(s[4], ShadowToast.getTextOfLatestToast());
		}
		// None of these refusals closes the screen.
		assertFalse(r.isFinishing());
	}

	@Test
	public void resetPasswordThenLogInWithIt() {
		register(phone, "old123");
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(a, R.id.textView_forget_pass);
		UpdatePasswordActivity u = next(a, UpdatePasswordActivity.class);
		type(u, R.id.phone, phone);
		type(u, R.id.code, code(phone));
		type(u, R.id.pass_word, "new456");
		type(u, R.id.again_pass_word, "new457");
		// The reset screen uses the register button id and the same mismatch check as
		// registration.
		click(u, R.id.register);
		assertEquals("两次密码输入不一至，请检查", ShadowToast.getTextOfLatestToast());
		type(u, R.id.again_pass_word, "new456");
		click(u, R.id.register);
		TestServer.idleUntil(u::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertFalse(prefs.contains("pass_word"));

		located();
		LoginActivity again = login("new456");
		TestServer.idleUntil(again::isFinishing);
		assertEquals(phone, prefs.getString("phone", ""));
	}

	@Test
	public void updateCheckOnWifiOffersNewerVersionOnly() throws Exception {
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		// Reports a connected Wi-Fi network as the active one, so the login screen's update check
		// runs against the server.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The server's version (1.0) is the app's own: nothing is offered.
		Robolectric.buildActivity(LoginActivity.class).setup();
		// Waits for the check's progress dialog to close. With equal versions it is still the
		// latest dialog, so no offer followed.
		TestServer.idleUntil(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);

		// Lowering the installed versionName below the server's makes the next check offer an
		// update.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The offer is the first dialog other than a progress dialog to become the latest.
		TestServer.idleUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(offer).getMessage().toString().startsWith("当前版本"));
		// Accepting downloads the package and then starts an install view for it; the wait covers
		// the download.
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestServer.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent install = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		byte[] served = getClass().getResourceAsStream("/server/dahuo.apk").readAllBytes();
		// The file that the install intent points to must match the served test APK byte for byte.
		assertArrayEquals(served, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void startLogsInToChatWhenPhoneStoredAndGoesOn() {
		// A stored phone is enough for the splash to go on to the tab host by itself.
		prefs.edit().putString("phone", phone).commit();
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestServer.idleUntil(m::isFinishing);
		started(m, Activities.class);
	}
}
