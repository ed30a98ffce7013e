package com.prirenia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melvilia.zuan.server.PrireniaPlatform;

import java.util.concurrent.Callable;

/** The ad platform stand-in for a test, and a bounded wait for the SDK's background requests. */
public class Platform {
	public static PrireniaPlatform start() throws Exception {
		return PrireniaPlatform.start();
	}

	/** Runs the main looper until the condition holds (at most 10 s). */
	public static void until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}
}
