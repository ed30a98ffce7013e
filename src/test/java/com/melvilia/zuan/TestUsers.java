/*
 * Finds a seed user by uid in the backend's JSON "users" array and signs the app in as that user
 * through UserInfo.initUser. login copies a fixed list of keys into a map, using an empty string
 * for any key the seed lacks, and sets loginType to "0".
 */
package com.melvilia.zuan;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.server.StandInServer;

import java.util.HashMap;
import java.util.Map;

/** Test helper: signs a seed user of the backend stand-in in, as a login reply does (UserInfo.initUser). */
public class TestUsers {

    /**
     * Compares uid as a string and throws IllegalArgumentException when no row matches. It returns
     * the stored object itself, so tests can edit the user the backend serves.
     */
    public static JsonObject user(StandInServer server, String uid) {
        for (JsonElement e : server.backend().db.getAsJsonArray("users")) {
            if (uid.equals(e.getAsJsonObject().get("uid").getAsString())) return e.getAsJsonObject();
        }
        throw new IllegalArgumentException("no user " + uid);
    }

    public static JsonObject login(StandInServer server, String uid) {
        JsonObject u = user(server, uid);
        Map<String, Object> map = new HashMap<>();
        for (String k : new String[]{"auth", "uid", "username", "mobile", "nickname", "gender", "avatar", "email", "expand",
                "invite", "subscribe_status", "qq_id", "wx_id", "xm_id", "birthday", "education", "love"}) {
            // getAsString makes every value reach initUser as a String.
            map.put(k, u.has(k) ? u.get(k).getAsString() : "");
        }
        map.put("loginType", "0");
        UserInfo.getInstance().initUser(map);
        return u;
    }
}
