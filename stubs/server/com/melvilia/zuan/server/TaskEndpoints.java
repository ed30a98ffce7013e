package com.melvilia.zuan.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melvilia.zuan.server.StandInServer.Req;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.melvilia.zuan.server.Backend.NOT_LOGIN;
import static com.melvilia.zuan.server.Backend.fail;
import static com.melvilia.zuan.server.Backend.md5;
import static com.melvilia.zuan.server.Backend.n;
import static com.melvilia.zuan.server.Backend.now;
import static com.melvilia.zuan.server.Backend.ok;
import static com.melvilia.zuan.server.Backend.s;

/**
 * Task endpoints of the backend stand-in: detail, steps, claim/give up, play time, submissions and the records.
 * A progress row (uid, task_id, flow_id) holds a step's state: 0 claimed, 1 under review, 2 paid, 3 rejected,
 * 4 expired, 6 given up; a claim lasts CLAIM_SECONDS.
 */
class TaskEndpoints {
    static final int CLAIM_SECONDS = 2 * 3600;
    private static final int GIVEN_UP = 6;
    private final Backend b;
    private String apkUrl, mediaUrl;

    TaskEndpoints(Backend b) {
        this.b = b;
    }

    void register(StandInServer s) {
        apkUrl = s.apiUrl().replace("/api/", "/apk/");
        mediaUrl = s.apiUrl().replace("/api/", "/media/");
        s.route("apk", "*", this::file);
        s.route("media", "*", this::file);
        s.route("api", "anothertask/taskinfo4", this::taskInfo);
        s.route("api", "app/appinfo", this::appInfo);
        s.route("api", "anothertask/flowinfo", r -> flowInfo(r, false));
        s.route("api", "anothertask/weikeflowinfo", r -> flowInfo(r, true));
        s.route("api", "anothertask/gettasks", this::claim);
        s.route("api", "anothertask/canceltasks", this::cancel);
        s.route("api", "anothertask/taskpast", this::past);
        s.route("api", "anothertask/usergiveuptask", this::giveUpTask);
        s.route("api", "anothertask/getinstalltime", this::installTime);
        s.route("api", "anothertask/flowtimefinish", this::playTime);
        s.route("api", "post/customJudge", this::ipLimit);
        s.route("api", "post/uploaddata", this::upload);
        s.route("api", "index/usertaskpart", this::doing);
        s.route("api", "newindex/usertaskpart", this::doing);
        s.route("api", "newindex/usertaskcheck", this::reviews);
        s.route("api", "index/tasklist", this::joined);
        s.route("api", "newtwoindex/tasklist", this::joinedItems);
        s.route("api", "anothertask/gettaskslist", this::claims);
        s.route("api", "anothertask/userappinstall", this::installUpload);
        s.route("api", "post/advstat", this::downloadStat);
        s.route("api", "post/feedback", this::feedback);
    }

    /**
     * A file of the stand-in, or null: apk/ holds the task apps' packages and the app's newer version (made by
     * build-res.sh), media/ the task apps' screenshots and videos.
     */
    static byte[] file(String path) {
        try (java.io.InputStream in = TaskEndpoints.class.getResourceAsStream(path)) {
            return in == null ? null : in.readAllBytes();
        } catch (java.io.IOException e) {
            return null;
        }
    }

    /** Download of a file; the image service's suffix that the app appends to a screenshot ("@1e_...") is dropped. */
    Object file(Req r) {
        byte[] f = file(r.base + "/" + r.path.replaceAll("@.*", ""));
        return f == null ? fail(404, "文件不存在") : f;
    }

    /** First install time of a task's app, kept for the user's claim (seconds or ms). */
    Object installUpload(Req r) {
        JsonObject u = b.user(r);
        if (u == null) return NOT_LOGIN;
        JsonObject t = b.find("tasks", "app_id", r.p("appid"));
        if (t == null) return fail(1, "应用不存在");
        boolean claimed = false;
        for (JsonObject p : b.where("progress", "uid", s(u, "uid"))) {
            if (s(p, "task_id").equals(s(t, "id")) && n(p, "status") != GIVEN_UP) {
                p.addProperty("install_time", r.p("install_time"));
                claimed = true;
            }
        }
        return claimed ? ok("上传成功") : fail(1, "请先领取任务");
    }

