/*
 * Calls CheckActivity's static account and device checks from a plain Activity used as the host.
 * On failure each check starts CheckActivity with a message. setUp starts the backend server,
 * signs seed user 1 in and resets the SDK's static instance before building the host. The tests
 * then build CheckActivity from the started intent and check its text, its button and whether back
 * can close it.
 */
package com.melvilia.zuan.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.melvilia.zuan.AppScreens;
import com.melvilia.zuan.R;
import com.melvilia.zuan.TestUsers;
import com.melvilia.zuan.server.StandInServer;
import com.melvilia.zuan.server.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account and device checks the home screen runs (1059, 1085), and the check screen they open. */
@RunWith(RobolectricTestRunner.class)
public class CheckActivityTest {
    private StandInServer server;
    private Activity home;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        TestUsers.login(server, "1");
        // Clears the SDK's static instance so it picks up this test's application.
        AppScreens.freshMiDongSdk();
        home = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The checks answer after a backend request, so this polls (at most 30 s, with the main looper
     * running) until the host records a started activity. It returns null if none came.
     */
    private Intent nextStarted() throws Exception {
        final Intent[] next = new Intent[1];
        AppScreens.until(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void aBlockedAccountGetsTheCheckScreenItCannotLeave() throws Exception {
        // Setting the seed user's status to 1 with a message makes the account check treat the
        // account as blocked. The edit reaches the backend because user() returns the stored
        // object.
        TestUsers.user(server, "1").addProperty("status", 1);
        TestUsers.user(server, "1").addProperty("status_message", "账号异常,已被冻结");
        CheckActivity.checkUserIslegal(home);
        Intent check = nextStarted();
        assertEquals(CheckActivity.class.getName(), check.getComponent().getClassName());

        CheckActivity screen = Robolectric.buildActivity(CheckActivity.class, check).setup().get();
        assertEquals("账号异常,已被冻结", ((TextView) screen.findViewById(R.id.check_msg_tv)).getText().toString());
        assertEquals("退出应用", ((TextView) screen.findViewById(R.id.check_btn)).getText().toString());
        // In this mode a back key must not finish the screen; only clicking check_btn does.
        screen.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.check_btn).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aGoodAccountIsLeftAlone() throws Exception {
        CheckActivity.checkUserIslegal(home);
        // Gives a late reply 800 ms with the looper running before asserting that nothing was
        // started.
        AppScreens.run(800);
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void aRiskAppIsReportedAndStopsTheApp() throws Exception {
        PackageInfo xposed = new PackageInfo();
        xposed.packageName = "de.robv.android.xposed.installer";
        // Installing this one package is enough for checkIsRisk. The message names the app, and a
        // report with the package name in "data" is stored by the backend under "device_reports".
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(xposed);
        CheckActivity.checkIsRisk(home);
        Intent check = nextStarted();
        assertEquals(CheckActivity.class.getName(), check.getComponent().getClassName());
        assertTrue(check.getStringExtra("msg").contains("Xposed Installer"));
        // The report arrives separately from the screen start, so it is awaited on its own.
        assertTrue(AppScreens.until(() -> server.backend().db.has("device_reports")));
        assertTrue(server.backend().db.getAsJsonArray("device_reports").get(0).getAsJsonObject()
                .get("data").getAsString().contains("de.robv.android.xposed.installer"));
    }

    @Test
    public void anOldVersionCanBeUpdatedFromTheCheckScreen() {
        // Mode 2 with a version message shows the update button, and here back does finish the
        // screen, unlike the blocked-account mode.
        CheckActivity.startToCheckActivity(home, 2, "当前版本过低，请更新最新版本进行兑换！");
        Intent check = shadowOf(home).getNextStartedActivity();
        CheckActivity screen = Robolectric.buildActivity(CheckActivity.class, check).setup().get();
        assertEquals("立即更新", ((TextView) screen.findViewById(R.id.check_btn)).getText().toString());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
