package com.melvilia.zuan.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvilia.zuan.server.StandInServer.Req;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.melvilia.zuan.server.Backend.NOT_LOGIN;
import static com.melvilia.zuan.server.Backend.fail;
import static com.melvilia.zuan.server.Backend.n;
import static com.melvilia.zuan.server.Backend.now;
import static com.melvilia.zuan.server.Backend.ok;
import static com.melvilia.zuan.server.Backend.s;

/**
 * Endpoints of the task hall module in the backend stand-in: one-yuan withdrawal and WeChat follow, novice red packets,
 * apprentice reward tiers, activity rankings, offer walls, the plain red packet, mini-game red packets, screenshot
 * uploads and the OSS keys with a small object store for them. Their seed lies in hall.json, merged into the state.
 */
class HallEndpoints {
    private final Backend b;
    private final JsonObject hall;
    private String apiUrl;

    HallEndpoints(Backend b) {
        this.b = b;
        try (Reader in = new InputStreamReader(HallEndpoints.class.getResourceAsStream("hall.json"), StandardCharsets.UTF_8)) {
            hall = JsonParser.parseReader(in).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("hall.json", e);
        }
        for (Map.Entry<String, JsonElement> e : hall.entrySet()) {
            if (!b.db.has(e.getKey())) b.db.add(e.getKey(), e.getValue());
        }
    }

    void register(StandInServer s) {
        apiUrl = s.apiUrl();
        s.route("api", "newexchange/oneExchange1", this::oneYuanSteps);
        s.route("api", "newexchange/payExchange1", this::oneYuanPay);
        s.route("api", "api/putverif", this::followVerify);
        s.route("api", "newuser/redpacket", this::novicePackets);
        s.route("api", "newuser/getredpacket", this::noviceOpen);
        s.route("api", "newuser/getmsglist", this::noviceFeed);
        s.route("api", "newuser/gettasklist", this::noviceTasks);
        s.route("api", "list/getinviteduser", this::apprenticeTiers);
        s.route("api", "list/getinvitedaward", this::apprenticeClaim);
        s.route("api", "list/getinvitedlist", this::apprenticeClaims);
        s.route("api", "huodong/default", this::warIndex);
        s.route("api", "huodong/huodongsession", this::warSessions);
        s.route("api", "huodong/huodonglist", this::warRank);
        s.route("api", "post/channels", this::walls);
        s.route("api", "post/dayslimits", this::wallLimit);
        s.route("api", "list/creditslog", this::wallLog);
        s.route("api", "post/userreward", this::userReward);
        s.route("api", "baoqu/checktime", this::gameLeft);
        s.route("api", "baoqu/gametime", this::gameTime);
        s.route("api", "baoqu/getinfo", this::gameRed);
        s.route("api", "api/aliyun/keyid/1sYiP2", this::ossKeys);
        s.route("api", "api/aliyun/keyid/jT0h02", this::ossKeys);
        s.route("api", "task", this::ossPut);
        s.route("api", "post/uploadimg", this::uploadImages);
    }

    static String yuan(int fen) {
        return String.format("%.2f", fen / 100.0);
    }

    JsonObject cfg(String name) {
        return b.db.getAsJsonObject(name);
    }

    // ---------------------------------------------------------------- 一元提现、关注公众号

    /** Whether the user has any step of a task paid. */
    boolean didTask(JsonObject u) {
        for (JsonObject p : b.where("progress", "uid", s(u, "uid"))) if (n(p, "status") == 2) return true;
        return false;
    }

    boolean hasOneYuan(JsonObject u) {
        for (JsonObject o : b.where("orders", "uid", s(u, "uid"))) if ("1".equals(s(o, "oneyuan"))) return true;
        return false;
    }

    JsonObject step(String title, boolean done, String event, String jumpUrl) {
        JsonObject o = new JsonObject();
        o.addProperty("title", title);
        o.addProperty("status", done ? 1 : 0);
        o.addProperty("icon", "");
        o.addProperty("clickEvent", event);
        o.addProperty("jumpUrl", jumpUrl);
        return o;
    }

