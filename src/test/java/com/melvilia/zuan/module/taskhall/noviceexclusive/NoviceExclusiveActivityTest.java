/*
 * Checks that opening the novice packet screen for user 1 straight away starts the packet-opening
 * screen for a packet whose task count is met. The config's type-1 packet is set to need 0 tasks,
 * so it counts as reached. Opening it pays 50 fen once. A second opening is refused with a toast
 * and adds no further credit.
 */
package com.melvilia.zuan.module.taskhall.noviceexclusive;

import android.content.Intent;

import com.google.gson.JsonElement;
import com.melvilia.zuan.AppScreens;
import com.melvilia.zuan.R;
import com.melvilia.zuan.module.taskhall.HallTests;
import com.melvilia.zuan.server.StandInServer;
import com.melvilia.zuan.server.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The novice red packets; a packet the user reached opens by itself and pays once. */
@RunWith(RobolectricTestRunner.class)
public class NoviceExclusiveActivityTest {

    @Test
    public void aReachedPacketOpensByItselfAndPaysOnce() throws Exception {
        StandInServer server = TestBackend.start();
        HallTests.login(server, "1");
        // the middle packet needs no task here, the right one still ten
        for (JsonElement e : server.backend().db.getAsJsonObject("config").getAsJsonArray("novice_packets")) {
            if (e.getAsJsonObject().get("type").getAsInt() == 1) e.getAsJsonObject().addProperty("tasks", 0);
        }
        int before = HallTests.credits(server, "1");
        AppScreens screens = new AppScreens(HallTests.app());
        NoviceExclusiveActivity.launch(HallTests.app());
        HallTests.next(screens, NoviceExclusiveActivity.class);
        final Intent[] open = new Intent[1];
        // The started intent is captured inside the polled lambda through a one-element array,
        // because a lambda can only read effectively final locals.
        assertTrue(AppScreens.until(() -> (open[0] = shadowOf(HallTests.app()).getNextStartedActivity()) != null));
        assertTrue(screens.texts().contains("完成10次任务"));
        assertEquals(NoviceOpenRedPacketsActivity.class.getName(), open[0].getComponent().getClassName());
        assertEquals(1, open[0].getIntExtra("type", 0));

        // The captured intent is started by hand, since the shadow only records that a start was
        // requested.
        final NoviceOpenRedPacketsActivity packet = screens.start(NoviceOpenRedPacketsActivity.class, open[0]);
        packet.findViewById(R.id.iv_open_red_packets).performClick();
        assertTrue(AppScreens.until(() -> screens.texts().contains("恭喜您获得")));
        assertTrue(screens.texts().contains("0.50元"));
        // 0.50元 is 50 fen, which matches the credit difference.
        assertEquals(before + 50, HallTests.credits(server, "1"));

        // the same packet opened again is refused
        NoviceOpenRedPacketsActivity again = screens.start(NoviceOpenRedPacketsActivity.class, open[0]);
        // Reusing the same intent asks for the type-1 packet again; the server refuses and credits
        // stay unchanged.
        again.findViewById(R.id.iv_open_red_packets).performClick();
        assertTrue(AppScreens.until(() -> "红包已领取".equals(HallTests.toast())));
        assertEquals(before + 50, HallTests.credits(server, "1"));
    }
}
