/*
 * Tests the offer-wall list against the test backend. A shared helper logs in, marks the SIM
 * ready, opens the list and waits for two walls. Tapping a wall is expected to add a row to the
 * backend's wall_opens array, and the tests count those rows to tell whether an open went through.
 * With the first wall's daylimit set to 1, a second tap must bring up the refusal dialog and leave
 * the count at one. A separate test follows the points-log button for user 2.
 */
package com.melvilia.zuan.module.taskhall.advert;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.melvilia.zuan.AppScreens;
import com.melvilia.zuan.R;
import com.melvilia.zuan.module.taskhall.HallTests;
import com.melvilia.zuan.server.StandInServer;
import com.melvilia.zuan.server.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The offer-wall hall; a wall opens through its SDK after the server's day limit allows it. */
@RunWith(RobolectricTestRunner.class)
public class ActAdvertListTest {

    /**
     * The backend must already be started, since login writes to it. The SIM state is set to ready
     * before the screen opens, and the helper returns only once the list holds two walls.
     */
    private ListView open(StandInServer server, AppScreens screens) throws Exception {
        HallTests.login(server, "1");
        TelephonyManager tm = (TelephonyManager) HallTests.app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        ActAdvertList.gotoActivity(HallTests.app());
        ActAdvertList activity = HallTests.next(screens, ActAdvertList.class);
        final ListView list = activity.findViewById(R.id.listview);
        assertTrue(AppScreens.until(() -> list.getCount() == 2));
        return list;
    }

    /**
     * wall_opens does not exist until the first open, so an empty array is returned instead and
     * size() reads 0 rather than failing.
     */
    private static JsonArray opens(StandInServer server) {
        return server.backend().db.has("wall_opens") ? server.backend().db.getAsJsonArray("wall_opens") : new JsonArray();
    }

    @Test
    public void listsTheWallsAndOpensOneWithinItsDayLimit() throws Exception {
        StandInServer server = TestBackend.start();
        AppScreens screens = new AppScreens(HallTests.app());
        ListView list = open(server, screens);
        assertTrue(screens.texts().contains("网盟赚钱大厅"));
        assertTrue(screens.texts().contains("点乐"));

        // Taps the first row, whose wall has id 1, as the assertion below checks.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(AppScreens.until(() -> opens(server).size() == 1));
        assertEquals("1", opens(server).get(0).getAsJsonObject().get("id").getAsString());
    }

    @Test
    public void aWallUsedUpTodayIsRefused() throws Exception {
        StandInServer server = TestBackend.start();
        // Limits wall 1 to one open per day by editing its backend row before the screen loads.
        HallTests.row(server, "offer_walls", "id", "1").addProperty("daylimit", 1);
        AppScreens screens = new AppScreens(HallTests.app());
        ListView list = open(server, screens);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(AppScreens.until(() -> opens(server).size() == 1));

        // A second tap on the same wall must be refused. The refusal text is searched among all
        // shown dialogs, and the open count must stay at 1.
        list.performItemClick(list.getChildAt(0), 0, 0);
        // shown (a late reply of another screen may close the app's one dialog at once)
        assertTrue(AppScreens.until(() -> {
            for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
                android.view.View msg = d.findViewById(com.melvilia.tool.R.id.tv_msm);
                if (msg != null && "当前渠道不能进了，请明天再来吧！".equals(((android.widget.TextView) msg).getText().toString())) return true;
            }
            return false;
        }));
        assertEquals(1, opens(server).size());
    }

    @Test
    public void thePointsLogListsTheUsersWallCredits() throws Exception {
        StandInServer server = TestBackend.start();
        HallTests.login(server, "2");
        AppScreens screens = new AppScreens(HallTests.app());
        ActAdvertList.gotoActivity(HallTests.app());
        ActAdvertList walls = HallTests.next(screens, ActAdvertList.class);
        // The OK button leads to the points log, which should list user 2's wall credit entry.
        walls.findViewById(R.id.btn_ok).performClick();
        HallTests.next(screens, ActJifenRecodList.class);
        assertTrue(AppScreens.until(() -> screens.texts().contains("天气通 注册")));
        assertTrue(screens.texts().contains("积分奖励记录"));
    }
}
