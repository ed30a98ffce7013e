/*
 * Checks the points wall page, with the platform running for each test. It covers the balance and
 * recommendations on load, the task page after switchPage(100), which list positions open a
 * detail, loading a second page, and the retry view when a page's first load fails.
 */
package com.prirenia.wall.point;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.melvilia.zuan.server.PrireniaPlatform;
import com.prirenia.Platform;
import com.prirenia.beans.AdCreative;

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

	@Test
	public void showsTheBalanceAndTheTaskList() throws Exception {
		final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		Platform.until(() -> a.balanceText.getText().toString().equals("120") && a.recommendList.size() == 2);
		assertEquals("w-1", a.did);

		a.switchPage(100);
		Platform.until(() -> a.userTaskList != null);
		// 111 is finished; 112, 121 and 131 are left
		assertEquals("待完成任务：3个", a.taskView.getText().toString());
		assertEquals(3, a.userTaskList.getTaskList().size());
	}

	@Test
	public void aRecommendationOpensItsDetailButTheHeaderDoesNot() throws Exception {
		final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		Platform.until(() -> a.recommendList.size() == 2);
		RecommendItemClickListener click = new RecommendItemClickListener(a);
		// Position 0 starts nothing, so recommendations begin at position 1; position 2 is the
		// second one, with id 12.
		click.onItemClick(null, null, 0, 0);
		assertNull(shadowOf(a).getNextStartedActivity());

		click.onItemClick(null, null, 2, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(12, ((AdCreative) next.getSerializableExtra("RecommInfo")).getId());
		// Extra keys are matched exactly: this wall uses RecommInfo and Did, while the app wall
		// uses adCreative and DId.
		assertEquals("w-1", next.getStringExtra("Did"));
	}

	@Test
	public void loadMoreAddsThePageAndAFailedFirstPageShowsRetry() throws Exception {
		final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		Platform.until(() -> a.recommendList.size() == 2);
		new MainLoadListener(a).onSecondaryAction();
		Platform.until(() -> a.recommendList.size() == 3);
		// The secondary action appends, taking the list from 2 to 3, and leaves loadMode at 2.
		assertEquals(2, a.loadMode);

		platform.stop();
		System.setProperty("prirenia.base_url", "http://127.0.0.1:9/prirenia/");
		// With the platform stopped and the base URL on loopback port 9, the first load of page
		// 101 fails, so retry shows and the loading view hides.
		a.switchPage(101);
		Platform.until(() -> a.retryLayout.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.loadingLayout.getVisibility());
	}
}