    /** The one-yuan steps: bind WeChat, follow the official account, finish a task; the button opens when all are done. */
    JsonArray oneYuanStepList(JsonObject u) {
        JsonArray steps = new JsonArray();
        steps.add(step("绑定微信", !s(u, "wx_id").isEmpty(), "one_yuan_bind_wechat", "syz://open?syzType=17"));
        steps.add(step("关注公众号", "1".equals(s(u, "subscribe_status")), "one_yuan_follow", "syz://open?syzType=16"));
        steps.add(step("完成一个任务", didTask(u), "one_yuan_task", "syz://open?syzType=1"));
        return steps;
    }

    static boolean allDone(JsonArray steps) {
        for (JsonElement e : steps) if (n(e.getAsJsonObject(), "status") != 1) return false;
        return true;
    }

    Object oneYuanSteps(Req r) {
        JsonObject u = b.user(r);
        if (u == null) return NOT_LOGIN;
        JsonArray steps = oneYuanStepList(u);
        JsonObject reply = ok(steps);
        reply.addProperty("url", s(cfg("one_yuan"), "url"));
        reply.addProperty("exchangeStatus", allDone(steps) && !hasOneYuan(u) ? 0 : 1);
        return reply;
    }

    /** The one-yuan withdrawal: once, after every step, from the balance; an exchange order waits for payment. */
    Object oneYuanPay(Req r) {
        JsonObject u = b.user(r);
        if (u == null) return NOT_LOGIN;
        if (hasOneYuan(u)) return fail(1, "您已经领取过一元提现了");
        if (!allDone(oneYuanStepList(u))) return fail(1, "请先完成全部任务");
        int money = n(cfg("one_yuan"), "money");
        if (n(u, "credits") < money) return fail(1, "余额不足1元");
        b.credit(u, -money, "exchange", "一元提现");
        JsonObject o = new JsonObject();
        int id = b.nextId("orders", "id");
        o.addProperty("id", String.valueOf(id));
        o.addProperty("uid", s(u, "uid"));
        o.addProperty("category", 3);
        o.addProperty("money", "1");
        o.addProperty("xhcredit", money);
        o.addProperty("oneyuan", "1");
        o.addProperty("status", 0);
        o.addProperty("created", now());
        b.list("orders").add(o);
        JsonObject reply = ok("提现申请已提交，1个工作日内到账微信");
        reply.addProperty("wordText", "已提现");
        reply.addProperty("jumpUrl", "");
        return reply;
    }

    /** The code the official account replies with marks the user as following it. */
    Object followVerify(Req r) {
        JsonObject u = b.user(r);
        if (u == null) return NOT_LOGIN;
        if (!s(cfg("one_yuan"), "verif").equals(r.p("verif").trim())) return fail(1, "验证码错误");
        u.addProperty("subscribe_status", "1");
        return ok("关注成功");
    }

    // ---------------------------------------------------------------- 新手专享

    /** Tasks the user has finished (a step paid). */
    int tasksDone(JsonObject u) {
        List<String> ids = new ArrayList<>();
        for (JsonObject p : b.where("progress", "uid", s(u, "uid"))) {
            if (n(p, "status") == 2 && !ids.contains(s(p, "task_id"))) ids.add(s(p, "task_id"));
        }
        return ids.size();
    }

    JsonObject packet(int type) {
        for (JsonElement e : b.db.getAsJsonObject("config").getAsJsonArray("novice_packets")) {
            if (n(e.getAsJsonObject(), "type") == type) return e.getAsJsonObject();
        }
        return null;
    }

    /** 0 not yet earned, 1 claimable, 2 claimed; type 3 follows the one-yuan withdrawal, the others the tasks done. */
    int packetStatus(JsonObject u, JsonObject p) {
        if (b.claimedPacket(u, n(p, "type"))) return 2;
        boolean earned = n(p, "type") == 3 ? hasOneYuan(u) : tasksDone(u) >= n(p, "tasks");
        return earned ? 1 : 0;
    }

