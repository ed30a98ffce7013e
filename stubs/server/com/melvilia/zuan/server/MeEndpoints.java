package com.melvilia.zuan.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melvilia.zuan.server.StandInServer.Req;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import static com.melvilia.zuan.server.Backend.NOT_LOGIN;
import static com.melvilia.zuan.server.Backend.fail;
import static com.melvilia.zuan.server.Backend.n;
import static com.melvilia.zuan.server.Backend.now;
import static com.melvilia.zuan.server.Backend.ok;
import static com.melvilia.zuan.server.Backend.s;

/** Endpoints of the "me" module in the backend stand-in: registration, profile, sign-in, income list, exchange, invite code. */
class MeEndpoints {
    private final Backend b;
    private final Random random = new Random();

    MeEndpoints(Backend b) {
        this.b = b;
    }

    void register(StandInServer s) {
        s.route("u", "signin.txt", this::loginSwitches);
        s.route("u", "api/checkmobile", this::checkMobile);
        s.route("u", "api/sendsms", this::sendSms);
        s.route("u", "apiget/randomnickname", this::randomNickname);
        s.route("u", "api/register", this::registerUser);
        s.route("api", "list/getinvite", this::inviteOfMobile);
        s.route("u", "api/modify", this::modify);
        s.route("u", "api/modifypwd", this::modifyPassword);
        s.route("u", "api/usergetinvite", this::myInviteCode);
        s.route("u", "api/sigin", this::signIn);
        s.route("u", "api/mysigin", this::signList);
        s.route("api", "post/subscibe", this::subscribe);
        s.route("api", "list/userlog", this::incomeList);
        s.route("api", "api/getweek", this::workDay);
        s.routeRsa("api", "api/exchange2", this::exchangeCategories);
        s.route("api", "exchange/exchangesuccess", this::exchangeCount);
        s.route("api", "exchange/checkWx", this::checkWx);
        s.route("api", "exchange/newcountcredit", this::exchangeScore);
        s.route("api", "exchange/newaddcredit", this::exchangeCommit);
        s.route("api", "exchange/creditslist", this::exchangeRecords);
        s.route("api", "exchange/exchangeinfo", this::exchangeDetail);
        s.route("u", "api/unbundling", this::changeMobile);
        s.route("u", "api/unbundweixin", this::unbindWechat);
        s.route("api", "api/getwxname", this::wechatName);
        s.route("u", "api/refresh", this::refreshAvatar);
        s.route("api", "siginsharetasks/sharetasks", this::recommendTasks);
    }

    /** Changing the phone number: once in 30 days. Without newmobile, status 1 (allowed) or 0 with the prompt. */
    Object changeMobile(Req r) {
        JsonObject u = b.user(r);
        if (u == null) return NOT_LOGIN;
        if (!s(u, "mobile").equals(r.p("mobile"))) return fail(2, "原手机号不正确");
        long wait = n(u, "mobile_changed") + 30 * 86400L - now();
        if (r.p("newmobile").isEmpty()) {
            JsonObject reply = wait > 0 ? fail(0, "") : fail(1, "");
            reply.addProperty("Prompt", wait > 0 ? "手机号30天内只能更换一次，请" + ((wait + 86399) / 86400) + "天后再试"
                    : "当前绑定手机号：" + s(u, "mobile") + "，更换后请使用新手机号登录");
            return reply;
        }
        if (wait > 0) return fail(1, "手机号30天内只能更换一次");
        if (!r.p("newmobile").matches("1\\d{10}")) return fail(1, "手机号格式不正确");
        if (b.find("users", "mobile", r.p("newmobile")) != null) return fail(1, "该手机号已被绑定");
        if (s(u, "username").equals(s(u, "mobile"))) u.addProperty("username", r.p("newmobile"));
        u.addProperty("mobile", r.p("newmobile"));
        u.addProperty("mobile_changed", now());
        return ok("更换成功");
    }

