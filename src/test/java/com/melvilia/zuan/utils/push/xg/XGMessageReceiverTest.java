/*
 * Calls the push receiver's callbacks directly with result objects built by reflection, then
 * checks their effects. The effect is either a registration token stored on the test backend or an
 * activity started from a notification click. Each test gets a fresh backend in setUp, and only
 * the first test logs a user in.
 */
package com.melvilia.zuan.utils.push.xg;

import android.app.Application;
import android.content.Intent;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melvilia.zuan.AppScreens;
import com.melvilia.zuan.TestUsers;
import com.melvilia.zuan.base.LauncherActivity;
import com.melvilia.zuan.server.StandInServer;
import com.melvilia.zuan.server.TestBackend;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The XG SDK hands its results to the app's receiver; here the test hands them as the SDK would. */
@RunWith(RobolectricTestRunner.class)
public class XGMessageReceiverTest {
    private StandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Instantiates the result type through its no-argument constructor and sets one or two
     * declared fields by name, bypassing access checks. Passing null as field2 sets only the first
     * field, and a missing field name throws NoSuchFieldException.
     */
    private static <T> T result(Class<T> type, String field, Object value, String field2, Object value2) throws Exception {
        T r = type.newInstance();
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(r, value);
        if (field2 != null) {
            Field f2 = type.getDeclaredField(field2);
            f2.setAccessible(true);
            f2.set(r, value2);
        }
        return r;
    }

    private JsonObject token(String token) {
        // Scans the backend's push_tokens array for an exact token match. Returns null if the
        // array does not exist yet or holds no such token.
        if (!server.backend().db.has("push_tokens")) return null;
        for (JsonElement e : server.backend().db.getAsJsonArray("push_tokens")) {
            if (token.equals(e.getAsJsonObject().get("token").getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void registrationTokenIsUploadedForTheUser() throws Exception {
        TestUsers.login(server, "1");
        // With result code 0 the token is uploaded and stored with uid "1" and type "0".
        new XGMessageReceiver().onRegisterResult(app, 0, result(XGPushRegisterResult.class, "token", "xg-token-1", null, null));
        assertTrue(AppScreens.until(() -> token("xg-token-1") != null));
        JsonObject t = token("xg-token-1");
        assertEquals("1", t.get("uid").getAsString());
        assertEquals("0", t.get("type").getAsString());
    }

    @Test
    public void failedRegistrationUploadsNothing() throws Exception {
        new XGMessageReceiver().onRegisterResult(app, -1, result(XGPushRegisterResult.class, "token", "xg-token-2", null, null));
        // With code -1, after running for a while, no entry for the token exists.
        AppScreens.run(800);
        assertNull(token("xg-token-2"));
    }

    @Test
    public void notificationClickOpensTheAppWithItsLink() throws Exception {
        new XGMessageReceiver().onNotifactionClickedResult(app, result(XGPushClickedResult.class,
                "actionType", 0L, "customContent", "{\"jumpUrl\":\"syz://x?syzType=13\"}"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(LauncherActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("syz://x?syzType=13", started.getStringExtra("jumpUrl"));
    }

    @Test
    public void clearedNotificationDoesNotOpenTheApp() throws Exception {
        // With action type 2 the receiver starts no activity.
        new XGMessageReceiver().onNotifactionClickedResult(app, result(XGPushClickedResult.class,
                "actionType", 2L, "customContent", "{\"jumpUrl\":\"syz://x?syzType=13\"}"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
