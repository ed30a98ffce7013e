/*
 * Changes user 1's bound phone number through BindPhoneActivity, opened with the current number in
 * the telephone extra. The screen first asks the server whether a change is allowed and shows its
 * tips. Sending a code needs the new number and an OK on a confirmation dialog, after which the
 * server's sms table holds the code. A wrong code is refused on the device. The right one updates
 * the mobile on the server and in UserInfo and finishes with RESULT_OK.
 */
package com.melvilia.zuan.module.me.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowAlertDialog;

/** Changing the bound phone (1074, 1022, 1058), opened as the profile opens it with the bound number. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppMelvilia.class)
public class BindPhoneActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        UserInfo.getInstance().clear();
    }

    @Test
    public void theNumberChangesWithTheCodeSentToTheNewOne() throws Exception {
        // All requests below are made as user 1.
        MeTests.login(server, "1");
        Intent it = new Intent(RuntimeEnvironment.getApplication(), BindPhoneActivity.class);
        it.putExtra("telephone", "13800000001");
        BindPhoneActivity a = Robolectric.buildActivity(BindPhoneActivity.class, it).setup().get();
        // the server allows a change and says so
        assertTrue(MeTests.until(() -> a.findViewById(R.id.tips_layout).getVisibility() == View.VISIBLE));
        assertTrue(((TextView) a.findViewById(R.id.tips)).getText().toString().startsWith("当前绑定手机号"));

        ((EditText) a.findViewById(R.id.input_new_telephone_num)).setText("13900000077");
        a.findViewById(R.id.send_verification_code).performClick();
        // The send button only asks for confirmation. The positive button sends the request.
        AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
        sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the app has the reply (it keeps the code it checks against)
        assertTrue(MeTests.until(() -> "请求成功，请稍后".equals(MeTests.toast())));
        // The code is read from the server's table, the only place the test can see it.
        String code = MeTests.rows(server, "sms", "mobile", "13900000077").get(0).get("code").getAsString();
        // the screen keeps the code from the reply: wait until it has it
        assertTrue(MeTests.until(() -> "请求成功，请稍后".equals(MeTests.toast())));

        ((EditText) a.findViewById(R.id.input_verification_code)).setText("1".equals(code.substring(0, 1)) ? "2" + code.substring(1) : "1" + code.substring(1));
        a.findViewById(R.id.commit).performClick();
        // Checked with no wait: the screen compares the entry against the code it kept and sends
        // no request.
        assertEquals("请输入正确的短信验证码！", MeTests.toast());

        ((EditText) a.findViewById(R.id.input_verification_code)).setText(code);
        a.findViewById(R.id.commit).performClick();
        // The screen finishes only after the server accepts the change, and it sets RESULT_OK for
        // the profile.
        assertTrue(MeTests.until(a::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("13900000077", MeTests.user(server, "1").get("mobile").getAsString());
        assertEquals("13900000077", UserInfo.getInstance().getMobile());
    }
}