    /** Download, install and start counts of an app (genre 0, 3, 5). */
    Object downloadStat(Req r) {
        JsonObject stat = b.find("app_stats", "appid", r.p("appid"));
        if (stat == null) {
            stat = new JsonObject();
            stat.addProperty("appid", r.p("appid"));
            b.list("app_stats").add(stat);
        }
        String key = "genre_" + r.p("genre");
        stat.addProperty(key, n(stat, key) + 1);
        return ok((JsonElement) null);
    }

    /** One-key feedback on a task's app; it waits for a reply in the message centre. */
    Object feedback(Req r) {
        if (r.p("content").isEmpty() && r.p("description").isEmpty()) return fail(1, "请选择或填写反馈内容");
        JsonObject u = b.user(r);
        if (u == null) u = b.userByDevice(Backend.deviceKeys(r));
        JsonObject f = new JsonObject();
        f.addProperty("uid", u == null ? "" : s(u, "uid"));
        f.addProperty("appid", r.p("appid"));
        f.addProperty("packname", r.p("packname"));
        f.addProperty("feedback", (r.p("content") + " " + r.p("description")).trim());
        f.addProperty("contact", r.p("contact"));
        f.addProperty("content", "");
        f.addProperty("time", now());
        b.list("feedback").add(f);
        return ok("反馈成功，我们会尽快处理");
    }

    // ---------------------------------------------------------------- 状态

    /** The user's live row of a step (given-up rows don't count); claims past their time turn expired. */
    private JsonObject row(JsonObject u, String taskId, String flowId) {
        JsonObject found = null;
        for (JsonObject p : b.where("progress", "uid", s(u, "uid"))) {
            if (s(p, "task_id").equals(taskId) && s(p, "flow_id").equals(flowId) && n(p, "status") != GIVEN_UP) found = p;
        }
        if (found != null && n(found, "status") == 0 && now() - found.get("created").getAsLong() >= CLAIM_SECONDS) {
            found.addProperty("status", 4);
        }
        return found;
    }

    private JsonObject flow(JsonObject task, String flowId) {
        for (JsonElement e : task.getAsJsonArray("flows")) {
            if (s(e.getAsJsonObject(), "id").equals(flowId)) return e.getAsJsonObject();
        }
        return null;
    }

    /**
     * A step's state for the user: its row's state, else 9 (may be claimed) for the first unpaid step and -1
     * (not yet) after it; an advanced step may be claimed once the first step is paid. 5 when the task is full and
     * 4 when it has ended, for steps not claimed.
     */
    private int flowStatus(JsonObject u, JsonObject task, JsonObject flow) {
        boolean before = true;
        for (JsonElement e : task.getAsJsonArray("flows")) {
            JsonObject f = e.getAsJsonObject();
            JsonObject row = u == null ? null : row(u, s(task, "id"), s(f, "id"));
            if (f == flow) {
                if (row != null) return n(row, "status");
                if (!before) return -1;
                if (n(task, "end") < now()) return 4;
                return n(f, "floworder") == 1 && b.remainder(task) <= 0 ? 5 : 9;
            }
            boolean counts = n(flow, "advanced") == 1 ? n(f, "floworder") == 1 : n(f, "advanced") != 1;
            if (counts && (row == null || n(row, "status") != 2)) before = false;
        }
        return -1;
    }

    /** 0 可参与, 1 已完成, 2 已过期, 3 参与中, 4 已抢光, 5 已结束. */
    int participation(JsonObject u, JsonObject t) {
        if (u != null && b.finished(u, t)) return 1;
        boolean going = false, expired = false;
        if (u != null) {
            for (JsonElement e : t.getAsJsonArray("flows")) {
                JsonObject row = row(u, s(t, "id"), s(e.getAsJsonObject(), "id"));
                if (row != null && n(row, "status") != 2) {
                    going |= n(row, "status") != 4;
                    expired |= n(row, "status") == 4;
                }
            }
        }
        if (going) return 3;
        if (expired) return 2;
        if (n(t, "end") < now()) return 5;
        return b.remainder(t) <= 0 ? 4 : 0;
    }

