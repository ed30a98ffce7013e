/*
 * Checks that a first-install time the server refuses is stored and sent again until it is
 * accepted. setUp points the API base at a local TestServer whose handler decrypts the RSA field t
 * of each upload into uploads, refuses the first upload and accepts later ones. install registers
 * a fake package with Robolectric's package manager, and upload calls requestFirstInstallTime and
 * blocks until a callback fires. The test then reads back both decoded uploads and the failure
 * flag kept by UploadInfoDbHelper.
 */
package com.melvilia.tool.download.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.melvilia.tool.MelviliaTool;
import com.melvilia.tool.TestServer;
import com.melvilia.tool.download.database.UploadInfoDbHelper;
import com.melvilia.tool.encrypt.Encrypt_RAS;
import com.melvilia.tool.http.IHttpRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AppRequestManagerTest {

    private TestServer server;
    private Application app;
    /**
     * Decoded request bodies in arrival order: index 0 is the refused upload and index 1 is the
     * retry.
     */
    private final List<JSONObject> uploads = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MelviliaTool.init(app);
        server = new TestServer();
        // Set after init and before any request, so calls reach the local server rather than the
        // configured host.
        MelviliaTool.BASE_URL_API = server.base() + "api/";
        // The first upload is refused, later ones are accepted.
        server.on("/api/anothertask/userappinstall.html", call -> {
            uploads.add(new JSONObject(Encrypt_RAS.getInstance().decryptByPrivateKeyNew(call.form.get("t"))));
            String reply = uploads.size() == 1 ? "{\"status\":1,\"message\":\"安装时间不符\"}" : "{\"status\":0,\"message\":\"\"}";
            return Encrypt_RAS.getInstance().encryptByPublicKeyNew(reply).getBytes("UTF-8");
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The test calls this twice with one package name to give the package a new first-install
     * time.
     */
    private void install(long firstInstallTime) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.task";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.example.task";
        info.firstInstallTime = firstInstallTime;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private String upload() throws InterruptedException {
        final AtomicReference<String> outcome = new AtomicReference<>();
        // The app id "901" is the key under which the failure flag is stored and checked below.
        AppRequestManager.requestFirstInstallTime(app, "901", "com.example.task", new IHttpRequest() {
            public void onSucess(String result) {
                outcome.set("ok");
            }

            public void onError(String result) {
                outcome.set("error");
            }
        });
        // The request answers off the test thread, so this waits until either callback has set
        // outcome.
        TestServer.await(() -> outcome.get() != null);
        return outcome.get();
    }

    @Test
    public void refusedInstallTimeIsKeptAndResentUntilAccepted() throws Exception {
        install(1700000000000L);
        assertEquals("error", upload());
        // A refused reply must leave the failure flag set for app 901.
        assertTrue(UploadInfoDbHelper.newInstance(app).isUploadTimeFail("901"));

        // The reinstall changes the time to 1800000000000 ms, which the retry must ignore in
        // favour of the stored value.
        install(1800000000000L);
        assertEquals("ok", upload());

        // firstInstallTime is in milliseconds and is sent in seconds, so 1700000000000 ms becomes
        // "1700000000".
        assertEquals("1700000000", uploads.get(0).getString("install_time"));
        assertEquals("the saved time goes again, not the new one", "1700000000", uploads.get(1).getString("install_time"));
        assertEquals("901", uploads.get(1).getString("appid"));
        assertNotNull(uploads.get(1).optString("idkey", null));
        // An accepted reply clears the flag.
        assertFalse(UploadInfoDbHelper.newInstance(app).isUploadTimeFail("901"));
    }
}
