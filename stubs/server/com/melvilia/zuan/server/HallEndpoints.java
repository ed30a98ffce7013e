package com.melvilia.zuan.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melvilia.zuan.server.StandInServer.Req;

import java.util.ArrayList;
import java.util.List;

import static com.melvilia.zuan.server.Backend.NOT_LOGIN;
import static com.melvilia.zuan.server.Backend.fail;
import static com.melvilia.zuan.server.Backend.n;
import static com.melvilia.zuan.server.Backend.now;
import static com.melvilia.zuan.server.Backend.ok;
import static com.melvilia.zuan.server.Backend.s;

/** More hall endpoints of the backend stand-in: advert, red packets, novice area, one-yuan cash-out, mini games, apprentice tiers, rankings, offer walls. */
class HallEndpoints {
    /** Seconds of play for one game red packet, and packets a day. */
    static final int GAME_SECONDS = 300, GAME_REDS_A_DAY = 5, GAME_AWARD = 10;
    private final Backend b;

    HallEndpoints(Backend b) {
        this.b = b;
    }

    void register(StandInServer s) {
        s.route("api", "newindex/adlist", this::advert);
        s.route("api", "post/userreward", this::systemRedPacket);
        s.route("api", "newuser/redpacket", this::novicePackets);
        s.route("api", "newuser/getredpacket", this::openNovicePacket);
        s.route("api", "newuser/getmsglist", this::noviceFeed);
        s.route("api", "newuser/gettasklist", this::noviceTasks);
        s.route("api", "newexchange/oneExchange1", this::oneYuanSteps);
        s.route("api", "newexchange/payExchange1", this::oneYuanPay);
        s.route("api", "baoqu/checktime", this::gameTimeLeft);
        s.route("api", "baoqu/gametime", this::gameTime);
        s.route("api", "baoqu/getinfo", this::openGameRed);
        s.route("api", "api/putverif", this::wechatFollow);
        s.route("api", "list/getinviteduser", this::apprenticeTiers);
        s.route("api", "list/getinvitedaward", this::claimTier);
        s.route("api", "list/getinvitedlist", this::tierClaims);
        s.route("api", "huodong/default", this::activities);
        s.route("api", "huodong/huodongsession", this::sessions);
        s.route("api", "huodong/huodonglist", this::ranking);
        s.route("api", "post/channels", this::offerWalls);
        s.route("api", "post/dayslimits", this::wallLimit);
        s.route("api", "list/creditslog", this::wallCredits);
    }

    // ---------------------------------------------------------------- 收徒奖励

    /** Invites not yet spent on reward tiers (a tier spends its number of invites each time it is claimed). */
    int invitesLeft(JsonObject u) {
        int left = b.where("invites", "uid", s(u, "uid")).size();
        for (JsonObject c : b.where("tier_claims", "uid", s(u, "uid"))) left -= n(c, "number");
        return left;
    }

    JsonObject tier(String type) {
        for (JsonElement e : b.db.getAsJsonObject("config").getAsJsonArray("apprentice_tiers")) {
            if (s(e.getAsJsonObject(), "type").equals(type)) return e.getAsJsonObject();
        }
        return null;
    }

    int claims(JsonObject u, String type) {
        int n = 0;
        for (JsonObject c : b.where("tier_claims", "uid", s(u, "uid"))) if (s(c, "type").equals(type)) n++;
        return n;
    }

    Object apprenticeTiers(Req r) {
        JsonObject u = b.user(r);
        if (u == null) return NOT_LOGIN;
        int left = invitesLeft(u);
        JsonArray data = new JsonArray();
        for (JsonElement e : b.db.getAsJsonObject("config").getAsJsonArray("apprentice_tiers")) {
            JsonObject t = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("type", s(t, "type"));
            o.addProperty("number", n(t, "number"));
            o.addProperty("reward", n(t, "reward"));
            o.addProperty("getaward", claims(u, s(t, "type")));
            o.addProperty("onOrOff", left >= n(t, "number") ? 1 : 0);
            o.addProperty("created", "");
            data.add(o);
        }
        JsonObject reply = ok(data);
        reply.addProperty("invited_number", left);
        return reply;
    }

