/*
 * Opens the claimed-task records screen for user 1 and gives up one claimed step. Before the
 * screen opens, the seeded progress row for flow 102 gets a created time of now, so that claim
 * counts as unexpired. Rows are read through the adapter that the ListView's HeaderViewListAdapter
 * wraps. The test taps the give-up button on row 0 and confirms in the dialog. It then checks that
 * the row's button turns invisible and that the server's progress status for flow 102 is no longer
 * 0.
 */
package com.melvilia.zuan.module.me.taskgetrecordlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.AppMelvilia;
import com.melvilia.zuan.module.me.MeTests;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.server.StandInServer;
import com.melvilia.zuan.server.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Claimed-task records (anothertask/gettaskslist), opened as the "me" page opens them; giving a task up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppMelvilia.class)
public class ActTaskGetRecodListTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        UserInfo.getInstance().clear();
    }

    @Test
    public void theClaimedTasksAreListedAndOneCanBeGivenUp() throws Exception {
        MeTests.login(server, "1");
        // the claim of step 102 was made just now, so it has not expired
        MeTests.rows(server, "progress", "flow_id", "102").get(0).addProperty("created", System.currentTimeMillis() / 1000);
        ActTaskGetRecodList a = Robolectric.buildActivity(ActTaskGetRecodList.class, new Intent(RuntimeEnvironment.getApplication(), ActTaskGetRecodList.class)).setup().get();
        assertEquals("全部", ((TextView) a.findViewById(R.id.title_text)).getText().toString());
        ListView list = (ListView) a.findViewById(R.id.listview);
        // The list carries header or footer views, so getAdapter returns a HeaderViewListAdapter;
        // unwrapping it keeps row indexes free of the header offset.
        ListAdapter adapter = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // the user's four claims at the stand-in
        assertTrue(MeTests.until(() -> adapter.getCount() == 4));
        // none was given up or has expired (one is under review), so each reads as claimed; the newest is step 102
        for (int i = 0; i < adapter.getCount(); i++) {
            assertEquals(View.VISIBLE, adapter.getView(i, null, list).findViewById(R.id.btn_ok).getVisibility());
        }
        // Row 0 is step 102, the newest claim, because the list is ordered newest first.
        int claimed = 0;
        View row = adapter.getView(claimed, null, list);
        assertEquals("放弃", ((TextView) row.findViewById(R.id.btn_ok)).getText().toString());
        assertEquals("天天消消乐", ((TextView) row.findViewById(R.id.text_name)).getText().toString());
        row.findViewById(R.id.btn_ok).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_ok).performClick();
        assertTrue(MeTests.until(() -> "放弃任务成功".equals(MeTests.toast())));
        // A final copy of the index so the lambda below can capture it.
        final int given = claimed;
        // The wait expects INVISIBLE specifically, not GONE, after the list has refreshed.
        assertTrue(MeTests.until(() -> adapter.getView(given, null, list).findViewById(R.id.btn_ok).getVisibility() == View.INVISIBLE));
        for (JsonObject p : MeTests.rows(server, "progress", "uid", "1")) {
            // Any non-zero status passes, so the test does not fix which status a given-up claim
            // receives.
            if ("102".equals(p.get("flow_id").getAsString())) assertTrue(p.get("status").getAsInt() != 0);
        }
    }
}
