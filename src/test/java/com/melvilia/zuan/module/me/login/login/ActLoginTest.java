/*
 * Exercises the login screen against a new TestBackend server. The screen is opened with
 * loginresult, so a successful login finishes it with RESULT_OK. open waits until the QQ row
 * appears, which shows the screen's start-up data has loaded before any test types into it. login
 * fills both fields and taps OK. The tests cover a right and a wrong password, input refused
 * before any request, a quick login that creates an account, and a link that must open login for a
 * result.
 */
package com.melvilia.zuan.module.me.login.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.melvilia.zuan.AppScreens;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.AppMelvilia;
import com.melvilia.zuan.module.me.MeTests;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.server.StandInServer;
import com.melvilia.zuan.server.TestBackend;
import com.melvilia.zuan.utils.PageJumpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

/** Login, opened as the "me" page opens it for a result (loginresult), on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppMelvilia.class)
public class ActLoginTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        UserInfo.getInstance().clear();
    }

    /**
     * Opens the screen with loginresult set to the string "true" and waits for its start-up data.
     */
    private ActLogin open() throws Exception {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), ActLogin.class);
        it.putExtra("loginresult", "true");
        ActLogin a = Robolectric.buildActivity(ActLogin.class, it).setup().get();
        // signin.txt turns the QQ and WeChat rows on
        assertTrue(AppScreens.until(() -> a.findViewById(R.id.layout_qq).getVisibility() == View.VISIBLE));
        return a;
    }

    /**
     * Whether a request follows depends on the screen's own checks of the two fields.
     */
    private void login(ActLogin a, String user, String password) {
        ((EditText) a.findViewById(R.id.et_user)).setText(user);
        ((EditText) a.findViewById(R.id.et_password)).setText(password);
        a.findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void rightPasswordLogsInStoresTheUserAndReturns() throws Exception {
        ActLogin a = open();
        login(a, "zhangsan", "abc123");
        // The request returns on another thread, so the test waits for the screen to finish before
        // checking the result.
        assertTrue(AppScreens.until(a::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("登录成功", MeTests.toast());
        UserInfo user = UserInfo.getInstance();
        assertTrue(user.isLogin());
        assertEquals("1", user.getUid());
        assertEquals("张三", user.getNickname());
        // Password login sets login type "0". The quick login below sets "5".
        assertEquals("0", user.getLoginType());
        JsonObject stored = MeTests.user(server, "1");
        // The app keeps the same token the server holds for the user.
        assertEquals(stored.get("auth").getAsString(), user.getAuth());
        // the device that logged in is now one of the account's devices
        assertTrue(stored.getAsJsonArray("devices").size() > 1);
    }

    /** A link that asks for login opens it for a result in the page's own task, so the result waits for the login. */
    @Test
    public void aLoginLinkAsksForTheResult() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        PageJumpUtils.jumpByUrl(page, "syz://open?syzType=18");
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        // The page gets this request code back in onActivityResult when login ends.
        assertEquals(99, started.requestCode);
        // A masked value of 0 means FLAG_ACTIVITY_NEW_TASK is not set.
        assertEquals(0, started.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        ActLogin a = open();
        login(a, "zhangsan", "abc999");
        // The server's message is shown as sent, and the screen stays open with nobody logged in.
        assertTrue(AppScreens.until(() -> "用户名或密码错误".equals(MeTests.toast())));
        assertFalse(UserInfo.getInstance().isLogin());
        assertFalse(a.isFinishing());
    }

    @Test
    public void emptyOrMalformedFieldsAreRefusedBeforeAnyRequest() throws Exception {
        ActLogin a = open();
        login(a, "", "abc123");
        // These toasts are read without waiting, so each refusal happens on the device. "ab"
        // breaks the 6 to 12 character rule.
        assertEquals("请输入账号", MeTests.toast());
        login(a, "zhangsan", "");
        assertEquals("请输入密码", MeTests.toast());
        login(a, "zhangsan", "ab");
        assertEquals("密码输入错误，密码必须为6~12位英文字母或数字", MeTests.toast());
        // Lets the app run on so that any request already sent could finish; the user must still
        // be logged out.
        AppScreens.run(300);
        assertFalse(UserInfo.getInstance().isLogin());
    }

    @Test
    public void quickLoginRegistersThisDeviceAsATemporaryAccount() throws Exception {
        ActLogin a = open();
        // The user count is taken first, so exactly one new account can be asserted.
        int users = server.backend().db.getAsJsonArray("users").size();
        a.findViewById(R.id.quick_login).performClick();
        assertTrue(AppScreens.until(a::isFinishing));
        assertEquals(users + 1, server.backend().db.getAsJsonArray("users").size());
        assertEquals("5", UserInfo.getInstance().getLoginType());
        assertTrue(MeTests.user(server, UserInfo.getInstance().getUid()) != null);
    }
}
