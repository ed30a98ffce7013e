/*
 * Opens the record screen for a logged-in user and checks its pages by reading every TextView
 * under the window's decor view. The outer pager (view_pager) switches between the trial and
 * experience records. Inside the latter, a nested pager found by the tab_view_pager id switches
 * among its lists. Data arrives asynchronously from the test backend, so checks go through waitFor
 * rather than asserting at once. The recursive helpers texts, pager and find all walk the view
 * tree depth first, visiting children in index order.
 */
package com.melvilia.zuan.module.taskrecord;

import static com.melvilia.zuan.AppScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvilia.tool.http.Request;
import com.melvilia.tool.image.ImageLoderConfigUtils;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.AppMelvilia;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.server.TestBackend;

import java.time.Duration;
import java.util.concurrent.Callable;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** 参与记录: 试玩记录 and the three pages of 体验记录 on the backend stand-in's records of 张三. */
@RunWith(RobolectricTestRunner.class)
public class TaskRecordTabActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        AppMelvilia.context = app;
        Request.init(app);
        ImageLoderConfigUtils.initImageLoderConfig(app);
        UserInfo.getInstance().setUid("1");
        UserInfo.getInstance().setAuth("a1b2c3d4e5f60718293a4b5c6d7e8f90");
    }

    /**
     * Adds the text of v and of every descendant TextView to out. Views that are neither a
     * TextView nor a ViewGroup contribute nothing.
     */
    private static void texts(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /**
     * Returns true only when each wanted string occurs as a substring of some shown text, and an
     * empty wanted list returns true. Because matching is by substring, a short label also matches
     * any longer text that contains it.
     */
    private static boolean shows(Activity a, String... wanted) {
        List<String> all = new ArrayList<>();
        texts(a.getWindow().getDecorView(), all);
        for (String w : wanted) {
            boolean found = false;
            for (String t : all) found |= t.contains(w);
            if (!found) return false;
        }
        return true;
    }

    private static ViewPager pager(View v) {
        // Returns the first ViewPager carrying the tab_view_pager id in depth-first order, or null
        // when none is attached yet.
        if (v instanceof ViewPager && v.getId() == R.id.tab_view_pager) return (ViewPager) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ViewPager p = pager(((ViewGroup) v).getChildAt(i));
                if (p != null) return p;
            }
        }
        return null;
    }

    @Test
    public void recordsOfTrialsReviewsAndTasksTakenPartIn() throws Exception {
        TaskRecordTabActivity.launch(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        final Activity a = Robolectric.buildActivity(TaskRecordTabActivity.class, intent).setup().get();

        // 试玩记录: the tasks 张三 has joined
        waitFor(() -> shows(a, "天天消消乐", "极速借"));
        // 体验记录 (the next page, built beside it): the step under review, grouped by day, and its reviews
        ((ViewPager) a.findViewById(R.id.view_pager)).setCurrentItem(1);
        // Page 1 groups the steps under review by day with a daily total, here 1.50 yuan, beside a
        // review list showing both pending and passed states.
        waitFor(() -> shows(a, "合计1.50元", "审核中", "已通过"));
        // 参与记录: 极速借 goes on, 天天消消乐's claim ran out
        final ViewPager inner = pager(a.getWindow().getDecorView());
        assertNotNull(inner);
        inner.setCurrentItem(2);
        // Inner page 2 lists the tasks taken part in: one still open with a continue action, and
        // one whose claim expired.
        waitFor(() -> shows(a, "继续", "已过期"));
        // a record opens its task
        View row = find(a.getWindow().getDecorView(), "继续");
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        // The loop above climbs from the matched TextView to the first ancestor that has a click
        // listener. Clicking that ancestor starts the task detail activity.
        row.performClick();
        Intent task = shadowOf(app).getNextStartedActivity();
        assertEquals("com.melvilia.zuan.module.taskdetail.ActTaskDetailWeike", task.getComponent().getClassName());
    }

    @Test
    public void aUserWithoutRecordsIsToldSo() throws Exception {
        UserInfo.getInstance().setUid("3");
        UserInfo.getInstance().setAuth("9988776655443322110099887766554a");
        TaskRecordTabActivity.launch(app);
        final Activity a = Robolectric.buildActivity(TaskRecordTabActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ((ViewPager) a.findViewById(R.id.view_pager)).setCurrentItem(1);
        // 体验记录 and its reviews both say so
        waitFor(() -> {
            List<String> all = new ArrayList<>();
            texts(a.getWindow().getDecorView(), all);
            // User 3 has no records, so both lists on page 1 show the empty-record text. frequency
            // counts exact matches and requires exactly two.
            return Collections.frequency(all, "暂无任务记录") == 2;
        });
    }

    private static View find(View v, String text) {
        // Unlike shows, find needs an exact text match. It returns the first such TextView depth
        // first, or null.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