    /** Whether another account on this device has taken part in the task. */
    private boolean deviceUsed(JsonObject u, JsonObject t, List<String> keys) {
        JsonObject other = b.userByDevice(keys);
        if (other == null || other == u) return false;
        for (JsonObject p : b.where("progress", "uid", s(other, "uid"))) {
            if (s(p, "task_id").equals(s(t, "id")) && n(p, "status") != GIVEN_UP) return true;
        }
        return false;
    }

    private int participants(JsonObject t) {
        List<String> users = new ArrayList<>();
        for (JsonObject p : b.where("progress", "task_id", s(t, "id"))) {
            if (!users.contains(s(p, "uid"))) users.add(s(p, "uid"));
        }
        return users.size();
    }

    // ---------------------------------------------------------------- 任务详情

    Object taskInfo(Req r) {
        JsonObject t = b.find("tasks", "id", r.p("taskid"));
        if (t == null) return fail(1, "任务不存在");
        JsonObject u = b.user(r);
        List<String> keys = Backend.deviceKeys(r);
        if (!r.p("ickey").isEmpty()) keys.add(r.p("ickey"));
        JsonObject d = new JsonObject();
        for (String k : new String[]{"id", "app_id", "name", "icon", "remind", "explain", "course_url"}) d.addProperty(k, s(t, k));
        d.addProperty("attribute_grade", n(t, "attribute_grade"));
        d.addProperty("force_past", n(t, "force_past"));
        d.addProperty("force_tips", n(t, "force_tips"));
        d.addProperty("remaining_time", (int) Math.max(0, n(t, "end") - now()));
        d.addProperty("partic_survey", participants(t));
        d.addProperty("remainder", Math.max(0, b.remainder(t)));
        d.addProperty("limits", n(t, "limits"));
        d.addProperty("bonus", String.valueOf(Backend.bonus(t)));
        d.addProperty("participation_status", participation(u, t));
        d.addProperty("upgrade_status", 0);
        d.addProperty("upgrade_tips", "");
        d.addProperty("device_status", u != null && deviceUsed(u, t, keys) ? 1 : 0);
        d.addProperty("help_tips", "");
        d.addProperty("help_url", "");
        d.addProperty("countdown", 0);
        d.addProperty("attribute", n(t, "categorys"));
        d.addProperty("downurl", "");
        d.addProperty("download_tips", "");
        return ok(d);
    }

    Object appInfo(Req r) {
        JsonObject t = b.find("tasks", "app_id", r.p("appid"));
        if (t == null) return fail(1, "应用不存在");
        JsonObject d = new JsonObject();
        d.addProperty("id", s(t, "app_id"));
        d.addProperty("packname", s(t, "packname"));
        d.addProperty("name", s(t, "name"));
        String apkPath = "apk/" + s(t, "packname") + ".apk";
        d.addProperty("android", TaskEndpoints.class.getResource(apkPath) == null ? "" : apkUrl + s(t, "packname") + ".apk");
        d.addProperty("logo", s(t, "icon"));
        d.addProperty("logo_160", s(t, "icon"));
        for (String k : new String[]{"size", "word", "intro", "company", "author", "language"}) d.addProperty(k, s(t, k));
        d.addProperty("security_status", 1);
        d.addProperty("ad_status", 1);
        // screenshots (the first carries the video) and the video are files under /media/
        List<String> shots = new ArrayList<>();
        for (String f : s(t, "apply").split(",")) if (!f.isEmpty()) shots.add(mediaUrl + f);
        d.addProperty("apply", String.join(",", shots));
        boolean video1 = t.has("video");
        JsonObject video = new JsonObject();
        video.addProperty("video", video1 ? "1" : "");
        video.addProperty("video_way", video1 ? "1" : "0");
        video.addProperty("video_cover", video1 ? mediaUrl + s(t, "video_cover") : "");
        video.addProperty("video_play", video1 ? mediaUrl + s(t, "video") : "");
        d.add("videoinfo", video);
        return ok(d);
    }

