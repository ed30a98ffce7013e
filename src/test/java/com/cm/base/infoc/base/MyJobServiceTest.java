/*
 * Checks with Robolectric that MyJobService, started with null job parameters, accepts the job and
 * later finishes it while asking to be rescheduled.
 */
package com.cm.base.infoc.base;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowJobService;

@RunWith(RobolectricTestRunner.class)
public class MyJobServiceTest {

    @Test
    public void jobEndsAndAsksForRetryWhenReporterIsNotSetUp() throws Exception {
        MyJobService service = Robolectric.setupService(MyJobService.class);
        // True means the job is still running when onStartJob returns, so the finish is awaited
        // below.
        assertTrue(service.onStartJob(null));
        ShadowJobService shadow = shadowOf(service);
        // Polls for up to 20 s, draining the main looper every 20 ms so work posted back from
        // other threads can run.
        long end = System.currentTimeMillis() + 20000;
        while (!shadow.getIsJobFinished() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(shadow.getIsJobFinished());
        assertTrue(shadow.getIsRescheduleNeeded());
    }
}
