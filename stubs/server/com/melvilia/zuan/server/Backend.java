package com.melvilia.zuan.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvilia.zuan.server.StandInServer.Req;

import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * State and endpoints of the backend stand-in: users, balance and income log, sign-in days, tasks with steps and
 * each user's progress, hall categories, exchange categories and orders, invites, notices and messages, all kept
 * in memory and seeded from data.json. Money is in fen (cents) throughout, as the app's Tools.getDefartMoney reads it,
 * and in yuan (Backend.yuan) where a screen shows the field with "元" as it comes.
 */
public class Backend {

    /** The whole state; tests may read it. */
    public final JsonObject db;

    public Backend() {
        try (Reader in = new InputStreamReader(Backend.class.getResourceAsStream("data.json"), StandardCharsets.UTF_8)) {
            db = JsonParser.parseReader(in).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("data.json", e);
        }
    }

    void register(StandInServer s) {
        // 启动、登录
        s.route("u", "api/quickreg", this::quickRegister);
        s.route("u", "api/login", this::login);
        s.route("u", "api/thirdlogin", this::thirdLogin);
        s.route("u", "api/invite", this::invite);
        s.route("u", "apiget/money", this::money);
        s.route("api", "api/affiche/category/1", r -> notices(r, 1));
        s.route("api", "v300/version/update", r -> version(r, s.apiUrl().replace("/api/", "/apk/")));
        s.route("api", "api/share", this::shareTemplates);
        s.route("api", "v300/push/inserttoken", this::pushToken);
        s.route("api", "push/psuhtags", this::pushTags);
        s.route("api", "baoqu/checkuser", this::baoquRed);
        // 任务大厅
        s.route("api", "api/adlist", this::banners);
        s.route("api", "Newtwoindex/home", this::home);
        s.route("api", "Newtwoindex/listtab", this::tabs);
        s.route("api", "Newtwoindex/Newlist", this::taskList);
        s.route("api", "newtwoindex/channelcheck", this::channelCheck);
        s.route("api", "api/awardinfo", this::awardInfo);
        s.route("api", "api/redpackage", this::noviceRedPackage);
        s.route("api", "v300/message/list", this::messageRedPoints);
        s.route("api", "v300/message/updateredpoint", this::updateRedPoint);
        s.route("api", "v300/message/feedback", this::feedbackList);
        s.route("api", "api/news", this::news);
        // 网页: 常见问题, 我要反馈
        s.route("api", "faq/index", r -> webPage("常见问题", "任务完成并审核通过后，奖励会发到余额里。"));
        s.route("api", "feedback/index", r -> webPage("我要反馈", "请把遇到的问题发到消息中心，我们会尽快回复。"));
        new HallEndpoints(this).register(s);
        new MeEndpoints(this).register(s);
        new MeUserEndpoints(this).register(s);
        new TaskEndpoints(this).register(s);
        new TaskListEndpoints(this).register(s);
        new AppEndpoints(this).register(s);
        new UploadEndpoints(this).register(s);
    }

    // ---------------------------------------------------------------- 公共