    /** The steps with the user's state; data1 holds the advanced steps. Weike form adds submission fields and the ASO block. */
    Object flowInfo(Req r, boolean weike) {
        JsonObject t = b.find("tasks", "id", r.p("taskid"));
        if (t == null) return fail(1, "任务不存在");
        JsonObject u = b.user(r);
        JsonArray data = new JsonArray(), data1 = new JsonArray();
        for (JsonElement e : t.getAsJsonArray("flows")) {
            JsonObject f = e.getAsJsonObject();
            JsonObject row = u == null ? null : row(u, s(t, "id"), s(f, "id"));
            JsonObject o = new JsonObject();
            for (String k : new String[]{"id", "title", "intro", "details"}) o.addProperty(k, s(f, k));
            o.addProperty("floworder", n(f, "floworder"));
            int st = flowStatus(u, t, f);
            boolean claimed = row != null && n(row, "status") == 0;
            // the app's steps: 0 may be done now, after claiming it (isapply 1, isapply_status 1 = may claim, 0 = claimed)
            o.addProperty("flow_status", st == 9 ? 0 : st);
            o.addProperty("flow_attribute", n(f, "flow_attribute"));
            o.addProperty("award", s(f, "award"));
            o.addProperty("isapply", st == 9 || claimed ? 1 : 0);
            o.addProperty("isapply_status", claimed ? 0 : 1);
            o.addProperty("apply_time", claimed
                    ? (int) Math.max(0, row.get("created").getAsLong() + CLAIM_SECONDS - now()) : 0);
            o.addProperty("times", n(f, "times"));
            o.addProperty("pay_flow", 0);
            // the number of screenshots the step asks for
            o.addProperty("amount", f.has("images") ? n(f, "images") : 1);
            o.addProperty("sample_img", "");
            o.addProperty("template", s(f, "template"));
            if (weike) {
                // 0: submitted through the upload page; else the reward is taken on the partner's page sub_url
                o.addProperty("sub_mode", n(f, "sub_mode"));
                o.addProperty("sub_url", s(f, "sub_url"));
                o.addProperty("thirdurl", "");
                o.addProperty("reason", row == null ? "" : s(row, "reason"));
                o.addProperty("operators", 0);
            }
            (n(f, "advanced") == 1 ? data1 : data).add(o);
        }
        JsonObject reply = ok(data);
        reply.add("data1", data1);
        if (weike && t.has("aso")) reply.add("asodata", t.getAsJsonObject("aso").deepCopy());
        return reply;
    }

    // ---------------------------------------------------------------- 领取、放弃、试玩、提交

    /** Claims a step: 3 (with a link) while another task is in hand; the device may take part once. */
    Object claim(Req r) {
        JsonObject u = b.user(r);
        if (u == null) return NOT_LOGIN;
        JsonObject t = b.find("tasks", "id", r.p("tasks_id"));
        JsonObject f = t == null ? null : flow(t, r.p("tasks_flow_id"));
        if (f == null) return fail(1, "任务不存在");
        int st = flowStatus(u, t, f);
        if (st == 0) return fail(1, "您已领取该任务");
        if (st == -1) return fail(1, "请先完成上一步");
        if (st == 5) return fail(1, "任务已抢光");
        if (st == 4 && n(t, "end") < now()) return fail(1, "任务已结束");
        if (st != 9 && st != 4) return fail(1, "该步骤不能领取");
        if (deviceUsed(u, t, Backend.deviceKeys(r))) return fail(1, "该设备已参与过此任务");
        for (JsonObject p : b.where("progress", "uid", s(u, "uid"))) {
            if (!s(p, "task_id").equals(s(t, "id")) && row(u, s(p, "task_id"), s(p, "flow_id")) != null && n(p, "status") == 0) {
                JsonObject other = b.find("tasks", "id", s(p, "task_id"));
                JsonObject reply = fail(3, "您还有未完成的任务");
                reply.addProperty("messageNew", "您还有未完成的任务<font color='#ff5a00'>【" + s(other, "name") + "】</font>，请先完成或放弃");
                reply.addProperty("syzUrl", Backend.jumpUrl(other));
                return reply;
            }
        }
        JsonObject p = new JsonObject();
        p.addProperty("uid", s(u, "uid"));
        p.addProperty("task_id", s(t, "id"));
        p.addProperty("flow_id", s(f, "id"));
        p.addProperty("floworder", n(f, "floworder"));
        p.addProperty("status", 0);
        p.addProperty("ip", r.ip);
        p.addProperty("created", now());
        p.addProperty("updated", now());
        b.list("progress").add(p);
        Backend.addDevices(u, Backend.deviceKeys(r));
        return ok("领取成功");
    }

