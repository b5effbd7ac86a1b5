/*
 * Checks the launch path. The application class must be DHApplication, and the splash must start
 * nothing during setup. After 1.5 s of looper time it must have started Activities and be
 * finishing, and that host screen must then build with its father_view.
 */
package com.pribenor.dahuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.pribenor.dahuo.activity.Activities;
import com.pribenor.dahuo.activity.MainActivity;
import com.pribenor.dahuo.application.DHApplication;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherReachesTabHostAfterSplash() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof DHApplication);
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.pribenor.dahuo");
		MainActivity splash = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		// Nothing may start during setup; the hand-off to the host waits on the main looper.
		assertEquals(null, shadowOf(splash).getNextStartedActivity());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(Activities.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		Activities host = Robolectric.buildActivity(Activities.class, next).setup().get();
		assertNotNull(host.findViewById(R.id.father_view));
	}
}
