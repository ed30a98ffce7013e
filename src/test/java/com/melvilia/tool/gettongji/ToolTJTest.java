/*
 * Checks how stored statistic events are posted. Two events are saved through ToolTJDB, then
 * doPost is called three times. The server refuses the first post with status 1 and accepts the
 * second with status 0, and the third post must find nothing to send. The handler decodes the RSA
 * field t and keeps each request's data array in posted, while post waits for the expected number
 * of arrays and an idle ToolHttp executor.
 */
package com.melvilia.tool.gettongji;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.melvilia.tool.MelviliaTool;
import com.melvilia.tool.TestServer;
import com.melvilia.tool.encrypt.Encrypt_RAS;
import com.melvilia.tool.http.ToolHttp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToolTJTest {

    private TestServer server;
    private final List<JSONArray> posted = new ArrayList<>();
    /**
     * Status value written into the next reply; the test changes it between posts to refuse and
     * then accept.
     */
    private String status;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MelviliaTool.init(app);
        server = new TestServer();
        MelviliaTool.BASE_URL_API = server.base() + "api/";
        server.on("/api/post/tongji.html", call -> {
            JSONObject request = new JSONObject(Encrypt_RAS.getInstance().decryptByPrivateKeyNew(call.form.get("t")));
            posted.add(new JSONArray(request.getString("data")));
            return Encrypt_RAS.getInstance().encryptByPublicKeyNew("{\"status\":" + status + ",\"message\":\"\"}").getBytes("UTF-8");
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void post(int expectedCalls) throws InterruptedException {
        ToolTJ.doPost();
        TestServer.await(() -> posted.size() == expectedCalls && ToolHttp.exec.getActiveCount() == 0);
    }

    @Test
    public void storedEventsArePostedTogetherAndDroppedOnlyWhenAccepted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ToolTJDB.onEventTag(app, "main_shitu", "12");
        ToolTJDB.onEventTaskTime(app, "detail_pagetime", "12", "100", "160", "7");

        status = "1";
        post(1);
        status = "0";
        // The second post sends both events again because the refused post removed nothing.
        post(2);
        ToolTJ.doPost();

        assertEquals("a refused upload keeps the events", 2, posted.get(1).length());
        // Events keep their stored order, so index 1 is the page-time event saved second.
        JSONObject pageTime = posted.get(1).getJSONObject(1);
        assertEquals("detail_pagetime", pageTime.getString("tag"));
        assertEquals("7", pageTime.getString("taskid"));
        assertEquals("160", pageTime.getString("endtime"));
        // The server saw two calls in total, so after the accepted post the third doPost made no
        // request.
        assertEquals("nothing is left to post", 2, server.calls.size());
    }
}
