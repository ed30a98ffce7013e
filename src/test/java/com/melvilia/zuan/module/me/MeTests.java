package com.melvilia.zuan.module.me;

import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melvilia.zuan.R;
import com.melvilia.zuan.server.StandInServer;

import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Test helper for the "me" module: reads what the backend stand-in holds. */
public class MeTests {
    /** The rows of a stand-in list whose key holds the value. */
    public static List<JsonObject> rows(StandInServer server, String list, String key, String value) {
        List<JsonObject> out = new ArrayList<>();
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
}
