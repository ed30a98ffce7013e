/*
 * Exercises the banner ad view against the ad platform test server, which is started before each
 * test and stopped after it. Listener callbacks are appended to events in arrival order, so tests
 * can check both which ones happened and how many. The first test follows an ad from request
 * through display, a browser action and a popup window. The second empties the ad list to take the
 * failure path.
 */
package com.prirenia.advertisement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonArray;
import com.melvilia.zuan.server.PrireniaPlatform;
import com.prirenia.Platform;
import com.prirenia.util.AdSize;
import com.prirenia.view.AdViewListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdBannerViewTest {
	PrireniaPlatform platform;
	/**
	 * Filled by the listener and read by the assertions. It is fresh for each test, since JUnit
	 * creates a new instance per test method.
	 */
	final List<String> events = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		platform = Platform.start();
	}

	@After
	public void tearDown() {
		platform.stop();
	}

	private AdBannerView banner(Activity activity) {
		// A 320x50 banner whose listener is attached before it is added to any window.
		AdBannerView banner = new AdBannerView(activity, AdSize.SIZE_320x50, true);
		banner.setAdListener(new AdViewListener() {
			public void onReceivedAdFinished(AdBannerView v) {
				events.add("received");
			}

			public void onSwitchAd(AdBannerView v) {
				events.add("switch");
			}

			public void onFailedReceivedAd(AdBannerView v) {
				events.add("failed");
			}
		});
		return banner;
	}

	@Test
	public void requestsAndShowsAnAdThatRefreshesItself() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final AdBannerView banner = banner(activity);
		// attaching starts the refresh timer, whose first run requests the ad
		activity.setContentView(banner);
		Platform.until(() -> events.contains("received"));
		// The ad's HTML is loaded as data into the banner's WebView. Ad b-101 comes with a 30000
		// ms refresh interval, and the switch callback has also fired.
		assertTrue(shadowOf(banner.webView).getLastLoadData().data.contains("水果店开业"));
		assertEquals("b-101", banner.adInfo.getDId());
		assertEquals(30000, banner.refreshIntervalMs);
		assertTrue(events.contains("switch"));

		// an action in the ad's page opens the in-app browser and reports the click
		AdJsBridge bridge = new AdJsBridge(activity, banner.webView, banner);
		bridge.setDId("b-101");
		// Opening a browser from the ad page starts AdWebViewActivity with the address in the URL
		// extra, and reports a click for b-101 to the platform.
		bridge.onCallBrowser("http://shop.example/");
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(AdWebViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("http://shop.example/", next.getStringExtra("URL"));
		Platform.until(() -> platform.clicks.contains("b-101"));
		// a new window asked for from the page's script thread opens over the ad
		Thread script = new Thread(() -> bridge.onCreateNewWindow("http://shop.example/popup"));
		script.start();
		// onCreateNewWindow is called off the main thread. Joining, then idling the main looper,
		// runs whatever it posted, after which the latest popup is showing with a WebView at the
		// requested address.
		script.join();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		android.widget.PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals("http://shop.example/popup", shadowOf((android.webkit.WebView) popup.getContentView()).getLastLoadedUrl());
	}

	@Test
	public void tellsTheListenerWhenThereIsNoAd() throws Exception {
		// Replaces the platform's ads with an empty array, so the request gets nothing.
		platform.db.add("ads", new JsonArray());
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		banner(activity).requestAd();
		Platform.until(() -> events.contains("failed"));
		// Exactly one event arrives, failed, with no received or switch event.
		assertEquals(1, events.size());
	}
}
