package com.melvilia.zuan.module.middle;

import android.content.Intent;
import android.net.Uri;

import com.melvilia.tool.view.activity.WebViewActivity;
import com.melvilia.zuan.TestUsers;
import com.melvilia.zuan.base.TabHomeActivity;
import com.melvilia.zuan.module.me.login.login.ActLogin;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.module.request.AwardRecordActivity;
import com.melvilia.zuan.module.taskhall.advert.mdad.WechatTaskActivity;
import com.melvilia.zuan.module.taskhall.gonggao.ActGonggao;
import com.melvilia.zuan.server.StandInServer;
import com.melvilia.zuan.server.TestBackend;
import com.melvilia.zuan.utils.push.PushConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** syz: links from outside come in through MiddleActivity's VIEW filter and open their screens. */
@RunWith(RobolectricTestRunner.class)
public class MiddleActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        UserInfo.getInstance().clear();
        // With the flag false the link goes straight to its screen; only the test that sets it
        // true expects TabHomeActivity first.
        PushConstants.isMainFinishing = false;
    }

    @After
    public void tearDown() {
        // The flag is static, so restoring it here keeps this class's false value from outliving
        // the test.
        PushConstants.isMainFinishing = true;
    }

    private static MiddleActivity open(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // setClass makes the intent explicit, so Robolectric builds MiddleActivity with the link
        // as its data, as the VIEW filter would deliver it.
        view.setClass(RuntimeEnvironment.getApplication(), MiddleActivity.class);
        return Robolectric.buildActivity(MiddleActivity.class, view).setup().get();
    }

    private static String nextStarted() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Explicit intents give their class name; an implicit one, such as the browser intent,
        // gives action and data joined by a space; null when nothing was started.
        return next == null ? null : next.getComponent() == null ? next.getAction() + " " + next.getDataString() : next.getComponent().getClassName();
    }

    @Test
    public void withoutTheHomeScreenItOpensHomeFirstThenTheLinkedScreen() throws Exception {
        PushConstants.isMainFinishing = true;
        MiddleActivity middle = open("syz://open?syzType=13");
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TabHomeActivity.class.getName(), home.getComponent().getClassName());
        // The home intent must carry type 1 on this path.
        assertEquals(1, home.getIntExtra("type", 0));
        // The linked screen is started later from the main looper; advancing the clock by 1000 ms
        // must be enough for ActGonggao to appear.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(ActGonggao.class.getName(), nextStarted());
        assertTrue(middle.isFinishing());
    }

    @Test
    public void aScreenThatNeedsLoginAsksForItFirst() throws Exception {
        MiddleActivity middle = open("syz://open?syzType=7");
        // Signed out, syzType 7 goes to ActLogin; after TestUsers.login the same link reaches
        // AwardRecordActivity.
        assertEquals(ActLogin.class.getName(), nextStarted());
        assertTrue(middle.isFinishing());

        TestUsers.login(server, "1");
        open("syz://open?syzType=7");
        assertEquals(AwardRecordActivity.class.getName(), nextStarted());
    }

    @Test
    public void webLinksOpenInTheAppWithTheUsersAuthOrInTheBrowser() throws Exception {
        TestUsers.login(server, "1");
        open(server.apiUrl() + "page.html?title=活动");
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The auth goes on with & because the link already has a query string, e.g.
        // ...page.html?title=活动&auth=<token>.
        assertEquals(server.apiUrl() + "page.html?title=活动&auth=" + UserInfo.getInstance().getAuth(), web.getStringExtra("url"));
        assertEquals("活动", web.getStringExtra("title"));

        // browseType=1 sends the page to an implicit VIEW intent instead of WebViewActivity, still
        // with the auth added since the host is the API host.
        open(server.apiUrl() + "out.html?browseType=1");
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(server.apiUrl() + "out.html?browseType=1&auth=" + UserInfo.getInstance().getAuth(), browser.getDataString());

        // a page on another host opens without the user's token
        open("http://www.site.example/page.html?title=活动");
        Intent other = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://www.site.example/page.html?title=活动", other.getStringExtra("url"));
    }

    @Test
    public void offerWallLinksGoThroughAdHelper() throws Exception {
        TestUsers.login(server, "1");
        open("syz://open?syzType=20");
        // syzType 20 must end on WechatTaskActivity.
        assertEquals(WechatTaskActivity.class.getName(), nextStarted());
    }
}
