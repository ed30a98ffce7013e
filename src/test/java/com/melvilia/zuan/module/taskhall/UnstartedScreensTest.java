package com.melvilia.zuan.module.taskhall;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import ad.manager.os.df.AppSummaryObject;
import com.melvilia.zuan.R;
import com.melvilia.zuan.module.taskhall.activitywar.ActivityDetailActivity;
import com.melvilia.zuan.module.taskhall.advert.youmi.OfferWallAdDetailActivity;
import com.melvilia.zuan.module.taskhall.oneyuantask.OneYuanVerticalViewPagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens nothing in the app starts open when the host starts them. */
@RunWith(RobolectricTestRunner.class)
public class UnstartedScreensTest {

    @Test
    public void openWhenTheHostStartsThem() {
        ActivityDetailActivity detail = Robolectric.buildActivity(ActivityDetailActivity.class, new Intent()).setup().get();
        assertEquals("活动详情", ((TextView) detail.findViewById(R.id.title_text)).getText().toString());
        assertFalse(Robolectric.buildActivity(OneYuanVerticalViewPagerActivity.class, new Intent()).setup().get().isFinishing());
        // the offer-wall detail needs the wall's item; without it the screen closes at once
        assertTrue(Robolectric.buildActivity(OfferWallAdDetailActivity.class, new Intent()).create().get().isFinishing());
        // with it, a detail load that fails after the screen was left shows no dialog
        Intent withAd = new Intent().putExtra("ad", new AppSummaryObject());
        ActivityController<OfferWallAdDetailActivity> wall = Robolectric.buildActivity(OfferWallAdDetailActivity.class, withAd).setup();
        ShadowDialog.reset();
        wall.pause().resume().get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