    /** Unbinding WeChat: refused (4) while a WeChat cash-out is pending or when it is the only way to log in. */
    Object unbindWechat(Req r) {
        JsonObject u = b.user(r);
        if (u == null) return NOT_LOGIN;
        if (s(u, "wx_id").isEmpty()) return fail(1, "未绑定微信");
        for (JsonObject o : b.where("orders", "uid", s(u, "uid"))) {
            if (n(o, "category") == 3 && n(o, "status") != 1 && n(o, "status") != 2) return fail(4, "您有微信提现正在处理，暂时不能解绑微信");
        }
        if (s(u, "password").isEmpty() && s(u, "qq_id").isEmpty()) return fail(4, "解绑后将无法登录，请先绑定手机号");
        u.addProperty("wx_id", "");
        return ok("解绑成功");
    }

    /** The nickname of the bound WeChat, as the data string. */
    Object wechatName(Req r) {
        JsonObject u = b.user(r);
        if (u == null) return NOT_LOGIN;
        if (s(u, "wx_id").isEmpty()) return fail(1, "未绑定微信");
        JsonObject reply = ok((JsonElement) null);
        reply.addProperty("data", u.has("wx_nickname") ? s(u, "wx_nickname") : s(u, "nickname"));
        return reply;
    }

    /** After an avatar upload: the user whose avatar path (UserHeadUtils, by uid) ends the url takes it. */
    Object refreshAvatar(Req r) {
        String url = r.p("url");
        for (JsonElement e : b.list("users")) {
            JsonObject u = e.getAsJsonObject();
            String id = String.format("%09d", n(u, "uid"));
            String path = id.substring(0, 3) + "/" + id.substring(3, 5) + "/" + id.substring(5, 7) + "/" + id.substring(7, 9) + "_avatar_middle.jpg";
            if (!url.isEmpty() && (url.equals(s(u, "avatar")) || url.endsWith(path))) {
                u.addProperty("avatar", url);
                return ok("刷新成功");
            }
        }
        return fail(1, "头像地址无效");
    }

    /** Recommended tasks after a sign-in: open tasks the user has not taken part in, 4 a page. */
    Object recommendTasks(Req r) {
        JsonObject u = b.user(r);
        List<JsonObject> open = new ArrayList<>();
        for (JsonElement e : b.list("tasks")) {
            JsonObject t = e.getAsJsonObject();
            if (b.remainder(t) > 0 && (u == null || b.where("progress", "uid", s(u, "uid")).stream().noneMatch(p -> s(p, "task_id").equals(s(t, "id"))))) {
                open.add(t);
            }
        }
        JsonArray data = new JsonArray();
        int page = Math.max(1, r.i("page", 1));
        for (int i = (page - 1) * 4; i < open.size() && i < page * 4; i++) data.add(Backend.homeItem(open.get(i)));
        JsonObject recommend = new JsonObject();
        recommend.addProperty("title_name", "推荐任务");
        recommend.addProperty("title_tips", "签到后再赚一笔");
        recommend.addProperty("title_color", "#ff5a00");
        recommend.add("data", data);
        JsonObject reply = ok((JsonElement) null);
        reply.add("recommend", recommend);
        return reply;
    }

    // ---------------------------------------------------------------- 注册、资料

    Object loginSwitches(Req r) {
        return ok(b.db.getAsJsonObject("config").getAsJsonObject("login_switches").deepCopy());
    }

    /** Status 0 while no account holds the number (it may be registered or bound). */
    Object checkMobile(Req r) {
        if (!r.p("mobile").matches("1\\d{10}")) return fail(1, "手机号格式不正确");
        return b.find("users", "mobile", r.p("mobile")) == null ? ok("可以使用") : fail(1, "该手机号已注册");
    }

