package com.melvilia.zuan.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melvilia.zuan.server.StandInServer.Req;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.melvilia.zuan.server.Backend.NOT_LOGIN;
import static com.melvilia.zuan.server.Backend.date;
import static com.melvilia.zuan.server.Backend.fail;
import static com.melvilia.zuan.server.Backend.n;
import static com.melvilia.zuan.server.Backend.ok;
import static com.melvilia.zuan.server.Backend.s;

/**
 * More endpoints of the "me" module in the backend stand-in: system avatars (1009, 1021), the IM account of a
 * contact (1067), a user's public page and relation (1061, 1068, 1069), the apprentice contacts (1066) and the
 * exchange mall's auto-login (1071).
 */
class MeUserEndpoints {
    /** How many system avatars there are; 1009 offers 9 of them. */
    static final int AVATARS = 12;
    private final Backend b;
    private String baseUrl;

    MeUserEndpoints(Backend b) {
        this.b = b;
    }

    void register(StandInServer s) {
        baseUrl = s.baseUrl();
        s.route("u", "apiget/randomimg", this::randomAvatars);
        s.route("u", "api/avatar", this::setAvatar);
        s.route("api", "easemob/easemobreg", this::imAccount);
        s.route("api", "list/info", this::userPage);
        s.route("api", "list/getuserinvite", this::relation);
        s.route("api", "list/usercreditslog", this::dynamics);
        s.route("api", "list/userinvited", this::contacts);
        s.route("api", "exchangeBa/autoLogin", this::mallLogin);
        s.route("u", "mall/index", this::mallPage);
    }

    String avatarUrl(int i) {
        return baseUrl + "avatar/system_" + i + ".jpg";
    }

    /** Nine of the system avatars, shuffled. */
    Object randomAvatars(Req r) {
        List<Integer> all = new ArrayList<>();
        for (int i = 1; i <= AVATARS; i++) all.add(i);
        Collections.shuffle(all);
        JsonArray data = new JsonArray();
        for (int i = 0; i < 9; i++) {
            JsonObject o = new JsonObject();
            o.addProperty("url", avatarUrl(all.get(i)));
            data.add(o);
        }
        return ok(data);
    }

    /** Takes one of the system avatars as the user's avatar. */
    Object setAvatar(Req r) {
        JsonObject u = b.user(r);
        if (u == null) return NOT_LOGIN;
        for (int i = 1; i <= AVATARS; i++) {
            if (avatarUrl(i).equals(r.p("avatar"))) {
                u.addProperty("avatar", r.p("avatar"));
                return ok("设置头像成功");
            }
        }
        return fail(1, "请选择系统头像");
    }

    /** The IM account (uuid) of a user, made on first use. */
    Object imAccount(Req r) {
        JsonObject u = b.user(r);
        if (u == null) return NOT_LOGIN;
        JsonObject other = b.find("users", "uid", r.p("uid"));
        if (other == null) return fail(1, "用户不存在");
        if (s(other, "uuid").isEmpty()) other.addProperty("uuid", "im" + s(other, "uid"));
        JsonObject reply = ok("注册成功");
        reply.addProperty("uuid", s(other, "uuid"));
        return reply;
    }

    List<String> apprentices(String uid) {
        List<String> out = new ArrayList<>();
        for (JsonObject i : b.where("invites", "uid", uid)) out.add(s(i, "invited_uid"));
        return out;
    }

    String masterOf(String uid) {
        List<JsonObject> rows = b.where("invites", "invited_uid", uid);
        return rows.isEmpty() ? "" : s(rows.get(0), "uid");
    }

