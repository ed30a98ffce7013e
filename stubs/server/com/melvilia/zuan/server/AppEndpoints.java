package com.melvilia.zuan.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melvilia.zuan.server.StandInServer.Req;

import java.util.ArrayList;
import java.util.List;

import static com.melvilia.zuan.server.Backend.NOT_LOGIN;
import static com.melvilia.zuan.server.Backend.date;
import static com.melvilia.zuan.server.Backend.fail;
import static com.melvilia.zuan.server.Backend.n;
import static com.melvilia.zuan.server.Backend.ok;
import static com.melvilia.zuan.server.Backend.s;
import static com.melvilia.zuan.server.Backend.today;

/**
 * Endpoints of the app's start, checks and invite pages (part of the backend stand-in): invite totals (1042), the
 * masters' award records (1041), invite records (1004), account status (1059), risk apps (1085) and their
 * reports (1088), and the play time of a timed task (1081, checked and paid as 1050 is). A master earns a share of each task income of an apprentice ("徒弟", 20%) and of an apprentice's
 * apprentice ("徒孙", 10%), computed from the income log (tasks, and offer walls: award_type 0).
 */
class AppEndpoints {
    static final int SHARE_TUDI = 20;
    static final int SHARE_TUSUN = 10;
    /** Packages the check screen stops the app for: hooking frameworks and app cloners. */
    static final String[][] SPECIAL_APPS = {{"Xposed Installer", "de.robv.android.xposed.installer"},
            {"VirtualXposed", "io.va.exposed"}, {"平行空间", "com.lbe.parallel"}};

    private final Backend b;

    AppEndpoints(Backend b) {
        this.b = b;
    }

    void register(StandInServer s) {
        s.route("api", "list/myinvites", this::inviteTotals);
        s.route("api", "list/mytasksrecords", this::awardRecords);
        s.route("api", "list/myinviterecords", this::inviteRecords);
        s.route("api", "api/appstatus", this::appStatus);
        s.route("api", "api/getspecialapplist", this::specialApps);
        s.route("api", "v300/version/collecterror", this::collectError);
        // 试玩计时(AppTimeManager)交的时长, 和1050一样校验并发奖励
        s.route("api", "anothertask/newuserflowtime", new TaskEndpoints(b)::playTime);
    }

    /** The uids a user invited. */
    List<String> apprentices(String uid) {
        List<String> out = new ArrayList<>();
        for (JsonObject i : b.where("invites", "uid", uid)) out.add(s(i, "invited_uid"));
        return out;
    }

    /** A master's share of the task incomes of the apprentices (relations 0) and theirs (relations 1), newest first. */
    List<JsonObject> awards(String uid) {
        List<JsonObject> out = new ArrayList<>();
        for (String tudi : apprentices(uid)) {
            addAwards(out, tudi, 0);
            for (String tusun : apprentices(tudi)) addAwards(out, tusun, 1);
        }
        out.sort((x, y) -> Long.compare(y.get("time").getAsLong(), x.get("time").getAsLong()));
        return out;
    }

    private void addAwards(List<JsonObject> out, String uid, int relations) {
        JsonObject u = b.find("users", "uid", uid);
        for (JsonObject l : b.where("log", "uid", uid)) {
            boolean wall = "wall".equals(s(l, "type"));
            if (!wall && !"task".equals(s(l, "type")) || n(l, "changes") <= 0) continue;
            JsonObject a = new JsonObject();
            long time = l.get("created").getAsLong();
            JsonObject task = b.find("tasks", "id", s(l, "task_id"));
            a.addProperty("tuid", uid);
            a.addProperty("relations", relations);
            a.addProperty("task_name", task == null ? s(l, "remark") : s(task, "name"));
            a.addProperty("award", n(l, "changes") * (relations == 0 ? SHARE_TUDI : SHARE_TUSUN) / 100);
            a.addProperty("award_type", wall ? 0 : 1);
            a.addProperty("award_id", s(l, "id"));
            a.addProperty("created", date(time, "yyyy-MM-dd HH:mm:ss"));
            a.addProperty("time", time);
            a.addProperty("nickname", u == null ? "" : s(u, "nickname"));
            a.addProperty("t_avatar", u == null ? "" : s(u, "avatar"));
            a.addProperty("marking", s(l, "marking"));
            a.addProperty("task_id", s(l, "task_id"));
            a.addProperty("taskstypes", task == null ? "" : s(task, "taskstypes"));
            out.add(a);
        }
    }