    /** Sends (stores) a 6-digit code; the app checks it itself, so it comes back in "code". */
    Object sendSms(Req r) {
        if (!r.p("mobile").matches("1\\d{10}")) return fail(1, "手机号格式不正确");
        for (JsonObject o : b.where("sms", "mobile", r.p("mobile"))) {
            if (now() - o.get("created").getAsLong() < 60) return fail(1, "发送太频繁，请稍后再试");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        JsonObject sms = new JsonObject();
        sms.addProperty("mobile", r.p("mobile"));
        sms.addProperty("tpl", r.p("tpl"));
        sms.addProperty("code", code);
        sms.addProperty("created", now());
        b.list("sms").add(sms);
        JsonObject reply = ok("验证码已发送");
        reply.addProperty("code", code);
        return reply;
    }

    /** A nickname from the list that no user holds yet. */
    Object randomNickname(Req r) {
        List<String> free = new ArrayList<>();
        for (JsonElement e : b.db.getAsJsonObject("config").getAsJsonArray("nicknames")) {
            if (b.find("users", "nickname", e.getAsString()) == null) free.add(e.getAsString());
        }
        if (free.isEmpty()) return fail(1, "暂无可用昵称");
        JsonObject name = new JsonObject();
        name.addProperty("name", free.get(random.nextInt(free.size())));
        JsonArray data = new JsonArray();
        data.add(name);
        return ok(data);
    }

    Object registerUser(Req r) {
        String mobile = r.p("mobile"), email = r.p("email");
        if (mobile.isEmpty() && email.isEmpty()) return fail(1, "请输入手机号或邮箱");
        if (!mobile.isEmpty() && b.find("users", "mobile", mobile) != null) return fail(1, "该手机号已注册");
        if (!email.isEmpty() && b.find("users", "email", email) != null) return fail(1, "该邮箱已注册");
        if (!r.p("password").matches("[A-Za-z0-9]{6,12}")) return fail(1, "密码必须为6~12位英文字母或数字");
        JsonObject u = b.newUser(r.p("nickname"), r.p("gender"), "");
        u.addProperty("username", mobile.isEmpty() ? email : mobile);
        u.addProperty("mobile", mobile);
        u.addProperty("email", email);
        u.addProperty("password", r.p("password"));
        // off until the app's sync after registration (ToolSign, 1014) switches the reminder on
        u.addProperty("subscribe_status", "1");
        Backend.addDevices(u, Backend.deviceKeys(r));
        return ok(Backend.userData(u));
    }

    /** The invite code waiting for a phone number: the one its account carries. */
    Object inviteOfMobile(Req r) {
        JsonObject u = b.find("users", "mobile", r.p("tel"));
        JsonObject d = new JsonObject();
        d.addProperty("invite", u == null ? "" : s(u, "invite"));
        return ok(d);
    }

    /** Changes one profile field; "username" binds an e-mail or a mobile number. */
    Object modify(Req r) {
        JsonObject u = b.user(r);
        if (u == null) return NOT_LOGIN;
        for (String k : new String[]{"nickname", "gender", "birthday", "love", "education"}) {
            if (r.params.containsKey(k)) {
                if (r.p(k).trim().isEmpty()) return fail(1, "内容不能为空");
                u.addProperty(k, r.p(k).trim());
            }
        }
        String name = r.p("username");
        if (!name.isEmpty()) {
            boolean mobile = name.matches("1\\d{10}");
            if (!mobile && !name.contains("@")) return fail(1, "请输入正确的手机号或邮箱");
            JsonObject other = b.find("users", mobile ? "mobile" : "email", name);
            if (other != null && other != u) return fail(1, mobile ? "该手机号已被绑定" : "该邮箱已被绑定");
            u.addProperty(mobile ? "mobile" : "email", name);
            if (s(u, "username").isEmpty()) u.addProperty("username", name);
        }
        return ok("修改成功");
    }

    Object modifyPassword(Req r) {
        JsonObject u = b.user(r);
        if (u == null) return NOT_LOGIN;
        if (!s(u, "password").equals(r.p("password"))) return fail(1, "原密码错误");
        if (!r.p("newpassword").matches("[A-Za-z0-9]{6,12}")) return fail(1, "密码必须为6~12位英文字母或数字");
        u.addProperty("password", r.p("newpassword"));
        u.addProperty("auth", java.util.UUID.randomUUID().toString().replace("-", ""));
        JsonObject d = new JsonObject();
        d.addProperty("auth", s(u, "auth"));
        return ok(d);
    }

    /** The user's own invite code, at the top level. */
    Object myInviteCode(Req r) {
        JsonObject u = b.user(r);
        if (u == null) return NOT_LOGIN;
        JsonObject reply = ok("邀请码已复制");
        reply.addProperty("code", s(u, "expand"));
        return reply;
    }

    // ---------------------------------------------------------------- 签到

    /** Days in a row up to the given day (that day included when signed). */
    private int streak(JsonObject u, Calendar day) {
        Calendar c = (Calendar) day.clone();
        int n = 0;
        while (b.find2("signins", s(u, "uid"), new SimpleDateFormat("yyyy-MM-dd").format(c.getTime())) != null) {
            n++;
            c.add(Calendar.DAY_OF_MONTH, -1);
        }
        return n;
    }

    private int award(int dayInRow) {
        JsonArray awards = b.db.getAsJsonObject("config").getAsJsonArray("signin_awards");
        return awards.get(Math.min(dayInRow, awards.size()) - 1).getAsInt();
    }

    /** Days in a row counting today once signed, else up to yesterday. */
    private int currentStreak(JsonObject u) {
        Calendar c = Calendar.getInstance();
        if (b.find2("signins", s(u, "uid"), Backend.today()) == null) c.add(Calendar.DAY_OF_MONTH, -1);
        return streak(u, c);
    }

    Object signIn(Req r) {
        JsonObject u = b.user(r);
        if (u == null) return NOT_LOGIN;
        if (b.find2("signins", s(u, "uid"), Backend.today()) != null) return fail(1, "今天已经签到过了");
        int type = r.i("sigintype", 0);
        int award = award(currentStreak(u) + 1) * (type == 1 ? 2 : 1);
        JsonObject sign = new JsonObject();
        sign.addProperty("uid", s(u, "uid"));
        sign.addProperty("date", Backend.today());
        sign.addProperty("award", award);
        sign.addProperty("sigintype", type);
        sign.addProperty("created", now());
        b.list("signins").add(sign);
        b.credit(u, award, "signin", type == 1 ? "分享签到奖励" : "签到奖励");
        return ok("签到成功");
    }

    /** This month's sign-ins, the streak and the awards of today's and tomorrow's sign-in (plain and shared). */
    Object signList(Req r) {
        JsonObject u = b.user(r);
        if (u == null) return NOT_LOGIN;
        boolean signed = b.find2("signins", s(u, "uid"), Backend.today()) != null;
        int streak = currentStreak(u);
        String month = Backend.today().substring(0, 7);
        JsonArray data = new JsonArray();
        for (JsonObject sg : b.where("signins", "uid", s(u, "uid"))) {
            if (!s(sg, "date").startsWith(month)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("award", s(sg, "award"));
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(sg.get("created").getAsLong() * 1000);
            o.addProperty("times", streak(u, c));
            o.addProperty("created", s(sg, "created"));
            o.addProperty("sigintype", n(sg, "sigintype"));
            data.add(o);
        }
        JsonObject reply = ok(data);
        reply.addProperty("time", Backend.today());
        reply.addProperty("status_signin", signed ? "0" : "1");
        reply.addProperty("subscribe_status", s(u, "subscribe_status"));
        reply.addProperty("times", streak);
        // award: today's sign-in (made or to make); award_next: tomorrow's
        int day = signed ? streak : streak + 1;
        reply.addProperty("award", String.valueOf(award(day)));
        reply.addProperty("award_next", String.valueOf(award(day + 1)));
        reply.addProperty("share_award", String.valueOf(2 * award(day)));
        reply.addProperty("share_award_next", String.valueOf(2 * award(day + 1)));
        return reply;
    }

    /** Switches the sign-in reminder (0 = on). */
    Object subscribe(Req r) {
        JsonObject u = b.user(r);
        if (u == null) return NOT_LOGIN;
        u.addProperty("subscribe_status", "0".equals(s(u, "subscribe_status")) ? "1" : "0");
        JsonObject reply = ok("0".equals(s(u, "subscribe_status")) ? "已开启签到提醒" : "已关闭签到提醒");
        reply.addProperty("subscribe_status", s(u, "subscribe_status"));
        return reply;
    }

    // ---------------------------------------------------------------- 收支明细、客服

    private static final String[][] LOG_TYPES = {{"task", "1", "任务奖励"}, {"signin", "2", "签到奖励"}, {"invite", "3", "邀请奖励"},
            {"commission", "3", "邀请奖励"}, {"novice", "4", "红包"}, {"reward", "4", "红包"}, {"exchange", "5", "兑换"},
            {"game", "6", "小游戏红包"}, {"wall", "7", "网盟奖励"}};

    /** The income log, newest first, with the balance after each row. */
    Object incomeList(Req r) {
        JsonObject u = b.user(r);
        if (u == null) return NOT_LOGIN;
        List<JsonObject> rows = Backend.newestFirst(b.where("log", "uid", s(u, "uid")), "id");
        final int[] balance = {n(u, "credits")};
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject l : rows) {
            JsonObject t = b.find("tasks", "id", s(l, "task_id"));
            JsonObject o = new JsonObject();
            o.addProperty("tid", s(l, "task_id"));
            o.addProperty("taskname", t == null ? s(l, "remark") : s(t, "name"));
            for (String[] type : LOG_TYPES) {
                if (type[0].equals(s(l, "type"))) {
                    o.addProperty("category", type[1]);
                    o.addProperty("category_name", type[2]);
                }
            }
            int c = n(l, "changes");
            o.addProperty("changes", (c >= 0 ? "+" : "-") + Math.abs(c));
            o.addProperty("balance", String.valueOf(balance[0]));
            o.addProperty("created", Backend.date(l.get("created").getAsLong(), "yyyy-MM-dd HH:mm:ss"));
            o.addProperty("remark", s(l, "remark"));
            balance[0] -= c;
            out.add(o);
        }
        return Backend.page(out, r.i("page", 1) - 1, r.i("pagesize", 10), o -> o);
    }

    /** Customer service on duty: the whole body is 0 on a working day (Monday to Friday), else 1. */
    Object workDay(Req r) throws Exception {
        Calendar c = Calendar.getInstance();
        if (r.p("date").matches("\\d{8}")) c.setTime(new SimpleDateFormat("yyyyMMdd").parse(r.p("date")));
        int d = c.get(Calendar.DAY_OF_WEEK);
        return d == Calendar.SATURDAY || d == Calendar.SUNDAY ? "1" : "0";
    }

    // ---------------------------------------------------------------- 兑换

    JsonObject category(int type) {
        for (JsonElement e : b.list("exchange_categories")) {
            if (n(e.getAsJsonObject(), "changeType") == type) return e.getAsJsonObject();
        }
        return null;
    }

    Object exchangeCategories(Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : b.list("exchange_categories")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.remove("facevalue");
            out.add(o);
        }
        return ok(out);
    }

