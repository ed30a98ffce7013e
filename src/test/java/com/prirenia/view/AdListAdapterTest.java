/*
 * Opens the app wall with the platform running, finds its list view and taps the first row's
 * button. It checks the download this starts and what gets reported: the request URI, the toast,
 * and the status, flow and click records the platform keeps. A second tap must only toast that the
 * download is already under way.
 */
package com.prirenia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;

import com.melvilia.zuan.server.PrireniaPlatform;
import com.prirenia.Platform;
import com.prirenia.wall.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdListAdapterTest {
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
	public void downloadFetchesThePackageFromThePlatformAndReportsIt() throws Exception {
		final MainActivity wall = Robolectric.buildActivity(MainActivity.class).setup().get();
		final RefreshListView list = findList(wall.getWindow().getDecorView());
		Platform.until(() -> list.getAdapter() != null);
		// The list wraps the AdListAdapter in a HeaderViewListAdapter, so it is unwrapped to reach
		// getView and downloadId.
		final AdListAdapter[] adapter = {(AdListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()};
		View row = adapter[0].getView(0, null, null);
		((RecommendViewHolder) row.getTag()).button.performClick();

		DownloadManager dm = (DownloadManager) wall.getSystemService(Context.DOWNLOAD_SERVICE);
		// downloadId is the id the adapter got back from DownloadManager; here it looks up the
		// queued request in the shadow.
		ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(adapter[0].downloadId));
		assertEquals(platform.baseUrl() + "dist/11/YOUR_APP_CODE", request.getUri().toString());
		assertEquals("开始为您下载应用天天记账", ShadowToast.getTextOfLatestToast());
		Platform.until(() -> platform.statuses.contains("000000000000000/11/0")
				&& platform.flows.contains("w-1/11") && platform.clicks.contains("w-1"));

		// a second tap while it downloads only says so
		((RecommendViewHolder) row.getTag()).button.performClick();
		assertEquals("正在为您下载应用天天记账", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Depth-first search from the given view, returning the first RefreshListView found, or null
	 * when none lies under it.
	 */
	private static RefreshListView findList(View v) {
		if (v instanceof RefreshListView) return (RefreshListView) v;
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				RefreshListView l = findList(g.getChildAt(i));
				if (l != null) return l;
			}
		}
		return null;
	}
}
