package com.melvilia.zuan.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ad platform that the bundled com.prirenia SDK calls (an ad service, not had here): a small
 * HTTP server on 127.0.0.1 that serves under "/prirenia/" what ApiUrlProvider names (the SDK points there when
 * the system property prirenia.base_url is set). Its answers come from the few apps, ads and creatives in
 * prirenia.json and from what the SDK reports: clicks, flows, apk states and points, kept in memory.
 */
public class PrireniaPlatform {
    /** The state; tests may read it (users, clicks, flows, statuses). */
    public final JsonObject db;
    public final List<String> clicks = new ArrayList<>();
    public final List<String> flows = new ArrayList<>();
    public final List<String> statuses = new ArrayList<>();
    private final Map<Integer, Integer> served = new HashMap<>();
    private final HttpServer http;
    /** A 4x4 orange PNG. */
    static final byte[] ICON = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEUlEQVR42mP4M5cZjhiI4wAArWIZwTM9wyMAAAAASUVORK5CYII=");

    private PrireniaPlatform(HttpServer http) {
        this.http = http;
        try (Reader in = new InputStreamReader(PrireniaPlatform.class.getResourceAsStream("prirenia.json"),
                StandardCharsets.UTF_8)) {
            db = JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("prirenia.json", e);
        }
    }

