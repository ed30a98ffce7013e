package com.melvilia.tool.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.melvilia.tool.MelviliaTool;
import com.melvilia.tool.TestServer;
import com.melvilia.tool.download.database.AppInfoDbHelper;
import com.melvilia.tool.download.manager.SPManager;
import com.melvilia.tool.download.mode.AppInfo;
import com.melvilia.tool.encrypt.Encrypt_RAS;
import com.melvilia.tool.http.Request;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    private TestServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MelviliaTool.init(app);
        Request.init(app);
        server = new TestServer();
        MelviliaTool.BASE_URL_API = server.base() + "api/";
        server.on("/files/", call -> new byte[300 * 1024]);
        server.on("/api/post/advstat.html", call ->
                Encrypt_RAS.getInstance().encryptByPublicKeyNew("{\"status\":0,\"message\":\"\"}").getBytes("UTF-8"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static AppInfo appInfo(String id, String pkg, String url) {
        AppInfo info = new AppInfo();
        info.setAppId(id);
        info.setName("游戏" + id);
        info.setPackageName(pkg);
        info.setDownloadUrl(url);
        return info;
    }

    @Test
    public void downloadRunsToFileAndItsStateIsKeptAcrossRestart() throws Exception {
        SPManager.setInstallTips(app, false);
        AppInfo game = appInfo("77", "com.example.game", server.base() + "files/game.apk");
        final AtomicReference<File> done = new AtomicReference<>();
        OnDownloadListener listener = new DownloadListenerImpl(null, 0) {
            @Override
            public void onSuccess(File result) {
                done.set(result);
            }
        };

        DownloadManager.getInstance(app).download(game, listener);
        TestServer.await(() -> done.get() != null && server.calls.size() >= 2);

        File apk = new File(DownloadManager.getFullFileName("com.example.game"));
        assertEquals(apk.getAbsolutePath(), done.get().getAbsolutePath());
        assertEquals(300 * 1024, apk.length());
        AppInfo stored = AppInfoDbHelper.newInstance(app).findByAppId(appInfo("77", null, null));
        assertEquals(5, stored.BTN_STATUS);
        assertEquals(300 * 1024, stored.getDownloadTotal());
        JSONObject stat = null;
        for (TestServer.Call call : server.calls) {
            if (stat == null && call.path.endsWith("advstat.html"))
                stat = new JSONObject(Encrypt_RAS.getInstance().decryptByPrivateKeyNew(call.form.get("t")));
        }
        assertEquals("77", stat.getString("appid"));
        assertEquals("0", stat.getString("genre"));

        // A download left running when the app stopped comes back paused; an installed app shows 7.
        AppInfo other = appInfo("78", "com.example.other", server.base() + "files/other.apk");
        other.BTN_STATUS = 2;
        AppInfoDbHelper.newInstance(app).saveOrUpdate(other);
        DownloadManager.IS_APPLICATIONLIVE = false;
        DownloadManager.setBTN_STATUSToBTN_CONTINUE(app);
        assertEquals(3, AppInfoDbHelper.newInstance(app).findByAppId(appInfo("78", null, null)).BTN_STATUS);
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.game";
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = "com.example.game";
        shadowOf(app.getPackageManager()).installPackage(installed);
        DownloadManager.getInstance(app).checkAppInstalled(game);
        assertEquals(7, game.BTN_STATUS);
    }
}
