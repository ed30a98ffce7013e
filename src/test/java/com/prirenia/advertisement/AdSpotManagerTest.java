/*
 * Checks the spot ad manager in a Robolectric activity, with the platform running for each test.
 * The first test shows a spot and waits for its visible flag to clear. It then checks the loaded
 * HTML, the visible root and close button, and the open popup. The second test swaps in a fresh
 * PopupWindow and sends a back key down through SpotKeyListener, and expects the popup reference
 * to be dropped.
 */
package com.prirenia.advertisement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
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
public class AdSpotManagerTest {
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
	public void showsTheSpotAdWithItsCloseButton() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final AdSpotManager spot = AdSpotManager.getInstance(activity);
		spot.showSpot(true);
		Platform.until(() -> !spot.spotVisible);
		assertTrue(shadowOf(spot.webView).getLastLoadData().data.contains("读书会员"));
		assertEquals(View.VISIBLE, spot.rootLayout.getVisibility());
		assertEquals(View.VISIBLE, spot.closeButton.getVisibility());
		assertTrue(spot.spotPopup.isShowing());
	}

	@Test
	public void backClosesTheSpotWhenThePageCannotGoBack() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final AdSpotManager spot = AdSpotManager.getInstance(activity);
		spot.showSpot(false);
		Platform.until(() -> !spot.spotVisible);
		// A new PopupWindow is installed so the listener has one to dismiss; after the back key,
		// spotPopup must be null.
		spot.spotPopup = new android.widget.PopupWindow(activity);
		new SpotKeyListener(spot).onKey(spot.webView, KeyEvent.KEYCODE_BACK,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(null, spot.spotPopup);
	}
}
