/*
 * Checks the points wall's detail page, reached by tapping the first recommendation on the points
 * wall, with the platform running for each test. It covers the task rows and the reported flow,
 * the download click and the installed-status report. It also covers launching the app, after
 * which DetailService reports again once the main looper's clock moves 61 seconds on.
 */
package com.prirenia.wall.point;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvilia.zuan.server.PrireniaPlatform;
import com.prirenia.Platform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
	PrireniaPlatform platform;

	@Before
	public void setUp() throws Exception {
		platform = Platform.start();
	}

	@After
	public void tearDown() {
		platform.stop();
	}

	/** Opened from the points wall as RecommendItemClickListener opens it, on 天天记账 (tasks 111 and 112). */
	private DetailActivity openFirst() throws Exception {
		final MainActivity wall = Robolectric.buildActivity(MainActivity.class).setup().get();
		Platform.until(() -> wall.recommendList.size() == 2);
		// Position 1 is the first recommendation, since position 0 on the points wall starts
		// nothing.
		new RecommendItemClickListener(wall).onItemClick(null, null, 1, 0);
		Intent intent = org.robolectric.Shadows.shadowOf(wall).getNextStartedActivity();
		return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
	}

	/** Row texts by id inside its right part: 1 task name, 2 status, 3 points. */
	private static String text(View row, int id) {
		return ((TextView) ((ViewGroup) row).getChildAt(1).findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheTaskStepsAndReportsTheFlow() throws Exception {
		final DetailActivity d = openFirst();
		Platform.until(() -> d.taskAdapter != null);
		assertTrue(platform.flows.contains("w-1/11"));
		// There are three rows for the two tasks; the task rows sit at positions 1 and 2.
		assertEquals(3, d.taskAdapter.getCount());
		View first = d.taskAdapter.getView(1, null, d.taskListView);
		assertEquals("任务完成", text(first, 2));
		assertEquals("完成", text(first, 3));
		// 112 must be done within a day of 111 (finished 2026-12-01): that day is over
		View second = d.taskAdapter.getView(2, null, d.taskListView);
		assertEquals("任务已过期", text(second, 2));
		assertEquals("次日再打开一次", text(second, 1));
		assertEquals("免费下载", d.downloadButton.getText().toString());
	}

	@Test
	public void downloadStartsAndTheStatusIsReported() throws Exception {
		final DetailActivity d = openFirst();
		Platform.until(() -> d.taskAdapter != null);
		d.downloadButton.performClick();
		Platform.until(() -> platform.clicks.contains("w-1"));
		assertEquals("下载中", d.downloadButton.getText().toString());
		// currentState 20 goes with the downloading label, and the click must also reach the
		// platform as a click for w-1.
		assertEquals(20, d.currentState);

		// submitApkStatus(1) is reported as a status ending in /11/1, the same form as the other
		// status reports, and a success toast follows.
		d.submitApkStatus(1);
		Platform.until(() -> platform.statuses.contains("000000000000000/11/1"));
		Platform.until(() -> "提交应用安装状态成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void openingTheAppReportsItAgainAfterTheTrial() throws Exception {
		final DetailActivity d = openFirst();
		// launchApp starts the package's main activity and also a DetailService, whose intent is
		// replayed here with start id 1.
		d.launchApp(d.recommInfo.getPackageName(), d.recommInfo.getMainActivity());
		assertEquals("com.example.jizhang.Main",
				org.robolectric.Shadows.shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		Intent start = org.robolectric.Shadows.shadowOf(d).getNextStartedService();
		Robolectric.buildService(DetailService.class, start).create().startCommand(0, 1);
		// The status ending in /11/3 arrives only after the looper's clock moves 61 seconds on.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
		Platform.until(() -> platform.statuses.contains("000000000000000/11/3"));
	}
}