    /** How many exchanges the user has made ("共N次"). */
    Object exchangeCount(Req r) {
        JsonObject u = b.user(r);
        if (u == null) return NOT_LOGIN;
        JsonObject reply = ok((JsonElement) null);
        reply.addProperty("mid", s(u, "expand"));
        reply.addProperty("num", b.where("orders", "uid", s(u, "uid")).size());
        return reply;
    }

    /** WeChat cash-out needs a bound WeChat (check_wx 1 while none); an old app version must upgrade. */
    Object checkWx(Req r) {
        JsonObject u = b.user(r);
        if (u == null) return NOT_LOGIN;
        JsonObject cat = category(r.i("exchangeType", 0));
        if (cat == null || n(cat, "onOrOff") != 1) return fail(1, "该兑换方式暂未开放");
        JsonObject reply = ok((JsonElement) null);
        reply.addProperty("check_wx", n(cat, "changeType") == 3 && s(u, "wx_id").isEmpty() ? 1 : 0);
        reply.addProperty("nickname", s(u, "nickname"));
        reply.addProperty("avatar", s(u, "avatar"));
        reply.addProperty("upgrade_status", 0);
        return reply;
    }

    /** Balance, face values of the type and the accounts used before for it. */
    Object exchangeScore(Req r) {
        JsonObject u = b.user(r);
        if (u == null) return NOT_LOGIN;
        JsonObject cat = category(r.i("valtype", 0));
        if (cat == null) return fail(1, "该兑换方式暂未开放");
        JsonArray accounts = new JsonArray();
        List<String> seen = new ArrayList<>();
        for (JsonObject o : Backend.newestFirst(b.where("orders", "uid", s(u, "uid")), "id")) {
            if (n(o, "category") == n(cat, "changeType") && !seen.contains(s(o, "account"))) {
                seen.add(s(o, "account"));
                JsonObject a = new JsonObject();
                a.addProperty("account", s(o, "account"));
                a.addProperty("name", s(o, "name"));
                accounts.add(a);
            }
        }
        JsonObject reply = ok(accounts);
        reply.addProperty("credits", n(u, "credits"));
        reply.add("facevalue", cat.getAsJsonArray("facevalue").deepCopy());
        return reply;
    }