    /** 1042: award (fen), apprentice_amount, amount (徒孙), dayscount (invited today), daysincome (fen). */
    Object inviteTotals(Req r) {
        JsonObject u = b.user(r);
        if (u == null) return NOT_LOGIN;
        String uid = s(u, "uid");
        int award = 0, daysIncome = 0, grand = 0, today = 0;
        for (JsonObject a : awards(uid)) {
            award += n(a, "award");
            if (s(a, "created").startsWith(today())) daysIncome += n(a, "award");
        }
        for (JsonObject i : b.where("invites", "uid", uid)) {
            if (date(i.get("created").getAsLong(), "yyyy-MM-dd").equals(today())) today++;
            grand += apprentices(s(i, "invited_uid")).size();
        }
        JsonObject d = new JsonObject();
        d.addProperty("award", award);
        d.addProperty("apprentice_amount", String.valueOf(apprentices(uid).size()));
        d.addProperty("amount", String.valueOf(grand));
        d.addProperty("dayscount", today);
        d.addProperty("daysincome", daysIncome);
        return ok(d);
    }

    /** 1041: a master's award records by ruid, page (1-based) and pagesize. */
    Object awardRecords(Req r) {
        if (b.find("users", "uid", r.p("ruid")) == null) return fail(1, "用户不存在");
        return Backend.page(awards(r.p("ruid")), r.i("page", 1) - 1, r.i("pagesize", 12), a -> a);
    }

    /** 1004: the users a user invited and theirs, with what each brought in. */
    Object inviteRecords(Req r) {
        JsonObject u = b.user(r);
        if (u == null) return NOT_LOGIN;
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject i : b.where("invites", "uid", s(u, "uid"))) {
            rows.add(inviteRow(i, "0", ""));
            JsonObject tudi = b.find("users", "uid", s(i, "invited_uid"));
            for (JsonObject j : b.where("invites", "uid", s(i, "invited_uid"))) {
                rows.add(inviteRow(j, "1", tudi == null ? "" : s(tudi, "nickname")));
            }
        }
        rows.sort((x, y) -> Long.compare(y.get("time").getAsLong(), x.get("time").getAsLong()));
        List<JsonObject> mine = awards(s(u, "uid"));
        for (JsonObject row : rows) {
            int changes = 0;
            for (JsonObject a : mine) if (s(a, "tuid").equals(s(row, "invited_uid"))) changes += n(a, "award");
            row.addProperty("changes", changes);
        }
        return Backend.page(rows, r.i("page", 1) - 1, r.i("pagesize", 10), o -> o);
    }

    private JsonObject inviteRow(JsonObject invite, String relations, String master) {
        JsonObject u = b.find("users", "uid", s(invite, "invited_uid"));
        JsonObject row = new JsonObject();
        row.addProperty("invited_uid", s(invite, "invited_uid"));
        row.addProperty("nickname", u == null ? "" : s(u, "nickname"));
        row.addProperty("avatar", u == null ? "" : s(u, "avatar"));
        row.addProperty("relations", relations);
        row.addProperty("nicknames", master);
        row.addProperty("time", invite.get("created").getAsLong());
        row.addProperty("created", date(invite.get("created").getAsLong(), "yyyy-MM-dd HH:mm:ss"));
        return row;
    }

    /** 1059: the account's state (a "status" other than 0 on the user, with its "status_message"), sign_share. */
    Object appStatus(Req r) {
        JsonObject u = b.user(r);
        JsonObject d = new JsonObject();
        d.addProperty("status", u == null ? 0 : n(u, "status"));
        d.addProperty("message", u == null ? "" : s(u, "status_message"));
        d.addProperty("sign_share", 0);
        return ok(d);
    }

    /** 1085: the packages the app checks for. */
    Object specialApps(Req r) {
        JsonArray out = new JsonArray();
        for (String[] app : SPECIAL_APPS) {
            JsonObject o = new JsonObject();
            o.addProperty("appName", app[0]);
            o.addProperty("packname", app[1]);
            out.add(o);
        }
        return ok(out);
    }

    /** 1088: keeps a device's report of the special apps it found. */
    Object collectError(Req r) {
        JsonObject report = new JsonObject();
        report.addProperty("auth", r.p("auth"));
        report.addProperty("cdkey", r.p("cdkey"));
        report.addProperty("data", r.p("data"));
        report.addProperty("created", Backend.now());
        b.list("device_reports").add(report);
        return ok("上报成功");
    }
}
