/*
 * Runs the app start in Robolectric and follows each screen that gets started until the app has
 * left the splash. It then dumps the final screen both as text lines and as a PNG.
 */
package com.pribenor.dahuo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribenor.dahuo.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: the README's start command. Starts the server replacement and the app as the
 * launcher does, goes past the splash, prints the visible texts of the screen with their view ids
 * and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppScreen {

	@Test
	public void start() throws Exception {
		TestServer.start();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.pribenor.dahuo");
		Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		Intent next;
		// Keeps going while some screen was started or the current one is still the splash. A
		// started intent is built as the new current activity; otherwise the looper clock moves
		// 500 ms so that the splash's delayed start can fire.
		while ((next = shadowOf(activity).getNextStartedActivity()) != null
				|| activity.getClass() == MainActivity.class) {
			if (next != null) {
				Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class);
				activity = Robolectric.buildActivity(screen, next).setup().get();
			} else {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			}
		}
		// Two more seconds let the landing screen's posted work settle before it is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getName());
		print(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The system property screen.png overrides the output path.
		File png = new File(System.getProperty("screen.png", "target/screen.png"));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());
	}

	private static void print(View view) {
		// A view that is not visible is skipped together with its whole subtree, so only what is
		// on screen gets printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// A view with no id prints as "-"; any other prints under its resource entry name,
			// such as "tv_city_1: 广州市".
			String id = view.getId() == View.NO_ID ? "-" : view.getResources().getResourceEntryName(view.getId());
			System.out.println(id + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
