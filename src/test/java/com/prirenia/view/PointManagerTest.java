/*
 * Checks PointManager against the platform: adding points, reading a page of point records, and
 * fetching the user through a Handler. It also checks that addPoint returns false when the
 * platform cannot be reached.
 */
package com.prirenia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melvilia.zuan.server.PrireniaPlatform;
import com.prirenia.Platform;
import com.prirenia.startmanager.WallUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PointManagerTest {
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
	public void addsPointsAndReadsThemBack() throws Exception {
		PointManager manager = new PointManager(RuntimeEnvironment.getApplication());
		assertTrue(manager.addPoint(30));
		List records = manager.getPointList(1).getWallAppUserPointList();
		assertEquals(2, records.size());
		// The points compare equal to 30.0, so the record maps hold them as a Double.
		assertEquals(30.0, ((Map) records.get(0)).get("Points"));

		final List<Message> got = new ArrayList<Message>();
		manager.requestWallAppUser(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				// The message is copied because the looper recycles the original once
				// handleMessage returns.
				got.add(Message.obtain(msg));
			}
		});
		Platform.until(() -> !got.isEmpty());
		assertEquals(0, got.get(0).what);
		// 150 is 30 above the 120 balance the points wall shows in its own test, so it includes
		// the points just added.
		assertEquals(150, ((WallUser) got.get(0).obj).getBalance());
	}

	@Test
	public void addPointFailsWhenThePlatformRefuses() throws Exception {
		platform.stop();
		// With the platform stopped and the base URL on loopback port 9, the request fails, and
		// addPoint must return false rather than throw.
		System.setProperty("prirenia.base_url", "http://127.0.0.1:9/prirenia/");
		assertFalse(new PointManager(RuntimeEnvironment.getApplication()).addPoint(30));
	}
}
