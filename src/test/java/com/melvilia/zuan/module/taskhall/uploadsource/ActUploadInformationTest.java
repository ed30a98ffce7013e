/*
 * Drives the information-upload screen against the test backend. Each test logs user 1 in, claims
 * step 202 of task 2, opens the screen with template "1", fills in fields and presses confirm. The
 * progress row returned by claim is the same object the backend updates. Its status (0 before
 * sending, 1 after) and its submitted fields therefore show what reached the server. The template
 * stored under key "1" in the backend config decides which input rows appear, and the second test
 * replaces it before claiming.
 */
package com.melvilia.zuan.module.taskhall.uploadsource;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melvilia.zuan.AppScreens;
import com.melvilia.zuan.R;
import com.melvilia.zuan.module.taskhall.HallTests;
import com.melvilia.zuan.server.StandInServer;
import com.melvilia.zuan.server.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The information a task step asks for (1032): the template's rows, sent to review once all are filled. */
@RunWith(RobolectricTestRunner.class)
public class ActUploadInformationTest {

    @Test
    public void showsTheTemplatesRowsAndSendsTheFilledForm() throws Exception {
        StandInServer server = TestBackend.start();
        HallTests.login(server, "1");
        // user 1 has claimed step 202 of task 2, whose template asks for the account and the phone number
        JsonObject row = claim(server);
        AppScreens screens = new AppScreens(HallTests.app());
        final ActUploadInformation activity = open(screens);
        // The visibility checks below run only once the template's heading is on screen.
        assertTrue(AppScreens.until(() -> screens.texts().contains("填写注册账号和手机号")));
        assertTrue(activity.findViewById(R.id.account_layout).isShown());
        assertTrue(activity.findViewById(R.id.telephone_layout).isShown());
        // The three rows the template does not ask for stay hidden.
        assertFalse(activity.findViewById(R.id.password_layout).isShown());
        assertFalse(activity.findViewById(R.id.pay_part_layout).isShown());
        assertFalse(activity.findViewById(R.id.qq_layout).isShown());

        // without the phone number nothing is sent
        ((EditText) activity.findViewById(R.id.game_account)).setText("zhangsan01");
        activity.findViewById(R.id.confirm).performClick();
        // With only the account filled, confirm shows the phone-number prompt as a toast. The
        // row's status stays 0, so nothing was sent.
        assertTrue(AppScreens.until(() -> "请输入手机号码".equals(HallTests.toast())));
        assertEquals(0, row.get("status").getAsInt());

        ((EditText) activity.findViewById(R.id.telephone)).setText("13800000000");
        activity.findViewById(R.id.confirm).performClick();
        // A full form closes the screen with RESULT_OK. The account is stored under "name" and the
        // number under "phone" in the row's submitted object.
        assertTrue(AppScreens.until(activity::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, row.get("status").getAsInt());
        assertEquals("zhangsan01", row.getAsJsonObject("submitted").get("name").getAsString());
        assertEquals("13800000000", row.getAsJsonObject("submitted").get("phone").getAsString());
    }

    @Test
    public void aTemplateWithoutAnAccountSendsThePhoneAlone() throws Exception {
        StandInServer server = TestBackend.start();
        HallTests.login(server, "1");
        // the step's template asks for the phone number alone
        JsonArray phoneOnly = new JsonArray();
        phoneOnly.add("phone");
        // Entry "1" is replaced before claiming, so the screen opened with template "1" asks for
        // the phone alone. The whole account section is then hidden and the phone is enough to
        // send.
        server.backend().db.getAsJsonObject("config").getAsJsonObject("info_templates").add("1", phoneOnly);
        JsonObject row = claim(server);
        final ActUploadInformation activity = open(new AppScreens(HallTests.app()));
        assertTrue(AppScreens.until(() -> !activity.findViewById(R.id.account_part_layout).isShown()));
        ((EditText) activity.findViewById(R.id.telephone)).setText("13800000000");
        activity.findViewById(R.id.confirm).performClick();
        assertTrue(AppScreens.until(activity::isFinishing));
        assertEquals(1, row.get("status").getAsInt());
    }

    private static JsonObject claim(StandInServer server) {
        JsonObject row = HallTests.claim(server, "2", "202", 2);
        // Stamps the claim with the current time in seconds, so the row reads as claimed just now.
        row.addProperty("created", System.currentTimeMillis() / 1000);
        return row;
    }

    private static ActUploadInformation open(AppScreens screens) throws Exception {
        // The extras name task "2", step "202" and template "1", matching the claim made above.
        return screens.start(ActUploadInformation.class, new Intent(HallTests.app(), ActUploadInformation.class)
                .putExtra("tasks_id", "2").putExtra("tasks_flow_id", "202").putExtra("template", "1"));
    }
}
