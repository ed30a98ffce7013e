/*
 * Exercises the message centre with the test backend. The red dots on the first two rows come from
 * server state, and tapping the first row starts the notice list and makes the backend record
 * notice_seen for the user. The feedback screen lists replies and opens a reply's detail. With no
 * user logged in, launching feedback starts no activity and shows a login prompt dialog instead.
 */
package com.melvilia.zuan.module.taskhall.mailcenter;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melvilia.zuan.AppScreens;
import com.melvilia.zuan.R;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.module.taskhall.HallTests;
import com.melvilia.zuan.module.taskhall.gonggao.ActGonggao;
import com.melvilia.zuan.server.StandInServer;
import com.melvilia.zuan.server.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message centre, its red points and the feedback replies. */
@RunWith(RobolectricTestRunner.class)
public class MailCenterActivityTest {

    /**
     * Returns true only when the row's view is laid out and its red circle is visible. A row not
     * yet bound returns false, so the helper can be polled until the data arrives.
     */
    private static boolean dot(RecyclerView list, int row) {
        View item = list.getLayoutManager().findViewByPosition(row);
        return item != null && item.findViewById(R.id.tv_red_circle).getVisibility() == View.VISIBLE;
    }

    @Test
    public void showsTheServersRedPointsAndOpeningNoticesMarksThemSeen() throws Exception {
        StandInServer server = TestBackend.start();
        HallTests.login(server, "1");
        Application app = HallTests.app();
        AppScreens screens = new AppScreens(app);
        MailCenterActivity.launch(app);
        MailCenterActivity activity = HallTests.next(screens, MailCenterActivity.class);
        final RecyclerView list = activity.findViewById(R.id.recycler_view);

        // The first two rows must both show a dot once the server state is loaded.
        assertTrue(AppScreens.until(() -> dot(list, 0) && dot(list, 1)));
        assertTrue(screens.texts().containsAll(java.util.Arrays.asList("消息中心", "系统公告", "反馈回复", "下载记录")));

        list.getLayoutManager().findViewByPosition(0).performClick();
        // The tap starts ActGonggao directly; the shadow's queue shows which activity was started
        // without running it.
        assertEquals(ActGonggao.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Opening notices also reaches the backend, which stores notice_seen on the user row; the
        // request is asynchronous, so the check is polled.
        assertTrue(AppScreens.until(() -> HallTests.row(server, "users", "uid", "1").has("notice_seen")));
    }

    @Test
    public void feedbackRepliesOpenTheirDetail() throws Exception {
        StandInServer server = TestBackend.start();
        HallTests.login(server, "1");
        AppScreens screens = new AppScreens(HallTests.app());
        // The mail centre is the context from which the feedback list is launched.
        MailCenterActivity mail = screens.start(MailCenterActivity.class, new android.content.Intent());
        FeedbackListActivity.launch(mail);
        FeedbackListActivity feedback = HallTests.next(screens, FeedbackListActivity.class);
        final RecyclerView list = feedback.findViewById(R.id.recycler_view);
        // Position 0 has a view only once the replies have loaded.
        assertTrue(AppScreens.until(() -> list.getLayoutManager().findViewByPosition(0) != null));
        assertTrue(screens.texts().contains("提现多久到账？"));

        list.getLayoutManager().findViewByPosition(0).performClick();
        FeedbackDetailActivity detail = HallTests.next(screens, FeedbackDetailActivity.class);
        assertTrue(HallTests.texts(detail.getWindow().getDecorView()).contains("您好，提现一般1个工作日内到账。"));
    }

    @Test
    public void feedbackAsksForLoginFirst() throws Exception {
        TestBackend.start();
        // Clearing the stored user makes the app treat the session as logged out, even though the
        // backend is running.
        UserInfo.getInstance().clear();
        AppScreens screens = new AppScreens(HallTests.app());
        MailCenterActivity mail = screens.start(MailCenterActivity.class, new android.content.Intent());
        FeedbackListActivity.launch(mail);
        // No activity was started, because the feedback launch stops at the login prompt.
        assertNull(shadowOf(HallTests.app()).getNextStartedActivity());
        assertTrue(HallTests.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("您还没有登录, 马上去登录?"));
    }
}
