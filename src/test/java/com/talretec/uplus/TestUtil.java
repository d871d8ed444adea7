package com.talretec.uplus;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talretec.uplus.server.UplusServer;

import java.util.function.BooleanSupplier;

/** Shared by the tests: the server replacement, and waiting for request threads to answer on the main looper. */
public class TestUtil {

	/** Starts the server replacement (or finds it running) and resets its data. */
	public static void server() {
		UplusServer.start();
		UplusServer.reset();
	}

	/** Runs the main looper until the condition holds; fails after 10 seconds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