    /** Places an order: the face value's price leaves the balance, the order waits for review (status 0). */
    Object exchangeCommit(Req r) {
        JsonObject u = b.user(r);
        if (u == null) return NOT_LOGIN;
        JsonObject cat = category(r.i("exchangetype", 0));
        if (cat == null || n(cat, "onOrOff") != 1) return fail(1, "该兑换方式暂未开放");
        JsonObject face = null;
        for (JsonElement e : cat.getAsJsonArray("facevalue")) {
            if (s(e.getAsJsonObject(), "val").equals(r.p("money"))) face = e.getAsJsonObject();
        }
        if (face == null) return fail(1, "请选择兑换金额");
        // WeChat cash-out goes to the bound WeChat; the app sends no account for it
        String account = n(cat, "changeType") == 3 && r.p("account").trim().isEmpty() ? s(u, "wx_id") : r.p("account").trim();
        if (account.isEmpty()) return fail(1, n(cat, "changeType") == 3 ? "请先绑定微信" : "请输入账号");
        int price = n(face, "discountval");
        if (n(u, "credits") < price) return fail(1, "余额不足");
        b.credit(u, -price, "exchange", "兑换" + s(face, "val") + "元");
        JsonObject o = new JsonObject();
        int id = b.nextId("orders", "id");
        o.addProperty("id", String.valueOf(id));
        o.addProperty("uid", s(u, "uid"));
        o.addProperty("category", n(cat, "changeType"));
        o.addProperty("money", s(face, "val"));
        o.addProperty("xhcredit", price);
        o.addProperty("charge", 0);
        o.addProperty("account", account);
        o.addProperty("name", r.p("name"));
        o.addProperty("way", r.p("way"));
        o.addProperty("status", 0);
        o.addProperty("reason", "");
        o.addProperty("order", "EX" + Backend.date(now(), "yyyyMMdd") + String.format("%04d", id));
        o.addProperty("created", now());
        o.addProperty("updated", now());
        b.list("orders").add(o);
        JsonObject reply = ok("兑换申请已提交");
        reply.addProperty("balance", n(u, "credits"));
        reply.addProperty("id", String.valueOf(id));
        reply.addProperty("xhcredit", price);
        return reply;
    }

