/*
 * Tests the offer wall entry, its JavaScript bridge and the ad task cache without the platform
 * helper. Each wall test builds a host activity, lets AppConnect open ActivityAdsApp, then builds
 * that activity from the captured intent. One wall test leaves the base URL unset and expects the
 * retry text; the other serves the page from a JDK HttpServer and points sydedor.base_url at it.
 * The cache test resets two singletons, parses a one-task JSON and walks the task from uncached to
 * a completed stay that starts AdsService. tearDown clears the property and stops any server, so
 * no test leaves them set for the next.
 */
package com.sydedor.AdPublisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.sydedor.AdPublisher.database.AdCacheManager;
import com.sydedor.AdPublisher.database.AdTask;
import com.sydedor.AdPublisher.database.TaskStore;
import com.sydedor.AdPublisher.service.AdsService;
import com.sydedor.AdPublisher.utils.DeviceUtils;
import com.sydedor.AdPublisher.utils.JSInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AppConnectTest {
    private HttpServer server;

    @After
    public void tearDown() {
        System.clearProperty("sydedor.base_url");
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Polls the condition for up to 20 seconds. Each round sleeps 20 ms and then idles the main
     * looper, so work posted from background threads gets to run; it throws AssertionError on
     * timeout.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** 从积分墙入口打开任务列表页 */
    private ActivityAdsApp openWall() {
        // AppConnect is given the app ID, the key and the host as context, and ShowAdsOffers must
        // start ActivityAdsApp from that host. The activity returned is built from the very intent
        // captured.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppConfig config = new AppConfig();
        config.setAppID("A1");
        config.setSecretKey("K1");
        config.setCtx(host);
        AppConnect.getInstance(config).ShowAdsOffers("u1");
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(ActivityAdsApp.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityAdsApp.class, started).setup().get();
    }

    /**
     * Depth-first search returning the first view of the given type, the root included, or null.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean shows(Activity a, String text) {
        return findText(a.getWindow().getDecorView(), text);
    }

    private static boolean findText(View v, String text) {
        // Only the TextView's own visibility is checked, so a visible label under a hidden parent
        // still counts.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (findText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void offerWallShowsRetryWithoutServer() throws Exception {
        final ActivityAdsApp wall = openWall();
        waitFor(() -> shows(wall, "加载失败，点击重试"));
        WebView web = find(wall.getWindow().getDecorView(), WebView.class);
        // Even when the page fails to load, the WebView has the bridge registered under the name
        // JSInterface.
        assertTrue(shadowOf(web).getJavascriptInterface("JSInterface") instanceof JSInterface);
    }

    @Test
    public void offerWallLoadsItsPageAndAnswersThePage() throws Exception {
        final AtomicReference<String> info = new AtomicReference<>();
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/offers", exchange -> {
            info.set(Uri.parse(exchange.getRequestURI().toString()).getQueryParameter("info"));
            // The content length is the UTF-8 byte count, not the character count, since each
            // Chinese character here takes three bytes.
            byte[] body = "<html><body>任务列表</body></html>".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            OutputStream os = exchange.getResponseBody();
            os.write(body);
            os.close();
        });
        server.start();
        System.setProperty("sydedor.base_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");

        final ActivityAdsApp wall = openWall();
        final WebView web = find(wall.getWindow().getDecorView(), WebView.class);
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertEquals("<html><body>任务列表</body></html>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        // The info parameter is encoded; once decoded, it must begin with the app ID and user ID
        // given in openWall, followed by udid.
        assertTrue(DeviceUtils.decodeText(info.get()).startsWith("app_id=A1&user_id=u1&udid="));

        JSInterface js = (JSInterface) shadowOf(web).getJavascriptInterface("JSInterface");
        js.toastMsg("去试玩吧");
        // Each bridge call's effect shows only after the main looper is idled, so the calls hand
        // their work to that looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("去试玩吧", ShadowToast.getTextOfLatestToast());
        js.signInFromWeb("金币", 5f, 10f, "o1");
        shadowOf(Looper.getMainLooper()).idle();
        // The reward of 5f prints as 5.0 in the toast text.
        assertEquals("签到成功，获得5.0金币", ShadowToast.getTextOfLatestToast());
        js.onBackKeyPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(wall.isFinishing());
    }

    @Test
    public void cachedTaskCompletesByStayTimeAndReportsToService() throws Exception {
        // Both classes keep a static instance; clearing it makes getInstance build a fresh one
        // with this test's application.
        for (Class<?> c : new Class<?>[]{AdCacheManager.class, TaskStore.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        android.app.Application app = RuntimeEnvironment.getApplication();
        AdCacheManager cache = AdCacheManager.getInstance(app);
        AdTask task = cache.parseAdJson("[{\"TaskRequestID\":\"r1\",\"TaskID\":\"t1\",\"AdAppID\":\"a1\","
                + "\"PackageName\":\"com.t\",\"TotalTime\":10,\"TotalTimeEx\":20,"
                + "\"Detail\":[{\"Verifier\":\"com.t.Main\",\"StayTime\":5,\"MustDone\":1}]}]");
        assertNotNull(task);
        // findByPackage is given the task ID t1 here and returns the task whose package is com.t.
        assertEquals("com.t", cache.findByPackage("t1").getPackageName());
        assertTrue(!cache.isAdCached("com.t"));
        cache.updateStatus("com.t", true);
        assertTrue(cache.isAdCached("com.t"));

        // The first report names an activity other than the verifier, with a stay of 3, and fails.
        // The second names com.t.Main with 5, meeting its StayTime of 5, and succeeds.
        AdTask running = cache.findAd("com.t", "com.t.Other", 3);
        assertTrue(!cache.reportFeedback(running, false));
        running = cache.findAd("com.t", "com.t.Main", 5);
        assertTrue(cache.reportFeedback(running, false));
        // A successful report starts AdsService with the task ID under task_id.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AdsService.class.getName(), service.getComponent().getClassName());
        assertEquals("t1", service.getStringExtra("task_id"));
    }
}
