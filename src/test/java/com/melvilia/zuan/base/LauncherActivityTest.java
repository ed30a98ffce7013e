/*
 * Starts LauncherActivity with a launcher intent against the backend server and follows which
 * screen it opens next. A first run shows the visitor and login buttons. Once isFirstLauncher is
 * saved as "false", it shows splash_holder and then TabHomeActivity, passing on any jumpUrl extra.
 * The nextStarted helper polls the activity's started intents and skips those without a component.
 */
package com.melvilia.zuan.base;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melvilia.tool.ToolFile;
import com.melvilia.zuan.AppScreens;
import com.melvilia.zuan.R;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.utils.ad.TencentAdManager;
import com.melvilia.zuan.server.StandInServer;
import com.melvilia.zuan.server.TestBackend;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        // UserInfo is a singleton, so clearing it keeps a login from an earlier test from changing
        // what the launcher shows.
        UserInfo.getInstance().clear();
    }

    /**
     * Targets LauncherActivity directly while keeping the MAIN action and LAUNCHER category that a
     * start from the home screen carries.
     */
    private static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LauncherActivity.class);
    }

    /**
     * Returns the first started intent that has a component, or null once the 30 s limit of
     * AppScreens.until passes.
     */
    private static Intent nextStarted(LauncherActivity activity) throws Exception {
        // the permission request of the first run is started too; the next screen has a component
        final Intent[] next = new Intent[1];
        AppScreens.until(() -> {
            Intent i = shadowOf(activity).getNextStartedActivity();
            if (i != null && i.getComponent() != null) next[0] = i;
            return next[0] != null;
        });
        return next[0];
    }

    @Test
    public void firstRunVisitorRegistersAndOpensHomeTabs() throws Exception {
        // Counted before the visitor click so the test can check that exactly one user was added.
        int users = server.backend().db.getAsJsonArray("users").size();
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class, launcherIntent()).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.visitor_wechat_layout).getVisibility());
        assertFalse(UserInfo.getInstance().isLogin());

        // The visitor button registers a user on the backend, signs in, starts TabHomeActivity and
        // finishes the launcher.
        activity.findViewById(R.id.visitor_login_iv).performClick();
        Intent next = nextStarted(activity);

        assertNotNull(next);
        assertEquals(TabHomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(UserInfo.getInstance().isLogin());
        assertEquals(users + 1, server.backend().db.getAsJsonArray("users").size());
        // The new row is found by matching the auth value UserInfo now holds against each backend
        // user, and it must exist.
        JsonObject created = null;
        for (JsonElement e : server.backend().db.getAsJsonArray("users")) {
            if (UserInfo.getInstance().getAuth().equals(e.getAsJsonObject().get("auth").getAsString())) created = e.getAsJsonObject();
        }
        assertNotNull(created);
    }

    @Test
    public void firstRunWeChatLoginWithoutWeChatSaysSo() throws Exception {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class, launcherIntent()).setup().get();
        activity.findViewById(R.id.wechat_login_iv).performClick();
        // With no such app installed in the test environment, the click only shows this toast and
        // the launcher stays open.
        assertEquals("没有安装微信，不能使用微信登录", AppScreens.toast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void laterRunShowsSplashThenHomeTabsKeepingThePushLink() throws Exception {
        // Saving isFirstLauncher as "false" selects the later-run path, with the splash shown and
        // the visitor layout hidden.
        ToolFile.saveShare("isFirstLauncher", "false", RuntimeEnvironment.getApplication());
        Intent intent = launcherIntent().putExtra("jumpUrl", "syz://page?syzType=13");
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splash_holder).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.visitor_wechat_layout).getVisibility());

        Intent next = nextStarted(activity);
        assertEquals(TabHomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("syz://page?syzType=13", next.getStringExtra("jumpUrl"));
    }

    @Test
    public void leavingTheSplashOpensNoHomeScreen() throws Exception {
        ToolFile.saveShare("isFirstLauncher", "false", RuntimeEnvironment.getApplication());
        // today's splash ad was seen, so the launcher waits a second before it goes home
        TencentAdManager.getInstance().isKpMoreThanLimitNum(RuntimeEnvironment.getApplication());
        TencentAdManager.getInstance().saveKpAlreadyLookNum(RuntimeEnvironment.getApplication());
        // The launcher is paused, stopped and destroyed at once; idling two seconds then lets any
        // delayed move home run.
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class, launcherIntent()).setup().pause().stop().destroy().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Drains every started intent; none with a component may be TabHomeActivity, so a
        // destroyed launcher opens no home screen.
        for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity()) {
            assertTrue(i.getComponent() == null || !TabHomeActivity.class.getName().equals(i.getComponent().getClassName()));
        }
    }
}