    Object exchangeRecords(Req r) {
        JsonObject u = b.user(r);
        if (u == null) return NOT_LOGIN;
        return Backend.page(Backend.newestFirst(b.where("orders", "uid", s(u, "uid")), "id"), r.i("page", 1) - 1, r.i("pagesize", 12), o -> {
            JsonObject x = new JsonObject();
            x.addProperty("id", s(o, "id"));
            x.addProperty("xhcredit", s(o, "xhcredit"));
            x.addProperty("category", n(o, "category"));
            x.addProperty("status", n(o, "status"));
            x.addProperty("time", Backend.date(o.get("created").getAsLong(), "yyyy-MM-dd HH:mm:ss"));
            x.addProperty("reason", s(o, "reason"));
            return x;
        });
    }

    Object exchangeDetail(Req r) {
        JsonObject u = b.user(r);
        if (u == null) return NOT_LOGIN;
        JsonObject o = b.find("orders", "id", r.p("id"));
        if (o == null || !s(o, "uid").equals(s(u, "uid"))) return fail(1, "订单不存在");
        JsonObject d = new JsonObject();
        for (String k : new String[]{"category", "status", "account", "money", "reason", "charge", "xhcredit", "name", "order"}) {
            d.add(k, o.get(k));
        }
        d.addProperty("updated", Backend.date(o.get("updated").getAsLong(), "yyyy-MM-dd HH:mm:ss"));
        d.addProperty("maketime", n(o, "status") == 1 ? Backend.date(o.get("updated").getAsLong(), "yyyy-MM-dd HH:mm:ss") : "");
        return ok(d);
    }
}
