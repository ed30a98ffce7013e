package com.melvilia.zuan.module.taskhall.shoututask;

import android.widget.ListView;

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

/** Apprentice reward tiers; a tier is paid when enough friends joined, and spends them. */
@RunWith(RobolectricTestRunner.class)
public class ShouTuTaskActivityTest {

    @Test
    public void claimsTheTierTheFriendsReachAndSpendsThem() throws Exception {
        StandInServer server = TestBackend.start();
        HallTests.login(server, "1");
        int before = HallTests.credits(server, "1");
        AppScreens screens = new AppScreens(HallTests.app());
        ShouTuTaskActivity.gotoActivity(HallTests.app());
        final ShouTuTaskActivity activity = HallTests.next(screens, ShouTuTaskActivity.class);
        final ListView list = activity.findViewById(R.id.listview);
        assertTrue(AppScreens.until(() -> screens.texts().contains("可领奖有效徒弟数: 1人") && list.getChildCount() > 1));
        assertTrue(screens.texts().contains("+1.00元"));

        // the first tier needs one friend: it is paid and the friend is spent
        list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.button).performClick();
        assertTrue(AppScreens.until(() -> screens.texts().contains("可领奖有效徒弟数: 0人")));
        assertEquals(before + 100, HallTests.credits(server, "1"));

        // without friends left the same row offers to go recruiting instead of asking the server
        list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.button).performClick();
        assertTrue(HallTests.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("您当前的有效徒弟数不足，立即去收徒?"));
        assertEquals(before + 100, HallTests.credits(server, "1"));

        // the claim is in the records
        activity.findViewById(R.id.commit).performClick();
        final GetRecordActivity records = HallTests.next(screens, GetRecordActivity.class);
        assertTrue(AppScreens.until(() -> HallTests.texts(records.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("1人", "+1.00元"))));
    }
}
