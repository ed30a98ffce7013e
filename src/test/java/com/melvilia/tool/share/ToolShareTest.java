/*
 * Opens SettingActivity, clicks its share row and drives the pop-up that appears, checking what
 * each share target is given. setUp saves the invite code "ab12" under "expand" in the login share
 * file and points the API base at a local address. Each [code] in a stored template URL is
 * expected to become that invite code.
 */
package com.melvilia.tool.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.melvilia.tool.MelviliaTool;
import com.melvilia.tool.R;
import com.melvilia.tool.ToolFile;
import com.melvilia.tool.ToolShareParference;
import com.melvilia.tool.download.activity.SettingActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Share: the settings row opens the ToolShare pop-up; the texts come from api_share_html and the invite code. */
@RunWith(RobolectricTestRunner.class)
public class ToolShareTest {
    private static final String TEMPLATES = "{\"status\":0,\"message\":\"\",\"data\":["
            + "{\"type\":\"qq\",\"content\":\"\",\"url\":\"http://s.example/qq?c=[code]\",\"image\":\"\"},"
            + "{\"type\":\"wx\",\"content\":\"\",\"url\":\"http://s.example/wx?c=[code]\",\"image\":\"\"},"
            + "{\"type\":\"default\",\"content\":\"\",\"url\":\"http://s.example/d?c=[code]\",\"image\":\"\"}]}";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MelviliaTool.init(app);
        MelviliaTool.BASE_URL_API = "http://127.0.0.1:9/";
        // getInstance returns the same loader each time, so it is initialised only when it is not
        // already.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        }
        ToolFile.saveShare("expand", "ab12", ToolShareParference.SHARE_FILE_NAME_LOGIN, app);
    }

    /**
     * Builds a new SettingActivity on each call, clicks share_friend_layout and returns the
     * content of the newest pop-up window, failing if it is not showing. The first test calls it
     * twice so it can click a second target.
     */
    private View openSharePopup() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, new Intent(app, SettingActivity.class)).setup().get();
        activity.findViewById(R.id.share_friend_layout).performClick();
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        return pop.getContentView();
    }

    @Test
    public void shareTextsAreBuiltFromTheTemplatesWithTheInviteCode() {
        ToolShareParference.saveShare("api_share_html", TEMPLATES, app);
        View popup = openSharePopup();

        popup.findViewById(R.id.share_qq_friend).performClick();
        Intent qq = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityShare.class.getName(), qq.getComponent().getClassName());
        // The share_qq_friend target starts ActivityShare with an ItemShare as a serializable
        // extra. Its url is the "qq" template with [code] replaced by ab12, and the chosen target
        // is kept in the static ItemShare.shareName.
        ToolShare.ItemShare item = (ToolShare.ItemShare) qq.getSerializableExtra("itemShare");
        assertEquals("http://s.example/qq?c=ab12", item.url);
        assertEquals(ToolShare.ShareName.QQ, ToolShare.ItemShare.shareName);

        popup = openSharePopup();
        popup.findViewById(R.id.share_message).performClick();
        Intent sms = shadowOf(app).getNextStartedActivity();
        // share_message uses the "default" template, not "qq" or "wx": the SMS body is
        // ToolShare.content, a space, then that URL with the code filled in.
        assertEquals(ToolShare.content + " http://s.example/d?c=ab12", sms.getStringExtra("sms_body"));
    }

    @Test
    public void withoutCachedTemplatesThePopupStillOpensAndSharesTheCode() {
        View popup = openSharePopup();
        popup.findViewById(R.id.share_message).performClick();
        Intent sms = shadowOf(app).getNextStartedActivity();
        // With nothing stored under "api_share_html", the body ends in the bare invite code after
        // the content text.
        assertEquals(ToolShare.content + " ab12", sms.getStringExtra("sms_body"));
    }
}
