/*
 * Drives the profile screen as user 1 against a new TestBackend server, covering two flows. The
 * first changes the password through ActChangePassword, built from the intent the profile starts.
 * The second logs out through the profile's confirmation dialog. fill types the old password and
 * the new one twice and taps OK, so each call is one attempt. Mismatched new passwords are refused
 * on the device, a wrong old password is refused by the server, and the right one changes the
 * password and replaces the token.
 */
package com.melvilia.zuan.module.me.login.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melvilia.zuan.R;
import com.melvilia.zuan.base.AppMelvilia;
import com.melvilia.zuan.module.me.MeTests;
import com.melvilia.zuan.module.me.login.ActChangePassword;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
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

/** Profile: change the password (1018) and log out, opened as the "me" page opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppMelvilia.class)
public class ActPersonTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        UserInfo.getInstance().clear();
    }

    /**
     * Built with a plain intent and no extras, as the profile is opened from the "me" page.
     */
    private ActPerson open() {
        return Robolectric.buildActivity(ActPerson.class, new Intent(RuntimeEnvironment.getApplication(), ActPerson.class)).setup().get();
    }

    private static void fill(ActChangePassword a, String old, String new1, String new2) {
        ((EditText) a.findViewById(R.id.et_password_old)).setText(old);
        ((EditText) a.findViewById(R.id.et_password_new_1)).setText(new1);
        ((EditText) a.findViewById(R.id.et_password_new_2)).setText(new2);
        a.findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void thePasswordChangesOnlyWithTheRightOldOne() throws Exception {
        MeTests.login(server, "1");
        ActPerson person = open();
        assertEquals("张三", ((TextView) person.findViewById(R.id.tv_nicheng)).getText().toString());
        assertEquals(View.VISIBLE, person.findViewById(R.id.btn_changepassword).getVisibility());
        person.findViewById(R.id.btn_changepassword).performClick();
        Intent it = shadowOf(person).getNextStartedActivity();
        assertEquals(ActChangePassword.class.getName(), it.getComponent().getClassName());
        ActChangePassword a = Robolectric.buildActivity(ActChangePassword.class, it).setup().get();

        // Read without waiting: the mismatch is caught on the device and no request is sent.
        fill(a, "abc123", "newpw88", "newpw89");
        assertEquals("两次输入的密码不一致", MeTests.toast());
        fill(a, "abc999", "newpw88", "newpw88");
        assertTrue(MeTests.until(() -> "原密码错误".equals(MeTests.toast())));
        // A refused attempt leaves the stored password at abc123, the old password accepted below.
        assertEquals("abc123", MeTests.user(server, "1").get("password").getAsString());

        fill(a, "abc123", "newpw88", "newpw88");
        // The screen finishes only once the server has accepted the change.
        assertTrue(MeTests.until(a::isFinishing));
        assertEquals("修改密码成功", MeTests.toast());
        assertEquals("newpw88", MeTests.user(server, "1").get("password").getAsString());
        // the server issues a new token, which the app keeps
        assertEquals(MeTests.user(server, "1").get("auth").getAsString(), UserInfo.getInstance().getAuth());
    }

    @Test
    public void loggingOutClearsTheUserAndOpensLogin() throws Exception {
        MeTests.login(server, "1");
        ActPerson person = open();
        person.findViewById(R.id.btn_signout).performClick();
        // Signing out first asks for confirmation in this dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您确定要退出登录吗？", ((TextView) dialog.findViewById(R.id.tv_msm)).getText().toString());
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(UserInfo.getInstance().isLogin());
        // The login start is recorded on the application's shadow, not the profile's, so the test
        // reads it there.
        assertEquals(ActLogin.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