    Object novicePackets(Req r) {
        JsonObject u = b.user(r);
        if (u == null) return NOT_LOGIN;
        JsonArray list = new JsonArray();
        for (JsonElement e : b.db.getAsJsonObject("config").getAsJsonArray("novice_packets")) {
            JsonObject p = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("type", n(p, "type"));
            o.addProperty("get_status", packetStatus(u, p));
            o.addProperty("money", yuan(n(p, "money")));
            list.add(o);
        }
        JsonObject d = new JsonObject();
        d.add("list", list);
        d.addProperty("task_num", tasksDone(u));
        return ok(d);
    }

    Object noviceOpen(Req r) {
        JsonObject u = b.user(r);
        if (u == null) return NOT_LOGIN;
        JsonObject p = packet(r.i("type", 0));
        if (p == null) return fail(1, "红包不存在");
        int st = packetStatus(u, p);
        if (st == 2) return fail(1, "红包已领取");
        if (st == 0) return fail(1, n(p, "type") == 3 ? "完成一元提现后才能领取" : "完成" + n(p, "tasks") + "个任务后才能领取");
        b.credit(u, n(p, "money"), "novice", "新手红包");
        JsonArray log = b.list("log");
        log.get(log.size() - 1).getAsJsonObject().addProperty("packet", n(p, "type"));
        // 离下一个红包还差的任务数
        int next = 0;
        for (JsonElement e : b.db.getAsJsonObject("config").getAsJsonArray("novice_packets")) {
            int need = n(e.getAsJsonObject(), "tasks") - tasksDone(u);
            if (n(e.getAsJsonObject(), "type") != 3 && need > 0 && (next == 0 || need < next)) next = need;
        }
        JsonObject d = new JsonObject();
        d.addProperty("money", yuan(n(p, "money")));
        d.addProperty("task_num", next);
        return ok(d);
    }

    /** The feed of other users' rewards: the latest novice packets and task payments. */
    Object noviceFeed(Req r) {
        JsonArray out = new JsonArray();
        List<JsonObject> logs = new ArrayList<>();
        for (JsonElement e : b.list("log")) {
            JsonObject l = e.getAsJsonObject();
            if ("novice".equals(s(l, "type")) || "task".equals(s(l, "type"))) logs.add(l);
        }
        for (JsonObject l : Backend.newestFirst(logs, "id")) {
            JsonObject u = b.find("users", "uid", s(l, "uid"));
            if (u == null || out.size() >= 10) continue;
            JsonObject o = new JsonObject();
            o.addProperty("uid", s(u, "uid"));
            o.addProperty("nickname", s(u, "nickname"));
            o.addProperty("avatar", s(u, "avatar"));
            o.addProperty("time", Backend.date(l.get("created").getAsLong(), "MM-dd HH:mm"));
            o.addProperty("remark", s(l, "remark"));
            o.addProperty("money", yuan(n(l, "changes")));
            out.add(o);
        }
        return ok(out);
    }

    /** data[0]: the novice game tasks the user has not finished; data[1]: the title of the quick grid (1106 novice). */
    Object noviceTasks(Req r) {
        JsonObject u = b.user(r);
        JsonArray games = new JsonArray();
        for (JsonElement e : b.list("tasks")) {
            JsonObject t = e.getAsJsonObject();
            if (n(t, "novice") != 1 || !"1".equals(s(t, "categorys")) || b.remainder(t) <= 0 || (u != null && b.finished(u, t))) continue;
            JsonObject o = new JsonObject();
            o.addProperty("tasks_id", s(t, "id"));
            o.addProperty("name", s(t, "name"));
            o.addProperty("bonus", yuan(Backend.bonus(t)));
            o.addProperty("icon", s(t, "icon"));
            o.addProperty("jumpUrl", Backend.jumpUrl(t));
            games.add(o);
        }
        JsonObject game = new JsonObject();
        game.addProperty("title", s(hall, "novice_game_title"));
        game.add("list", games);
        JsonObject quick = new JsonObject();
        quick.addProperty("title", s(hall, "novice_quick_title"));
        quick.add("list", new JsonArray());
        JsonArray d = new JsonArray();
        d.add(game);
        d.add(quick);
        return ok(d);
    }

    // ---------------------------------------------------------------- 收徒奖励

    List<JsonObject> claims(JsonObject u) {
        return b.where("apprentice_claims", "uid", s(u, "uid"));
    }

