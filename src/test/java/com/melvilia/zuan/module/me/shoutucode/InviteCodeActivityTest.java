/*
 * Drives the invite-code screen as logged-in user 3 through three cases: an empty submit, a
 * six-digit code that binds and pays, and a second bind the server refuses. Each test calls
 * TestBackend.start and clears the UserInfo singleton before logging in, so no login state from
 * another test is relied on. Each step is checked on screen (toasts, result code, the next
 * activity) and on the server (the user's invite field, credits and the invites table).
 */
package com.melvilia.zuan.module.me.shoutucode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.melvilia.zuan.R;
import com.melvilia.zuan.base.AppMelvilia;
import com.melvilia.zuan.module.me.MeTests;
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

/** Invite code, opened as the "me" page opens it (for a result), on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppMelvilia.class)
public class InviteCodeActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        UserInfo.getInstance().clear();
    }

    private InviteCodeActivity open() {
        // An explicit intent run through setup(), so create, start and resume have all run before
        // the test reads any view.
        return Robolectric.buildActivity(InviteCodeActivity.class, new Intent(RuntimeEnvironment.getApplication(), InviteCodeActivity.class)).setup().get();
    }

    @Test
    public void aCodeBindsOnceAndPaysTheAward() throws Exception {
        MeTests.login(server, "3");
        InviteCodeActivity a = open();
        EditText code = (EditText) a.findViewById(R.id.input_shou_tu_code_edittext);
        // Clicking before anything is typed exercises the empty-input check, and the toast text is
        // compared exactly.
        a.findViewById(R.id.get_awards_textview).performClick();
        assertEquals("邀请码不能为空", MeTests.toast());

        code.setText("100001");
        // typed digits are grouped by three, and the clear button shows
        assertEquals("100 001", code.getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.delete_btn).getVisibility());
        a.findViewById(R.id.get_awards_textview).performClick();
        // The screen only finishes after the server accepts the code, so the result code and the
        // started success screen are read after this wait.
        assertTrue(MeTests.until(a::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(ShouTuSuccessActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(UserInfo.getInstance().hasInvite());
        assertEquals("100001", MeTests.user(server, "3").get("invite").getAsString());
        // An absolute 200 rather than a change from a starting balance, so this depends on user
        // 3's seeded credits as well as the award.
        assertEquals(200, MeTests.credits(server, "3"));
        assertEquals(1, MeTests.rows(server, "invites", "invited_uid", "3").size());

        // A second screen for the same user: the refusal must leave the stored code 100001 and the
        // 200 credits as they were, and this screen stays open.
        InviteCodeActivity again = open();
        ((EditText) again.findViewById(R.id.input_shou_tu_code_edittext)).setText("100002");
        again.findViewById(R.id.get_awards_textview).performClick();
        assertTrue(MeTests.until(() -> "您已填写过邀请码".equals(MeTests.toast())));
        assertFalse(again.isFinishing());
        assertEquals("100001", MeTests.user(server, "3").get("invite").getAsString());
        assertEquals(200, MeTests.credits(server, "3"));
    }
}