    Object claimTier(Req r) {
        JsonObject u = b.user(r);
        if (u == null) return NOT_LOGIN;
        JsonObject t = tier(r.p("type"));
        if (t == null) return fail(1, "奖励不存在");
        if (invitesLeft(u) < n(t, "number")) return fail(1, "邀请人数不足");
        JsonObject c = new JsonObject();
        c.addProperty("uid", s(u, "uid"));
        c.addProperty("type", s(t, "type"));
        c.addProperty("number", n(t, "number"));
        c.addProperty("reward", n(t, "reward"));
        c.addProperty("created", now());
        b.list("tier_claims").add(c);
        b.credit(u, n(t, "reward"), "invite", "收徒奖励");
        JsonObject reply = ok("领取成功");
        reply.addProperty("getaward", claims(u, s(t, "type")));
        reply.addProperty("balance", invitesLeft(u));
        return reply;
    }

    Object tierClaims(Req r) {
        JsonObject u = b.user(r);
        if (u == null) return NOT_LOGIN;
        return Backend.page(Backend.newestFirst(b.where("tier_claims", "uid", s(u, "uid")), "created"), r.i("page", 1) - 1,
                r.i("pagesize", 12), c -> {
                    JsonObject o = new JsonObject();
                    o.addProperty("number", n(c, "number"));
                    o.addProperty("reward", n(c, "reward"));
                    o.addProperty("created", Backend.date(c.get("created").getAsLong(), "yyyy-MM-dd HH:mm:ss"));
                    return o;
                });
    }

    // ---------------------------------------------------------------- 活动排行

    static final String[] RANK_TITLES = {"", "收徒排行", "收入排行", "积分排行"};
    static final int[] RANK_AWARDS = {3000, 2000, 1000, 500, 500};
    static final long WEEK = 7 * 86400L, FIRST_SESSION = 1759680000L; // 2025-10-06, a Monday

    Object activities(Req r) {
        JsonArray index = new JsonArray();
        for (int type = 1; type <= 3; type++) {
            JsonObject o = new JsonObject();
            o.addProperty("types", type);
            o.addProperty("award", String.format("%.0f元", RANK_AWARDS[0] / 100.0));
            o.addProperty("title", RANK_TITLES[type]);
            o.addProperty("tips", "每周一期，前" + RANK_AWARDS.length + "名有奖");
            o.addProperty("rule_url", "");
            index.add(o);
        }
        JsonObject d = new JsonObject();
        d.add("huodongindex", index);
        d.add("huodongtask", new JsonArray());
        return ok(d);
    }

    int currentSession() {
        return (int) ((now() - FIRST_SESSION) / WEEK) + 1;
    }

    /** The weekly sessions, newest first: the running one (status 1) and the last ended one (2). */
    Object sessions(Req r) {
        JsonArray data = new JsonArray();
        for (int session = currentSession(); session >= Math.max(1, currentSession() - 1); session--) {
            JsonObject o = new JsonObject();
            o.addProperty("hdsession", String.valueOf(session));
            boolean running = session == currentSession();
            o.addProperty("status", running ? 1 : 2);
            o.addProperty("statusname", running ? "<font color='#ff5a00'>进行中</font>" : "已结束");
            data.add(o);
        }
        return ok(data);
    }

