package com.melvilia.zuan.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;

/**
 * Stand-in for the app's own backend (it can't be had here): a small HTTP server on 127.0.0.1 built on the JDK's
 * com.sun.net.httpserver. "/u/" serves Config.BASE_URL, "/api/" serves Config.BASE_URL_API. Requests are form
 * posts, query strings or doHtml paths (x/k/v.html); an RSA call is the single field "t" (see {@link #decrypt}),
 * and its reply is RSA-encrypted back. Every answer is computed by {@link Backend} from its in-memory state.
 */
public class StandInServer {

    /** X.509 public key of the project's key pair (the app's Encrypt_RAS holds it too). */
    static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCl72YbAfxHD6dhDZ7oEJq5hagtapdtip2wCyfa85UavzpoGm86A"
            + "eX+eCoqkysRqvHkzKtYbE3xNxHeC1XgiCKAXuAuMuCn93YLnswf34eqF6x4paasE1TpnFnVY+YKYGbCUmwH88AHIsoTBxtSJO9xTBV9bOi"
            + "LeL69yjGgPWWPCwIDAQAB";
    /** PKCS#8 private key of the project's key pair. */
    static final String PRIVATE_KEY = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAAoGBAKXvZhsB/EcPp2ENnugQmrmFqC1ql22KnbALJ9rzlRq/OmgabzoB5f54"
            + "KiqTKxGq8eTMq1hsTfE3Ed4LVeCIIoBe4C4y4Kf3dguezB/fh6oXrHilpqwTVOmcWdVj5gpgZsJSbAfzwAciyhMHG1Ik73FMFX1s6It4"
            + "vr3KMaA9ZY8LAgMBAAECgYBtmis/O5h+93//QxfrAMyyLe5f0UAkQqLVXQj+PlYGTLkvegZtskNQSd7QMFUKXndYQTgMN71jzpQmriYT"
            + "INhoEemJGNlPhCW6eCFmFrGZrwxJBOBzO+mTGi8wm08woU8PmyOCfMK6YKRcxzTZxYrJhvT7iSJ8uLbya3afoe31AQJBANL61kA1P1wM"
            + "U2ARpPVT10p8+plL2aoyangaHpbBy1nPCFNGqASggwvWoUfM4Fb9jxwaTPtiWr4YxRfHZRyIrTECQQDJV+m/FhfEfsgDJBbBwNr7g9j5"
            + "I0cyIYJKCW6K6EeiJzcrLJR+uoMTgTQUdOcTChCi9LFgjRxFlEI0OvLtr8D7AkAacWHlDkdwrALPKab5MJbtORjXmdAgKs15XBy1XHi2"
            + "OuKaPWLVoaCLHU19iEod3Q3QweMgJsWkycn6Hv2nQ+IhAkAqPi2mj8YQzeC89/dmU0Yeev0s2D/5vpoNWok8z5sn5D5o6oOFSzBxCSya"
            + "FiTdE8GFzvzgGvsRhheVycBqKfO9AkEAmpc92YdHOoSRJn6mgsav5am/TsemQmE0WsgPF/RElLEIUCY+wKVJGjz1ut8Iw/ECj5MR2hsW"
            + "BvCcCztLIHr+MQ==";

    /** One request: base ("u" or "api"), path without ".html", and all fields (query, form, path pairs, RSA JSON). */
    public static class Req {
        public String base;
        public String path;
        public String method;
        public String ip;
        public boolean rsa;
        /** The raw body (an OSS upload). */
        public byte[] body;
        public final Map<String, String> params = new LinkedHashMap<>();

