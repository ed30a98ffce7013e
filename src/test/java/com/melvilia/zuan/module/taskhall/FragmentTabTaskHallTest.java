package com.melvilia.zuan.module.taskhall;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melvilia.zuan.AppScreens;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.TabHomeActivity;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.server.StandInServer;
import com.melvilia.zuan.server.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The hall tab of the home screen, with the server's task tabs and lists. */
@RunWith(RobolectricTestRunner.class)
public class FragmentTabTaskHallTest {

    /**
     * This searches the attached support fragments on every call instead of caching a view, and
     * throws AssertionError when no hall tab is attached.
     */
    private static View hall(TabHomeActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentTabTaskHall) return f.getView();
        }
        throw new AssertionError("no hall tab");
    }

    @Test
    public void showsTheBalanceTheServersTabsAndTheirTasks() throws Exception {
        StandInServer server = TestBackend.start();
        HallTests.login(server, "1");
        AppScreens screens = new AppScreens(HallTests.app());
        final TabHomeActivity home = screens.start(TabHomeActivity.class, new Intent());
        assertTrue(AppScreens.until(() -> HallTests.texts(hall(home)).contains("天天消消乐")));
        // a tap on the balance fetches it again
        hall(home).findViewById(R.id.tv_zongyue_nums).performClick();
        assertTrue(AppScreens.until(() -> HallTests.texts(hall(home)).contains("12.5")));
        // the server's tabs come from a request of their own, which may answer later
        assertTrue(AppScreens.until(() -> HallTests.texts(hall(home)).containsAll(java.util.Arrays.asList("试玩", "注册", "高额"))));
        assertTrue(HallTests.texts(hall(home)).contains("任务大厅"));
    }

    @Test
    public void reTappingATabWithASubMenuShowsItsFilterAndThePickedEntryListsItsTasks() throws Exception {
        StandInServer server = TestBackend.start();
        HallTests.login(server, "2");
        AppScreens screens = new AppScreens(HallTests.app());
        final TabHomeActivity home = screens.start(TabHomeActivity.class, new Intent());
        // The fragment itself is kept, not just its view, because each tab's task list is one of
        // its child fragments.
        Fragment found = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (f instanceof FragmentTabTaskHall) found = f;
        final Fragment hall = found;
        // the first tab's list, 试玩
        assertTrue(AppScreens.until(() -> !hall.getChildFragmentManager().getFragments().isEmpty()
                && HallTests.texts(hall.getChildFragmentManager().getFragments().get(0).getView()).contains("走路计步宝")));
        // This view is captured once, so the later checks read the same list fragment after the
        // filter is used.
        final View trial = hall.getChildFragmentManager().getFragments().get(0).getView();
        // 试玩 is selected: a second tap opens its filter
        ((ViewGroup) ((ViewGroup) hall(home).findViewById(R.id.tab_layout)).getChildAt(0)).getChildAt(0).performClick();
        assertEquals(View.VISIBLE, trial.findViewById(R.id.filer_menu_layout).getVisibility());
        ListView filter = trial.findViewById(R.id.list_view);
        // getView builds a new row for position 1 rather than using the one on screen, and
        // clicking that row still picks the entry.
        View novice = filter.getAdapter().getView(1, null, filter);
        assertEquals("新手任务", ((TextView) novice).getText().toString());
        novice.performClick();
        // Requiring 走路计步宝 to be gone shows that the picked entry's tasks replace the earlier list
        // rather than being added to it.
        assertTrue(AppScreens.until(() -> HallTests.texts(trial).contains("极速借") && !HallTests.texts(trial).contains("走路计步宝")));
    }

    @Test
    public void aLoggedOutTapAsksForLoginAndIsReplayedAfterIt() throws Exception {
        StandInServer server = TestBackend.start();
        // With no stored user, the records tap takes the login path.
        UserInfo.getInstance().clear();
        AppScreens screens = new AppScreens(HallTests.app());
        final TabHomeActivity home = screens.start(TabHomeActivity.class, new Intent());
        AppScreens.until(() -> hall(home) != null && hall(home).isShown());
        hall(home).findViewById(R.id.layout_canyujilu).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(HallTests.texts(dialog).contains("需要登录才能查看参与记录，你确定现在登录吗？"));
        dialog.findViewById(com.melvilia.tool.R.id.btn_ok).performClick();
        // The login screen is started for a result, so the result delivered below is what resumes
        // the pending tap.
        ShadowActivity.IntentForResult login = shadowOf(home).getNextStartedActivityForResult();
        assertTrue(login.intent.getComponent().getClassName().endsWith("ActLogin"));

        // the login succeeds: the invite page the tap asked for opens
        HallTests.login(server, "1");
        // The seed user is stored before the result is delivered, so the replayed tap finds a
        // signed-in user.
        shadowOf(home).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
        // The invite page is read from the application's queue of started activities, not from the
        // home activity's queue.
        Intent next = shadowOf(HallTests.app()).getNextStartedActivity();
        assertEquals("com.melvilia.zuan.module.request.ShituActivity", next.getComponent().getClassName());
    }

    @Test
    public void thePlainRedPacketOfAUserWithoutInvitePaysOnce() throws Exception {
        StandInServer server = TestBackend.start();
        HallTests.login(server, "3");
        // Credits are read before the screen opens, so the difference after the claim counts the
        // payments.
        int before = HallTests.credits(server, "3");
        AppScreens screens = new AppScreens(HallTests.app());
        final TabHomeActivity home = screens.start(TabHomeActivity.class, new Intent());
        final View packet = hall(home).findViewById(R.id.img_hongbao);
        assertTrue(AppScreens.until(packet::isShown));

        packet.performClick();
        // tv_ok_2 takes the plain packet, and the btn_ok of the dialog that follows confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok_2).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.melvilia.tool.R.id.btn_ok).performClick();
        assertTrue(AppScreens.until(() -> "领取红包成功~".equals(HallTests.toast())));
        assertEquals(before + 100, HallTests.credits(server, "3"));
        assertTrue(AppScreens.until(() -> !packet.isShown()));
    }

    @Test
    public void theInviteCodeRedPacketTakesAKnownCodeAndPaysOnce() throws Exception {
        StandInServer server = TestBackend.start();
        HallTests.login(server, "3");
        int before = HallTests.credits(server, "3");
        int award = server.backend().db.getAsJsonObject("config").get("invite_award").getAsInt();
        AppScreens screens = new AppScreens(HallTests.app());
        final TabHomeActivity home = screens.start(TabHomeActivity.class, new Intent());
        final View packet = hall(home).findViewById(R.id.img_hongbao);
        assertTrue(AppScreens.until(packet::isShown));

        packet.performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        android.widget.EditText code = dialog.findViewById(R.id.et_yaoqingma);
        code.setText("zz9999");
        dialog.findViewById(R.id.tv_ok_1).performClick();
        assertTrue(AppScreens.until(() -> "邀请码不存在".equals(HallTests.toast())));
        code.setText(HallTests.row(server, "users", "uid", "1").get("expand").getAsString());
        dialog.findViewById(R.id.tv_ok_1).performClick();
        // until waits for both the success toast and the dialog closing.
        assertTrue(AppScreens.until(() -> "领取红包成功".equals(HallTests.toast()) && !dialog.isShowing()));
        // Only the configured award is added, even though an attempt was rejected first.
        assertEquals(before + award, HallTests.credits(server, "3"));
        assertTrue(AppScreens.until(() -> !packet.isShown()));
    }
}
