/*
 * Tests AdManager together with its download task, receivers and tip screen under Robolectric.
 * They run against a local HTTP server that answers by path from the replies map and logs each
 * request. Each test clears the singleton by reflection, so init state does not carry over. The
 * server address reaches the SDK through the mdsdk.base_url system property, which tearDown
 * clears. Asynchronous results are awaited by polling while draining the main looper.
 */
package com.drabevia.sdk.mdsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.drabevia.sdk.mdsdk.common.AdData;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    private HttpServer server;
    /**
     * Maps a path without its leading slash to a reply body. A path with no entry gets a 404 with
     * no body.
     */
    private final Map<String, String> replies = new ConcurrentHashMap<>();
    /**
     * Each entry reads path?rawQuery|body in arrival order; a request with no query logs the word
     * null there. Copy-on-write lets the test thread read while server threads append.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Clearing the private static instance makes getInstance build a fresh manager for this
        // test's activity.
        Field f = AdManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        // setup() takes the activity through create, start and resume, so it can show dialogs and
        // start activities.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Cleared so a later test that starts no server does not inherit an address from this one.
        System.clearProperty("mdsdk.base_url");
        if (server != null) {
            // A delay of 0 stops the server at once, without waiting for open exchanges.
            server.stop(0);
        }
    }

    /** SDK 服务器：按路径答 replies 里的内容，记下每个请求的路径、参数与表单。 */
    private void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below for the base URL.
        // Backlog 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // substring(1) drops the leading slash, so /list becomes list and matches the replies
            // keys.
            String path = exchange.getRequestURI().getPath().substring(1);
            InputStream in = exchange.getRequestBody();
            // With the \\A delimiter, next() returns the whole body as one token. An empty body
            // has no token and is logged as an empty string.
            Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
            requests.add(path + "?" + exchange.getRequestURI().getRawQuery() + "|" + (s.hasNext() ? s.next() : ""));
            String reply = replies.get(path);
            byte[] body = (reply == null ? "" : reply).getBytes("UTF-8");
            // A length of -1 tells HttpServer there is no body. A missing reply therefore gives
            // 404 with no content, and an empty reply string gives 200 with no content.
            exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            OutputStream os = exchange.getResponseBody();
            os.write(body);
            os.close();
        });
        server.start();
        // The trailing slash lets the SDK append paths such as list or token directly.
        System.setProperty("mdsdk.base_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /**
     * Drains the main looper before each check so callbacks posted from worker threads get to run.
     * After 20 s it fails with an AssertionError.
     */
    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /**
     * On timeout the assertEquals repeats the check, so the failure shows the expected and the
     * actual toast text.
     */
    private static void waitForToast(String text) throws Exception {
        try {
            waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            assertEquals(text, ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Records which of the three callbacks fired. list is written before state is set, so it is
     * visible once the test sees state.
     */
    private static final class Result implements GetAdListListener {
        final AtomicReference<String> state = new AtomicReference<>();
        List<AdData> list;

        @Override
        public void onLoadAdSuccess(List<AdData> list) {
            this.list = list;
            state.set("success");
        }

        @Override
        public void onLoadAdFailure() {
            state.set("failure");
        }

        @Override
        public void onAdEmpty() {
            state.set("empty");
        }
    }

    /**
     * Returns the first logged request for the path, or null. Matching on the path plus ? keeps
     * list from also matching a longer path such as listx.
     */
    private String request(String path) {
        for (String r : requests) {
            if (r.startsWith(path + "?")) {
                return r;
            }
        }
        return null;
    }

    @Test
    public void weChatTaskListFailsWithoutServerAndNeedsWeChat() throws Exception {
        // No server is started, so the request has to end in onLoadAdFailure.
        final Result result = new Result();
        AdManager.getInstance(activity).getWeChatTaskList(activity, result);
        waitFor(() -> result.state.get() != null);
        assertEquals("failure", result.state.get());

        // Only id, appId and miniProgramId are given; every other AdData field keeps its Gson
        // default.
        AdData ad = new Gson().fromJson("{\"id\":\"5\",\"appId\":\"wx1\",\"miniProgramId\":\"gh_1\"}", AdData.class);
        AdManager.getInstance(activity).openMiniProgram(activity, ad);
        // Robolectric has no WeChat installed, so opening the mini program only shows this toast.
        assertEquals("微信没有安装", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pagedListsAreParsedAndRemembered() throws Exception {
        startServer();
        AdManager manager = AdManager.getInstance(activity);
        // One item with duration 30. It must be parsed, stored by id and by package name, and
        // requested with category 1, page 2 and size 10.
        replies.put("list", "{\"code\":0,\"data\":[{\"id\":\"7\",\"name\":\"试玩A\",\"package_name\":\"com.a\",\"duration\":30,\"uprice\":\"0.5\"}]}");
        final Result common = new Result();
        manager.getAdListAsync(activity, common, 2, 10);
        waitFor(() -> common.state.get() != null);
        assertEquals("success", common.state.get());
        assertEquals("试玩A", common.list.get(0).getName());
        assertEquals(30, common.list.get(0).getDuration());
        assertTrue(request("list").contains("category=1&page=2&size=10"));
        assertEquals("试玩A", manager.getAdDataMap().get("7").getName());
        assertEquals("7", manager.getPackageAppIds().get("com.a"));

        // Code 0 with an empty data array must reach onAdEmpty, not onLoadAdSuccess with an empty
        // list.
        replies.put("list", "{\"code\":0,\"data\":[]}");
        final Result sign = new Result();
        manager.getSignListAsync(activity, sign, 1, 10);
        waitFor(() -> sign.state.get() != null);
        assertEquals("empty", sign.state.get());

        // A nonzero code counts as failure even though the HTTP status is 200.
        replies.put("list", "{\"code\":1,\"msg\":\"token失效\"}");
        final Result refused = new Result();
        manager.getAdListAsync(activity, refused, 1, 10);
        waitFor(() -> refused.state.get() != null);
        assertEquals("failure", refused.state.get());
    }

    @Test
    public void initSavesTokenAndTaskLinkRefusalIsShown() throws Exception {
        startServer();
        AdManager manager = AdManager.getInstance(activity);
        // The reply supplies the name that is saved as app_name and the token tk1 that later
        // requests carry.
        replies.put("token", "{\"appName\":\"钻\",\"appIconUrl\":\"\",\"data\":{\"token\":\"tk1\"}}");
        manager.init(activity, "cid1", "user1");
        // Polls until init has saved the token and reports itself initialized.
        waitFor(manager::isInitialized);
        assertTrue(request("token").contains("cid=cid1&cuid=user1"));
        assertEquals("钻", manager.getStringPref("app_name"));

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        AdData ad = new Gson().fromJson("{\"id\":\"9\",\"name\":\"试玩B\",\"package_name\":\"com.b\",\"from\":\"md\"}", AdData.class);
        // 没有系统下载服务的设备不支持任务
        manager.openOrDownLoadApps(activity, ad, 0);
        waitForToast("任务不支持当前设备");
        // Installing a package named com.android.providers.downloads is what lets the following
        // calls pass the download-service check.
        android.content.pm.PackageInfo downloads = new android.content.pm.PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        shadowOf(activity.getPackageManager()).installPackage(downloads);

        // Code 2 with a msg: the server's msg text itself must appear as the toast.
        replies.put("applink", "{\"code\":2,\"msg\":\"任务已下线\"}");
        manager.openOrDownLoadApps(activity, ad, 0);
        waitForToast("任务已下线");
        String link = request("applink");
        // The link request must carry the token from init, followed by a sign parameter.
        assertTrue(link.startsWith("applink?token=tk1&sign="));

        // 网络失败：提示任务被抢完，并回到未初始化状态
        replies.remove("applink");
        // With the applink reply removed, the server answers 404 with no body; that reply drives
        // the failure path checked below.
        manager.openOrDownLoadApps(activity, ad, 0);
        waitForToast("任务暂时被抢完了，稍后再试试吧");
        assertFalse(manager.isInitialized());
    }

    @Test
    public void finishedDownloadIsReportedAndInstalledAppToo() throws Exception {
        startServer();
        replies.put("report", "{\"code\":0}");
        AdManager manager = AdManager.getInstance(activity);
        final CopyOnWriteArrayList<String> events = new CopyOnWriteArrayList<>();
        // Adds one tagged string per callback, so the test can check which events fired for id 9.
        manager.setDownloadListener(new AppDownloadListener() {
            public void onDownloadSuccess(String id) { events.add("success " + id); }
            public void onDownloadFail(String id) { events.add("fail " + id); }
            public void onProgressUpdate(String id, int progress) { events.add("progress " + id); }
            public void onDownloadStart(String id) { events.add("start " + id); }
        });
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The download URL points at port 1 and is never fetched, because the shadow
        // DownloadManager only records requests.
        AppDownloadTask task = new AppDownloadTask(activity, "http://127.0.0.1:1/b.apk", "试玩B", dm, "9", "md", "com.b");
        // A main-looper handler delays the start callback until the looper is idled below.
        task.setHandler(new Handler(Looper.getMainLooper()));
        task.run();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.contains("start 9"));
        ShadowDownloadManager sdm = shadowOf(dm);
        assertEquals(1, sdm.getRequestCount());
        // The manager keeps the enqueued download id as a map key. With a single request, the
        // first key is that download.
        long downloadId = manager.getDownloadAppIds().keySet().iterator().next();
        // Marking the request successful lets the receiver's status query see a finished download.
        shadowOf(sdm.getRequest(downloadId)).setStatus(DownloadManager.STATUS_SUCCESSFUL);

        // The receiver is called directly rather than through a broadcast, so the success callback
        // fires at once; only the server report has to be awaited.
        new DownloadCompleteReceiver().onReceive(activity, new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId));
        assertTrue(events.contains("success 9"));
        waitFor(() -> request("report") != null);
        // Status 3, together with from and package, marks a finished download of task 9.
        assertTrue(request("report").contains("appid=9&status=3&from=md&package=com.b"));

        // Clearing the log lets request("report") find the install report instead of the download
        // report.
        requests.clear();
        // The package-added broadcast for com.b, the package of task 9, must produce a report with
        // status 4.
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.b")));
        waitFor(() -> request("report") != null);
        assertTrue(request("report").contains("appid=9&status=4"));
    }

    @Test
    public void tipScreenShowsAppAndClosesOnTouch() {
        TipActivity tip = Robolectric.buildActivity(TipActivity.class,
                new Intent().putExtra("name", "试玩B")).setup().get();
        // The library's view ids are looked up by resource name at run time.
        int textId = tip.getResources().getIdentifier("mdtec_tv_app_name", "id", tip.getPackageName());
        assertEquals("请找到 [试玩B] 应用，并开启权限", ((TextView) tip.findViewById(textId)).getText().toString());
        int contentId = tip.getResources().getIdentifier("mdtec_content_ll", "id", tip.getPackageName());
        android.view.View content = tip.findViewById(contentId);
        assertNotNull(content);
        long t = android.os.SystemClock.uptimeMillis();
        // A single ACTION_UP on the content view must finish the tip screen.
        content.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        assertTrue(tip.isFinishing());
    }

    @Test
    public void usageAccessDialogLeadsToSettingsAndWaitsForIt() throws Exception {
        // The downloads provider is present and the usage-access settings screen is resolvable.
        // The usage-stats op is set to ignored, so openOrDownLoadApps has to ask for usage access.
        android.content.pm.PackageInfo downloads = new android.content.pm.PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        shadowOf(activity.getPackageManager()).installPackage(downloads);
        android.content.pm.ResolveInfo settings = new android.content.pm.ResolveInfo();
        settings.activityInfo = new android.content.pm.ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "UsageAccessSettings";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS), settings);
        android.app.AppOpsManager appOps = (android.app.AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(android.app.AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(),
                activity.getPackageName(), android.app.AppOpsManager.MODE_IGNORED);

        AdManager manager = AdManager.getInstance(activity);
        // Supplies the name used in the dialog text and the tip extra, without running init.
        manager.setAppName("钻");
        AdData ad = new Gson().fromJson("{\"id\":\"9\",\"name\":\"试玩B\",\"package_name\":\"com.b\"}", AdData.class);
        manager.openOrDownLoadApps(activity, ad, 0);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        android.view.ViewGroup root = (android.view.ViewGroup) dialog.findViewById(android.R.id.content);
        // The box holds the message, then a button that opens settings, then a button that checks
        // the access again.
        android.view.ViewGroup box = (android.view.ViewGroup) root.getChildAt(0);
        assertEquals("请开启钻有权查看使用情况权限", ((TextView) box.getChildAt(0)).getText().toString());

        box.getChildAt(1).performClick();
        // 提示页叠在设置页之上
        Intent tip = shadowOf(activity).getNextStartedActivity();
        // The tip screen is started before the settings screen, so the first
        // getNextStartedActivity returns the tip and the second returns the settings intent.
        assertEquals(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(TipActivity.class.getName(), tip.getComponent().getClassName());
        assertEquals("钻", tip.getStringExtra("name"));

        // Access is still ignored, so the second button shows the not-ready toast and closes the
        // dialog.
        box.getChildAt(2).performClick();
        assertEquals("还没有设置好哦", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }
}
