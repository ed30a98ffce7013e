package com.melvilia.zuan.module.me;

import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melvilia.zuan.R;
import com.melvilia.zuan.TestUsers;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.server.StandInServer;

import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Test helper for the "me" module: reads what the backend stand-in holds. */
public class MeTests {
    /** The rows of a stand-in list whose key holds the value. */
    public static List<JsonObject> rows(StandInServer server, String list, String key, String value) {
        List<JsonObject> out = new ArrayList<>();
        if (!server.backend().db.has(list)) return out;
        for (JsonElement e : server.backend().db.getAsJsonArray(list)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && value.equals(o.get(key).getAsString())) out.add(o);
        }
        return out;
    }

    public static JsonObject user(StandInServer server, String uid) {
        List<JsonObject> r = rows(server, "users", "uid", uid);
        return r.isEmpty() ? null : r.get(0);
    }

    /** The text of the latest toast the app showed (ToolDialog.ShowToast draws it in its own view), or null. */
    public static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        Toast t = ShadowToast.getLatestToast();
        if (t == null || t.getView() == null) return null;
        TextView text = (TextView) t.getView().findViewById(R.id.toast_text);
        return text == null ? null : text.getText().toString();
    }

    /** Runs the main looper (its clock 100 ms a round) with real time for the HTTP threads until the condition holds, 30 s at most. */
    public static boolean until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) return true;
            Thread.sleep(20);
        }
        return condition.call();
    }

    /** The state after a password login of the stand-in's user: UserInfo holds the user's login reply. */
    public static UserInfo login(StandInServer server, String uid) {
        TestUsers.login(server, uid);
        return UserInfo.getInstance();
    }

    public static int credits(StandInServer server, String uid) {
        return user(server, uid).get("credits").getAsInt();
    }

    /** The texts the latest dialog shows. */
    public static List<String> dialogTexts() {
        List<String> out = new ArrayList<>();
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (d != null) collect(d.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(android.view.View v, List<String> out) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), out);
        }
    }
}