    Object cancel(Req r) {
        JsonObject u = b.user(r);
        if (u == null) return NOT_LOGIN;
        JsonObject row = row(u, r.p("tasks_id"), r.p("tasks_flow_id"));
        if (row == null || n(row, "status") != 0) return fail(1, "没有可放弃的任务");
        row.addProperty("status", GIVEN_UP);
        row.addProperty("updated", now());
        return ok("已放弃");
    }

    /** A claim's time ran out: the row turns expired (row() does it once the time has passed). */
    Object past(Req r) {
        JsonObject u = b.user(r);
        if (u == null) return NOT_LOGIN;
        JsonObject row = row(u, r.p("tasks_id"), r.p("tasks_flow_id"));
        return row != null && n(row, "status") == 4 ? ok("任务已过期") : fail(1, "任务未过期");
    }

    /** Removes a task from the user's records: every live step still in hand is given up. */
    Object giveUpTask(Req r) {
        JsonObject u = b.user(r);
        if (u == null) return NOT_LOGIN;
        int n = 0;
        for (JsonObject p : b.where("progress", "uid", s(u, "uid"))) {
            int st = n(p, "status");
            if (s(p, "task_id").equals(r.p("taskid")) && (st == 0 || st == 3 || st == 4)) {
                p.addProperty("status", GIVEN_UP);
                n++;
            }
        }
        JsonObject reply = n > 0 ? ok("删除成功") : fail(1, "没有可删除的任务");
        reply.addProperty("check_status", n > 0 ? "0" : "1");
        return reply;
    }

    /** The app must be installed after the task was claimed ("0" = pass). Install time in s or ms. */
    Object installTime(Req r) {
        JsonObject u = b.user(r);
        JsonObject reply;
        long install = 0;
        try {
            install = Long.parseLong(r.p("installtime").trim());
        } catch (NumberFormatException e) {
            // no time: refused below
        }
        if (install > 100000000000L) install /= 1000;
        JsonObject t = b.find("tasks", "app_id", r.p("appid"));
        if (t == null) t = b.find("tasks", "id", r.p("tid"));
        long claimed = Long.MAX_VALUE;
        if (u != null && t != null) {
            for (JsonObject p : b.where("progress", "uid", s(u, "uid"))) {
                if (s(p, "task_id").equals(s(t, "id")) && n(p, "status") != GIVEN_UP) claimed = Math.min(claimed, p.get("created").getAsLong());
            }
        }
        if (u == null) {
            reply = NOT_LOGIN.deepCopy();
            reply.addProperty("check_status", "1");
        } else if (claimed == Long.MAX_VALUE) {
            reply = fail(1, "请先领取任务");
            reply.addProperty("check_status", "1");
        } else if (install == 0 || install + 60 < claimed) {
            reply = fail(1, "检测到您在领取任务前已安装该应用，请卸载后重新下载");
            reply.addProperty("check_status", "1");
        } else {
            reply = ok("检测通过");
            reply.addProperty("check_status", "0");
        }
        return reply;
    }