    /** A user's public page: totals, the tasks done and the apprentices. */
    Object userPage(Req r) {
        JsonObject u = b.find("users", "uid", r.p("uid"));
        if (u == null) return fail(1, "用户不存在");
        String uid = s(u, "uid");
        int exchanged = 0, inviteAwards = 0;
        for (JsonObject o : b.where("orders", "uid", uid)) if (n(o, "status") == 1) exchanged += n(o, "xhcredit");
        for (JsonObject l : b.where("log", "uid", uid)) if ("invite".equals(s(l, "type")) || "commission".equals(s(l, "type"))) inviteAwards += n(l, "changes");
        List<String> tudi = apprentices(uid);
        int tusun = 0;
        for (String t : tudi) tusun += apprentices(t).size();
        JsonObject info = new JsonObject();
        info.addProperty("user_credits", n(u, "credits"));
        info.addProperty("user_exchange_success", exchanged);
        info.addProperty("user_invitation_awards", inviteAwards);
        info.addProperty("nickname", s(u, "nickname"));
        info.addProperty("regip", s(u, "regip"));
        JsonArray tasks = new JsonArray();
        List<String> seen = new ArrayList<>();
        for (JsonObject p : b.where("progress", "uid", uid)) {
            JsonObject t = b.find("tasks", "id", s(p, "task_id"));
            if (t == null || seen.contains(s(t, "id"))) continue;
            seen.add(s(t, "id"));
            JsonObject o = new JsonObject();
            o.addProperty("id", s(t, "id"));
            o.addProperty("icon", s(t, "icon"));
            o.addProperty("name", s(t, "name"));
            o.addProperty("bonus", Backend.bonus(t));
            tasks.add(o);
        }
        info.addProperty("user_task_num", tasks.size());
        info.addProperty("user_amount", tudi.size());
        info.addProperty("user_apprentice_amount", tusun);
        info.addProperty("avatar", s(u, "avatar"));
        info.addProperty("user_signin", b.where("signins", "uid", uid).size());
        info.addProperty("gender", s(u, "gender"));
        info.addProperty("uuid", s(u, "uuid"));
        String master = masterOf(uid);
        JsonObject m = b.find("users", "uid", master);
        info.addProperty("user_master_id", master);
        info.addProperty("user_master_avatar", m == null ? "" : s(m, "avatar"));
        JsonArray invited = new JsonArray();
        for (String t : tudi) {
            JsonObject o = new JsonObject();
            JsonObject tu = b.find("users", "uid", t);
            o.addProperty("invited_uid", t);
            o.addProperty("avatar", tu == null ? "" : s(tu, "avatar"));
            invited.add(o);
        }
        JsonObject reply = ok((JsonElement) null);
        reply.add("user_info", info);
        reply.add("user_task", tasks);
        reply.add("user_invitation", invited);
        return reply;
    }

    /** What ruid is to uid: 1 apprentice, 2 apprentice's apprentice, 3 the one who invited uid, else 0. */
    Object relation(Req r) {
        String uid = r.p("uid"), ruid = r.p("ruid");
        int sign = 0;
        if (apprentices(uid).contains(ruid)) sign = 1;
        else if (!masterOf(ruid).isEmpty() && apprentices(uid).contains(masterOf(ruid))) sign = 2;
        else if (!ruid.isEmpty() && ruid.equals(masterOf(uid))) sign = 3;
        JsonObject reply = ok((JsonElement) null);
        reply.addProperty("sign", sign);
        return reply;
    }

