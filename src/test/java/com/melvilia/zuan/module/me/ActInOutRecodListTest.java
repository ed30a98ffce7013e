/*
 * Opens ActInOutRecodList for logged-in user "1" and reads the list built from that user's "log"
 * rows. It counts day headers and items by view type and checks the size of the first page. It
 * also checks the balance and signed amounts of the two newest rows, and that the error layout
 * stays hidden.
 */
package com.melvilia.zuan.module.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melvilia.zuan.R;
import com.melvilia.zuan.base.AppMelvilia;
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

/** Income and expense list (1016), opened as the "me" page opens it, on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppMelvilia.class)
public class ActInOutRecodListTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        // Clears the shared UserInfo instance so a login from an earlier test in the same run does
        // not leak into this one.
        UserInfo.getInstance().clear();
    }

    @Test
    public void theLogIsListedByDayWithTheBalanceAfterEachRow() throws Exception {
        MeTests.login(server, "1");
        // Counted before the screen opens, as the ceiling for how many items the first page can
        // show.
        int rows = MeTests.rows(server, "log", "uid", "1").size();
        ActInOutRecodList a = Robolectric.buildActivity(ActInOutRecodList.class, new Intent(RuntimeEnvironment.getApplication(), ActInOutRecodList.class)).setup().get();
        ListView list = (ListView) a.findViewById(R.id.listview);
        // The list wraps its adapter in a HeaderViewListAdapter because it has headers or footers;
        // unwrapping gives positions without their offset. The cast expects the wrapper to be
        // present.
        ListAdapter adapter = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertTrue(MeTests.until(() -> adapter.getCount() > 0));
        int items = 0, headers = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // View type 1 is a day header; every other type counts as a log row.
            if (adapter.getItemViewType(i) == 1) headers++; else items++;
        }
        // The first page holds at most 10 rows: 14 log rows give 10 items, 3 rows give 3.
        assertEquals(Math.min(rows, 10), items);
        assertTrue(headers >= 1);
        // a day header first, then the newest row: its balance is today's balance
        assertEquals(1, adapter.getItemViewType(0));
        // Position 0 is the day header, so position 1 is the newest row. A null convertView makes
        // getView inflate a fresh row.
        View newest = adapter.getView(1, null, list);
        assertEquals("余额 12.50 元", ((TextView) newest.findViewById(R.id.textview5)).getText().toString());
        // the newest row is a 0.40 commission; the row under it a 10.00 cash-out
        assertEquals(" + 0.40 元", ((TextView) newest.findViewById(R.id.textview4)).getText().toString());
        assertEquals(" - 10.00 元", ((TextView) adapter.getView(2, null, list).findViewById(R.id.textview4)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.layout_error).getVisibility());
    }
}