    static JsonObject ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 0);
        o.addProperty("message", "");
        o.add("data", data == null ? new JsonObject() : data);
        return o;
    }

    static JsonObject ok(String message) {
        JsonObject o = ok((JsonElement) null);
        o.addProperty("message", message);
        return o;
    }

    /** A plain web page for the app's web container: a title and a line of text. */
    static String webPage(String title, String text) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3><p>" + text + "</p></body></html>";
    }

    static JsonObject fail(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        return o;
    }

    static final JsonObject NOT_LOGIN = fail(2, "请先登录");

    JsonArray list(String name) {
        if (!db.has(name)) db.add(name, new JsonArray());
        return db.getAsJsonArray(name);
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int n(JsonObject o, String k) {
        try {
            return Integer.parseInt(s(o, k));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    JsonObject find(String listName, String key, String value) {
        if (value == null || value.isEmpty()) return null;
        for (JsonElement e : list(listName)) {
            if (value.equals(s(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        }
        return null;
    }

    List<JsonObject> where(String listName, String key, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list(listName)) {
            if (value.equals(s(e.getAsJsonObject(), key))) out.add(e.getAsJsonObject());
        }
        return out;
    }

    int nextId(String listName, String key) {
        int max = 0;
        for (JsonElement e : list(listName)) max = Math.max(max, n(e.getAsJsonObject(), key));
        return max + 1;
    }

    /** The user of the request's auth (or uid when no auth is sent), else null. */
    JsonObject user(Req r) {
        if (!r.p("auth").isEmpty()) return find("users", "auth", r.p("auth"));
        return find("users", "uid", r.p("uid"));
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String date(long seconds, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(seconds * 1000));
    }

    /** Fen as the yuan text of the screens that append "元" themselves, e.g. 50 as "0.50". */
    static String yuan(long fen) {
        return String.format("%.2f", fen / 100.0);
    }

    static String today() {
        return date(now(), "yyyy-MM-dd");
    }

    static String md5(String text) {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    static String md5(byte[] data) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(data);
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Moves money on a user's balance and writes the income log; changes in fen, negative for spending. */
    void credit(JsonObject user, int changes, String type, String remark) {
        user.addProperty("credits", n(user, "credits") + changes);
        JsonObject log = new JsonObject();
        log.addProperty("id", nextId("log", "id"));
        log.addProperty("uid", s(user, "uid"));
        log.addProperty("changes", changes);
        log.addProperty("type", type);
        log.addProperty("remark", remark);
        log.addProperty("created", now());
        list("log").add(log);
    }

    /** Today's income of a user: the positive log entries of today. */
    int incomeToday(JsonObject user) {
        int sum = 0;
        for (JsonObject l : where("log", "uid", s(user, "uid"))) {
            if (n(l, "changes") > 0 && date(l.get("created").getAsLong(), "yyyy-MM-dd").equals(today())) sum += n(l, "changes");
        }
        return sum;
    }

    // ---------------------------------------------------------------- 用户

    /** The user map UserInfo.initUser stores. */
    static JsonObject userData(JsonObject u) {
        JsonObject d = new JsonObject();
        for (String k : new String[]{"auth", "uid", "username", "mobile", "nickname", "gender", "avatar", "email", "expand",
                "invite", "subscribe_status", "qq_id", "wx_id", "xm_id", "birthday", "education", "love"}) {
            d.addProperty(k, s(u, k));
        }
        return d;
    }

    JsonObject newUser(String nickname, String gender, String avatar) {
        JsonObject u = new JsonObject();
        int uid = nextId("users", "uid");
        u.addProperty("uid", String.valueOf(uid));
        u.addProperty("auth", UUID.randomUUID().toString().replace("-", ""));
        u.addProperty("username", "");
        u.addProperty("password", "");
        u.addProperty("mobile", "");
        u.addProperty("nickname", nickname.isEmpty() ? "游客" + uid : nickname);
        u.addProperty("gender", gender.isEmpty() ? "1" : gender);
        u.addProperty("avatar", avatar);
        u.addProperty("expand", String.valueOf(100000 + uid));
        u.addProperty("invite", "");
        u.addProperty("subscribe_status", "0");
        u.addProperty("credits", 0);
        u.addProperty("created", now());
        u.add("devices", new JsonArray());
        list("users").add(u);
        return u;
    }

    /** Device keys the app sends (ToolUploadBasic/Tools.addDkeyToRegister/IDKeyUtils), any of which names the device. */
    static List<String> deviceKeys(Req r) {
        List<String> keys = new ArrayList<>();
        for (String k : new String[]{"idkey", "idKey", "cdkey", "imei", "dkey", "deviceid", "androidid"}) {
            if (!r.p(k).isEmpty()) keys.add(r.p(k));
        }
        return keys;
    }

    JsonObject userByDevice(List<String> keys) {
        for (JsonElement e : list("users")) {
            for (JsonElement d : e.getAsJsonObject().getAsJsonArray("devices")) {
                if (keys.contains(d.getAsString())) return e.getAsJsonObject();
            }
        }
        return null;
    }

    static void addDevices(JsonObject u, List<String> keys) {
        JsonArray devices = u.getAsJsonArray("devices");
        for (String k : keys) {
            if (!devices.contains(new com.google.gson.JsonPrimitive(k))) devices.add(k);
        }
    }

    Object quickRegister(Req r) {
        List<String> keys = deviceKeys(r);
        if (keys.isEmpty()) return fail(1, "无法识别设备");
        JsonObject u = userByDevice(keys);
        if (u == null) {
            u = newUser("", "", "");
            addDevices(u, keys);
        }
        return ok(userData(u));
    }

    Object login(Req r) {
        String name = r.p("username");
        JsonObject u = find("users", "username", name);
        if (u == null) u = find("users", "mobile", name);
        if (u == null || s(u, "password").isEmpty() || !s(u, "password").equals(r.p("password"))) {
            return fail(1, "用户名或密码错误");
        }
        addDevices(u, deviceKeys(r));
        return ok(userData(u));
    }

    Object thirdLogin(Req r) {
        String openId = r.p("userid");
        String type = r.p("logintype");
        if (openId.isEmpty() || !md5(openId + type).equalsIgnoreCase(r.p("userkey"))) return fail(1, "登录参数错误");
        String idKey = "1".equals(type) ? "qq_id" : "2".equals(type) ? "xm_id" : "wx_id";
        JsonObject bound = find("users", idKey, openId);
        JsonObject u;
        String first = "1";
        if (!r.p("auth").isEmpty()) {
            // 绑定到已登录的账号
            u = user(r);
            if (u == null) return NOT_LOGIN;
            if (bound != null && bound != u) return fail(3, "该账号已绑定其他用户");
            u.addProperty(idKey, openId);
        } else if (bound != null) {
            u = bound;
        } else {
            u = newUser(r.p("nickname"), r.p("gender"), r.p("avatar"));
            u.addProperty(idKey, openId);
            u.addProperty("avatar", "");
            first = "0";
        }
        addDevices(u, deviceKeys(r));
        JsonObject d = userData(u);
        d.addProperty("thirdlogin_first", first);
        return ok(d);
    }

    Object invite(Req r) {
        JsonObject u = user(r);
        if (u == null) return NOT_LOGIN;
        if (!s(u, "invite").isEmpty()) return fail(1, "您已填写过邀请码");
        JsonObject master = find("users", "expand", r.p("invite"));
        if (master == null) return fail(1, "邀请码不存在");
        if (master == u) return fail(1, "不能填写自己的邀请码");
        u.addProperty("invite", r.p("invite"));
        JsonObject inv = new JsonObject();
        inv.addProperty("uid", s(master, "uid"));
        inv.addProperty("invited_uid", s(u, "uid"));
        inv.addProperty("created", now());
        list("invites").add(inv);
        for (JsonObject l : where("log", "uid", s(u, "uid"))) {
            if ("reward".equals(s(l, "type"))) return ok("填写成功");
        }
        int award = n(db.getAsJsonObject("config"), "invite_award");
        credit(u, award, "invite", "填写邀请码奖励");
        return ok("填写成功，获得" + String.format("%.2f", award / 100.0) + "元");
    }

    Object money(Req r) {
        JsonObject u = user(r);
        if (u == null) return NOT_LOGIN;
        JsonObject d = new JsonObject();
        d.addProperty("credits", String.valueOf(n(u, "credits")));
        d.addProperty("income", String.valueOf(incomeToday(u)));
        d.addProperty("signin_status", find2("signins", s(u, "uid"), today()) == null ? "1" : "0");
        int exchanged = 0;
        boolean oneYuan = false;
        for (JsonObject o : where("orders", "uid", s(u, "uid"))) {
            if (n(o, "status") == 1) exchanged += n(o, "xhcredit");
            oneYuan |= "1".equals(s(o, "oneyuan"));
        }
        d.addProperty("successful_exchange", String.valueOf(exchanged));
        d.addProperty("exchange_status", oneYuan ? 0 : 1);
        return ok(d);
    }

    /** The row of a user's list (sign-ins) on a day. */
    JsonObject find2(String listName, String uid, String day) {
        for (JsonObject o : where(listName, "uid", uid)) {
            if (day.equals(s(o, "date"))) return o;
        }
        return null;
    }

    // ---------------------------------------------------------------- 公告、版本、分享、推送

    /** Notices of a category, newest first; the home popup reads the top-level "list". */
    Object notices(Req r, int category) {
        JsonArray out = new JsonArray();
        for (JsonObject o : newestFirst(where("notices", "category", String.valueOf(category)), "id")) {
            JsonObject n = new JsonObject();
            for (String k : new String[]{"id", "title", "intro", "url"}) n.addProperty(k, s(o, k));
            out.add(n);
        }
        JsonObject reply = ok(out);
        reply.add("list", out);
        return reply;
    }

    static List<JsonObject> newestFirst(List<JsonObject> in, String key) {
        in.sort((a, b) -> n(b, key) - n(a, key));
        return in;
    }

    /** 系统公告 (1055): params type, category, page, pagesize; data[] plus pageCount and count. */
    Object news(Req r) {
        List<JsonObject> all = newestFirst(where("notices", "category", r.p("category").isEmpty() ? "1" : r.p("category")), "id");
        JsonObject reply = page(all, r.i("page", 1) - 1, r.i("pagesize", 10), o -> {
            JsonObject n = new JsonObject();
            for (String k : new String[]{"id", "title", "intro", "publish_time"}) n.addProperty(k, s(o, k));
            n.addProperty("classify_id1_name", "系统公告");
            return n;
        });
        return reply;
    }

    interface Row {
        JsonObject map(JsonObject o);
    }

    /** One page (0-based) of rows, with pageCount and count. */
    static JsonObject page(List<JsonObject> all, int page, int size, Row row) {
        if (size <= 0) size = 10;
        JsonArray data = new JsonArray();
        for (int i = Math.max(0, page) * size; i < all.size() && i < (Math.max(0, page) + 1) * size; i++) {
            data.add(row.map(all.get(i)));
        }
        JsonObject reply = ok(data);
        reply.addProperty("count", all.size());
        reply.addProperty("pageCount", (all.size() + size - 1) / size);
        return reply;
    }

    /** The newest version; its package (newurl, a file name) is served under /apk/ with that file's MD5. */
    Object version(Req r, String apkUrl) {
        JsonObject v = db.getAsJsonObject("config").getAsJsonObject("version");
        JsonObject d = v.deepCopy();
        byte[] apk = TaskEndpoints.file("apk/" + s(v, "newurl"));
        d.addProperty("newurl", apkUrl + s(v, "newurl"));
        d.addProperty("filemd5", apk == null ? "" : md5(apk));
        d.addProperty("upgrade_status", compareVersions(s(v, "vername"), r.p("vername")) > 0 ? 1 : 0);
        return ok(d);
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
            if (p != q) return p - q;
        }
        return 0;
    }

    static int parse(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Share templates (ItemHttpShare): data[{type, content, url, image}]; "[code]" is filled in by the app. */
    Object shareTemplates(Req r) {
        return ok(db.getAsJsonObject("config").getAsJsonArray("share").deepCopy());
    }

    Object pushToken(Req r) {
        if (r.p("token").isEmpty()) return fail(1, "token为空");
        JsonObject t = find("push_tokens", "token", r.p("token"));
        if (t == null) {
            t = new JsonObject();
            list("push_tokens").add(t);
        }
        for (String k : new String[]{"auth", "token", "type", "device", "idKey"}) t.addProperty(k, r.p(k));
        JsonObject u = user(r);
        t.addProperty("uid", u == null ? "" : s(u, "uid"));
        return ok("上传成功");
    }

    /** Push tags of the device's user: its own tags plus "new" in its first week; a device with no user is "guest". */
    Object pushTags(Req r) {
        JsonObject u = userByDevice(deviceKeys(r));
        List<String> tags = new ArrayList<>();
        if (u == null) {
            tags.add("guest");
        } else {
            if (u.has("tags")) for (JsonElement t : u.getAsJsonArray("tags")) tags.add(t.getAsString());
            if (now() - u.get("created").getAsLong() < 7 * 86400) tags.add("new");
        }
        JsonObject reply = ok((JsonElement) null);
        reply.addProperty("tags", String.join("@", tags));
        return reply;
    }

    /** The mini-game badge: OK while the user has game red packets left to open. */
    Object baoquRed(Req r) {
        JsonObject u = find("users", "uid", r.p("uid"));
        if (u == null) return NOT_LOGIN;
        return n(u, "game_reds") > 0 ? ok((JsonElement) null) : fail(1, "暂无红包");
    }

    // ---------------------------------------------------------------- 任务大厅

    Object banners(Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list("banners")) {
            JsonObject b = e.getAsJsonObject();
            JsonObject task = find("tasks", "id", s(b, "tasks_id"));
            if (task != null && remainder(task) <= 0) continue;
            JsonObject o = b.deepCopy();
            if (task != null) o.addProperty("taskstypes", s(task, "taskstypes"));
            out.add(o);
        }
        return ok(out);
    }

    /** Places left on a task: its limit less everyone's claims. */
    int remainder(JsonObject task) {
        int taken = 0;
        for (JsonObject p : where("progress", "task_id", s(task, "id"))) {
            if ("1".equals(s(p, "floworder")) && n(p, "status") != 4 && n(p, "status") != 6) taken++;
        }
        return n(task, "limits") - taken;
    }

    /** The hall's home: sign-in link, invite state and "my tasks" (tasks the user has going). */
    Object home(Req r) {
        JsonObject u = user(r);
        JsonObject reply = ok((JsonElement) null);
        reply.addProperty("sign_jump_url", "syz://open?syzType=10");
        reply.addProperty("invitation_status", u != null && !s(u, "invite").isEmpty() ? 1 : 0);
        reply.addProperty("invitation_tips", u != null && !s(u, "invite").isEmpty() ? "" : "填写邀请码领红包");
        JsonArray mine = new JsonArray();
        if (u != null) {
            List<String> seen = new ArrayList<>();
            for (JsonObject p : where("progress", "uid", s(u, "uid"))) {
                int st = n(p, "status");
                if ((st == 0 || st == 1 || st == 3) && !seen.contains(s(p, "task_id"))) {
                    seen.add(s(p, "task_id"));
                    JsonObject t = find("tasks", "id", s(p, "task_id"));
                    if (t != null) mine.add(homeItem(t));
                }
            }
        }
        reply.add("mytasks", mine);
        return reply;
    }

    static JsonObject homeItem(JsonObject t) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s(t, "id"));
        o.addProperty("tasks_id", s(t, "id"));
        o.addProperty("title", s(t, "name"));
        o.addProperty("name", s(t, "name"));
        o.addProperty("icon", s(t, "icon"));
        o.addProperty("bonus", String.valueOf(bonus(t)));
        o.addProperty("taskstypes", s(t, "taskstypes"));
        o.addProperty("pathurl", s(t, "icon"));
        o.addProperty("jumpUrl", jumpUrl(t));
        return o;
    }

    static String jumpUrl(JsonObject t) {
        return "syz://open?syzType=1&taskId=" + s(t, "id") + "&taskType=" + s(t, "taskstypes");
    }

    /** A task's reward: the sum of its steps' awards. */
    static int bonus(JsonObject t) {
        int sum = 0;
        for (JsonElement f : t.getAsJsonArray("flows")) sum += n(f.getAsJsonObject(), "award");
        return sum;
    }

    Object tabs(Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list("categories")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("categorys", s(c, "categorys"));
            o.addProperty("name", s(c, "name"));
            o.addProperty("itemType", n(c, "itemType"));
            o.addProperty("isFetchAdList", 0);
            o.add("adlist", new JsonArray());
            o.add("submenu", c.has("submenu") ? c.get("submenu").deepCopy() : new JsonArray());
            out.add(o);
        }
        JsonObject reply = ok(out);
        reply.add("novice", db.getAsJsonObject("config").getAsJsonArray("novice").deepCopy());
        return reply;
    }

    /** Open tasks of a category ("novice": the novice ones), a 0-based page, as TaskItem rows. */
    Object taskList(Req r) {
        JsonObject u = user(r);
        String cat = r.p("categorys");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : list("tasks")) {
            JsonObject t = e.getAsJsonObject();
            boolean inCat = "novice".equals(cat) ? n(t, "novice") == 1 : cat.isEmpty() || cat.equals(s(t, "categorys"));
            if (inCat && remainder(t) > 0 && (u == null || !finished(u, t))) rows.add(t);
        }
        return page(rows, r.i("pagenum", 0), r.i("pagesize", 8), t -> {
            JsonObject o = new JsonObject();
            o.addProperty("id", s(t, "id"));
            o.addProperty("title", s(t, "name"));
            o.addProperty("iconUrl", s(t, "icon"));
            o.addProperty("flag", n(t, "novice") == 1 ? "新手" : "");
            o.addProperty("content", s(t, "word"));
            o.addProperty("rightStr", "<font color='#ff5a00'>+" + String.format("%.2f", bonus(t) / 100.0) + "元</font>");
            o.addProperty("packageName", s(t, "packname"));
            o.addProperty("categorys", s(t, "categorys"));
            o.addProperty("newrecommend", n(t, "novice"));
            o.addProperty("itemType", 0);
            o.addProperty("jumpUrl", jumpUrl(t));
            o.addProperty("detailUrl", jumpUrl(t));
            o.addProperty("actionType", s(t, "taskstypes"));
            return o;
        });
    }

    /** Whether the user has every step of a task paid. */
    boolean finished(JsonObject u, JsonObject t) {
        int done = 0;
        for (JsonObject p : where("progress", "uid", s(u, "uid"))) {
            if (s(p, "task_id").equals(s(t, "id")) && n(p, "status") == 2) done++;
        }
        return done >= t.getAsJsonArray("flows").size();
    }

    /** Packages a channel may not show (joined names; the app drops items whose package is inside it). */
    Object channelCheck(Req r) {
        JsonObject blocks = db.getAsJsonObject("config").getAsJsonObject("channel_blocks");
        List<String> names = new ArrayList<>();
        if (blocks.has(r.p("channel"))) for (JsonElement e : blocks.getAsJsonArray(r.p("channel"))) names.add(e.getAsString());
        JsonObject d = new JsonObject();
        d.addProperty("packname", String.join(",", names));
        return ok(d);
    }

    /** The ticker of rewards: the latest task payments in the income log. */
    Object awardInfo(Req r) {
        JsonArray out = new JsonArray();
        List<JsonObject> logs = newestFirst(where("log", "type", "task"), "id");
        for (JsonObject l : logs.subList(0, Math.min(20, logs.size()))) {
            JsonObject u = find("users", "uid", s(l, "uid"));
            JsonObject t = find("tasks", "id", s(l, "task_id"));
            if (u == null || t == null) continue;
            JsonObject o = new JsonObject();
            o.addProperty("uid", s(u, "uid"));
            o.addProperty("icon", s(u, "avatar"));
            o.addProperty("nickname", s(u, "nickname"));
            o.addProperty("created", date(l.get("created").getAsLong(), "yyyy-MM-dd HH:mm:ss"));
            o.addProperty("task_name", s(t, "name"));
            o.addProperty("award", s(l, "changes"));
            o.addProperty("taskstypes", s(t, "taskstypes"));
            o.addProperty("task_id", s(t, "id"));
            out.add(o);
        }
        return ok(out);
    }

    /** Novice red packets: top-level data 1 while some are unclaimed, count, and the dialog's HTML. */
    Object noviceRedPackage(Req r) {
        JsonObject u = user(r);
        if (u == null) return NOT_LOGIN;
        int count = 0;
        for (JsonElement e : db.getAsJsonObject("config").getAsJsonArray("novice_packets")) {
            if (!claimedPacket(u, n(e.getAsJsonObject(), "type"))) count++;
        }
        JsonObject reply = fail(0, "<p>您有<font color='#ff0000'>" + count + "</font>个新手红包待领取</p>");
        reply.addProperty("data", count > 0 ? 1 : 0);
        reply.addProperty("count", count);
        return reply;
    }

    boolean claimedPacket(JsonObject u, int type) {
        for (JsonObject l : where("log", "uid", s(u, "uid"))) {
            if ("novice".equals(s(l, "type")) && n(l, "packet") == type) return true;
        }
        return false;
    }

    /** Red points of the message centre: notices or feedback replies newer than the user last looked. */
    Object messageRedPoints(Req r) {
        JsonObject u = user(r);
        long noticeSeen = u == null ? 0 : n(u, "notice_seen");
        long feedbackSeen = u == null ? 0 : n(u, "feedback_seen");
        int notices = 0, replies = 0;
        for (JsonElement e : list("notices")) if (n(e.getAsJsonObject(), "time") > noticeSeen) notices++;
        if (u != null) for (JsonObject f : where("feedback", "uid", s(u, "uid"))) {
            if (n(f, "time") > feedbackSeen && !s(f, "content").isEmpty()) replies++;
        }
        JsonObject d = new JsonObject();
        JsonObject notice = new JsonObject();
        notice.addProperty("redpoint", notices);
        JsonObject feedback = new JsonObject();
        feedback.addProperty("redpoint", replies);
        d.add("notice", notice);
        d.add("feedback", feedback);
        return ok(d);
    }

    Object updateRedPoint(Req r) {
        JsonObject u = user(r);
        if (u == null) return NOT_LOGIN;
        if (!"notice".equals(r.p("type")) && !"feedback".equals(r.p("type"))) return fail(1, "type错误");
        u.addProperty(r.p("type") + "_seen", now());
        return ok((JsonElement) null);
    }

    Object feedbackList(Req r) {
        JsonObject u = user(r);
        if (u == null) return NOT_LOGIN;
        return page(newestFirst(where("feedback", "uid", s(u, "uid")), "time"), r.i("page", 1) - 1, 10, f -> {
            JsonObject o = new JsonObject();
            o.addProperty("feedback", s(f, "feedback"));
            o.addProperty("content", s(f, "content"));
            o.addProperty("time", date(f.get("time").getAsLong(), "yyyy-MM-dd HH:mm"));
            return o;
        });
    }
}
