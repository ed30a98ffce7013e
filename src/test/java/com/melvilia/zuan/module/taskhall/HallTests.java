package com.melvilia.zuan.module.taskhall;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melvilia.zuan.AppScreens;
import com.melvilia.zuan.TestUsers;
import com.melvilia.zuan.server.StandInServer;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Test helper for the task hall: signs a seed user of the backend stand-in in, and opens the screen the app asked for. */
public class HallTests {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A row of the stand-in's state, by key. */
    public static JsonObject row(StandInServer server, String list, String key, String value) {
        for (JsonElement e : server.backend().db.getAsJsonArray(list)) {
            if (value.equals(e.getAsJsonObject().get(key).getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    /** Stores the seed user's login reply through UserInfo.initUser, as a login does. */
    public static JsonObject login(StandInServer server, String uid) {
        return TestUsers.login(server, uid);
    }

    /** User 1's claim of a task step at the stand-in: a progress row with status 0. */
    public static JsonObject claim(StandInServer server, String taskId, String flowId, int floworder) {
        JsonObject row = new JsonObject();
        row.addProperty("uid", "1");
        row.addProperty("task_id", taskId);
        row.addProperty("flow_id", flowId);
        row.addProperty("floworder", floworder);
        row.addProperty("status", 0);
        server.backend().db.getAsJsonArray("progress").add(row);
        return row;
    }

    public static int credits(StandInServer server, String uid) {
        return row(server, "users", "uid", uid).get("credits").getAsInt();
    }

    /** Starts the activity of the given class the app asked for (passing over others it started meanwhile, such as guides). */
    public static <T extends Activity> T next(AppScreens screens, Class<T> cls) {
        Intent intent;
        do {
            intent = shadowOf(app()).getNextStartedActivity();
        } while (intent != null && !cls.getName().equals(intent.getComponent().getClassName()));
        assertEquals(cls.getName(), intent == null ? null : intent.getComponent().getClassName());
        return screens.start(cls, intent);
    }

    /** The text of the latest toast (ToolDialog shows its own view). */
    public static String toast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null) return null;
        List<String> out = new ArrayList<>();
        find(toast.getView(), out);
        return out.isEmpty() ? null : out.get(0);
    }

    private static void find(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), out);
    }

    /** The texts shown under a view. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
