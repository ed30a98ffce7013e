/*
 * Checks daily sign-in for user 1. The test opens the screen and waits for the award label loaded
 * from the server, then clicks. It checks that the click pays 10 credits, adds one signins row for
 * today, and leaves the button showing tomorrow's award and taking no clicks. It then calls
 * requestSign(0) directly and expects the server to refuse. Credits are compared with the balance
 * read before the screen opens, so the test does not depend on the seeded amount.
 */
package com.melvilia.zuan.module.me.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;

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

/** Daily sign-in, opened as the "me" page opens it, on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppMelvilia.class)
public class ActSignInTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        UserInfo.getInstance().clear();
    }

    @Test
    public void signingInOnceADayAddsTheDaysAwardAndASecondTryIsRefused() throws Exception {
        MeTests.login(server, "1");
        int before = MeTests.credits(server, "1");
        ActSignIn a = Robolectric.buildActivity(ActSignIn.class, new Intent(RuntimeEnvironment.getApplication(), ActSignIn.class)).setup().get();
        Button sign = (Button) a.findViewById(R.id.btn_sign);
        // the first day of a streak pays the first award (0.10 元)
        assertTrue(MeTests.until(() -> sign.getText().toString().equals("普通签到 + 0.10 元")));
        sign.performClick();
        assertTrue(MeTests.until(() -> "签到成功".equals(MeTests.toast())));
        assertEquals(before + 10, MeTests.credits(server, "1"));
        // The date key uses the JVM's default time zone, so the test expects the server to file
        // the row under the same local yyyy-MM-dd day.
        assertEquals(1, MeTests.rows(server, "signins", "date", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())).size());
        // signed: the button shows tomorrow's award (the second day pays 0.10 元 too) and takes no clicks
        assertTrue(MeTests.until(() -> sign.getText().toString().startsWith("明日普通签到")));
        // The text is compared exactly, including the two spaces after the plus sign.
        assertEquals("明日普通签到 +  0.10 元", sign.getText().toString());
        assertFalse(sign.isClickable());
        // UserInfo's signin status is expected as the string "0" once signed.
        assertEquals("0", UserInfo.getInstance().getStatus_signin());

        // Calling requestSign directly goes around the unclickable button, so only the server's
        // own once-a-day rule can produce the refusal toast.
        a.requestSign(0);
        assertTrue(MeTests.until(() -> "今天已经签到过了".equals(MeTests.toast())));
        assertEquals(before + 10, MeTests.credits(server, "1"));
    }
}
