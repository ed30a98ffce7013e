package com.melvilia.tool.download.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.melvilia.tool.MelviliaTool;
import com.melvilia.tool.R;
import com.melvilia.zuan.AppScreens;
import com.melvilia.tool.download.manager.SPManager;
import com.melvilia.tool.download.service.DownloadService;
import com.melvilia.tool.view.activity.WebViewActivity;
import com.melvilia.tool.view.switchbutton.SwitchButton;
import com.melvilia.zuan.server.StandInServer;
import com.melvilia.zuan.server.TestBackend;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings and the self-update check, opened as the "me" page opens it. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private Application app;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = TestBackend.start();
        MelviliaTool.init(app);
        MelviliaTool.BASE_URL_API = server.apiUrl();
    }

    private SettingActivity open() throws Exception {
        Intent it = new Intent();
        it.setClass(app, SettingActivity.class);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, it).setup().get();
        // the silent update check on start shows its result
        AppScreens.waitFor(() -> activity.findViewById(R.id.check_version_red_circle).getVisibility() == View.VISIBLE
                || activity.findViewById(R.id.already_last_version).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void switchesShowTheStoredValueAndATapStoresTheNewOne() throws Exception {
        SPManager.setDeleteApk(app, true);
        SPManager.setShowAnim(app, false);
        SettingActivity activity = open();

        assertEquals("设置", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
        SwitchButton delete = activity.findViewById(R.id.delete_apk_checkbox);
        SwitchButton anim = activity.findViewById(R.id.close_anim_checkbox);
        assertTrue(delete.isChecked());
        assertFalse(anim.isChecked());

        delete.performClick();
        anim.performClick();
        assertFalse(SPManager.isDeleteApk(app));
        assertTrue(SPManager.isShowAnim(app));
    }

    @Test
    public void maxDownloadsAndTimingMethodPickAndKeepAValue() throws Exception {
        SettingActivity activity = open();
        activity.findViewById(R.id.max_num_layout).performClick();
        ListView nums = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        shadowOf(nums).performItemClick(2);
        assertEquals("3", SPManager.getMaxNum(app));
        assertEquals("3", ((TextView) activity.findViewById(R.id.max_num)).getText().toString());

        activity.findViewById(R.id.layout_time_clock).performClick();
        ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        shadowOf(types).performItemClick(1);
        assertEquals("1", SPManager.getTimeClockType(app));

        SettingActivity again = open();
        assertEquals("3", ((TextView) again.findViewById(R.id.max_num)).getText().toString());
        assertEquals("方式二（辅助模式）", ((TextView) again.findViewById(R.id.text_clock)).getText().toString());
    }

    @Test
    public void rowsOpenAboutFeedbackAndTheAgreement() throws Exception {
        SettingActivity activity = open();
        activity.findViewById(R.id.about_layout).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.user_service_layout).performClick();
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://api.app.example/help/user_agreement.html", web.getStringExtra("url"));

        activity.findViewById(R.id.feedback_layout).performClick();
        Intent feedback = shadowOf(app).getNextStartedActivity();
        assertEquals("我要反馈", feedback.getStringExtra("title"));
        assertTrue(feedback.getStringExtra("url").startsWith(server.apiUrl() + "feedback/index.html?packname=" + app.getPackageName()));
    }

    @Test
    public void noRootInstallOpensAccessibilitySettingsAndTheHelperDialog() throws Exception {
        SettingActivity activity = open();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        SwitchButton noRoot = activity.findViewById(R.id.no_root_install_checkbox);
        assertFalse(noRoot.isChecked());

        noRoot.performClick();
        // the latest start comes out first
        Intent helper = shadowOf(app).getNextStartedActivity();
        assertEquals(LeGameHelperActiviy.class.getName(), helper.getComponent().getClassName());
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(SPManager.isAutoInstall(app));

        LeGameHelperActiviy dialog = Robolectric.buildActivity(LeGameHelperActiviy.class, helper).setup().get();
        dialog.findViewById(R.id.i_know).performClick();
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void updateCheckShowsTheNewVersionDialogOrSaysItIsTheLatest() throws Exception {
        JsonObject version = server.backend().db.getAsJsonObject("config").getAsJsonObject("version");
        SettingActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.check_version_red_circle).getVisibility());

        activity.findViewById(R.id.check_vesion_layout).performClick();
        AppScreens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("检查更新", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(version.get("content").getAsString(), ((TextView) dialog.findViewById(R.id.tv_msm)).getText().toString());
        assertEquals("立即体验", ((Button) dialog.findViewById(R.id.btn_ok)).getText().toString());

        // the server's version is no newer than the app's
        version.addProperty("vername", "0");
        activity.findViewById(R.id.check_vesion_layout).performClick();
        AppScreens.waitFor(() -> activity.findViewById(R.id.already_last_version).getVisibility() == View.VISIBLE
                && ShadowToast.getLatestToast() != null);
        assertEquals("已经是最新版本", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.check_version_red_circle).getVisibility());
    }

    @Test
    public void theUpdateDownloadsTheNewPackageAndOffersTheInstaller() throws Exception {
        SettingActivity activity = open();
        activity.findViewById(R.id.check_vesion_layout).performClick();
        AppScreens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // the host runs the download service that the download dialog starts
        Robolectric.buildService(DownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        AppScreens.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
