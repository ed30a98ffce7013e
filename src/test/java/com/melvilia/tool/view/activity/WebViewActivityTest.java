/*
 * Drives WebViewActivity through its launch helper: launch is called on the application, and the
 * started intent is taken from the shadow and used to build the activity. The tests read the
 * loaded URL and headers from the shadow WebView and fire its WebViewClient callbacks by hand.
 * They call the JavaScript bridge registered as "someThing" through reflection, since the test
 * holds it only as an Object.
 */
package com.melvilia.tool.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvilia.tool.MelviliaTool;
import com.melvilia.tool.R;
import com.melvilia.tool.http.OKHttpUtils;

import org.junit.Test;
import org.xutils.x;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

/** Web container, opened through WebViewActivity.launch as the settings and jump links open it. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private static final String URL = "http://127.0.0.1:9/help/index.html?id=3";

    private WebViewActivity open(Application app) {
        // as the Application does on start (Request.init)
        x.Ext.init(app);
        WebViewActivity.launch(app, "帮助中心", URL);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    /**
     * Uses the first public method in getMethods order whose name and argument count match,
     * ignoring parameter types. Method.invoke unboxes the Integer passed for an int parameter, as
     * in showRightView(1, ...). Throws NoSuchMethodException when nothing matches.
     */
    private static Object call(Object bridge, String name, Object... args) throws Exception {
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                return m.invoke(bridge, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    @Test
    public void loadsTheUrlWithTheHeaderAndShowsTheTitle() {
        Application app = RuntimeEnvironment.getApplication();
        MelviliaTool.init(app);
        WebViewActivity activity = open(app);
        WebView webView = activity.findViewById(R.id.webview1);
        ShadowWebView shadow = shadowOf(webView);

        assertEquals("帮助中心", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
        assertEquals(URL, shadow.getLastLoadedUrl());
        // The page request carries, under the key "headerInfo", the same common header string that
        // OKHttpUtils builds.
        assertEquals(OKHttpUtils.getCommonHeader(), shadow.getLastAdditionalHttpHeaders().get("headerInfo"));
    }

    @Test
    public void aLoadErrorShowsTheErrorPaneAndRefreshLoadsAgain() {
        Application app = RuntimeEnvironment.getApplication();
        MelviliaTool.init(app);
        WebViewActivity activity = open(app);
        WebView webView = activity.findViewById(R.id.webview1);
        ShadowWebView shadow = shadowOf(webView);

        // The error goes straight to the activity's WebViewClient, and the looper is idled so any
        // work the callback posts runs before visibility is read.
        shadow.getWebViewClient().onReceivedError(webView, -2, "net::ERR", URL);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_error).getVisibility());
        assertEquals(View.GONE, webView.getVisibility());

        // Loading about:blank first means the next URL check can only pass if the refresh button
        // loaded URL again.
        webView.loadUrl("about:blank");
        activity.findViewById(R.id.refresh).performClick();
        assertEquals(URL, shadow.getLastLoadedUrl());
        // Restoring the views takes a new onPageStarted, so it is fired by hand after the refresh.
        shadow.getWebViewClient().onPageStarted(webView, URL, null);
        assertEquals(View.GONE, activity.findViewById(R.id.layout_error).getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());
    }

    @Test
    public void bridgeCallsReachTheirHandlers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MelviliaTool.init(app);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.installed";
        // Installing a package on the shadow PackageManager makes hasAppInstalled see it; the
        // bridge answers with the strings "1" or "0".
        shadowOf(app.getPackageManager()).installPackage(info);
        WebViewActivity activity = open(app);
        Object bridge = shadowOf((WebView) activity.findViewById(R.id.webview1)).getJavascriptInterface("someThing");

        assertEquals("1", call(bridge, "hasAppInstalled", "com.example.installed"));
        assertEquals("0", call(bridge, "hasAppInstalled", "com.example.absent"));

        call(bridge, "copyClipboard", "邀请码ab12");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("邀请码ab12", clipboard.getText().toString());

        call(bridge, "startToFeedback");
        Intent feedback = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), feedback.getComponent().getClassName());
        assertEquals("我要反馈", feedback.getStringExtra("title"));

        // back finishes the activity only once the main looper runs.
        call(bridge, "back");
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());

        // a page on another host that the user went on to gets no answers from the bridge
        WebView webView = activity.findViewById(R.id.webview1);
        // The bridge follows the page reported through onPageStarted rather than the URL the
        // activity was opened with. After this call it answers "0" even for the installed package
        // and leaves the clipboard as it was.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "http://other.example/page.html", null);
        assertEquals("0", call(bridge, "hasAppInstalled", "com.example.installed"));
        call(bridge, "copyClipboard", "other");
        assertEquals("邀请码ab12", clipboard.getText().toString());
    }

    @Test
    public void helpSheetListsTheTutorialAndOpensTheHelpCentre() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MelviliaTool.init(app);
        MelviliaTool.BASE_URL_API = "http://127.0.0.1:9/";
        WebViewActivity activity = open(app);
        Object bridge = shadowOf((WebView) activity.findViewById(R.id.webview1)).getJavascriptInterface("someThing");

        // showRightView with 1 and a page URL makes the title bar's image_title_title_dianwo
        // visible. Clicking it opens an alert dialog whose list is read from the dialog's window.
        call(bridge, "showRightView", 1, "http://127.0.0.1:9/course.html");
        ShadowLooper.idleMainLooper();
        View dianwo = activity.findViewById(R.id.image_title_title_dianwo);
        assertEquals(View.VISIBLE, dianwo.getVisibility());
        dianwo.performClick();

        ListView sheet = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView().findViewById(R.id.list);
        // The sheet has four rows: row 0 shows the tutorial text, and clicking row 1 launches
        // WebViewActivity with the help-centre title and URL.
        assertEquals(4, sheet.getAdapter().getCount());
        View first = sheet.getAdapter().getView(0, null, sheet);
        assertEquals("图文教程", ((TextView) first.findViewById(R.id.text)).getText().toString());
        shadowOf(sheet).performItemClick(1);
        Intent help = shadowOf(app).getNextStartedActivity();
        assertEquals("帮助中心", help.getStringExtra("title"));
        assertEquals("http://127.0.0.1:9/faq/index.html", help.getStringExtra("url"));
    }
}