    /**
     * Play time of a step (flow attribute 0): pays the step once "times" reaches the step's seconds; otherwise
     * data.remaining_time is the negative of the seconds still missing. The token is the app's signature.
     */
    Object playTime(Req r) {
        JsonObject u = b.user(r);
        if (u == null) return NOT_LOGIN;
        String token = md5(md5(r.p("cdkey") + r.p("tasks_id") + r.p("tasksFlow_id")).substring(0, 28)
                + md5(s(u, "uid") + r.p("times")).substring(2));
        if (!token.equals(r.p("token"))) return fail(1, "参数校验失败");
        JsonObject t = b.find("tasks", "id", r.p("tasks_id"));
        JsonObject f = t == null ? null : flow(t, r.p("tasksFlow_id"));
        JsonObject row = t == null ? null : row(u, r.p("tasks_id"), r.p("tasksFlow_id"));
        if (f == null || row == null || n(row, "status") != 0 || n(f, "flow_attribute") != 0) return fail(1, "请先领取任务");
        int missing = n(f, "times") - r.i("times", 0);
        JsonObject d = new JsonObject();
        d.addProperty("remaining_time", Math.min(0, -missing));
        if (missing > 0) {
            JsonObject reply = fail(1, "还需要体验" + missing / 60 + "分" + missing % 60 + "秒");
            reply.add("data", d);
            return reply;
        }
        pay(u, t, f, row);
        JsonObject reply = ok(d);
        reply.addProperty("message", "恭喜获得" + String.format("%.2f", n(f, "award") / 100.0) + "元");
        return reply;
    }

    private void pay(JsonObject u, JsonObject t, JsonObject f, JsonObject row) {
        row.addProperty("status", 2);
        row.addProperty("updated", now());
        b.credit(u, n(f, "award"), "task", s(t, "name") + " " + s(f, "title"));
        JsonArray log = b.list("log");
        log.get(log.size() - 1).getAsJsonObject().addProperty("task_id", s(t, "id"));
        // 师傅得徒弟任务收入的提成，师傅的师傅得徒孙的（AppEndpoints 的收徒记录按同样的比例算）
        JsonObject master = b.find("users", "expand", s(u, "invite"));
        for (int level = 0; master != null && level < 2; level++) {
            int share = level == 0 ? AppEndpoints.SHARE_TUDI : AppEndpoints.SHARE_TUSUN;
            b.credit(master, n(f, "award") * share / 100, "commission", level == 0 ? "徒弟完成任务提成" : "徒孙完成任务提成");
            JsonObject l = log.get(log.size() - 1).getAsJsonObject();
            l.addProperty("task_id", s(t, "id"));
            l.addProperty("from_uid", s(u, "uid"));
            l.addProperty("relations", String.valueOf(level));
            master = b.find("users", "expand", s(master, "invite"));
        }
    }

    /** The IP limit before a submission: at most 3 accounts from one address on a task. */
    Object ipLimit(Req r) {
        JsonObject t = b.find("tasks", "id", r.p("tasks_id"));
        if (t == null) return fail(1, "任务不存在");
        List<String> users = new ArrayList<>();
        for (JsonObject p : b.where("progress", "task_id", s(t, "id"))) {
            if (s(p, "ip").equals(r.ip) && !users.contains(s(p, "uid"))) users.add(s(p, "uid"));
        }
        return users.size() > 3 ? fail(1, "同一网络参与人数过多，请更换网络后再试") : ok("可以提交");
    }

    /**
     * 1032, a step's information upload: the keys of the step's template (config.info_templates) are the rows the app
     * shows, filled with what was sent before, with the step's state, intro and details. With them all filled the
     * form goes under review (again while under review, as the app offers to correct it).
     */
    Object upload(Req r) {
        JsonObject u = b.user(r);
        if (u == null) return NOT_LOGIN;
        JsonObject row = row(u, r.p("tasks_id"), r.p("tasks_flow_id"));
        JsonObject t = b.find("tasks", "id", r.p("tasks_id"));
        JsonObject f = t == null ? null : flow(t, r.p("tasks_flow_id"));
        if (row == null || f == null) return fail(1, "请先领取任务");
        JsonArray keys = b.db.getAsJsonObject("config").getAsJsonObject("info_templates").getAsJsonArray(s(f, "template"));
        if (keys == null) keys = new JsonArray();
        JsonObject form = new JsonObject();
        for (JsonElement k : keys) if (r.params.containsKey(k.getAsString())) form.addProperty(k.getAsString(), r.p(k.getAsString()));
        if (form.size() > 0) {
            if (n(row, "status") != 0 && n(row, "status") != 1 && n(row, "status") != 3) return fail(1, "当前状态不能提交");
            for (JsonElement k : keys) if (s(form, k.getAsString()).isEmpty()) return fail(1, "请填写完整的信息");
            row.add("submitted", form);
            row.addProperty("status", 1);
            row.addProperty("updated", now());
        }
        JsonObject d = new JsonObject();
        for (JsonElement k : keys) d.addProperty(k.getAsString(), row.has("submitted") ? s(row.getAsJsonObject("submitted"), k.getAsString()) : "");
        d.addProperty("status", n(row, "status"));
        d.addProperty("reason", s(row, "reason"));
        d.addProperty("intro", s(f, "intro"));
        d.addProperty("details", s(f, "details"));
        return ok(d);
    }