    /** A session's ranking: invites (1), task income (2) or all income (3) in that week; listNum is the user's place. */
    Object ranking(Req r) {
        int type = r.i("types", 1);
        long from = FIRST_SESSION + (r.i("hdsession", currentSession()) - 1) * WEEK, to = from + WEEK;
        List<JsonObject[]> scores = new ArrayList<>();
        for (JsonElement e : b.list("users")) {
            JsonObject u = e.getAsJsonObject();
            int score = 0;
            if (type == 1) {
                for (JsonObject i : b.where("invites", "uid", s(u, "uid"))) {
                    long c = i.get("created").getAsLong();
                    if (c >= from && c < to) score++;
                }
            } else {
                for (JsonObject l : b.where("log", "uid", s(u, "uid"))) {
                    long c = l.get("created").getAsLong();
                    if (c >= from && c < to && n(l, "changes") > 0 && (type == 3 || "task".equals(s(l, "type")))) score += n(l, "changes");
                }
            }
            if (score > 0) {
                JsonObject sc = new JsonObject();
                sc.addProperty("score", score);
                scores.add(new JsonObject[]{u, sc});
            }
        }
        scores.sort((x, y) -> n(y[1], "score") - n(x[1], "score"));
        JsonArray data = new JsonArray();
        JsonObject me = b.user(r);
        String place = "未上榜";
        for (int i = 0; i < scores.size(); i++) {
            JsonObject u = scores.get(i)[0];
            if (me != null && s(me, "uid").equals(s(u, "uid"))) place = String.valueOf(i + 1);
            if (i >= RANK_AWARDS.length) continue;
            JsonObject o = new JsonObject();
            o.addProperty("icon", s(u, "avatar"));
            int score = n(scores.get(i)[1], "score");
            o.addProperty("num", type == 1 ? score + "人" : String.format("%.2f元", score / 100.0));
            o.addProperty("number", i + 1);
            o.addProperty("award", String.format("%.0f元", RANK_AWARDS[i] / 100.0));
            o.addProperty("nickname", s(u, "nickname"));
            data.add(o);
        }
        JsonObject reply = ok(data);
        reply.addProperty("listNum", place);
        return reply;
    }

    // ---------------------------------------------------------------- 网盟

    Object offerWalls(Req r) {
        JsonObject u = b.user(r);
        if (u == null) return NOT_LOGIN;
        JsonArray data = new JsonArray();
        for (JsonElement e : b.list("offer_walls")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.addProperty("permit_status", wallOpensToday(u, s(o, "id")) < n(o, "daylimit") ? 0 : 1);
            data.add(o);
        }
        JsonObject reply = ok(data);
        reply.addProperty("tips", "下载注册即可获得奖励，奖励自动到账");
        return reply;
    }

    int wallOpensToday(JsonObject u, String id) {
        int n = 0;
        for (JsonObject o : b.where("wall_opens", "uid", s(u, "uid"))) {
            if (s(o, "id").equals(id) && Backend.today().equals(s(o, "date"))) n++;
        }
        return n;
    }

    /** Opening an offer wall: a few times a day each (permit_status 0 = may open). */
    Object wallLimit(Req r) {
        JsonObject u = b.user(r);
        if (u == null) return NOT_LOGIN;
        JsonObject wall = b.find("offer_walls", "id", r.p("id"));
        if (wall == null) return fail(1, "渠道不存在");
        if (wallOpensToday(u, s(wall, "id")) >= n(wall, "daylimit")) {
            JsonObject reply = fail(1, "今日打开次数已达上限，明天再来吧");
            reply.addProperty("permit_status", 1);
            return reply;
        }
        JsonObject o = new JsonObject();
        o.addProperty("uid", s(u, "uid"));
        o.addProperty("id", s(wall, "id"));
        o.addProperty("date", Backend.today());
        b.list("wall_opens").add(o);
        JsonObject reply = ok((JsonElement) null);
        reply.addProperty("permit_status", 0);
        return reply;
    }