    /** Starts it on a free port and sets prirenia.base_url to it. */
    public static PrireniaPlatform start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        PrireniaPlatform p = new PrireniaPlatform(http);
        http.createContext("/prirenia/", p::serve);
        http.start();
        System.setProperty("prirenia.base_url", p.baseUrl());
        return p;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/prirenia/";
    }

    public void stop() {
        System.clearProperty("prirenia.base_url");
        http.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        int code = 200;
        Object reply;
        try {
            String[] seg = ex.getRequestURI().getPath().substring("/prirenia/".length()).split("/");
            Map<String, String> query = new HashMap<>();
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String pair : q.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            synchronized (this) {
                reply = handle(seg, query, body);
            }
        } catch (Exception e) {
            reply = null;
        }
        if (reply == null) {
            code = 404;
            reply = "";
        }
        byte[] out = reply instanceof byte[] ? (byte[]) reply : reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply == ICON ? "image/png" : reply instanceof byte[]
                ? "application/vnd.android.package-archive" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    /** The answer, or null for 404 (unknown app, path or creative). */
    private Object handle(String[] seg, Map<String, String> query, String body) {
        if (seg[0].equals("img")) {
            // the icons the creatives name: a small solid square
            return ICON;
        }
        if (seg[0].equals("apk")) {
            return ("APK " + seg[1]).getBytes(StandardCharsets.UTF_8);
        }
        if (seg[0].equals("dist")) {
            // dist/<creative>/<app code>: the package file
            return app(seg[2]) == null || creative(Integer.parseInt(seg[1])) == null ? null
                    : ("APK " + seg[1]).getBytes(StandardCharsets.UTF_8);
        }
        String name = seg[2];
        JsonObject req = body.trim().startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
        switch (name) {
            case "AdInit": {
                JsonObject a = appByKey(query.get("appKey"));
                return "\"" + (a != null && a.get("Enabled").getAsBoolean()) + "\"";
            }
            case "Search": {
                JsonObject a = appByKey(query.get("appkey"));
                return a == null ? null : "\"" + a.get("SearchCode").getAsString() + "\"";
            }
            case "ad":
                return app(req.get("k").getAsString()) == null ? null : nextAd(req.get("T").getAsInt());
            case "adlist":
                return app(req.get("k").getAsString()) == null ? null : adList(req.get("PageIndex").getAsInt());
            case "flow": {
                flows.add(req.get("DId").getAsString() + "/" + req.get("ACId").getAsString());
                JsonObject o = new JsonObject();
                o.addProperty("DId", req.get("DId").getAsString() + "-" + req.get("ACId").getAsString());
                return o;
            }
            case "adclick":
                clicks.add(req.get("DId").getAsString());
                return new JsonObject();
            default:
                break;
        }
        // the rest: <name>[/add|/list]/<app code>/<device>[/...]
        int at = name.equals("points") ? 4 : 3;
        if (seg.length <= at + 1 || app(seg[at]) == null) {
            return null;
        }
        JsonObject user = user(seg[at + 1]);
        switch (name) {
            case "points":
                return seg[3].equals("add") ? addPoints(user, Integer.parseInt(seg[6]))
                        : pointPage(user, Integer.parseInt(seg[6]));
            case "walluser":
                return balance(user);
            case "apkstatus":
                // apkstatus/k/id1/creative[/state]: no state = downloaded (0), 1 installed, 3 kept after play
                if (creative(Integer.parseInt(seg[5])) == null) return null;
                statuses.add(seg[4] + "/" + seg[5] + "/" + (seg.length > 6 ? seg[6] : "0"));
                return new JsonObject();
            case "tasks": {
                JsonObject o = new JsonObject();
                o.add("TaskList", pendingTasks(user));
                return o;
            }
            case "usertasks": {
                JsonObject c = creative(Integer.parseInt(seg[5]));
                if (c == null) return null;
                JsonObject o = new JsonObject();
                o.add("Tasks", c.get("Tasks"));
                JsonArray done = new JsonArray();
                for (JsonElement f : user.getAsJsonArray("Finishing")) {
                    if (taskOf(c, f.getAsJsonObject().get("AdTaskId").getAsInt()) != null) done.add(f);
                }
                o.add("Finishing", done);
                return o;
            }
            default:
                return null;
        }
    }

    private JsonObject appByKey(String key) {
        for (JsonElement a : db.getAsJsonArray("apps")) {
            if (a.getAsJsonObject().get("AppKey").getAsString().equals(key)) return a.getAsJsonObject();
        }
        return null;
    }

    private JsonObject app(String code) {
        for (JsonElement a : db.getAsJsonArray("apps")) {
            if (a.getAsJsonObject().get("AppCode").getAsString().equals(code)) return a.getAsJsonObject();
        }
        return null;
    }

    private JsonObject creative(int id) {
        for (JsonElement c : db.getAsJsonArray("creatives")) {
            if (c.getAsJsonObject().get("Id").getAsInt() == id) return c.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject taskOf(JsonObject creative, int taskId) {
        for (JsonElement t : creative.getAsJsonArray("Tasks")) {
            if (t.getAsJsonObject().get("Id").getAsInt() == taskId) return t.getAsJsonObject();
        }
        return null;
    }

    /** A device seen for the first time starts with no points. */
    private JsonObject user(String device) {
        JsonObject users = db.getAsJsonObject("users");
        if (!users.has(device)) {
            JsonObject u = new JsonObject();
            u.addProperty("Balance", 0);
            u.add("Points", new JsonArray());
            u.add("Finishing", new JsonArray());
            users.add(device, u);
        }
        return users.getAsJsonObject(device);
    }

    /** The ads of type T take turns; none of that type is a 404. */
    private JsonObject nextAd(int type) {
        List<JsonObject> ads = new ArrayList<>();
        for (JsonElement a : db.getAsJsonArray("ads")) {
            if (a.getAsJsonObject().get("T").getAsInt() == type) ads.add(a.getAsJsonObject());
        }
        if (ads.isEmpty()) return null;
        int n = served.merge(type, 1, Integer::sum) - 1;
        JsonObject ad = ads.get(n % ads.size()).deepCopy();
        ad.remove("T");
        return ad;
    }

    /** Page PageIndex (from 1) of the creatives, with the first task of each; the DId names the page. */
    private JsonObject adList(int page) {
        int size = db.get("pageSize").getAsInt();
        JsonArray all = db.getAsJsonArray("creatives");
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i >= 0 && i < Math.min(all.size(), page * size); i++) {
            JsonObject c = all.get(i).getAsJsonObject().deepCopy();
            c.add("FirstTask", c.getAsJsonArray("Tasks").get(0));
            c.remove("Tasks");
            list.add(c);
        }
        JsonObject o = new JsonObject();
        o.addProperty("DId", "w-" + page);
        o.add("AdCreativeList", list);
        // links in the data point at this server
        return JsonParser.parseString(o.toString().replace("{base}", baseUrl())).getAsJsonObject();
    }

    private static JsonObject balance(JsonObject user) {
        JsonObject o = new JsonObject();
        o.addProperty("Balance", user.get("Balance").getAsInt());
        return o;
    }

    private static JsonObject addPoints(JsonObject user, int points) {
        user.addProperty("Balance", user.get("Balance").getAsInt() + points);
        JsonObject record = new JsonObject();
        record.addProperty("Points", points);
        record.addProperty("Time", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
        user.getAsJsonArray("Points").add(record);
        return balance(user);
    }

    /** Page (from 1) of the point records, newest first. */
    private JsonObject pointPage(JsonObject user, int page) {
        int size = db.get("pageSize").getAsInt();
        JsonArray all = user.getAsJsonArray("Points");
        JsonArray list = new JsonArray();
        for (int i = all.size() - 1 - (page - 1) * size; i >= 0 && i > all.size() - 1 - page * size; i--) {
            list.add(all.get(i));
        }
        JsonObject o = new JsonObject();
        o.add("WallAppUserPointList", list);
        return o;
    }

    /** The tasks of every creative that this device has not finished. */
    private JsonArray pendingTasks(JsonObject user) {
        JsonArray pending = new JsonArray();
        for (JsonElement c : db.getAsJsonArray("creatives")) {
            for (JsonElement t : c.getAsJsonObject().getAsJsonArray("Tasks")) {
                boolean done = false;
                for (JsonElement f : user.getAsJsonArray("Finishing")) {
                    done |= f.getAsJsonObject().get("AdTaskId").equals(t.getAsJsonObject().get("Id"));
                }
                if (!done) pending.add(t);
            }
        }
        return pending;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
