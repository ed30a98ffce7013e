/*
 * Robolectric tests of TabHomeActivity, each run against a new backend from TestBackend.start()
 * with user "1" logged in. Helpers build a fully set-up activity from an explicit intent and find
 * the tab fragment of a given class in its support fragment manager. A third helper finds the
 * notice dialog whose title equals the highest-id category-"1" notice in the server's "notices"
 * data. The tests cover tab switching, the notice pop-up, the mini-game badge, pressing back twice
 * to exit, and how new intents are routed by their "type", "taskTab" and "jumpUrl" extras.
 */
package com.melvilia.zuan.base;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;
import com.melvilia.zuan.AppScreens;
import com.melvilia.zuan.R;
import com.melvilia.zuan.TestUsers;
import com.melvilia.zuan.module.me.FragmentMe;
import com.melvilia.zuan.module.taskhall.FragmentTabTaskHall;
import com.melvilia.zuan.module.taskrecord.TaskRecordTobTabFragment;
import com.melvilia.zuan.module.taskhall.gonggao.ActGonggao;
import com.melvilia.zuan.server.StandInServer;
import com.melvilia.zuan.server.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TabHomeActivityTest {
    /**
     * Recreated in setUp for every test, so data one test changes, such as game_reds, does not
     * carry over into the next.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        // Login takes the server started on the line above, so these two calls must stay in this
        // order.
        TestUsers.login(server, "1");
        AppScreens.freshMiDongSdk();
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so its views and tab
     * fragments exist when the controller is returned.
     */
    private static ActivityController<TabHomeActivity> home(Intent intent) {
        return Robolectric.buildActivity(TabHomeActivity.class, intent).setup();
    }

    private static Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), TabHomeActivity.class);
    }

    /** The notice pop-up, while it shows. */
    private Dialog notice() {
        // Every dialog shown during the test is returned here, including ones already dismissed,
        // hence the isShowing check. A dialog without tv_title is skipped before its text is cast
        // and read.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.tv_title) != null
                    && newestNotice().equals(((TextView) d.findViewById(R.id.tv_title)).getText().toString())) return d;
        }
        // Null means no showing dialog carries the newest notice title; the second launch in the
        // notice test asserts exactly this.
        return null;
    }

    private static Fragment tab(TabHomeActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        // Throwing here makes a missing fragment fail with its class name, instead of a
        // NullPointerException at the isHidden call.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The newest notice of category 1 in the stand-in's data. */
    private String newestNotice() {
        String title = null;
        // Any id of 0 or more beats the start value of -1 on the first matching row.
        int id = -1;
        for (com.google.gson.JsonElement e : server.backend().db.getAsJsonArray("notices")) {
            com.google.gson.JsonObject n = e.getAsJsonObject();
            // The comparison is strict, so of two rows sharing the highest id the first one listed
            // is kept. For example, category-"1" rows with ids 3 and 7 leave the title of id 7.
            if ("1".equals(n.get("category").getAsString()) && n.get("id").getAsInt() > id) {
                id = n.get("id").getAsInt();
                title = n.get("title").getAsString();
            }
        }
        return title;
    }

    @Test
    public void theFourTabsSwitch() {
        TabHomeActivity activity = home(intent()).get();
        CommonTabLayout tabs = (CommonTabLayout) activity.findViewById(R.id.bottom_tab_layout);
        // The tab layout has one child view per tab; index 3 holds FragmentMe and index 2
        // TaskRecordTobTabFragment.
        assertEquals(4, tabs.getChildCount());
        tabs.getChildAt(3).performClick();
        // Idling the main looper runs any work the click left queued, such as fragment
        // transactions, before visibility is checked.
        shadowOf(getMainLooper()).idle();
        assertEquals(3, activity.currentTabPosition);
        assertFalse(tab(activity, FragmentMe.class).isHidden());
        // The other tabs' fragments stay in the manager and are hidden rather than removed, which
        // is why tab() still finds them.
        assertTrue(tab(activity, FragmentTabTaskHall.class).isHidden());
        tabs.getChildAt(2).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(2, activity.currentTabPosition);
        assertFalse(tab(activity, TaskRecordTobTabFragment.class).isHidden());
        assertTrue(tab(activity, FragmentMe.class).isHidden());
    }

    @Test
    public void theNoticePopupShowsUntilTheUserSaysNotAgain() throws Exception {
        home(intent());
        assertTrue(AppScreens.until(() -> notice() != null));
        // Per the test name, a click on tv_text is the user's "not again" answer. The second
        // launch below checks that the choice outlives this activity instance.
        notice().findViewById(R.id.tv_text).performClick();

        home(intent());
        // Lets AppScreens.run(1500) pass so a delayed pop-up would have had time to show before
        // the null check.
        AppScreens.run(1500);
        assertEquals(null, notice());
    }

    @Test
    public void theMiniGameBadgeShowsWhileThereAreGameRedPackets() throws Exception {
        // The badge is checked on a new activity after each change of game_reds: 1 expects
        // VISIBLE, 0 expects GONE.
        TestUsers.user(server, "1").addProperty("game_reds", 1);
        TabHomeActivity activity = home(intent()).get();
        assertTrue(AppScreens.until(() -> activity.findViewById(R.id.baoqu_red_iv).getVisibility() == View.VISIBLE));

        TestUsers.user(server, "1").addProperty("game_reds", 0);
        TabHomeActivity other = home(intent()).get();
        assertTrue(AppScreens.until(() -> other.findViewById(R.id.baoqu_red_iv).getVisibility() == View.GONE));
    }

    @Test
    public void backTwiceExits() {
        TabHomeActivity activity = home(intent()).get();
        activity.onBackPressed();
        assertEquals("再按一次返回键退出", AppScreens.toast());
        assertFalse(activity.isFinishing());
        // No time passes between the two presses, so the second one lands while the first press's
        // toast state still holds.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newIntentsSelectTabsOrFollowTheirLink() {
        ActivityController<TabHomeActivity> controller = home(intent());
        TabHomeActivity activity = controller.get();
        CommonTabLayout tabs = (CommonTabLayout) activity.findViewById(R.id.bottom_tab_layout);
        // newIntent delivers each intent to the same resumed activity, so the same tabs view is
        // read each time. Type 3 selects tab 1, type 4 selects tab 2, and type 1 with taskTab 0
        // selects tab 0.
        controller.newIntent(intent().putExtra("type", 3));
        assertEquals(1, tabs.getCurrentTab());
        controller.newIntent(intent().putExtra("type", 4));
        assertEquals(2, tabs.getCurrentTab());
        controller.newIntent(intent().putExtra("type", 1).putExtra("taskTab", 0));
        assertEquals(0, tabs.getCurrentTab());
        controller.newIntent(intent().putExtra("jumpUrl", "syz://open?syzType=13"));
        // A jumpUrl with syzType=13 starts ActGonggao rather than selecting a tab.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActGonggao.class.getName(), started.getComponent().getClassName());
    }
}
