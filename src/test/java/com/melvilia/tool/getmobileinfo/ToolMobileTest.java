/*
 * Checks that device info is uploaded at most once per user id. Each upload call starts
 * uploadMobileInfoInThread and waits until the decoded uploads reach the expected count and
 * ToolHttp's executor has no running task. Repeating id 12 and passing an empty id must not post,
 * while the new id 13 posts again.
 */
package com.melvilia.tool.getmobileinfo;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.melvilia.tool.MelviliaTool;
import com.melvilia.tool.TestServer;
import com.melvilia.tool.encrypt.Encrypt_RAS;
import com.melvilia.tool.http.ToolHttp;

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
public class ToolMobileTest {

    private TestServer server;
    private final List<JSONObject> uploads = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        MelviliaTool.init(RuntimeEnvironment.getApplication());
        server = new TestServer();
        MelviliaTool.BASE_URL_API = server.base() + "api/";
        server.on("/api/post/mobileinfo.html", call -> {
            uploads.add(new JSONObject(Encrypt_RAS.getInstance().decryptByPrivateKeyNew(call.form.get("t"))));
            return Encrypt_RAS.getInstance().encryptByPublicKeyNew("{\"status\":0,\"message\":\"\"}").getBytes("UTF-8");
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void upload(String uid, int expectedUploads) throws InterruptedException {
        ToolMobile.uploadMobileInfoInThread(RuntimeEnvironment.getApplication(), uid);
        // Counting alone would pass at once for calls that should send nothing, since uploads
        // already holds the expected count. The active-count check adds a wait for work still
        // running in ToolHttp's executor.
        TestServer.await(() -> uploads.size() == expectedUploads && ToolHttp.exec.getActiveCount() == 0);
    }

    @Test
    public void phoneInfoGoesUpOncePerAccount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        upload("12", 1);
        upload("12", 1);
        upload("", 1);
        upload("13", 2);

        assertEquals(2, uploads.size());
        // The first body carries the uid plus the cdkey and idkey the library derives for this
        // app.
        assertEquals("12", uploads.get(0).getString("uid"));
        assertEquals(ToolMobile.getCDKey(app), uploads.get(0).getString("cdkey"));
        assertEquals(IDKeyUtils.getIDkey(app), uploads.get(0).getString("idkey"));
        assertEquals("13", uploads.get(1).getString("uid"));
    }
}
