/*
 * Checks the full-screen ad manager in a Robolectric activity, with a platform started before each
 * test and stopped after it. One test asks for a full-screen showing and waits for the manager's
 * shown flag to clear. It then checks the HTML handed to the WebView, the visible root and close
 * views, and the open popup, and waits for a Did value to reach the shared preferences file named
 * WebView. The other test calls the private isExpired check through reflection, with timestamps on
 * either side of one hour.
 */
package com.prirenia.advertisement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.melvilia.zuan.server.PrireniaPlatform;
import com.prirenia.Platform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdScreenManagerTest {
	PrireniaPlatform platform;

	@Before
	public void setUp() throws Exception {
		platform = Platform.start();
	}

	@After
	public void tearDown() {
		platform.stop();
	}

	@Test
	public void firstRunFetchesAndShowsTheFullScreenAdAndCachesTheNext() throws Exception {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final AdScreenManager screen = AdScreenManager.getInstance(activity);
		screen.showFullScreen(true, false);
		Platform.until(() -> !screen.shown);
		// getLastLoadData holds what went through loadData, so the ad arrives as HTML text to
		// search, not as a URL.
		assertTrue(shadowOf(screen.webView).getLastLoadData().data.contains("天气早知道"));
		assertEquals(View.VISIBLE, screen.rootLayout.getVisibility());
		assertEquals(View.VISIBLE, screen.closeContainer.getVisibility());
		Platform.until(() -> screen.popupWindow.isShowing());
		// the next showing is prefetched into the WebView cache
		Platform.until(() -> activity.getSharedPreferences("WebView", Context.MODE_PRIVATE)
				.getString("Did", "").equals("s-201"));
	}

	@Test
	public void theCacheExpiresAfterAnHour() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdScreenManager.getInstance(activity);
		// isExpired is private and takes a timestamp string, so it is reached through reflection,
		// and setAccessible lifts the access check.
		java.lang.reflect.Method isExpired = AdScreenManager.class.getDeclaredMethod("isExpired", String.class);
		isExpired.setAccessible(true);
		// Timestamps are passed as yyyyMMddHHmmss strings for now minus 59 and now minus 61
		// minutes; false then true puts the cutoff between them, at the hour.
		java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyyMMddHHmmss");
		long now = System.currentTimeMillis();
		AdScreenManager screen = AdScreenManager.getInstance(activity);
		assertEquals(false, isExpired.invoke(screen, f.format(new java.util.Date(now - 59 * 60000))));
		assertEquals(true, isExpired.invoke(screen, f.format(new java.util.Date(now - 61 * 60000))));
	}
}