    // ---------------------------------------------------------------- 参与记录

    private JsonObject recordItem(JsonObject t, JsonObject f) {
        JsonObject o = new JsonObject();
        o.addProperty("task_id", s(t, "id"));
        o.addProperty("tasks_id", s(t, "id"));
        o.addProperty("name", s(t, "name"));
        o.addProperty("icon", s(t, "icon"));
        o.addProperty("bonus", s(f, "award"));
        o.addProperty("flowname", s(f, "title"));
        o.addProperty("flow_id", s(f, "id"));
        o.addProperty("categorys", s(t, "categorys"));
        o.addProperty("flow_attribute", n(f, "flow_attribute"));
        o.addProperty("taskstypes", s(t, "taskstypes"));
        o.addProperty("jumpUrl", Backend.jumpUrl(t));
        return o;
    }

    /** Steps in hand (claimed, under review, rejected), grouped by day with the day's total. */
    Object doing(Req r) {
        JsonObject u = b.user(r);
        if (u == null) return NOT_LOGIN;
        Map<String, JsonObject> days = new LinkedHashMap<>();
        for (JsonObject p : Backend.newestFirst(b.where("progress", "uid", s(u, "uid")), "created")) {
            JsonObject row = row(u, s(p, "task_id"), s(p, "flow_id"));
            int st = row == null ? -1 : n(row, "status");
            if (row != p || (st != 0 && st != 1 && st != 3)) continue;
            JsonObject t = b.find("tasks", "id", s(p, "task_id"));
            JsonObject f = flow(t, s(p, "flow_id"));
            String day = Backend.date(p.get("created").getAsLong(), "yyyy-MM-dd");
            JsonObject g = days.get(day);
            if (g == null) {
                g = new JsonObject();
                g.addProperty("time", day);
                g.addProperty("sumAward", 0);
                g.addProperty("type", r.p("types"));
                g.add("cont", new JsonArray());
                days.put(day, g);
            }
            g.addProperty("sumAward", n(g, "sumAward") + n(f, "award"));
            g.getAsJsonArray("cont").add(recordItem(t, f));
        }
        JsonArray data = new JsonArray();
        for (JsonObject g : days.values()) {
            g.addProperty("sumAward", String.valueOf(n(g, "sumAward")));
            data.add(g);
        }
        return ok(data);
    }

