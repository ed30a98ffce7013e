package com.melvilia.tool.download.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.melvilia.tool.R;
import com.melvilia.zuan.AppScreens;
import com.melvilia.tool.download.manager.SPManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** About page: version, QQ group and support number, opened through AboutActivity.launch. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsVersionQqGroupAndSupportNumber() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SPManager.putValue(app, "qq_kefu_number", "12345");

        AboutActivity.launch(app);
        Intent it = shadowOf(app).getNextStartedActivity();
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class, it).setup().get();

        assertEquals("关于", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
        assertEquals("3.1.0", ((TextView) activity.findViewById(R.id.version)).getText().toString());
        assertEquals(SPManager.getQQGroupNum(app), ((TextView) activity.findViewById(R.id.qq_group_num)).getText().toString());
        assertEquals("12345", ((TextView) activity.findViewById(R.id.kefu_qq_number)).getText().toString());

        activity.findViewById(R.id.weixin_layout).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("EXAMPLEACCOUNT", clipboard.getText().toString());
        AppScreens.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("公众号复制成功", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());

        activity.findViewById(R.id.title_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
