package com.melvilia.zuan.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvilia.zuan.server.StandInServer.Req;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.melvilia.zuan.server.Backend.NOT_LOGIN;
import static com.melvilia.zuan.server.Backend.fail;
import static com.melvilia.zuan.server.Backend.n;
import static com.melvilia.zuan.server.Backend.now;
import static com.melvilia.zuan.server.Backend.ok;
import static com.melvilia.zuan.server.Backend.s;

/**
 * Upload endpoints of the backend stand-in: the OSS keys the app asks for before an upload, a small object store for
 * the OSS SDK's PUTs (avatars served back by GET), and the screenshot submissions of a task step (1005). The endpoint handed
 * out is "localhost" on the stand-in's port, a plain host, so the SDK sends the object key as the path: task images
 * (/task/...) and avatars (/syz/data/avatar/... or /syz/data/test/..., UserHeadUtils) go to the stand-in's "task" and
 * "syz" contexts. The OSS settings are seeded from upload.json.
 */
class UploadEndpoints {
    private final Backend b;
    private String apiUrl;
    /** The stored objects' bytes by key. */
    private final Map<String, byte[]> objects = new HashMap<>();

    UploadEndpoints(Backend b) {
        this.b = b;
        try (Reader in = new InputStreamReader(UploadEndpoints.class.getResourceAsStream("upload.json"), StandardCharsets.UTF_8)) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(in).getAsJsonObject().entrySet()) {
                if (!b.db.has(e.getKey())) b.db.add(e.getKey(), e.getValue());
            }
        } catch (Exception e) {
            throw new IllegalStateException("upload.json", e);
        }
    }

    void register(StandInServer s) {
        apiUrl = s.apiUrl();
        s.route("api", "api/aliyun/keyid/1sYiP2", this::ossKeys);
        s.route("api", "api/aliyun/keyid/jT0h02", this::ossKeys);
        s.route("task", "*", this::ossPut);
        s.route("syz", "*", this::ossPut);
        s.route("api", "post/uploadimg", this::uploadImages);
    }

    // ---------------------------------------------------------------- 截图上传、OSS

    /** OSS keys, padded as the app strips them (3+2 and 2+2 characters); the stand-in's own store is the endpoint. */
    Object ossKeys(Req r) {
        if (b.user(r) == null && !r.p("auth").isEmpty()) return NOT_LOGIN;
        JsonObject oss = b.db.getAsJsonObject("oss");
        JsonObject d = new JsonObject();
        d.addProperty("accesskeyid", "k3y" + s(oss, "accesskeyid") + "z9");
        d.addProperty("secret", "s1" + s(oss, "secret") + "x2");
        d.addProperty("bucket", s(oss, "bucket"));
        d.addProperty("endpoint", apiUrl.substring(0, apiUrl.indexOf("/api/")).replace("127.0.0.1", "localhost"));
        return ok(d);
    }

    /**
     * PUT of an object (the endpoint is a plain host, so the key is the path: task/uid/name or the avatar's path);
     * keeps its key, size and bytes (a new PUT to the key replaces them). An avatar (its path by uid, as UserHeadUtils builds it) becomes that user's
     * avatar. GET reads an avatar back.
     */
    Object ossPut(Req r) {
        String key = r.base + "/" + r.path;
        if ("GET".equals(r.method) && "syz".equals(r.base)) return objects.containsKey(key) ? objects.get(key) : fail(404, "对象不存在");
        if (!"PUT".equals(r.method)) return fail(1, "只能上传");
        JsonObject o = new JsonObject();
        o.addProperty("key", key);
        o.addProperty("size", r.body == null ? 0 : r.body.length);
        // a PUT to a key that is there replaces the object
        b.list("oss_objects").remove(b.find("oss_objects", "key", key));
        b.list("oss_objects").add(o);
        objects.put(key, r.body == null ? new byte[0] : r.body);
        Matcher m = AVATAR.matcher(key);
        JsonObject u = m.matches() ? b.find("users", "uid", String.valueOf(Integer.parseInt(m.group(1) + m.group(2) + m.group(3) + m.group(4)))) : null;
        if (u != null) u.addProperty("avatar", objectUrl(key));
        return "";
    }

    private static final Pattern AVATAR = Pattern.compile("syz/data/(?:avatar|test)/(\\d{3})/(\\d{2})/(\\d{2})/(\\d{2})_avatar_middle\\.jpg");

    String objectUrl(String key) {
        return apiUrl.substring(0, apiUrl.indexOf("/api/") + 1).replace("127.0.0.1", "localhost") + key;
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
                if (v.startsWith("http")) v = v.substring(v.indexOf("/task/") + 1);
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
            slot.addProperty("url", i < stored.size() ? objectUrl(stored.get(i).getAsString()) : "");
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
