/*
 * Runs a timed play task end to end. The backend data is edited so step 102 of task 1 is freshly
 * claimed and needs 2 seconds of play. The AppTimeManager singleton is then loaded with that task,
 * and the timer service it starts is run by hand. Whether the game is in front is faked through
 * the shadowed ActivityManager process list. Once the counted play time reaches 2 seconds,
 * requestSuccess reports the step, and the user's credits must have risen by 50.
 */
package com.melvilia.zuan.service.apptime;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melvilia.tool.json.JSONUtils;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.zuan.AppScreens;
import com.melvilia.zuan.TestUsers;
import com.melvilia.zuan.server.StandInServer;
import com.melvilia.zuan.server.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A timed play task: the game's time in front is counted by the timer service and paid back by the server. */
@RunWith(RobolectricTestRunner.class)
public class AppTimeManagerTest {

    /**
     * Sets the process list to either a single foreground process named after the game package, or
     * an empty list so that no game is in front.
     */
    private static void gameInFront(Application app, boolean inFront) {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo game = new ActivityManager.RunningAppProcessInfo("com.example.xiaoxiaole", 4242, null);
        game.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(am).setProcesses(inFront ? Collections.singletonList(game) : Collections.<ActivityManager.RunningAppProcessInfo>emptyList());
    }

    @Test
    public void playTimeInFrontIsCountedAndPaid() throws Exception {
        StandInServer server = TestBackend.start();
        JsonObject user = TestUsers.login(server, "1");
        int credits = user.get("credits").getAsInt();
        // step 102 of task 1 (天天消消乐): claimed now, 2 seconds of play needed
        for (JsonElement p : server.backend().db.getAsJsonArray("progress")) {
            JsonObject row = p.getAsJsonObject();
            // Sets the progress row's creation time to now in seconds, so the claim reads as just
            // made.
            if ("102".equals(row.get("flow_id").getAsString())) row.addProperty("created", System.currentTimeMillis() / 1000);
        }
        for (JsonElement f : server.backend().db.getAsJsonArray("tasks").get(0).getAsJsonObject().getAsJsonArray("flows")) {
            // Shortens the required play time of step 102 to 2 seconds, the same value leftSecond
            // carries below.
            if ("102".equals(f.getAsJsonObject().get("id").getAsString())) f.getAsJsonObject().addProperty("times", 2);
        }
        Application app = RuntimeEnvironment.getApplication();
        Activity detail = Robolectric.buildActivity(Activity.class).setup().get();

        AppTimeManager manager = AppTimeManager.getInstance();
        // The manager is a process-wide singleton, so earlier state is cleared before its fields
        // are set.
        manager.clearData();
        manager.packageName = "com.example.xiaoxiaole";
        manager.taskId = "1";
        manager.flowId = "102";
        manager.leftSecond = 2;
        manager.isFromApp = true;
        gameInFront(app, true);
        manager.startStatAppTime(app);
        // Robolectric records a started service without running it. The intent is taken from the
        // queue, and the service is created and started by hand with flags 0 and start id 1.
        Intent timer = shadowOf(app).getNextStartedService();
        assertEquals(ServiceAppUseTime.class.getName(), timer.getComponent().getClassName());
        Robolectric.buildService(ServiceAppUseTime.class, timer).create().startCommand(0, 1);

        // Play time grows while the game is reported in front. The game is then taken out of front
        // before the report.
        assertTrue(AppScreens.until(() -> manager.getPlaySecond(app) >= 2));
        gameInFront(app, false);

        // A one-element array lets the anonymous callback store the reply for the wait below,
        // whether it is success or error text.
        final String[] reply = new String[1];
        manager.requestSuccess(detail, "1", "102", new IHttpRequest() {
            @Override
            public void onSucess(String result) {
                reply[0] = result;
            }

            @Override
            public void onError(String error) {
                reply[0] = error;
            }
        });
        assertTrue(AppScreens.until(() -> reply[0] != null));
        // The reply text doubles as the assertion message, so a failed check shows the server's
        // answer.
        assertTrue(reply[0], JSONUtils.isResponseOK(reply[0]));
        assertEquals(credits + 50, TestUsers.user(server, "1").get("credits").getAsInt());
    }
}