    /** A user's feed, newest first: sign-ins (1), paid tasks (2), new apprentices (3); totalNum at the top. */
    Object dynamics(Req r) {
        JsonObject u = b.find("users", "uid", r.p("uid"));
        if (u == null) return fail(1, "用户不存在");
        String uid = s(u, "uid");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject l : b.where("log", "uid", uid)) {
            if (n(l, "changes") <= 0) continue;
            JsonObject o = new JsonObject();
            long time = l.get("created").getAsLong();
            o.addProperty("credits", n(l, "changes"));
            o.addProperty("time", date(time, "yyyy-MM-dd HH:mm:ss"));
            o.addProperty("at", time);
            if ("signin".equals(s(l, "type"))) {
                o.addProperty("type", 1);
                int num = 0;
                String day = date(time, "yyyy-MM-dd");
                for (JsonElement e : b.list("signins")) {
                    JsonObject sg = e.getAsJsonObject();
                    if (s(sg, "date").equals(day) && sg.get("created").getAsLong() <= time) num++;
                }
                o.addProperty("num", String.valueOf(Math.max(1, num)));
            } else if ("task".equals(s(l, "type"))) {
                JsonObject t = b.find("tasks", "id", s(l, "task_id"));
                o.addProperty("type", 2);
                o.addProperty("name", t == null ? s(l, "remark") : s(t, "name"));
                o.addProperty("icon", t == null ? "" : s(t, "icon"));
                o.addProperty("explain", s(l, "remark"));
            } else {
                continue;
            }
            rows.add(o);
        }
        for (JsonObject i : b.where("invites", "uid", uid)) {
            JsonObject t = b.find("users", "uid", s(i, "invited_uid"));
            if (t == null) continue;
            JsonObject o = new JsonObject();
            long time = i.get("created").getAsLong();
            o.addProperty("type", 3);
            o.addProperty("credits", 0);
            o.addProperty("time", date(time, "yyyy-MM-dd HH:mm:ss"));
            o.addProperty("at", time);
            o.addProperty("relations", "徒弟");
            o.addProperty("nickname", s(t, "nickname"));
            o.addProperty("avatar", s(t, "avatar"));
            o.addProperty("gender", n(t, "gender"));
            rows.add(o);
        }
        rows.sort((x, y) -> Long.compare(y.get("at").getAsLong(), x.get("at").getAsLong()));
        JsonObject reply = Backend.page(rows, r.i("page", 1) - 1, r.i("pageSize", 5), o -> {
            JsonObject x = o.deepCopy();
            x.remove("at");
            return x;
        });
        reply.addProperty("totalNum", rows.size());
        return reply;
    }

    JsonObject contact(JsonObject u, int relations, long created) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", s(u, "uid"));
        o.addProperty("nickname", s(u, "nickname"));
        o.addProperty("avatar", s(u, "avatar"));
        o.addProperty("gender", n(u, "gender"));
        o.addProperty("relations", relations);
        o.addProperty("uuid", s(u, "uuid"));
        o.addProperty("created", date(created, "yyyy-MM-dd HH:mm:ss"));
        return o;
    }

    /** The user's apprentices (0) and theirs (1), newest first, 20 a page; the master ("shifu", relations 2) at the top. */
    Object contacts(Req r) {
        JsonObject u = b.user(r);
        if (u == null) return NOT_LOGIN;
        String uid = s(u, "uid");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject i : b.where("invites", "uid", uid)) {
            JsonObject t = b.find("users", "uid", s(i, "invited_uid"));
            if (t != null) rows.add(contact(t, 0, i.get("created").getAsLong()));
            for (JsonObject j : b.where("invites", "uid", s(i, "invited_uid"))) {
                JsonObject ts = b.find("users", "uid", s(j, "invited_uid"));
                if (ts != null) rows.add(contact(ts, 1, j.get("created").getAsLong()));
            }
        }
        rows.sort((x, y) -> s(y, "created").compareTo(s(x, "created")));
        JsonObject reply = Backend.page(rows, r.i("page", 1) - 1, r.i("pagesize", 20), o -> o);
        List<JsonObject> mine = b.where("invites", "invited_uid", uid);
        JsonObject master = mine.isEmpty() ? null : b.find("users", "uid", s(mine.get(0), "uid"));
        if (master != null) reply.add("shifu", contact(master, 2, mine.get(0).get("created").getAsLong()));
        return reply;
    }

    /** The exchange mall: an open category logs the user in and answers the mall's address. */
    Object mallLogin(Req r) {
        JsonObject u = b.find("users", "uid", r.p("uid"));
        if (u == null) return fail(2, "账号异常，请联系客服");
        JsonObject cat = null;
        for (JsonElement e : b.list("exchange_categories")) {
            if (n(e.getAsJsonObject(), "changeType") == r.i("exchangetype", 0)) cat = e.getAsJsonObject();
        }
        if (cat == null || n(cat, "onOrOff") != 1) return fail(4, "该兑换方式暂未开放");
        JsonObject reply = ok((JsonElement) null);
        reply.addProperty("url", baseUrl + "mall/index/uid/" + s(u, "uid") + ".html");
        return reply;
    }

    /** The mall's page: the user's balance. */
    Object mallPage(Req r) {
        JsonObject u = b.find("users", "uid", r.p("uid"));
        if (u == null) return "<html><body>请先登录</body></html>";
        return "<html><body><h3>兑换商城</h3><p>" + s(u, "nickname") + " 的余额：" + String.format("%.2f", n(u, "credits") / 100.0)
                + " 元</p></body></html>";
    }
}