    /** Friends not yet spent on a tier: everyone the user invited, less the people of each tier claimed. */
    int available(JsonObject u) {
        int spent = 0;
        for (JsonObject c : claims(u)) spent += n(c, "number");
        return b.where("invites", "uid", s(u, "uid")).size() - spent;
    }

    JsonObject claim(JsonObject u, String type) {
        for (JsonObject c : claims(u)) if (type.equals(s(c, "type"))) return c;
        return null;
    }

    Object apprenticeTiers(Req r) {
        JsonObject u = b.user(r);
        if (u == null) return NOT_LOGIN;
        JsonArray out = new JsonArray();
        for (JsonElement e : b.db.getAsJsonArray("apprentice_tiers")) {
            JsonObject t = e.getAsJsonObject();
            JsonObject c = claim(u, s(t, "type"));
            JsonObject o = new JsonObject();
            o.addProperty("getaward", c == null ? 0 : 1);
            o.addProperty("onOrOff", c == null ? 1 : 0);
            o.addProperty("number", n(t, "number"));
            o.addProperty("reward", n(t, "reward"));
            o.addProperty("type", s(t, "type"));
            o.addProperty("created", c == null ? "" : Backend.date(c.get("created").getAsLong(), "yyyy-MM-dd HH:mm"));
            out.add(o);
        }
        JsonObject reply = ok(out);
        reply.addProperty("invited_number", available(u));
        return reply;
    }

    /** A tier is paid once, when enough friends not yet spent joined. */
    Object apprenticeClaim(Req r) {
        JsonObject u = b.user(r);
        if (u == null) return NOT_LOGIN;
        JsonObject tier = null;
        for (JsonElement e : b.db.getAsJsonArray("apprentice_tiers")) {
            if (r.p("type").equals(s(e.getAsJsonObject(), "type"))) tier = e.getAsJsonObject();
        }
        if (tier == null) return fail(1, "奖励不存在");
        if (claim(u, r.p("type")) != null) return fail(1, "该奖励已领取");
        if (available(u) < n(tier, "number")) return fail(1, "有效徒弟数不足");
        b.credit(u, n(tier, "reward"), "apprentice", "收徒" + n(tier, "number") + "人奖励");
        JsonObject c = new JsonObject();
        c.addProperty("uid", s(u, "uid"));
        c.addProperty("type", s(tier, "type"));
        c.addProperty("number", n(tier, "number"));
        c.addProperty("reward", n(tier, "reward"));
        c.addProperty("created", now());
        b.list("apprentice_claims").add(c);
        JsonObject reply = ok("领取成功");
        reply.addProperty("getaward", 1);
        reply.addProperty("balance", available(u));
        return reply;
    }

    Object apprenticeClaims(Req r) {
        JsonObject u = b.user(r);
        if (u == null) return NOT_LOGIN;
        return Backend.page(Backend.newestFirst(claims(u), "created"), r.i("page", 1) - 1, r.i("pagesize", 12), c -> {
            JsonObject o = new JsonObject();
            o.addProperty("number", n(c, "number"));
            o.addProperty("reward", n(c, "reward"));
            o.addProperty("created", Backend.date(c.get("created").getAsLong(), "yyyy-MM-dd HH:mm"));
            return o;
        });
    }

    // ---------------------------------------------------------------- 活动战场、排行榜

    Object warIndex(Req r) {
        JsonObject d = new JsonObject();
        d.add("huodongindex", b.db.getAsJsonArray("huodong").deepCopy());
        d.add("huodongtask", new JsonArray());
        return ok(d);
    }

    Object warSessions(Req r) {
        JsonArray out = new JsonArray();
        List<JsonObject> sessions = new ArrayList<>();
        for (JsonElement e : b.db.getAsJsonArray("huodong_sessions")) sessions.add(e.getAsJsonObject());
        for (JsonObject se : Backend.newestFirst(sessions, "hdsession")) {
            boolean running = now() < se.get("end").getAsLong();
            JsonObject o = new JsonObject();
            o.addProperty("hdsession", s(se, "hdsession"));
            o.addProperty("statusname", running ? "进行中" : "已结束");
            o.addProperty("status", running ? 1 : 2);
            out.add(o);
        }
        return ok(out);
    }

