/*
 * Drives the weekly income ranking through the screens against the test backend. Two income rows
 * are seeded into the backend's log, and the battlefield screen is opened from a plain activity.
 * Once its three cards load, the second card leads to the rank screen. User 2's 500 fen must
 * outrank logged-in user 1's 300 fen, so user 1 reads as rank 2 and the top weekly total shows as
 * 5.00元.
 */
package com.melvilia.zuan.module.taskhall.activitywar;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melvilia.zuan.AppScreens;
import com.melvilia.zuan.R;
import com.melvilia.zuan.module.taskhall.HallTests;
import com.melvilia.zuan.server.StandInServer;
import com.melvilia.zuan.server.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The activity battlefield opens the weekly rankings, computed from this week's income. */
@RunWith(RobolectricTestRunner.class)
public class ActivityWarActivityTest {

    /**
     * Appends one income row to the backend's log array in place. The id is 100 plus the current
     * row count, so the first call gets 100 and the second 101, which keeps ids distinct. The
     * creation time is the current time in seconds.
     */
    private static void earned(StandInServer server, String uid, int fen) {
        JsonObject log = new JsonObject();
        log.addProperty("id", 100 + server.backend().db.getAsJsonArray("log").size());
        log.addProperty("uid", uid);
        log.addProperty("changes", fen);
        log.addProperty("type", "task");
        log.addProperty("remark", "试玩");
        log.addProperty("created", System.currentTimeMillis() / 1000);
        server.backend().db.getAsJsonArray("log").add(log);
    }

    @Test
    public void theIncomeRankingListsThisWeeksEarnersInOrder() throws Exception {
        StandInServer server = TestBackend.start();
        HallTests.login(server, "1");
        // User 2 earns 500 fen and the logged-in user 1 only 300, so user 1 should come second.
        earned(server, "2", 500);
        earned(server, "1", 300);
        AppScreens screens = new AppScreens(HallTests.app());
        // started from a link of the app (a plain activity stands for the page it is on)
        ActivityWarActivity.gotoActivity(Robolectric.buildActivity(Activity.class).setup().get());
        ActivityWarActivity war = HallTests.next(screens, ActivityWarActivity.class);
        final LinearLayout cards = war.findViewById(R.id.rank_layout);
        // The cards appear only after the screen's data arrives, so the count is polled rather
        // than checked once.
        assertTrue(AppScreens.until(() -> cards.getChildCount() == 3));
        assertTrue(screens.texts().contains("收入排行"));

        // The card at index 1 is the one that opens the income ranking screen.
        cards.getChildAt(1).performClick();
        final RankActivity rank = HallTests.next(screens, RankActivity.class);
        final TextView myRank = rank.findViewById(R.id.my_rank_no);
        // 500 fen beats 300 fen, so user 1's own rank must read 2.
        assertTrue(AppScreens.until(() -> "2".equals(myRank.getText().toString())));
        List<String> texts = screens.texts();
        assertTrue(texts.contains("周累计收益"));
        assertTrue(texts.contains("5.00元"));
        // The higher earner's name must come earlier in the screen's texts than the lower
        // earner's.
        assertTrue(texts.indexOf("李四") < texts.indexOf("张三"));
        assertEquals("收入榜", ((TextView) rank.findViewById(R.id.title_text)).getText().toString());
    }
}
