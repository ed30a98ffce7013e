/*
 * Renders task-detail step rows through AdapterTaskDetailList under Robolectric and checks the
 * texts and visibilities that each mix of flow fields produces. Each test builds its own adapter
 * over a fresh list and calls getView with no recycled view. It then reads the row's widgets
 * directly through text. The second test also passes a listener and polls until the adapter calls
 * it.
 */
package com.melvilia.zuan.module.taskdetail.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melvilia.zuan.AppScreens;
import com.melvilia.zuan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

/** The step rows of a task detail: what each step state shows, and a claim whose time runs out. */
@RunWith(RobolectricTestRunner.class)
public class AdapterTaskDetailListTest {

    /**
     * Only the id, order, status and claim fields vary between steps. The award is always "150",
     * which the finished row shows as "+ 1.50元", so the stored figure is divided by 100 for
     * display.
     */
    private static ItemFlowInfo.Flow flow(String id, int order, int status, int isapply, int isapplyStatus, int applyTime) {
        ItemFlowInfo.Flow f = new ItemFlowInfo.Flow();
        f.id = id;
        f.title = "步骤" + order;
        f.floworder = order;
        f.flow_status = status;
        f.isapply = isapply;
        f.isapply_status = isapplyStatus;
        f.apply_time = applyTime;
        f.award = "150";
        return f;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void eachStepStateHasItsRow() {
        ArrayList<ItemFlowInfo.Flow> flows = new ArrayList<>();
        // Status 2 is a finished step. The next two have status 0 and differ only in isapply: 1
        // gives the claimable text, 0 gives the wait-for-earlier-steps text. The last has no id
        // and status -2, which gives the locked layout.
        flows.add(flow("1", 1, 2, 0, 1, 0));
        flows.add(flow("2", 2, 0, 1, 1, 0));
        flows.add(flow("3", 3, 0, 0, 1, 0));
        flows.add(flow(null, 0, -2, 0, 0, 0));
        AdapterTaskDetailList adapter = new AdapterTaskDetailList(flows, RuntimeEnvironment.getApplication(), null, 2);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        View done = adapter.getView(0, null, parent);
        assertEquals("已完成", text(done, R.id.text_produ));
        assertEquals(View.VISIBLE, done.findViewById(R.id.text_name_line).getVisibility());
        assertEquals(View.GONE, done.findViewById(R.id.text_name).getVisibility());
        assertEquals("+ 1.50元", text(done, R.id.text_money));

        View current = adapter.getView(1, null, parent);
        assertEquals("任务可进行(需要领取才能参与)", text(current, R.id.text_produ));
        // A current step shows its floworder, 2 here, in img_logo.
        assertEquals("2", text(current, R.id.img_logo));

        assertEquals("前面的任务完成以后可参与", text(adapter.getView(2, null, parent), R.id.text_produ));

        View locked = adapter.getView(3, null, parent);
        assertEquals(View.VISIBLE, locked.findViewById(R.id.layout_jiesuo).getVisibility());
        assertEquals(View.GONE, locked.findViewById(R.id.layout_normal).getVisibility());
    }

    @Test
    public void aClaimWhoseTimeRunsOutIsReportedPast() throws Exception {
        ArrayList<ItemFlowInfo.Flow> flows = new ArrayList<>();
        // The step is claimed (isapply 1) but not confirmed (isapply_status 0), with apply_time 1.
        // The listener receives the step's id, "301", when the claim's time runs out.
        flows.add(flow("301", 1, 0, 1, 0, 1));
        final AtomicReference<String> past = new AtomicReference<>();
        AdapterTaskDetailList adapter = new AdapterTaskDetailList(flows, RuntimeEnvironment.getApplication(), past::set, 1);
        final View row = adapter.getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication()));

        // This polls until the listener has been called, rather than sleeping for a fixed time.
        AppScreens.waitFor(() -> past.get() != null);
        assertEquals("301", past.get());
        assertEquals("任务已结束", text(row, R.id.text_produ));
        adapter.destory();
    }
}