    /** Submissions: under review, passed, refused (the status is shown as HTML). */
    Object reviews(Req r) {
        JsonObject u = b.user(r);
        if (u == null) return NOT_LOGIN;
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : Backend.newestFirst(b.where("progress", "uid", s(u, "uid")), "updated")) {
            JsonObject t = b.find("tasks", "id", s(p, "task_id"));
            JsonObject f = flow(t, s(p, "flow_id"));
            int st = n(p, "status");
            if (n(f, "flow_attribute") == 0 || (st != 1 && st != 2 && st != 3)) continue;
            JsonObject o = recordItem(t, f);
            // one review row per step: the app keeps one row per id
            o.addProperty("id", s(f, "id"));
            o.addProperty("category_name", s(b.find("categories", "categorys", s(t, "categorys")), "name"));
            o.addProperty("status", st == 1 ? "<font color='#ff9900'>审核中</font>"
                    : st == 2 ? "<font color='#33aa33'>已通过</font>" : "<font color='#ff0000'>已拒绝</font>");
            rows.add(o);
        }
        JsonObject reply = Backend.page(rows, r.i("page", 1) - 1, r.i("pagesize", 10), o -> o);
        reply.addProperty("invitation_status", 0);
        reply.addProperty("invitation_tips", "");
        return reply;
    }

    /** Tasks taken part in; attribute 0 继续, 1 已完成, 2 已过期, 3 已关闭; type -1 for all. */
    Object joined(Req r) {
        JsonObject u = b.user(r);
        if (u == null) return NOT_LOGIN;
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject t : joinedTasks(u)) {
            int p = participation(u, t);
            int attribute = p == 1 ? 1 : p == 2 ? 2 : p == 5 ? 3 : 0;
            if (r.i("type", -1) != -1 && r.i("type", -1) != attribute) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", s(t, "id"));
            o.addProperty("name", s(t, "name"));
            o.addProperty("attribute", String.valueOf(attribute));
            o.addProperty("category_name", s(b.find("categories", "categorys", s(t, "categorys")), "name"));
            o.addProperty("bonus", String.valueOf(Backend.bonus(t)));
            o.addProperty("icon", s(t, "icon"));
            o.addProperty("intro", s(t, "word"));
            o.addProperty("attribute_end", Backend.date(n(t, "end"), "yyyy-MM-dd"));
            JsonArray device = new JsonArray();
            device.add("Android");
            o.add("device", device);
            o.addProperty("partic_survey", participants(t));
            o.addProperty("jumpUrl", Backend.jumpUrl(t));
            o.addProperty("taskstypes", s(t, "taskstypes"));
            rows.add(o);
        }
        return Backend.page(rows, r.i("page", 1) - 1, r.i("pagesize", 10), o -> o);
    }

    private List<JsonObject> joinedTasks(JsonObject u) {
        List<JsonObject> tasks = new ArrayList<>();
        for (JsonObject p : Backend.newestFirst(b.where("progress", "uid", s(u, "uid")), "created")) {
            JsonObject t = b.find("tasks", "id", s(p, "task_id"));
            if (n(p, "status") != GIVEN_UP && t != null && !tasks.contains(t)) tasks.add(t);
        }
        return tasks;
    }

    /** 试玩记录: the joined tasks of a category ("all" for every one) as TaskItem rows, 10 a page. */
    Object joinedItems(Req r) {
        JsonObject u = b.user(r);
        if (u == null) return NOT_LOGIN;
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject t : joinedTasks(u)) {
            if ("all".equals(r.p("categorys")) || r.p("categorys").isEmpty() || r.p("categorys").equals(s(t, "categorys"))) rows.add(t);
        }
        return Backend.page(rows, r.i("pagenum", 1) - 1, 10, t -> {
            JsonObject o = new JsonObject();
            o.addProperty("id", s(t, "id"));
            o.addProperty("title", s(t, "name"));
            o.addProperty("iconUrl", s(t, "icon"));
            o.addProperty("content", s(t, "word"));
            int p = participation(u, t);
            o.addProperty("rightStr", p == 1 ? "已完成" : p == 3 ? "进行中" : p == 2 ? "已过期" : "可参与");
            o.addProperty("packageName", s(t, "packname"));
            o.addProperty("categorys", s(t, "categorys"));
            o.addProperty("itemType", 0);
            o.addProperty("jumpUrl", Backend.jumpUrl(t));
            return o;
        });
    }

    /** 领取记录: claimed steps by type 0 in hand, 1 given up, 2 expired, 3 all. */
    Object claims(Req r) {
        JsonObject u = b.user(r);
        if (u == null) return NOT_LOGIN;
        int type = r.i("type", 3);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : Backend.newestFirst(b.where("progress", "uid", s(u, "uid")), "created")) {
            row(u, s(p, "task_id"), s(p, "flow_id"));
            int st = n(p, "status");
            int kind = st == GIVEN_UP ? 1 : st == 4 ? 2 : 0;
            if (type != 3 && type != kind) continue;
            JsonObject t = b.find("tasks", "id", s(p, "task_id"));
            JsonObject o = recordItem(t, flow(t, s(p, "flow_id")));
            // the app's terms: 0 claimed (also once submitted or paid), 1 given up, 2 expired
            o.addProperty("status", String.valueOf(kind));
            o.addProperty("countdown", st == 0 ? (int) Math.max(0, p.get("created").getAsLong() + CLAIM_SECONDS - now()) : 0);
            rows.add(o);
        }
        return Backend.page(rows, r.i("page", 1) - 1, r.i("pagesize", 10), o -> o);
    }
}
