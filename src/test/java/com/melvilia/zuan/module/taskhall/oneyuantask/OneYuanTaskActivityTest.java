/*
 * Tests the one-yuan withdrawal screen and the WeChat-follow confirmation against the test
 * backend. The first test reaches the screen through the novice guide shown on the hall's first
 * visit. It expects the commit button to stay disabled while steps remain open, then sets wx_id on
 * the user row and opens the screen again to see the button enabled. The second test enters a
 * wrong code first and then the user row's expand value, which finishes the screen and records
 * wechat_follow.
 */
package com.melvilia.zuan.module.taskhall.oneyuantask;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melvilia.zuan.AppScreens;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.TabHomeActivity;
import com.melvilia.zuan.module.taskhall.HallTests;
import com.melvilia.zuan.module.taskhall.noviceexclusive.NoviceGuideActivity;
import com.melvilia.zuan.server.StandInServer;
import com.melvilia.zuan.server.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The one-yuan withdrawal steps, and the WeChat follow that confirms with a code. */
@RunWith(RobolectricTestRunner.class)
public class OneYuanTaskActivityTest {

    /**
     * Opens a new OneYuanTaskActivity through its static entry point and returns it once started.
     */
    private OneYuanTaskActivity open(AppScreens screens) {
        OneYuanTaskActivity.gotoActivity(HallTests.app());
        return HallTests.next(screens, OneYuanTaskActivity.class);
    }

    @Test
    public void showsTheStepsAndOpensTheButtonOnlyWhenAllAreDone() throws Exception {
        StandInServer server = TestBackend.start();
        HallTests.login(server, "1");
        AppScreens screens = new AppScreens(HallTests.app());
        // the hall's first visit shows the novice guide, which leads here
        screens.start(TabHomeActivity.class, new Intent());
        final NoviceGuideActivity guide = HallTests.next(screens, NoviceGuideActivity.class);
        guide.findViewById(R.id.tv_click_get_one_yuan_money).performClick();
        // Tapping the guide's button closes the guide as it starts the one-yuan screen.
        assertTrue(guide.isFinishing());
        final TextView commit = HallTests.next(screens, OneYuanTaskActivity.class).findViewById(R.id.commit);
        assertTrue(AppScreens.until(() -> screens.texts().contains("绑定微信") && screens.texts().contains("完成一个任务")));
        // Binding WeChat is still open, so commit stays disabled.
        assertFalse(commit.isEnabled());

        // the WeChat account is bound now: the next visit opens the button
        HallTests.row(server, "users", "uid", "1").addProperty("wx_id", "wx-openid-1");
        // A new screen is opened so that it loads the changed user row.
        final TextView again = open(screens).findViewById(R.id.commit);
        assertTrue(AppScreens.until(again::isEnabled));
    }

    @Test
    public void followConfirmsWithTheCodeTheAccountSends() throws Exception {
        StandInServer server = TestBackend.start();
        JsonObject user = HallTests.login(server, "1");
        AppScreens screens = new AppScreens(HallTests.app());
        FollowWeChatAccountActivity.launch(HallTests.app());
        final FollowWeChatAccountActivity follow = HallTests.next(screens, FollowWeChatAccountActivity.class);
        EditText code = follow.findViewById(R.id.verify_et);

        // This code is expected to be refused, so the error toast shows and the screen stays open.
        code.setText("000000");
        follow.findViewById(R.id.confirm_tv).performClick();
        assertTrue(AppScreens.until(() -> "验证码错误".equals(HallTests.toast())));
        assertFalse(follow.isFinishing());

        // The code the server accepts is the login row's expand field.
        code.setText(user.get("expand").getAsString());
        follow.findViewById(R.id.confirm_tv).performClick();
        assertTrue(AppScreens.until(follow::isFinishing));
        assertTrue(HallTests.row(server, "users", "uid", "1").has("wechat_follow"));
    }
}