    /** A user's score in a session: 1 friends invited, 2 income, 3 sign-in points. */
    int score(JsonObject u, int types, long start, long end) {
        int sum = 0;
        if (types == 1) {
            for (JsonObject i : b.where("invites", "uid", s(u, "uid"))) {
                long t = i.get("created").getAsLong();
                if (t >= start && t < end) sum++;
            }
            return sum;
        }
        for (JsonObject l : b.where("log", "uid", s(u, "uid"))) {
            long t = l.get("created").getAsLong();
            boolean kind = types == 2 ? n(l, "changes") > 0 : "signin".equals(s(l, "type"));
            if (t >= start && t < end && kind) sum += n(l, "changes");
        }
        return sum;
    }

    Object warRank(Req r) {
        JsonObject se = b.find("huodong_sessions", "hdsession", r.p("hdsession"));
        if (se == null) return fail(1, "该期不存在");
        int types = r.i("types", 1);
        long start = se.get("start").getAsLong(), end = se.get("end").getAsLong();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : b.list("users")) {
            JsonObject u = e.getAsJsonObject();
            int sc = score(u, types, start, end);
            if (sc <= 0) continue;
            JsonObject o = new JsonObject();
            o.addProperty("uid", s(u, "uid"));
            o.addProperty("icon", s(u, "avatar"));
            o.addProperty("nickname", s(u, "nickname"));
            o.addProperty("score", sc);
            rows.add(o);
        }
        rows.sort((x, y) -> n(y, "score") - n(x, "score"));
        JsonArray prizes = b.db.getAsJsonArray("huodong_prizes");
        JsonArray data = new JsonArray();
        JsonObject me = b.user(r);
        String myRank = "未上榜";
        for (int i = 0; i < rows.size(); i++) {
            JsonObject o = rows.get(i);
            int sc = n(o, "score");
            o.remove("score");
            o.addProperty("number", i + 1);
            o.addProperty("num", types == 1 ? sc + "人" : yuan(sc));
            o.addProperty("award", i < prizes.size() ? yuan(prizes.get(i).getAsInt()) + "元" : "");
            if (me != null && s(me, "uid").equals(s(o, "uid"))) myRank = String.valueOf(i + 1);
            data.add(o);
        }
        JsonObject reply = ok(data);
        reply.addProperty("listNum", myRank);
        return reply;
    }

    // ---------------------------------------------------------------- 网盟赚钱大厅

    int opensToday(JsonObject u, String wallId) {
        int count = 0;
        for (JsonObject o : b.where("wall_opens", "uid", s(u, "uid"))) {
            if (wallId.equals(s(o, "id")) && Backend.today().equals(s(o, "date"))) count++;
        }
        return count;
    }

    Object walls(Req r) {
        JsonObject u = b.user(r);
        if (u == null) return NOT_LOGIN;
        JsonArray out = new JsonArray();
        for (JsonElement e : b.db.getAsJsonArray("walls")) {
            JsonObject w = e.getAsJsonObject().deepCopy();
            w.addProperty("permit_status", opensToday(u, s(w, "id")) < n(w, "limits") ? "0" : "1");
            out.add(w);
        }
        JsonObject reply = ok(out);
        reply.addProperty("tips", "<p>积分到账后自动换算成余额</p>");
        return reply;
    }

    /** Each wall may be entered a number of times a day; an allowed entry is counted. */
    Object wallLimit(Req r) {
        JsonObject u = b.user(r);
        if (u == null) return NOT_LOGIN;
        JsonObject w = b.find("walls", "id", r.p("id"));
        if (w == null) return fail(1, "该通道不存在");
        JsonObject reply = ok((JsonElement) null);
        if (opensToday(u, r.p("id")) >= n(w, "limits")) {
            reply.addProperty("permit_status", 1);
            return reply;
        }
        JsonObject o = new JsonObject();
        o.addProperty("uid", s(u, "uid"));
        o.addProperty("id", r.p("id"));
        o.addProperty("date", Backend.today());
        b.list("wall_opens").add(o);
        reply.addProperty("permit_status", 0);
        return reply;
    }

    Object wallLog(Req r) {
        JsonObject u = b.user(r);
        if (u == null) return NOT_LOGIN;
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject l : b.where("wall_log", "uid", s(u, "uid"))) {
            if (r.p("channels").isEmpty() || r.p("channels").equals(s(l, "channels"))) rows.add(l);
        }
        return Backend.page(Backend.newestFirst(rows, "created"), r.i("page", 1) - 1, r.i("pagesize", 10), l -> {
            JsonObject o = new JsonObject();
            for (String k : new String[]{"adname", "channels", "currency", "marking", "jumpUrl"}) o.addProperty(k, s(l, k));
            o.addProperty("created", Backend.date(l.get("created").getAsLong(), "yyyy-MM-dd HH:mm"));
            return o;
        });
    }

    // ---------------------------------------------------------------- 普通红包

    /** The plain one-yuan packet, for users without an invite code; afterwards no invite packet can be had. */
    Object userReward(Req r) {
        JsonObject u = b.user(r);
        if (u == null) return NOT_LOGIN;
        if (!s(u, "invite").isEmpty()) return fail(1, "您已领取过红包了");
        u.addProperty("invite", "111111");
        b.credit(u, 100, "reward", "新人红包");
        return ok("领取成功");
    }

    // ---------------------------------------------------------------- 小游戏红包

    JsonObject play(Req r) {
        for (JsonObject p : b.where("baoqu_play", "uid", r.p("uid"))) {
            if (r.p("gameid").equals(s(p, "gameid")) && Backend.today().equals(s(p, "date"))) return p;
        }
        JsonObject p = new JsonObject();
        p.addProperty("uid", r.p("uid"));
        p.addProperty("gameid", r.p("gameid"));
        p.addProperty("date", Backend.today());
        p.addProperty("seconds", 0);
        p.addProperty("opened", 0);
        b.list("baoqu_play").add(p);
        return p;
    }

    /** Seconds of play still needed for the next red packet of the game today. */
    int left(JsonObject p) {
        return Math.max(0, n(cfg("baoqu"), "interval") * (n(p, "opened") + 1) - n(p, "seconds"));
    }

    Object gameLeft(Req r) {
        if (b.find("users", "uid", r.p("uid")) == null) return NOT_LOGIN;
        JsonObject d = new JsonObject();
        d.addProperty("difftime", left(play(r)));
        return ok(d);
    }

    /** Play time comes in steps of at most 30 seconds, one per report. */
    Object gameTime(Req r) {
        if (b.find("users", "uid", r.p("uid")) == null) return NOT_LOGIN;
        JsonObject p = play(r);
        p.addProperty("seconds", n(p, "seconds") + Math.max(0, Math.min(30, r.i("times", 0))));
        return ok((JsonElement) null);
    }

    /** 0 with the award (fen, doubled after an ad click), 5 when today's packets are gone, 1 while play time is short. */
    Object gameRed(Req r) {
        JsonObject u = b.find("users", "uid", r.p("uid"));
        if (u == null) return NOT_LOGIN;
        JsonObject p = play(r);
        if (n(p, "opened") >= n(cfg("baoqu"), "daily")) return fail(5, "今天的红包已经领完了");
        if (left(p) > 0) return fail(1, "还需试玩" + left(p) + "秒");
        int award = n(cfg("baoqu"), "award") * ("1".equals(r.p("clickad")) ? 2 : 1);
        p.addProperty("opened", n(p, "opened") + 1);
        b.credit(u, award, "game", "小游戏红包");
        JsonObject d = new JsonObject();
        d.addProperty("award", String.valueOf(award));
        return ok(d);
    }

    // ---------------------------------------------------------------- 截图上传、OSS

    /** OSS keys, padded as the app strips them (3+2 and 2+2 characters); the stand-in's own store is the endpoint. */
    Object ossKeys(Req r) {
        if (b.user(r) == null && !r.p("auth").isEmpty()) return NOT_LOGIN;
        JsonObject oss = cfg("oss");
        JsonObject d = new JsonObject();
        d.addProperty("accesskeyid", "k3y" + s(oss, "accesskeyid") + "z9");
        d.addProperty("secret", "s1" + s(oss, "secret") + "x2");
        d.addProperty("bucket", s(oss, "bucket"));
        d.addProperty("endpoint", apiUrl.substring(0, apiUrl.indexOf("/api/")));
        return ok(d);
    }

    /** PUT of an object (path-style: bucket "api", key task/uid/name); keeps its path and size. */
    Object ossPut(Req r) {
        if (!"PUT".equals(r.method) || r.params.size() != 1) return fail(1, "对象路径错误");
        Map.Entry<String, String> e = r.params.entrySet().iterator().next();
        JsonObject o = new JsonObject();
        o.addProperty("key", "task/" + e.getKey() + "/" + e.getValue());
        o.addProperty("size", r.body == null ? 0 : r.body.length);
        b.list("oss_objects").add(o);
        return "";
    }

    JsonObject progressRow(JsonObject u, String taskId, String flowId) {
        for (JsonObject p : b.where("progress", "uid", s(u, "uid"))) {
            if (taskId.equals(s(p, "task_id")) && flowId.equals(s(p, "flow_id"))) return p;
        }
        return null;
    }

    JsonObject flow(String taskId, String flowId) {
        JsonObject t = b.find("tasks", "id", taskId);
        if (t == null) return null;
        for (JsonElement f : t.getAsJsonArray("flows")) if (flowId.equals(s(f.getAsJsonObject(), "id"))) return f.getAsJsonObject();
        return null;
    }

    /**
     * Screenshots of a step: without "images" it answers what is there (the step's status, the image slots with their
     * samples and uploads, and its form); with them the step goes to review. Images must be stored objects or kept ones.
     */
    Object uploadImages(Req r) throws Exception {
        JsonObject u = b.user(r);
        if (u == null) return NOT_LOGIN;
        JsonObject row = progressRow(u, r.p("tasks_id"), r.p("tasks_flow_id"));
        JsonObject f = flow(r.p("tasks_id"), r.p("tasks_flow_id"));
        if (row == null || f == null) return fail(1, "请先领取任务");
        if (r.params.containsKey("images")) {
            if (n(row, "status") != 0 && n(row, "status") != 3) return fail(1, "当前状态不能提交");
            JsonArray images = JsonParser.parseString(r.p("images")).getAsJsonArray();
            JsonArray kept = new JsonArray();
            for (JsonElement e : images) {
                String v = e.getAsString();
                if (v.startsWith("http")) v = v.substring(apiUrl.length());
                if (b.find("oss_objects", "key", v) == null) return fail(1, "图片未上传成功，请重新上传");
                kept.add(v);
            }
            if (kept.size() == 0) return fail(1, "请上传截图");
            row.add("images", kept);
            if (!r.p("formtype").isEmpty()) row.add("formtype", JsonParser.parseString(r.p("formtype")));
            row.addProperty("status", 1);
            row.addProperty("updated", now());
            return ok("提交成功");
        }
        JsonObject d = new JsonObject();
        d.addProperty("status", n(row, "status"));
        d.addProperty("reason", s(row, "reason"));
        JsonArray slots = new JsonArray();
        JsonArray stored = row.has("images") ? row.getAsJsonArray("images") : new JsonArray();
        int count = Math.max(Math.max(1, n(f, "amount")), stored.size());
        for (int i = 0; i < count; i++) {
            JsonObject slot = new JsonObject();
            slot.addProperty("demo", s(f, "sample_img"));
            slot.addProperty("url", i < stored.size() ? apiUrl + stored.get(i).getAsString() : "");
            slots.add(slot);
        }
        d.add("images", slots);
        JsonArray form = f.has("formtype") ? f.getAsJsonArray("formtype").deepCopy() : new JsonArray();
        if (row.has("formtype")) {
            for (JsonElement e : form) {
                for (JsonElement v : row.getAsJsonArray("formtype")) {
                    if (s(e.getAsJsonObject(), "fild").equals(s(v.getAsJsonObject(), "fild"))) e.getAsJsonObject().addProperty("val", s(v.getAsJsonObject(), "val"));
                }
            }
        }
        d.add("formtype", form);
        return ok(d);
    }
}