        public String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        public int i(String name, int def) {
            try {
                return Integer.parseInt(p(name).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    /** An endpoint: returns the reply (a JSON element, or a String sent as it is). */
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    private final HttpServer http;
    private Backend backend;
    private final Map<String, Handler> routes = new HashMap<>();

    private StandInServer(HttpServer http) {
        this.http = http;
        reset();
    }

    /**
     * Starts the stand-in on 127.0.0.1:port (0 = a free port), seeded from data.json. Its threads are daemons, so
     * it stops by itself when the run ends.
     */
    public static StandInServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final StandInServer server = new StandInServer(http);
        http.createContext("/u/", ex -> server.serve(ex, "u"));
        http.createContext("/api/", ex -> server.serve(ex, "api"));
        // the object store the OSS SDK writes to (UploadEndpoints)
        http.createContext("/task/", ex -> server.serve(ex, "task"));
        http.createContext("/syz/", ex -> server.serve(ex, "syz"));
        // the task apps' packages and the app's newer version (TaskEndpoints)
        http.createContext("/apk/", ex -> server.serve(ex, "apk"));
        // the task apps' screenshots and videos (TaskEndpoints)
        http.createContext("/media/", ex -> server.serve(ex, "media"));
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        // The dispatcher thread takes the daemon state of the thread that starts it.
        Thread starter = new Thread(http::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return server;
    }

    /** Starts it (port: the argument or -Dzuan.port, else a free one), prints both bases and serves until ended. */
    public static void main(String[] args) throws Exception {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("zuan.port", 0));
        System.out.println("zuan.base_url=" + server.baseUrl());
        System.out.println("zuan.base_url_api=" + server.apiUrl());
        Thread.currentThread().join();
    }

    /** Drops all changes: the state is seeded again from data.json. */
    public synchronized void reset() {
        routes.clear();
        backend = new Backend();
        backend.register(this);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/u/";
    }

    public String apiUrl() {
        return "http://127.0.0.1:" + port() + "/api/";
    }

    public Backend backend() {
        return backend;
    }

    public void stop() {
        http.stop(0);
    }

    /** Adds an endpoint; path is the one in HttpUrl without ".html", base "u" or "api". */
    void route(String base, String path, Handler handler) {
        routes.put(base + ":" + path, handler);
    }

    /** An endpoint whose caller sends an empty RSA map: AsyncHttpPost then posts no "t" but still decrypts the reply. */
    void routeRsa(String base, String path, Handler handler) {
        route(base, path, r -> {
            r.rsa = true;
            return handler.handle(r);
        });
    }

    private void serve(HttpExchange ex, String base) throws IOException {
        int code = 200;
        String body;
        Req r = new Req();
        try {
            r.base = base;
            r.method = ex.getRequestMethod();
            r.ip = ex.getRemoteAddress().getAddress().getHostAddress();
            String path = ex.getRequestURI().getPath().substring(base.length() + 2);
            if (path.endsWith(".html")) path = path.substring(0, path.length() - 5);
            parseForm(ex.getRequestURI().getRawQuery(), r.params);
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] raw = readAll(ex.getRequestBody());
            r.body = raw;
            if (contentType != null && contentType.startsWith("multipart/")) {
                parseMultipart(raw, contentType, r.params);
            } else if (contentType != null && (contentType.startsWith("image/") || contentType.startsWith("application/octet-stream"))) {
                // an OSS upload: the body is the object
            } else {
                parseForm(new String(raw, StandardCharsets.UTF_8), r.params);
            }
            Backend backend;
            Handler handler;
            synchronized (this) {
                backend = this.backend;
                handler = resolve(r, path);
            }
            if (r.params.containsKey("t")) {
                JsonObject json = JsonParser.parseString(decrypt(r.params.remove("t"))).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                    r.params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                }
                r.rsa = true;
            }
            if (handler == null) {
                code = 404;
                body = Backend.fail(404, "接口不存在").toString();
            } else {
                Object reply;
                synchronized (backend) {
                    reply = handler.handle(r);
                }
                if (reply instanceof byte[]) {
                    // a stored object (UploadEndpoints)
                    ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
                    ex.sendResponseHeaders(200, ((byte[]) reply).length);
                    ex.getResponseBody().write((byte[]) reply);
                    ex.getResponseBody().close();
                    return;
                }
                body = reply instanceof String ? (String) reply : reply.toString();
                if (r.rsa) body = encrypt(body);
            }
        } catch (Exception e) {
            code = 500;
            body = Backend.fail(500, "服务器忙,请稍候再试...").toString();
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", r.rsa ? "text/plain; charset=utf-8"
                : body.startsWith("<!DOCTYPE") ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    /** Finds the endpoint; the segments after it come in key/value pairs (ToolHttp.doHtml). */
    private Handler resolve(Req r, String path) throws Exception {
        String[] seg = path.split("/");
        for (int n = seg.length; n > 0; n -= 2) {
            Handler h = routes.get(r.base + ":" + String.join("/", java.util.Arrays.copyOfRange(seg, 0, n)));
            if (h != null) {
                r.path = String.join("/", java.util.Arrays.copyOfRange(seg, 0, n));
                for (int k = n; k + 1 < seg.length; k += 2) {
                    r.params.put(URLDecoder.decode(seg[k], "UTF-8"), URLDecoder.decode(seg[k + 1], "UTF-8"));
                }
                return h;
            }
        }
        // a base's catch-all ("*"): the whole path is the object's
        r.path = path;
        return routes.get(r.base + ":*");
    }

    private static void parseForm(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    /** Text fields of a multipart body (file parts keep their name with the file's size). */
    private static void parseMultipart(byte[] raw, String contentType, Map<String, String> into) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String all = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) continue;
            String key = part.substring(name + 6, part.indexOf('"', name + 6));
            String value = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
            boolean file = part.substring(0, head).contains("filename=");
            into.put(key, file ? String.valueOf(value.length())
                    : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** RSA/ECB/PKCS1Padding with the private key, 128-byte blocks of the Base64-decoded text. */
    static String decrypt(String base64) throws Exception {
        Key key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
        return new String(blocks(Cipher.DECRYPT_MODE, key, Base64.getDecoder().decode(base64.trim()), 128), StandardCharsets.UTF_8);
    }

    /** RSA/ECB/PKCS1Padding with the public key, 117-byte blocks of the UTF-8 text, Base64 without line breaks. */
    static String encrypt(String text) throws Exception {
        Key key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(PUBLIC_KEY)));
        return Base64.getEncoder().encodeToString(blocks(Cipher.ENCRYPT_MODE, key, text.getBytes(StandardCharsets.UTF_8), 117));
    }

    private static byte[] blocks(int mode, Key key, byte[] data, int size) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int off = 0; off < data.length; off += size) {
            out.write(cipher.doFinal(data, off, Math.min(size, data.length - off)));
        }
        return out.toByteArray();
    }
}
