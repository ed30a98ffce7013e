/*
 * Runs ShareUtils.getShare against a local TestServer and checks what it leaves in the share
 * preferences under "api_share_html". setUp points MelviliaTool.BASE_URL_API at the server and
 * answers the share path with whatever the reply field holds when the request arrives. That lets
 * the test change the answer between the two calls.
 */
package com.melvilia.tool.share;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.melvilia.tool.MelviliaTool;
import com.melvilia.tool.TestServer;
import com.melvilia.tool.ToolShareParference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareUtilsTest {

    private static final String TEMPLATES = "{\"status\":0,\"message\":\"\",\"data\":[{\"type\":\"wx\","
            + "\"content\":\"一起来赚钱\",\"url\":\"http://share.example/[code]\",\"image\":\"\"}]}";
    private TestServer server;
    private Application app;
    private String reply;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MelviliaTool.init(app);
        server = new TestServer();
        MelviliaTool.BASE_URL_API = server.base() + "api/";
        // The path holds "api" twice because BASE_URL_API already ends in "api/" and the request
        // adds "api/share.html" to it.
        server.on("/api/api/share.html", call -> reply.getBytes("UTF-8"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void getShareStoresTemplatesWhereToolShareReadsThem() throws Exception {
        reply = TEMPLATES;
        ShareUtils.getShare();
        // getShare returns before the reply is stored, so the test polls until the stored value is
        // no longer the empty default.
        TestServer.await(() -> !ToolShareParference.getShare("api_share_html", "", app).isEmpty());
        assertEquals(TEMPLATES, ToolShareParference.getShare("api_share_html", "", app));

        // A failed reply keeps the templates already stored.
        reply = "{\"status\":1,\"message\":\"系统繁忙\"}";
        ShareUtils.getShare();
        // A failed reply stores nothing new, so the test waits for the server to record the second
        // request instead.
        TestServer.await(() -> server.calls.size() == 2);
        assertEquals(TEMPLATES, ToolShareParference.getShare("api_share_html", "", app));
    }
}
