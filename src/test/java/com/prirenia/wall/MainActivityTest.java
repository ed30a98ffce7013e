/*
 * Checks the app wall's list page, with the platform running for each test. It covers the first
 * page's two rows and icons, opening a detail, paging forward to an empty page, refreshing back to
 * page one, and the retry view when the platform is down.
 */
package com.prirenia.wall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.zuan.server.PrireniaPlatform;
import com.prirenia.Platform;
import com.prirenia.beans.AdCreative;
import com.prirenia.beans.AdCreativeList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	PrireniaPlatform platform;

	@Before
	public void setUp() throws Exception {
		platform = Platform.start();
	}

	@After
	public void tearDown() {
		platform.stop();
	}

	private static String rowTitle(MainActivity a, int position) {
		// Builds a fresh row from the adapter and reads the TextView with id 13, which holds the
		// app title.
		View row = a.adapter.getView(position, null, a.listView);
		return ((TextView) row.findViewById(13)).getText().toString();
	}

	@Test
	public void listsTheAppsAndOpensADetail() throws Exception {
		final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		Platform.until(() -> a.listView.getVisibility() == View.VISIBLE);
		assertEquals(2, a.adapter.getCount());
		assertEquals("天天记账", rowTitle(a, 0));
		assertEquals("晴雨天气", rowTitle(a, 1));
		assertEquals(View.GONE, a.loadingLayout.getVisibility());
		// the row's icon is fetched from the platform (a 4x4 image) in place of the placeholder
		final ImageView icon = (ImageView) ((ViewGroup) a.adapter.getView(0, null, a.listView)).getChildAt(0);
		Platform.until(() -> ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 4);

		// Position 1 opens the second row's app, so click positions map straight onto adapter
		// rows. The detail receives the AdCreative and the wall id under the key DId.
		a.listView.performItemClick(null, 1, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("晴雨天气", ((AdCreative) next.getSerializableExtra("adCreative")).getTitle());
		assertEquals("w-1", next.getStringExtra("DId"));
	}

	@Test
	public void loadMoreAppendsTheNextPage() throws Exception {
		final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		Platform.until(() -> a.adapter != null);
		new ListRefreshListener(a).onSecondaryAction();
		// Page 2 adds one row to the first two, making three, and pageIndex moves to 2.
		Platform.until(() -> a.adapter.getCount() == 3);
		assertEquals("口袋书城", rowTitle(a, 2));
		assertEquals(2, a.pageIndex);
		// the third page is empty: the rows stay and no retry shows
		final AdCreativeList second = a.adCreativeList;
		new ListRefreshListener(a).onSecondaryAction();
		// The list is compared by identity, so the wait ends as soon as any new list arrives, even
		// an empty one.
		Platform.until(() -> a.adCreativeList != second);
		assertEquals(View.GONE, a.retryLayout.getVisibility());
		assertEquals(3, a.adapter.getCount());

		new ListRefreshListener(a).onPrimaryAction();
		// The primary action reloads from page 1 and replaces the rows, bringing the count back to
		// 2.
		Platform.until(() -> a.pageIndex == 1 && a.adapter.getCount() == 2);
	}

	@Test
	public void showsRetryWhenThePlatformIsDown() throws Exception {
		platform.stop();
		// Loopback port 9, with the platform stopped, makes the first load fail.
		System.setProperty("prirenia.base_url", "http://127.0.0.1:9/prirenia/");
		final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		Platform.until(() -> a.retryLayout.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.loadingLayout.getVisibility());
		// The failed load leaves no rows behind.
		assertTrue(a.adCreatives.isEmpty());
	}
}
