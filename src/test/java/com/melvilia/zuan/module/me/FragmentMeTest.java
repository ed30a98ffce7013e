/*
 * Drives the "me" tab inside a real TabHomeActivity by selecting tab 3 and waiting for its
 * layout_login view. It then checks the header, the balance, the customer-service status and where
 * each row leads. Logged out, a row opens a confirm dialog whose OK starts ActLogin for a result.
 * Logged in, the rows start their own screens. nextStarted() drains the application's
 * started-activity queue and returns the first class under .module.me., skipping any other start
 * queued along the way.
 */
package com.melvilia.zuan.module.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.AppMelvilia;
import com.melvilia.zuan.base.TabHomeActivity;
import com.melvilia.zuan.module.me.exchangecenter.ExchangeCenterActivity1;
import com.melvilia.zuan.module.me.login.login.ActLogin;
import com.melvilia.zuan.module.me.login.login.ActPerson;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.module.me.signin.ActSignIn;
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

import java.util.Calendar;

/** The "me" tab (tab 3 of the home screen), logged out and logged in, on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppMelvilia.class)
public class FragmentMeTest {
    private StandInServer server;
    private TabHomeActivity home;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        // Clears the shared UserInfo instance so each test starts logged out unless it logs in
        // itself.
        UserInfo.getInstance().clear();
    }

    private void openMeTab() throws Exception {
        home = Robolectric.buildActivity(TabHomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), TabHomeActivity.class)).setup().get();
        ((CommonTabLayout) home.findViewById(R.id.bottom_tab_layout)).setCurrentTab(3);
        // The result of until is not checked here; a tab that never shows fails later, when its
        // views are looked up.
        MeTests.until(() -> home.findViewById(R.id.layout_login) != null);
    }

    private Class<?> nextStarted() {
        Intent next;
        // Each getNextStartedActivity call removes one intent, so the loop consumes the queue and
        // returns null once it is empty.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // Intents without a component, or naming a class outside the .module.me. package, are
            // dropped and the loop moves on.
            if (next.getComponent() != null && next.getComponent().getClassName().contains(".module.me.")) {
                try {
                    return Class.forName(next.getComponent().getClassName());
                } catch (ClassNotFoundException e) {
                    // A started class that cannot be loaded fails the test instead of surfacing as
                    // a checked exception.
                    throw new AssertionError(e);
                }
            }
        }
        return null;
    }

    @Test
    public void loggedOutTheHeaderOffersLoginAndRowsAskToLogInFirst() throws Exception {
        openMeTab();
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_login_nologin).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.layout_login_login).getVisibility());
        // Logged out, the balance shows zero with no server value behind it.
        assertEquals("0.00元", ((TextView) home.findViewById(R.id.tv_yuee_money)).getText().toString());

        home.findViewById(R.id.layout_shouzhizhongxin).performClick();
        MeTests.until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("需要登录才能查看收支明细，你确定现在登录吗？", ((TextView) dialog.findViewById(R.id.tv_msm)).getText().toString());
        // Empties the application's queue so the later layout_login check sees only starts made by
        // clicks after this point.
        nextStarted();
        dialog.findViewById(R.id.btn_ok).performClick();
        Intent login = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(ActLogin.class.getName(), login.getComponent().getClassName());
        // The login screen is started for a result, with "loginresult" passed as the string "true"
        // rather than a boolean.
        assertEquals("true", login.getStringExtra("loginresult"));

        home.findViewById(R.id.layout_login).performClick();
        assertEquals(ActLogin.class, nextStarted());
    }

    @Test
    public void loggedInTheHeaderShowsTheUserAndBalanceAndRowsOpenTheirScreens() throws Exception {
        MeTests.login(server, "1");
        openMeTab();
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_login_login).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.layout_login_nologin).getVisibility());
        assertEquals("张三", ((TextView) home.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("ID: 100001", ((TextView) home.findViewById(R.id.invite_code_tv)).getText().toString());
        // the balance comes from the stand-in (1045): 1250 fen
        TextView money = (TextView) home.findViewById(R.id.tv_yuee_money);
        // The balance arrives after the tab opens, so the test polls until the text changes from
        // its initial value.
        assertTrue(MeTests.until(() -> money.getText().toString().equals("12.50元")));

        // customer service (1103): online on a working day between 9 and 18 o'clock
        TextView workDay = (TextView) home.findViewById(R.id.work_day_tv);
        assertTrue(MeTests.until(() -> workDay.getVisibility() == View.VISIBLE));
        Calendar now = Calendar.getInstance();
        int day = now.get(Calendar.DAY_OF_WEEK), hour = now.get(Calendar.HOUR_OF_DAY);
        // The status is recomputed from the device clock using inclusive hours. Wednesday 18:40
        // gives hour 18, so online; Saturday 10:00 is offline, and so is any weekday at 19:00.
        boolean online = day != Calendar.SATURDAY && day != Calendar.SUNDAY && hour >= 9 && hour <= 18;
        assertEquals(online ? "在线" : "离线请留言", workDay.getText().toString());

        // Drops whatever the logged-in screen started while loading, so each click below is
        // matched with the start it causes.
        nextStarted();
        home.findViewById(R.id.layout_login).performClick();
        // Each row click is checked straight away with no polling, so every row must start its
        // screen synchronously.
        assertEquals(ActPerson.class, nextStarted());
        home.findViewById(R.id.layout_shouzhizhongxin).performClick();
        assertEquals(ActInOutRecodList.class, nextStarted());
        home.findViewById(R.id.layout_meiriqiandao).performClick();
        assertEquals(ActSignIn.class, nextStarted());
        home.findViewById(R.id.layout_duihuanzhongxin).performClick();
        assertEquals(ExchangeCenterActivity1.class, nextStarted());
    }
}
