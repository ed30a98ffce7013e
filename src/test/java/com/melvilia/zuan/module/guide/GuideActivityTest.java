/*
 * Checks that GuideActivity.gotoActivity starts the guide from a plain host activity, that tapping
 * i_know finishes it, and that a later gotoActivity call starts nothing. The dismissal therefore
 * has to persist beyond the finished activity instance.
 */
package com.melvilia.zuan.module.guide;

import android.app.Activity;
import android.content.Intent;

import com.melvilia.zuan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    @Test
    public void theGuideShowsOnceUntilItIsDismissed() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GuideActivity.gotoActivity(host);
        Intent guide = shadowOf(host).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());

        GuideActivity activity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        activity.findViewById(R.id.i_know).performClick();
        assertTrue(activity.isFinishing());

        GuideActivity.gotoActivity(host);
        // The earlier getNextStartedActivity call already took the first guide intent off the
        // queue, so null means this second call started nothing.
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
