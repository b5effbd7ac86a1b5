package com.pribenor.dahuo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pribenor.dahuo.request.ActionName;
import com.pribenor.dahuo.server.DahuoServer;

import java.net.URI;
import java.util.function.BooleanSupplier;

/** Starts the server replacement once in this JVM, on the port of ActionName.SERVER. */
public class TestServer {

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
}
