/*
 * Exercises the request layers against a local TestServer. ToolHttp.dopost and Request.post are
 * checked for the RSA envelope: a map flagged with Constants.ENCRYPT_RSA is sent as a single
 * Base64 field t plus a JSON header, and the encrypted reply is decrypted before the callback.
 * doget and doHtml are checked for where parameters go, dopost for retries and error reporting,
 * and Request.post for following a relative redirect. All tests share the interceptor set up in
 * setUp, which records each reply handed to it.
 */
package com.melvilia.tool.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.util.ArrayMap;

import com.melvilia.tool.MelviliaTool;
import com.melvilia.tool.TestServer;
import com.melvilia.tool.configure.Constants;
import com.melvilia.tool.encrypt.Encrypt_RAS;
import com.melvilia.tool.json.JSONUtils;
import com.melvilia.zuan.server.TestBackend;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ToolHttpTest {

    private TestServer server;
    /**
     * Reply strings passed to the interceptor, in the order the requests completed.
     */
    private final List<String> intercepted = new ArrayList<>();

    /** Collects what a request hands back, success or error. */
    static class Result implements IHttpRequest {
        /**
         * Atomic holders, because the callbacks may run on a thread other than the one awaiting
         * done.
         */
        final AtomicReference<String> ok = new AtomicReference<>();
        final AtomicReference<String> error = new AtomicReference<>();

        public void onSucess(String result) {
            ok.set(result);
        }

        public void onError(String result) {
            error.set(result);
        }

        /**
         * Used as the await condition, so either callback ends the wait.
         */
        boolean done() {
            return ok.get() != null || error.get() != null;
        }
    }

    @Before
    public void setUp() throws Exception {
        MelviliaTool.init(RuntimeEnvironment.getApplication());
        server = new TestServer();
        MelviliaTool.BASE_URL_API = server.base() + "api/";
        OnIntercept intercept = new OnIntercept() {
            public void onIntercept(String data) {
                intercepted.add(data);
            }
        };
        // The interceptor is static on both request classes, so tearDown resets it to null to keep
        // it from reaching other tests.
        AsyncHttpPost.setOnIntercept(intercept);
        AsyncHttpGet.setOnIntercept(intercept);
    }

    @After
    public void tearDown() {
        AsyncHttpPost.setOnIntercept(null);
        AsyncHttpGet.setOnIntercept(null);
        server.stop();
    }

    /** Server side of the envelope: decrypt "t", answer with the public-key-encrypted JSON. */
    private void serveRsaEcho(String path) {
        server.on(path, call -> {
            JSONObject request = new JSONObject(Encrypt_RAS.getInstance().decryptByPrivateKeyNew(call.form.get("t")));
            // The decrypted request is echoed back as data, so tests can see which fields the
            // client sent.
            String reply = "{\"status\":0,\"message\":\"\",\"data\":" + request + "}";
            return Encrypt_RAS.getInstance().encryptByPublicKeyNew(reply).getBytes("UTF-8");
        });
    }

    @Test
    public void dopostSendsFlaggedMapAsOneRsaFieldWithHeaderAndDecryptsReply() throws Exception {
        serveRsaEcho("/api/post/echo.html");
        StringBuilder note = new StringBuilder();
        // Sixty copies of a two-character CJK text give 120 characters of 3 UTF-8 bytes each, 360
        // bytes in all. That is more than three 117-byte blocks (351 bytes), so the cipher needs
        // at least four 128-byte blocks.
        for (int i = 0; i < 60; i++) note.append("任务");
        Map<String, String> map = new HashMap<>();
        map.put("auth", "a1");
        map.put("note", note.toString());
        map.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);
        Result result = new Result();

        ToolHttp.dopost(map, MelviliaTool.BASE_URL_API + "post/echo.html", result);
        TestServer.await(result::done);

        TestServer.Call call = server.calls.get(0);
        assertEquals("only the encrypted field is posted", 1, call.form.size());
        int cipherBytes = Base64.getDecoder().decode(call.form.get("t")).length;
        // Every RSA block is 128 bytes, so the decoded length is a multiple of 128.
        assertEquals(0, cipherBytes % 128);
        assertTrue("a 360-byte text takes several 117-byte blocks", cipherBytes >= 4 * 128);
        // headerInfo is the JSON header sent with the request, and its packname must be the app's
        // package name.
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(),
                new JSONObject(call.headerInfo).getString("packname"));
        assertNull(result.error.get());
        JSONObject data = JSONUtils.formatJSONObjectWithData(result.ok.get());
        assertEquals("a1", data.getString("auth"));
        assertEquals(note.toString(), data.getString("note"));
        assertFalse("the flag itself is not sent", data.has(Constants.ENCRYPT));
        // The interceptor receives the same decrypted text that the success callback gets.
        assertEquals(result.ok.get(), intercepted.get(0));
    }

    @Test
    public void backendStandInReadsTheEnvelopeAndAnswersInIt() throws Exception {
        // TestBackend is started apart from the TestServer of setUp and supplies its own API base.
        String api = TestBackend.start().apiUrl();
        Map<String, String> map = new HashMap<>();
        map.put("appid", "tool1-test");
        map.put("genre", "0");
        map.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);
        Result result = new Result();

        ToolHttp.dopost(map, api + "post/advstat.html", result);
        TestServer.await(result::done);

        // The assertion message is the reply itself, so a failure shows what came back.
        assertTrue(result.ok.get(), JSONUtils.isResponseOK(result.ok.get()));
    }

    @Test
    public void dogetPutsParamsInQueryAndDoHtmlInPath() throws Exception {
        // Registered on /api/ so that one handler serves both requests below and replies with the
        // path it saw as data.
        server.on("/api/", call -> ("{\"status\":0,\"message\":\"\",\"data\":\"" + call.path + "\"}").getBytes("UTF-8"));
        Map<String, String> getParams = new HashMap<>();
        getParams.put("k", "v 1");
        Result get = new Result();
        ToolHttp.doget(getParams, MelviliaTool.BASE_URL_API + "a/get.html", get);
        TestServer.await(get::done);

        Map<String, String> htmlParams = new HashMap<>();
        htmlParams.put("id", "5");
        Result html = new Result();
        ToolHttp.doHtml(htmlParams, MelviliaTool.BASE_URL_API + "a/list.html", html);
        TestServer.await(html::done);

        // doget puts the map into the URL query in encoded form, and decoding it gives back "k=v
        // 1".
        assertEquals("k=v 1", java.net.URLDecoder.decode(server.calls.get(0).query, "UTF-8"));
        // doHtml turns each entry into /key/value before .html, so a/list.html with id=5 becomes
        // /api/a/list/id/5.html.
        assertEquals("/api/a/list/id/5.html", server.calls.get(1).path);
        // doHtml empties the map it is given, so callers cannot reuse that map after the call.
        assertTrue(htmlParams.isEmpty());
        assertEquals("/api/a/list/id/5.html", JSONUtils.formatJSONObject(html.ok.get()).getString("data"));
        // The interceptor is called once per request.
        assertEquals(2, intercepted.size());
    }

    @Test
    public void rsaCallReportsServerFailureAsErrorJsonAndUndecryptableReplyAsError() throws Exception {
        // The busy handler returns no body, and the test expects dopost to treat that as a failing
        // status.
        server.on("/api/busy.html", call -> null);
        server.on("/api/plain.html", call -> "not rsa".getBytes("UTF-8"));
        Map<String, String> busyMap = new HashMap<>();
        busyMap.put("auth", "a1");
        busyMap.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);
        Result busy = new Result();
        ToolHttp.dopost(busyMap, MelviliaTool.BASE_URL_API + "busy.html", busy);
        TestServer.await(busy::done);

        Map<String, String> plainMap = new HashMap<>();
        plainMap.put("auth", "a1");
        plainMap.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);
        Result plain = new Result();
        ToolHttp.dopost(plainMap, MelviliaTool.BASE_URL_API + "plain.html", plain);
        TestServer.await(plain::done);

        int busyCalls = 0;
        for (TestServer.Call call : server.calls) if (call.path.equals("/api/busy.html")) busyCalls++;
        // dopost sends the request three times before giving up.
        assertEquals("a failing status is tried three times", 3, busyCalls);
        // After the retries it still calls onSucess rather than onError, passing a JSON body with
        // status -1 and message OkRequest.error_service.
        assertEquals("-1", JSONUtils.getStatus(busy.ok.get()));
        assertEquals(OkRequest.error_service, JSONUtils.getMessage(busy.ok.get()));
        // A reply that is not RSA-encrypted cannot be decrypted, and it goes to onError with the
        // same message.
        assertEquals(OkRequest.error_service, plain.error.get());
    }

    @Test
    public void requestFollowsRelativeRedirectWithGet() throws Exception {
        // Both Request tests call init with the application before posting.
        Request.init(RuntimeEnvironment.getApplication());
        // The location is relative, so it resolves against /api/old.html to /api/new.html with the
        // query from=old.
        server.redirect("/api/old.html", "new.html?from=old");
        server.on("/api/new.html", call -> "{\"status\":0,\"message\":\"moved\"}".getBytes("UTF-8"));
        final AtomicReference<String> reply = new AtomicReference<>();

        Request.post(MelviliaTool.BASE_URL_API + "old.html", new RequestCallback<String>() {
            public void onSuccess(String result) {
                reply.set(result);
            }

            public void onError(Throwable ex, boolean isOnCallback) {
                reply.set("error " + ex);
            }
        });
        TestServer.await(() -> reply.get() != null);

        assertEquals("moved", JSONUtils.getMessage(reply.get()));
        // The first recorded call carries the query of the redirect target.
        assertEquals("from=old", server.calls.get(0).query);
    }

    @Test
    public void requestPostEncryptsFlaggedMapAndDecryptsReply() throws Exception {
        Request.init(RuntimeEnvironment.getApplication());
        serveRsaEcho("/api/hall.html");
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("auth", "a2");
        map.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);
        final AtomicReference<String> reply = new AtomicReference<>();

        Request.post(map, MelviliaTool.BASE_URL_API + "hall.html", new RequestCallback<String>() {
            public void onSuccess(String result) {
                reply.set(result);
            }

            public void onError(Throwable ex, boolean isOnCallback) {
                reply.set("error " + ex);
            }
        });
        TestServer.await(() -> reply.get() != null);

        // As with dopost, only the encrypted field t is posted.
        assertEquals(1, server.calls.get(0).form.size());
        // The header must be a JSON object.
        assertTrue(server.calls.get(0).headerInfo.startsWith("{"));
        assertEquals("a2", JSONUtils.formatJSONObjectWithData(reply.get()).getString("auth"));
    }
}