    /** Offer-wall credits of the user (all walls, or one marking in "channels"). */
    Object wallCredits(Req r) {
        JsonObject u = b.user(r);
        if (u == null) return NOT_LOGIN;
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject l : Backend.newestFirst(b.where("log", "uid", s(u, "uid")), "id")) {
            if ("wall".equals(s(l, "type")) && (r.p("channels").isEmpty() || r.p("channels").equals(s(l, "marking")))) rows.add(l);
        }
        return Backend.page(rows, r.i("page", 1) - 1, r.i("pagesize", 10), l -> {
            JsonObject wall = b.find("offer_walls", "marking", s(l, "marking"));
            JsonObject o = new JsonObject();
            o.addProperty("adname", s(l, "remark"));
            o.addProperty("channels", s(wall, "name"));
            o.addProperty("created", Backend.date(l.get("created").getAsLong(), "yyyy-MM-dd HH:mm:ss"));
            o.addProperty("currency", s(l, "changes"));
            o.addProperty("marking", s(l, "marking"));
            o.addProperty("jumpUrl", "");
            return o;
        });
    }

    /** The hall advert: the open task with the highest reward. */
    Object advert(Req r) {
        JsonObject best = null;
        for (JsonElement e : b.list("tasks")) {
            JsonObject t = e.getAsJsonObject();
            if (b.remainder(t) > 0 && (best == null || Backend.bonus(t) > Backend.bonus(best))) best = t;
        }
        JsonArray data = new JsonArray();
        if (best != null) data.add(Backend.homeItem(best));
        return ok(data);
    }

    boolean hasLog(JsonObject u, String type) {
        for (JsonObject l : b.where("log", "uid", s(u, "uid"))) if (type.equals(s(l, "type"))) return true;
        return false;
    }

    /** The system's 1-yuan packet, for users without an invite code; taking it gives up the invite packet. */
    Object systemRedPacket(Req r) {
        JsonObject u = b.user(r);
        if (u == null) return NOT_LOGIN;
        if (!s(u, "invite").isEmpty() || hasLog(u, "reward")) return fail(1, "您已领取过红包");
        b.credit(u, 100, "reward", "系统红包");
        return ok("领取成功");
    }

    // ---------------------------------------------------------------- 新手专享

    int tasksDone(JsonObject u) {
        int n = 0;
        for (JsonElement e : b.list("tasks")) if (b.finished(u, e.getAsJsonObject())) n++;
        return n;
    }

    boolean oneYuanDone(JsonObject u) {
        for (JsonObject o : b.where("orders", "uid", s(u, "uid"))) if ("1".equals(s(o, "oneyuan"))) return true;
        return false;
    }

    /** 0 not yet, 1 may be opened, 2 opened. */
    int packetState(JsonObject u, JsonObject packet) {
        if (b.claimedPacket(u, n(packet, "type"))) return 2;
        boolean reached = n(packet, "type") == 3 ? oneYuanDone(u) : tasksDone(u) >= n(packet, "tasks");
        return reached ? 1 : 0;
    }

    Object novicePackets(Req r) {
        JsonObject u = b.user(r);
        if (u == null) return NOT_LOGIN;
        JsonArray list = new JsonArray();
        for (JsonElement e : b.db.getAsJsonObject("config").getAsJsonArray("novice_packets")) {
            JsonObject p = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("type", n(p, "type"));
            o.addProperty("get_status", packetState(u, p));
            o.addProperty("money", Backend.yuan(n(p, "money")));
            list.add(o);
        }
        JsonObject d = new JsonObject();
        d.add("list", list);
        d.addProperty("task_num", tasksDone(u));
        return ok(d);
    }

    /** Tasks still to do for the nearest unclaimed task packet ("继续做N个任务"), 0 when none is left. */
    int tasksToNext(JsonObject u) {
        int next = 0, done = tasksDone(u);
        for (JsonElement e : b.db.getAsJsonObject("config").getAsJsonArray("novice_packets")) {
            JsonObject p = e.getAsJsonObject();
            int left = n(p, "tasks") - done;
            if (n(p, "type") != 3 && left > 0 && !b.claimedPacket(u, n(p, "type")) && (next == 0 || left < next)) next = left;
        }
        return next;
    }

    Object openNovicePacket(Req r) {
        JsonObject u = b.user(r);
        if (u == null) return NOT_LOGIN;
        for (JsonElement e : b.db.getAsJsonObject("config").getAsJsonArray("novice_packets")) {
            JsonObject p = e.getAsJsonObject();
            if (n(p, "type") != r.i("type", 0)) continue;
            int state = packetState(u, p);
            if (state == 2) return fail(1, "红包已领取");
            if (state == 0) return fail(1, n(p, "type") == 3 ? "请先完成一元提现" : "完成" + n(p, "tasks") + "个任务后可领取");
            b.credit(u, n(p, "money"), "novice", "新手红包");
            JsonArray log = b.list("log");
            log.get(log.size() - 1).getAsJsonObject().addProperty("packet", n(p, "type"));
            JsonObject d = new JsonObject();
            d.addProperty("money", Backend.yuan(n(p, "money")));
            d.addProperty("task_num", tasksToNext(u));
            return ok(d);
        }
        return fail(1, "红包不存在");
    }

    /** Other users' latest novice packets. */
    Object noviceFeed(Req r) {
        JsonArray data = new JsonArray();
        for (JsonObject l : Backend.newestFirst(b.where("log", "type", "novice"), "id")) {
            JsonObject u = b.find("users", "uid", s(l, "uid"));
            JsonObject o = new JsonObject();
            o.addProperty("uid", s(u, "uid"));
            o.addProperty("nickname", s(u, "nickname"));
            o.addProperty("avatar", s(u, "avatar"));
            o.addProperty("time", Backend.date(l.get("created").getAsLong(), "MM-dd HH:mm"));
            o.addProperty("remark", s(l, "remark"));
            o.addProperty("money", Backend.yuan(n(l, "changes")));
            data.add(o);
            if (data.size() == 20) break;
        }
        return ok(data);
    }

    /** The novice tasks the user has not finished, then the game row's title. */
    Object noviceTasks(Req r) {
        JsonObject u = b.user(r);
        JsonArray list = new JsonArray();
        for (JsonElement e : b.list("tasks")) {
            JsonObject t = e.getAsJsonObject();
            if (n(t, "novice") != 1 || (u != null && b.finished(u, t))) continue;
            JsonObject o = new JsonObject();
            o.addProperty("tasks_id", s(t, "id"));
            o.addProperty("name", s(t, "name"));
            o.addProperty("bonus", Backend.yuan(Backend.bonus(t)));
            o.addProperty("icon", s(t, "icon"));
            o.addProperty("jumpUrl", Backend.jumpUrl(t));
            list.add(o);
        }
        JsonObject tasks = new JsonObject();
        tasks.addProperty("title", "新手任务");
        tasks.add("list", list);
        JsonObject games = new JsonObject();
        games.addProperty("title", "小游戏");
        games.add("list", new JsonArray());
        JsonArray data = new JsonArray();
        data.add(tasks);
        data.add(games);
        return ok(data);
    }

    // ---------------------------------------------------------------- 一元提现

    /** The one-yuan steps: bind WeChat, finish a task step; the button opens (exchangeStatus 0) when both are done. */
    Object oneYuanSteps(Req r) {
        JsonObject u = b.user(r);
        if (u == null) return NOT_LOGIN;
        boolean wx = !s(u, "wx_id").isEmpty(), task = hasLog(u, "task");
        JsonArray data = new JsonArray();
        data.add(step("绑定微信", wx, "syz://open?syzType=17"));
        data.add(step("完成一个任务", task, "syz://open?syzType=0&taskTab=0"));
        JsonObject reply = ok(data);
        reply.addProperty("url", "");
        reply.addProperty("exchangeStatus", wx && task && !oneYuanDone(u) ? 0 : 1);
        return reply;
    }

    private static JsonObject step(String title, boolean done, String jumpUrl) {
        JsonObject o = new JsonObject();
        o.addProperty("title", title);
        o.addProperty("status", done ? 1 : 0);
        o.addProperty("icon", "");
        o.addProperty("clickEvent", "");
        o.addProperty("jumpUrl", jumpUrl);
        return o;
    }

    Object oneYuanPay(Req r) {
        JsonObject u = b.user(r);
        if (u == null) return NOT_LOGIN;
        if (oneYuanDone(u)) return fail(1, "您已完成一元提现");
        if (s(u, "wx_id").isEmpty() || !hasLog(u, "task")) return fail(1, "请先完成上面的步骤");
        if (n(u, "credits") < 100) return fail(1, "余额不足1元");
        b.credit(u, -100, "exchange", "一元提现");
        JsonObject o = new JsonObject();
        int id = b.nextId("orders", "id");
        o.addProperty("id", String.valueOf(id));
        o.addProperty("uid", s(u, "uid"));
        o.addProperty("category", 3);
        o.addProperty("money", "1");
        o.addProperty("xhcredit", 100);
        o.addProperty("charge", 0);
        o.addProperty("account", s(u, "wx_id"));
        o.addProperty("name", s(u, "nickname"));
        o.addProperty("status", 0);
        o.addProperty("reason", "");
        o.addProperty("order", "EX" + Backend.date(now(), "yyyyMMdd") + String.format("%04d", id));
        o.addProperty("oneyuan", "1");
        o.addProperty("created", now());
        o.addProperty("updated", now());
        b.list("orders").add(o);
        JsonObject reply = ok("提现申请已提交");
        reply.addProperty("wordText", "1元已提交到微信钱包，请留意到账");
        reply.addProperty("jumpUrl", "syz://open?syzType=27");
        return reply;
    }

    // ---------------------------------------------------------------- 小游戏

    private JsonObject gameDay(JsonObject u) {
        if (!Backend.today().equals(s(u, "game_day"))) {
            u.addProperty("game_day", Backend.today());
            u.addProperty("game_seconds", 0);
            u.addProperty("game_opened", 0);
        }
        return u;
    }

    Object gameTimeLeft(Req r) {
        JsonObject u = b.find("users", "uid", r.p("uid"));
        if (u == null) return NOT_LOGIN;
        gameDay(u);
        JsonObject d = new JsonObject();
        d.addProperty("difftime", GAME_SECONDS - n(u, "game_seconds") % GAME_SECONDS);
        return ok(d);
    }

    /** Counts play time (at most the time since the last report); each GAME_SECONDS earns a packet, a few a day. */
    Object gameTime(Req r) {
        JsonObject u = b.find("users", "uid", r.p("uid"));
        if (u == null) return NOT_LOGIN;
        gameDay(u);
        long last = u.has("game_last") ? u.get("game_last").getAsLong() : 0;
        int times = (int) Math.max(0, Math.min(r.i("times", 0), now() - last + 1));
        u.addProperty("game_last", now());
        int before = n(u, "game_seconds") / GAME_SECONDS;
        u.addProperty("game_seconds", n(u, "game_seconds") + times);
        int earned = n(u, "game_seconds") / GAME_SECONDS - before;
        int room = GAME_REDS_A_DAY - n(u, "game_opened") - n(u, "game_reds");
        u.addProperty("game_reds", n(u, "game_reds") + Math.max(0, Math.min(earned, room)));
        return ok((JsonElement) null);
    }

    /** Opens a game packet: 0 with data.award, 5 when today's are used up, 1 while play time is short. */
    Object openGameRed(Req r) {
        JsonObject u = b.find("users", "uid", r.p("uid"));
        if (u == null) return NOT_LOGIN;
        gameDay(u);
        if (n(u, "game_reds") <= 0) {
            return n(u, "game_opened") >= GAME_REDS_A_DAY ? fail(5, "今日红包已领完，明天再来吧")
                    : fail(1, "再玩" + (GAME_SECONDS - n(u, "game_seconds") % GAME_SECONDS) + "秒可领红包");
        }
        int award = GAME_AWARD * (r.i("clickad", 0) > 0 ? 2 : 1);
        u.addProperty("game_reds", n(u, "game_reds") - 1);
        u.addProperty("game_opened", n(u, "game_opened") + 1);
        b.credit(u, award, "game", "小游戏红包");
        JsonObject d = new JsonObject();
        d.addProperty("award", award);
        return ok(d);
    }

    /** Following the official account: the code shown there is the user's own invite code. */
    Object wechatFollow(Req r) {
        JsonObject u = b.user(r);
        if (u == null) return NOT_LOGIN;
        if (!s(u, "expand").equals(r.p("verif").trim())) return fail(1, "验证码错误");
        u.addProperty("wechat_follow", 1);
        return ok("验证成功");
    }
}
