/*
 * Starts the ad browser activity with a URL extra and works through its bar. The page loads that
 * URL, and a finished page swaps the loading view for the WebView. Share opens a chooser, reload
 * reloads exactly once, and the view with id 1 finishes the activity.
 */
package com.prirenia.advertisement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdWebViewActivityTest {
	@Test
	public void loadsItsUrlAndItsBarWorks() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdWebViewActivity.class)
				.putExtra("URL", "http://shop.example/");
		AdWebViewActivity a = Robolectric.buildActivity(AdWebViewActivity.class, intent).setup().get();
		assertEquals("http://shop.example/", shadowOf(a.webView).getLastLoadedUrl());

		// onPageFinished is called by hand through the shadow's client, since no page really loads
		// under Robolectric.
		shadowOf(a.webView).getWebViewClient().onPageFinished(a.webView, "http://shop.example/");
		assertEquals(View.VISIBLE, a.webView.getVisibility());
		assertEquals(View.GONE, a.loadingLayout.getVisibility());

		a.shareButton.performClick();
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		a.reloadButton.performClick();
		assertEquals(1, shadowOf(a.webView).getReloadInvocations());
		a.findViewById(1).performClick();
		assertTrue(a.isFinishing());
	}
}
