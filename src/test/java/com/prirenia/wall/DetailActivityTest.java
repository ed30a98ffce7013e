/*
 * Checks the app wall's detail page and feedback link, with the platform running for each test.
 * The wall helper waits for the list adapter, so clicks land on loaded rows. The detail test opens
 * the first row, waits for the description's container to become visible, then checks the reported
 * flow, the text and the expand toggle. The feedback test checks the started intent's type and its
 * two-item list, and that FeedbackActivity starts from that intent.
 */
package com.prirenia.wall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.melvilia.zuan.server.PrireniaPlatform;
import com.prirenia.Platform;
import com.prirenia.beans.AdCreative;
import com.prirenia.wall.point.FeedbackActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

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

	private MainActivity wall() throws Exception {
		final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		Platform.until(() -> a.adapter != null);
		return a;
	}

	@Test
	public void theDetailReportsItsOpeningAndShowsTheApp() throws Exception {
		MainActivity wall = wall();
		wall.listView.performItemClick(null, 0, 0);
		Intent intent = shadowOf(wall).getNextStartedActivity();
		final DetailActivity d = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
		// Loading is over once the description's grandparent is visible; the null check avoids
		// reaching through a parent that is not attached yet.
		Platform.until(() -> d.descriptionView.getParent() != null
				&& ((View) d.descriptionView.getParent().getParent()).getVisibility() == View.VISIBLE);
		assertTrue(platform.flows.contains("w-1/11"));
		assertEquals("简单好用的记账工具，收支一目了然。", d.descriptionView.getText().toString());
		d.expandToggle.performClick();
		assertEquals("收起", d.expandToggle.getText().toString());
		assertEquals(30, d.descriptionView.getMaxLines());
	}

	@Test
	public void theFeedbackLinkListsTheWallsApps() throws Exception {
		MainActivity wall = wall();
		new FeedbackClickListener(wall).onClick(null);
		Intent intent = shadowOf(wall).getNextStartedActivity();
		assertEquals(FeedbackActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("RecommonWall", intent.getStringExtra("type"));
		// The list arrives as a Serializable extra and is cast unchecked; its two items match the
		// wall's two rows.
		List<AdCreative> list = (List<AdCreative>) intent.getSerializableExtra("list");
		assertEquals(2, list.size());
		Robolectric.buildActivity(FeedbackActivity.class, intent).setup();
	}
}
