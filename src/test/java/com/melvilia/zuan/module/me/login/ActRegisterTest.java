/*
 * Walks a new user through registration screen by screen, with each screen built from the intent
 * the previous one started, against a new TestBackend server. setUp clears UserInfo and sets
 * Config.isTheMarket to false so the login screen offers 注册. tearDown sets the flag back to true
 * because it is static and would carry into later tests. Every server step is awaited with
 * MeTests.until and checked twice: on screen through toasts and dialogs, and in the server's users
 * and sms tables. The test ends with the chosen avatar stored on the server, in UserInfo and in
 * the intent that opens the profile.
 */
package com.melvilia.zuan.module.me.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.AppMelvilia;
import com.melvilia.zuan.module.me.MeTests;
import com.melvilia.zuan.module.me.login.login.ActLogin;
import com.melvilia.zuan.module.me.login.login.ActPerson;
import com.melvilia.zuan.module.me.login.msn.ActMSMMob;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.server.StandInServer;
import com.melvilia.zuan.server.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Registration by phone, reached as the code reaches it: a build that is not the market build shows 注册 on the
 * login screen. Check number (1022) → SMS code (1058) → nickname, gender, password (1008, 1007, 1014, 1051) → system
 * avatar (1009, 1021).
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = AppMelvilia.class)
public class ActRegisterTest {
    /**
     * A new server for each test. Its sms table holds the code the app asked it to send.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        UserInfo.getInstance().clear();
        // This static flag is read by the login screen, so it must be set before ActLogin is
        // built.
        com.melvilia.zuan.utils.Config.isTheMarket = false;
    }

    @After
    public void tearDown() {
        // JUnit runs this even when the test fails, so the flag is reset whatever the outcome.
        com.melvilia.zuan.utils.Config.isTheMarket = true;
    }

    /**
     * Waits for the started intent, checks its target class and builds that activity from it.
     */
    private static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
        assertTrue(MeTests.until(() -> shadowOf(from).peekNextStartedActivity() != null));
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    @Test
    public void aNewPhoneNumberRegistersAndPicksAnAvatar() throws Exception {
        // the host binds the SMS reader the code screen asks for
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The code screen binds to SmsService, and Robolectric runs no real bindings. This
        // registers the created service's binder under that component name, so bindService hands
        // it to the screen.
        com.melvilia.zuan.module.me.login.msn.bean.SmsService reader =
                Robolectric.buildService(com.melvilia.zuan.module.me.login.msn.bean.SmsService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(app, com.melvilia.zuan.module.me.login.msn.bean.SmsService.class), reader.onBind(null));
        ActLogin login = Robolectric.buildActivity(ActLogin.class, new Intent(RuntimeEnvironment.getApplication(), ActLogin.class)).setup().get();
        // The button is visible only because setUp set isTheMarket to false.
        assertEquals(View.VISIBLE, login.findViewById(R.id.btn_zhuce).getVisibility());
        login.findViewById(R.id.btn_zhuce).performClick();
        ActRegister register = next(login, ActRegister.class);
        assertTrue(MeTests.until(() -> register.findViewById(R.id.et_phone) != null));

        // a number that is taken is refused by the server
        ((EditText) register.findViewById(R.id.et_phone)).setText("13800000001");
        register.findViewById(R.id.btn_ok).performClick();
        // The server refuses 13800000001 as taken and the app shows the server's message, so the
        // flow stays on this screen.
        assertTrue(MeTests.until(() -> "该手机号已注册".equals(MeTests.toast())));

        ((EditText) register.findViewById(R.id.et_phone)).setText("13900000009");
        register.findViewById(R.id.btn_ok).performClick();
        // Polls the text views of the latest dialog until the confirmation text appears.
        assertTrue(MeTests.until(() -> MeTests.dialogTexts().contains("确认手机号码")));
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_ok).performClick();

        ActMSMMob sms = next(register, ActMSMMob.class);
        // The code row exists only once the SMS request has reached the server, so the test waits
        // before reading it.
        assertTrue(MeTests.until(() -> !MeTests.rows(server, "sms", "mobile", "13900000009").isEmpty()));
        String code = MeTests.rows(server, "sms", "mobile", "13900000009").get(0).get("code").getAsString();
        ((EditText) sms.findViewById(R.id.et_num)).setText("000000".equals(code) ? "111111" : "000000");
        sms.findViewById(R.id.btn_ok).performClick();
        // The wrong code keeps the user here. The real code entered next opens ActPhoneDetail.
        assertTrue(MeTests.until(() -> "验证码不正确，请重新输入".equals(MeTests.toast())));
        ((EditText) sms.findViewById(R.id.et_num)).setText(code);
        sms.findViewById(R.id.btn_ok).performClick();

        ActPhoneDetail detail = next(sms, ActPhoneDetail.class);
        EditText nickname = (EditText) detail.findViewById(R.id.et_nichen);
        // The screen fills the nickname after loading, so the test waits for it and later expects
        // the server to store exactly that text.
        assertTrue(MeTests.until(() -> nickname.getText().length() > 0));
        // Male, which the server stores as gender "1" below.
        detail.findViewById(R.id.layout_male).performClick();
        ((EditText) detail.findViewById(R.id.et_password)).setText("pass123");
        detail.findViewById(R.id.btn_ok).performClick();

        ActSelectHead head = next(detail, ActSelectHead.class);
        // By the time the avatar screen opens, registration has written exactly one row for the
        // new number.
        List<JsonObject> users = MeTests.rows(server, "users", "mobile", "13900000009");
        assertEquals(1, users.size());
        JsonObject user = users.get(0);
        assertEquals("pass123", user.get("password").getAsString());
        assertEquals(nickname.getText().toString(), user.get("nickname").getAsString());
        assertEquals("1", user.get("gender").getAsString());
        // the app's sync after registration switched the sign-in reminder on
        assertTrue(MeTests.until(() -> "0".equals(user.get("subscribe_status").getAsString())));
        // The app is signed in as the new uid before any avatar is chosen.
        assertEquals(user.get("uid").getAsString(), UserInfo.getInstance().getUid());

        GridView grid = (GridView) head.findViewById(R.id.gridview);
        // Waits for all nine heads to load with URLs. Index 4's URL is kept to check where it ends
        // up.
        assertTrue(MeTests.until(() -> grid.getAdapter().getCount() == 9 && !((com.melvilia.zuan.module.me.login.bean.Head) grid.getAdapter().getItem(0)).url.isEmpty()));
        String url = ((com.melvilia.zuan.module.me.login.bean.Head) grid.getAdapter().getItem(4)).url;
        head.findViewById(R.id.btn_ok).performClick();
        // With nothing selected, OK only shows this toast and leaves the screen open.
        assertEquals("请选择头像", MeTests.toast());
        grid.performItemClick(null, 4, 4);
        head.findViewById(R.id.btn_ok).performClick();
        ActPerson person = next(head, ActPerson.class);
        // The same URL reaches the server row, UserInfo and the imageurl extra of the profile
        // intent.
        assertEquals(url, user.get("avatar").getAsString());
        assertEquals(url, UserInfo.getInstance().getAvatar());
        assertEquals(url, person.getIntent().getStringExtra("imageurl"));
    }
}
