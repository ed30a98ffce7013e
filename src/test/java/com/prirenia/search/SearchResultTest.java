/*
 * Drives the floating search entry and the search page, with the platform running for each test.
 * The first test shows the small window, checks that the host starts FloatWindowService, taps the
 * newest window-manager view to open SearchResult, then removes the window. The second test waits
 * for the platform to supply the search code and submits a typed word through the IME search
 * action. It checks the result URL and the saved history, then opens a second page that reads the
 * same database for its history list and prefix suggestions.
 */
package com.prirenia.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.melvilia.zuan.server.PrireniaPlatform;
import com.prirenia.Platform;
import com.prirenia.beans.SearchScope;
import com.prirenia.util.information.AppConfig2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class SearchResultTest {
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
	public void theSearchWindowOpensTheSearchPage() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		SearchWindowManager.createSmallWindow(host, 0, 100, SearchScope.PAN_APP);
		assertTrue(SearchWindowManager.isWindowShowing());
		Intent service = shadowOf(host).getNextStartedService();
		assertEquals(FloatWindowService.class.getName(), service.getComponent().getClassName());
		// a tap on the window opens the search page
		ShadowWindowManagerImpl wm = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
		// The search window is taken to be the last view added to the window manager, so any view
		// added after it would be picked instead.
		View window = wm.getViews().get(wm.getViews().size() - 1);
		// Both events sit at (5,5) with time 0, a down followed by an up, as a tap would arrive.
		window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		// The search page is started through the application rather than the host activity, so the
		// application's shadow is the one that records it.
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SearchResult.class.getName(), opened.getComponent().getClassName());
		SearchWindowManager.removeSearchWindow();
		assertTrue(!SearchWindowManager.isWindowShowing());
	}

	@Test
	public void searchesTheTypedWordAndKeepsItInTheHistory() throws Exception {
		final SearchResult page = Robolectric.buildActivity(SearchResult.class).setup().get();
		// the search code comes from the platform
		Platform.until(() -> AppConfig2.appCode.equals("sc1024"));
		page.searchInput.setText("天气 预报");
		// The search action builds the URL from three parts: from=sc1024; the word percent-encoded
		// as UTF-8, with its space written as +; and uid as the md5 of the app key string.
		page.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Platform.until(() -> page.database.getRecentSearches().size() == 1);
		assertEquals("http://m.baidu.com/s?from=sc1024&word=%E5%A4%A9%E6%B0%94+%E9%A2%84%E6%8A%A5&uid="
				+ SearchResult.md5("YOUR_APP_KEY"), shadowOf(page.webView).getLastLoadedUrl());
		assertEquals(View.VISIBLE, page.resultPanel.getVisibility());
		assertEquals("天气 预报", page.database.getRecentSearches().get(0).getSearchInfo());

		// the next visit lists it, and typing its start suggests it
		final SearchResult again = Robolectric.buildActivity(SearchResult.class).setup().get();
		// A new SearchResult instance lists the history saved by the first one, so the database
		// persists across activity instances.
		Platform.until(() -> again.historyList.getAdapter() != null);
		assertEquals(1, again.historyList.getAdapter().getCount());
		again.searchInput.setText("天气");
		Platform.until(() -> again.suggestions != null);
		assertEquals("天气 预报", again.suggestions.get(0).getSearchInfo());
	}
}
