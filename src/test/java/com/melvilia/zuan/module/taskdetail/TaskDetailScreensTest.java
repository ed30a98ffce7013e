/*
 * Runs the three task detail screens against the test server: ActTaskDetail for task_info_4,
 * ActTaskDetailWeike for task_info_5 and TaskDetail131Activity for task_info_131. The screens are
 * opened with the intent that TaskDetailUtils.gotoDetailActivity produces. setUp points the app's
 * static context, Request and the image loader at the test application and signs in as uid 2. Each
 * screen opened through open() is recorded and torn down after the test so its countdowns stop.
 * Server rows are read and written directly in the backend's db arrays, installs are faked in
 * Robolectric's package manager, and play time is faked through the app-time shared preferences.
 */
package com.melvilia.zuan.module.taskdetail;

import static com.melvilia.zuan.AppScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melvilia.tool.ToolShareParference;
import com.melvilia.tool.gettongji.ToolTJDB;
import com.melvilia.tool.http.Request;
import com.melvilia.tool.image.ImageLoderConfigUtils;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.AppMelvilia;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.server.StandInServer;
import com.melvilia.zuan.service.apptime.AppTimeManager;
import com.melvilia.zuan.server.TestBackend;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import java.time.Duration;
import java.util.concurrent.Callable;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The three task detail screens on the backend stand-in, opened as TaskDetailUtils opens them. */
@RunWith(RobolectricTestRunner.class)
public class TaskDetailScreensTest {

    private StandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        // Set by hand because this class runs without @Config(application = AppMelvilia.class);
        // Request and the image loader are initialised after it.
        AppMelvilia.context = app;
        Request.init(app);
        ImageLoderConfigUtils.initImageLoderConfig(app);
        // 李四 (uid 2) has not taken part in tasks 2, 5 and 8
        UserInfo.getInstance().setUid("2");
        // uid and auth are set directly, with no login request, and progress() looks only at uid
        // 2's rows.
        UserInfo.getInstance().setAuth("0f1e2d3c4b5a69788796a5b4c3d2e1f0");
    }

    /**
     * Controllers of every screen opened, in opening order; tearDown walks them all.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Starts a screen; it is closed after the test, so its countdowns stop with it. */
    private <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        // setup() runs create through resume, so the screen is visible and has sent its first
        // requests when returned.
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        opened.add(c);
        return c;
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) {
            try {
                // The usual order is pause, stop, destroy; if a test already stopped the screen
                // this chain throws and only destroy is run.
                c.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already stopped by the test
                c.destroy();
            }
        }
    }

    /** The intent TaskDetailUtils sends for a task of the given UI type. */
    private Intent starterIntent(String taskId, String taskUI) {
        // Called for its side effect; the intent it started is taken back off the application's
        // shadow, so each test opens exactly what the app would start.
        TaskDetailUtils.gotoDetailActivity(app, taskId, taskUI, "");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /** The next screen the app starts, waited for. */
    private Intent nextStarted() throws Exception {
        final Intent[] started = new Intent[1];
        // The array cell lets the lambda keep what it found, because getNextStartedActivity
        // removes the intent it returns and a second call would not see it.
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The user's step row in the stand-in's state, or null. */
    private JsonObject progress(String taskId, String flowId) {
        synchronized (server) {
            for (JsonElement e : server.backend().db.getAsJsonArray("progress")) {
                JsonObject p = e.getAsJsonObject();
                // Matches uid 2, the user signed in by setUp, with the task and flow ids compared
                // as strings.
                if ("2".equals(p.get("uid").getAsString()) && taskId.equals(p.get("task_id").getAsString())
                        && flowId.equals(p.get("flow_id").getAsString())) return p;
            }
        }
        return null;
    }

    private int status(String taskId, String flowId) {
        JsonObject p = progress(taskId, flowId);
        // -100 means no row yet; the tests wait for 0 after a claim, 2 once paid, 4 once expired
        // and 6 after giving up.
        return p == null ? -100 : p.get("status").getAsInt();
    }

    @Test
    public void taskInfo4ShowsTheTaskAndClaimsAndGivesUpTheStep() throws Exception {
        final ActTaskDetail a = open(ActTaskDetail.class, starterIntent("2", "task_info_4")).get();
        final ListView steps = (ListView) a.findViewById(R.id.listview);
        // Task 2 lists two ordinary steps, 201 and 202.
        waitFor(() -> steps.getAdapter() != null && steps.getAdapter().getCount() == 2);

        assertEquals("走路计步宝", text(a, R.id.text_name));
        assertEquals("可参与", text(a, R.id.tv_jiaobiao_right));
        assertEquals("+ 1.40元", text(a, R.id.tv_money));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_qiangzhiguoqi).getVisibility());
        assertEquals("注册并走满1000步", text(a, R.id.tv_youxijieshao_fubiaoti));
        final Button claim = (Button) a.findViewById(R.id.btn_lingqu);
        assertEquals(View.VISIBLE, claim.getVisibility());
        assertEquals("领取", claim.getText().toString());

        claim.performClick();
        // The first click claims flow 201: its row appears with status 0 and the button turns to
        // 放弃.
        waitFor(() -> status("2", "201") == 0 && "放弃".equals(claim.getText().toString()));

        // The same button now gives up the claim, so the list must first have reloaded with it.
        stepsReloaded(a);
        claim.performClick();
        View ok = null;
        // The confirmation is found by its btn_ok among showing dialogs; if several match, the
        // last one shown wins.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.btn_ok) != null) ok = d.findViewById(R.id.btn_ok);
        }
        ok.performClick();
        // Giving up sets status 6, and the button reads 领取 again.
        waitFor(() -> status("2", "201") == 6 && "领取".equals(claim.getText().toString()));
    }

    /** The user's first step of a task, played and paid ten minutes ago; returns that time. */
    private long paid(String taskId, String flowId) {
        JsonObject paid = new JsonObject();
        // Ten minutes before now in epoch seconds. The same value is used for created and updated
        // and is returned, so callers can place an install time after it.
        long at = System.currentTimeMillis() / 1000 - 600;
        // uid, task and flow stored as strings, matching how progress() compares them.
        for (String[] kv : new String[][]{{"uid", "2"}, {"task_id", taskId}, {"flow_id", flowId}}) paid.addProperty(kv[0], kv[1]);
        paid.addProperty("floworder", 1);
        // Status 2 is the paid state; floworder 1 makes it the task's first step.
        paid.addProperty("status", 2);
        paid.addProperty("created", at);
        paid.addProperty("updated", at);
        synchronized (server.backend()) {
            server.backend().db.getAsJsonArray("progress").add(paid);
        }
        return at;
    }

    @Test
    public void anAdvancedStepOpensAfterTheFirstStepAndUploadsItsScreenshotOnceClaimed() throws Exception {
        final ActTaskDetail a = open(ActTaskDetail.class, starterIntent("1", "task_info_4")).get();
        final ListView advanced = (ListView) a.findViewById(R.id.listview_1);
        // Waiting for no dialog keeps the item click from landing while the loading dialog is
        // still up.
        waitFor(() -> advanced.getAdapter() != null && advanced.getAdapter().getCount() == 1 && !dialogShowing());
        advanced.performItemClick(null, 0, 0);
        // Before the first ordinary step is done, tapping the advanced step only shows this
        // dialog.
        assertTrue(dialogSays("你需要完成普通任务里面的第一个任务"));

        long at = paid("1", "101");
        // rePostBFlowInfo reloads the steps; with flow 101 paid, the current flow moves on to the
        // one with floworder 2.
        a.rePostBFlowInfo();
        waitFor(() -> text(a, R.id.tv_jiaobiao_right).length() > 0 && !dialogShowing() && a.getCurrentFlow().floworder == 2);
        advanced.performItemClick(null, 0, 0);
        // The advanced step opens as a popup sheet that has its own claim and upload buttons.
        View sheet = shadowOf(app).getLatestPopupWindow().getContentView();
        final Button claim = (Button) sheet.findViewById(R.id.btn_lingqu);
        Button upload = (Button) sheet.findViewById(R.id.btn_upload_resourece);
        assertEquals("上传截图", upload.getText().toString());
        claim.performClick();
        waitFor(() -> status("1", "103") == 0 && "放弃".equals(claim.getText().toString()));
        // Installed at at + 5, five seconds after the paid first step.
        install("com.example.xiaoxiaole", at + 5);
        upload.performClick();
        Intent started = nextStarted();
        assertEquals("com.melvilia.zuan.module.taskhall.uploadsource.ActUploadImage", started.getComponent().getClassName());
        assertEquals("103", started.getStringExtra("tasks_flow_id"));
        // The upload page must receive flow 103 and a maxLength of 2.
        assertEquals(2, started.getIntExtra("maxLength", 0));
    }

    @Test
    public void taskInfo4SubmitsItsFillInStepThroughTheUploadPageOnceClaimed() throws Exception {
        // Flow 201 is already paid, so the task's second step, 202, is the one claimed and
        // submitted.
        long at = paid("2", "201");
        final ActTaskDetail a = open(ActTaskDetail.class, starterIntent("2", "task_info_4")).get();
        final Button claim = (Button) a.findViewById(R.id.btn_lingqu);
        final Button submit = (Button) a.findViewById(R.id.btn_upload_resourece);
        waitFor(() -> submit.getVisibility() == View.VISIBLE && "领取".equals(claim.getText().toString()));
        assertEquals("提交任务", submit.getText().toString());
        submit.performClick();
        // Submitting before claiming is refused with a toast, and no page opens.
        waitFor(() -> toastShown("需要先领取任务，才能上传资料"));

        claim.performClick();
        waitFor(() -> status("2", "202") == 0 && "放弃".equals(claim.getText().toString()));
        stepsReloaded(a);
        // Installed five seconds after the paid first step, as in the advanced-step test.
        install("com.example.jibu", at + 5);
        submit.performClick();
        Intent started = nextStarted();
        assertEquals("com.melvilia.zuan.module.taskhall.uploadsource.ActUploadResource", started.getComponent().getClassName());
        assertEquals("202", started.getStringExtra("tasks_flow_id"));
    }

    @Test
    public void theTitleMenuOpensCustomerServiceAndSharing() throws Exception {
        final ActTaskDetail a = open(ActTaskDetail.class, starterIntent("2", "task_info_4")).get();
        waitFor(() -> "走路计步宝".equals(text(a, R.id.text_name)));
        // The title's right button opens a popup menu with two items: item 0 starts the customer
        // chat and item 1 opens the share popup.
        a.findViewById(R.id.layout_right).performClick();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        ListView items = (ListView) menu.getContentView().findViewById(R.id.list);
        assertEquals(2, items.getAdapter().getCount());
        items.performItemClick(null, 0, 0);
        Intent started = nextStarted();
        assertEquals("com.melvilia.zuan.utils.huanxin.ChatActivity", started.getComponent().getClassName());

        a.findViewById(R.id.layout_right).performClick();
        menu = shadowOf(app).getLatestPopupWindow();
        ((ListView) menu.getContentView().findViewById(R.id.list)).performItemClick(null, 1, 1);
        PopupWindow share = shadowOf(app).getLatestPopupWindow();
        // The share popup must be a new window that is showing, not the menu again.
        assertTrue(share != menu && share.isShowing());
    }

    @Test
    public void theHelpButtonListsTheHelpPagesAndOpensTheHelpCentre() throws Exception {
        final ActTaskDetail a = open(ActTaskDetail.class, starterIntent("2", "task_info_4")).get();
        waitFor(() -> "走路计步宝".equals(text(a, R.id.text_name)));
        a.findViewById(R.id.image_title_title_dianwo).performClick();
        ListView items = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.list);
        // the task has no tutorial, so the help centre comes first
        assertEquals(3, items.getAdapter().getCount());
        items.performItemClick(null, 0, 0);
        // Started from the activity, so it is read from the activity's shadow rather than the
        // application's.
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals("com.melvilia.tool.view.activity.WebViewActivity", page.getComponent().getClassName());
        // The help centre URL is built on the server's API base.
        assertEquals(server.apiUrl() + "faq/index.html", page.getStringExtra("url"));
        assertEquals("帮助中心", page.getStringExtra("title"));
    }

    @Test
    public void taskInfo5ShowsTheClaimCountdownInItsStatusPanel() throws Exception {
        final ActTaskDetailWeike a = open(ActTaskDetailWeike.class, starterIntent("5", "task_info_5")).get();
        final Button claim = (Button) a.findViewById(R.id.btn_lingqu);
        waitFor(() -> claim.getVisibility() == View.VISIBLE);
        assertEquals("每日优选", text(a, R.id.text_name));
        // The status panel stays hidden until a step is claimed.
        assertEquals(View.GONE, a.findViewById(R.id.layout_renwu_status).getVisibility());

        claim.performClick();
        // After the claim, the countdown row is shown with its claimed-step text.
        waitFor(() -> status("5", "501") == 0
                && a.findViewById(R.id.layout_renwustatus_daojishi).getVisibility() == View.VISIBLE
                && text(a, R.id.tv_renwustatus_daojishi).startsWith("任务已领取，需要在"));
    }

    @Test
    public void taskInfo5SubmitsAClaimedStepThroughTheUploadPage() throws Exception {
        final ActTaskDetailWeike a = open(ActTaskDetailWeike.class, starterIntent("4", "task_info_5")).get();
        final Button claim = (Button) a.findViewById(R.id.btn_lingqu);
        waitFor(() -> claim.getVisibility() == View.VISIBLE);
        Button submit = (Button) a.findViewById(R.id.btn_upload_resourece);
        assertEquals("提交任务", submit.getText().toString());
        claim.performClick();
        waitFor(() -> status("4", "401") == 0 && "放弃".equals(claim.getText().toString()));

        // the IP limit (post/customJudge) lets it through to the upload page of step 401
        // the steps have reloaded with the claim (the status panel counts down) and no loading dialog is left
        waitFor(() -> a.findViewById(R.id.layout_renwustatus_daojishi).getVisibility() == View.VISIBLE && !dialogShowing());
        submit.performClick();
        Intent started = nextStarted();
        assertEquals("com.melvilia.zuan.module.taskhall.uploadsource.ActUploadResource", started.getComponent().getClassName());
        assertEquals("401", started.getStringExtra("tasks_flow_id"));
    }

    @Test
    public void taskInfo5TakesTheRewardOnThePartnersPageWhenItsStepSaysSo() throws Exception {
        final ActTaskDetailWeike a = open(ActTaskDetailWeike.class, starterIntent("6", "task_info_5")).get();
        final Button claim = (Button) a.findViewById(R.id.btn_lingqu);
        waitFor(() -> claim.getVisibility() == View.VISIBLE && !dialogShowing());
        Button submit = (Button) a.findViewById(R.id.btn_upload_resourece);
        // Task 6's step uses the submit button to take the reward, so its label differs from the
        // other tasks'.
        assertEquals("领取奖励", submit.getText().toString());
        submit.performClick();
        // Taking the reward before claiming is refused with a toast.
        waitFor(() -> toastShown("需要先领取任务，才能领取奖励"));
        claim.performClick();
        waitFor(() -> status("6", "601") == 0 && a.findViewById(R.id.layout_renwustatus_daojishi).getVisibility() == View.VISIBLE && !dialogShowing());
        submit.performClick();
        // The reward page is a WebViewActivity on the step's own URL, which carries flow 601.
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals("com.melvilia.tool.view.activity.WebViewActivity", page.getComponent().getClassName());
        assertEquals("https://kandian.example.com/award?flow=601", page.getStringExtra("url"));
    }

    @Test
    public void taskInfo5ReportsThePlayTimeItFindsOnResume() throws Exception {
        ActivityController<ActTaskDetailWeike> c = open(ActTaskDetailWeike.class, starterIntent("5", "task_info_5"));
        final Button claim = (Button) c.get().findViewById(R.id.btn_lingqu);
        waitFor(() -> claim.getVisibility() == View.VISIBLE);
        claim.performClick();
        waitFor(() -> status("5", "501") == 0 && "放弃".equals(claim.getText().toString()));
        // Installed now, after the claim made just above.
        install("com.example.youxuan", System.currentTimeMillis() / 1000);
        // Pausing and stopping lets the screen read the play time afresh when it resumes.
        c.pause().stop();
        // the play timer kept 200 s of 每日优选 in front; step 501 asks for 180
        long now = System.currentTimeMillis() / 1000;
        // The three values the screen reads from the app-time preferences: the game's package and
        // the start and end of its time in front, in epoch seconds.
        ToolShareParference.saveShare("packageName", "com.example.youxuan", ToolShareParference.SHARE_FILE_NAME_APPTIME, app);
        ToolShareParference.saveShare("starttime", now - 200, ToolShareParference.SHARE_FILE_NAME_APPTIME, app);
        ToolShareParference.saveShare("endttime", now, ToolShareParference.SHARE_FILE_NAME_APPTIME, app);
        // restart, start, resume stands for returning from the game; the screen then reports the
        // time, and the server must mark 501 paid (status 2) with a 1.20元 toast.
        c.restart().start().resume();

        waitFor(() -> status("5", "501") == 2 && toastShown("当前任务已完成,获取奖励1.20元"));
    }

    @Test
    public void taskInfo131ShowsItsKeywordStepsAndCopiesTheKeyword() throws Exception {
        // Task 8 uses the keyword layout: step one holds the search keyword and step two the
        // ranking position.
        final TaskDetail131Activity a = open(TaskDetail131Activity.class, starterIntent("8", "task_info_131")).get();
        waitFor(() -> "音乐雷达".equals(text(a, R.id.step_one_content_tv)));
        assertEquals("搜索关键词", text(a, R.id.step_one_tv));
        assertEquals("排名位置", text(a, R.id.step_two_tv));
        assertEquals(View.VISIBLE, a.findViewById(R.id.aso_layout).getVisibility());

        // Tapping the keyword copies it as a clip, read back from the primary clip's first item.
        a.findViewById(R.id.step_one_content_layout).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("音乐雷达", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(((Button) a.findViewById(R.id.btn_lingqu)).getVisibility() == View.VISIBLE);
    }

    /**
     * Kept so tests built on claimedTask2 can pause and resume the same screen.
     */
    private ActivityController<ActTaskDetail> controller;

    /**
     * Opens task 2, claims flow 201 and waits for the list to reload; the claim's created time on
     * the server is then the reference for install times.
     */
    private ActTaskDetail claimedTask2() throws Exception {
        controller = open(ActTaskDetail.class, starterIntent("2", "task_info_4"));
        final ActTaskDetail a = controller.get();
        final Button claim = (Button) a.findViewById(R.id.btn_lingqu);
        waitFor(() -> "领取".equals(claim.getText().toString()) && claim.getVisibility() == View.VISIBLE);
        claim.performClick();
        waitFor(() -> status("2", "201") == 0 && "放弃".equals(claim.getText().toString()));
        stepsReloaded(a);
        return a;
    }

    /** Waits until the steps have reloaded with the claim (its countdown shows) and no loading dialog is left. */
    private static void stepsReloaded(ActTaskDetail a) throws Exception {
        final ListView steps = (ListView) a.findViewById(R.id.listview);
        waitFor(() -> {
            for (int i = 0; i < steps.getChildCount(); i++) {
                // Only visible children are checked; a row whose text starts with 需要在 is the
                // claimed step's countdown, and the wait also needs no dialog showing.
                if (((TextView) steps.getChildAt(i).findViewById(R.id.text_produ)).getText().toString().startsWith("需要在")) return !dialogShowing();
            }
            return false;
        });
    }

    /**
     * Registers pkg as installed at the given epoch seconds with a launcher activity
     * pkg.MainActivity. The install-time test calls it twice for one package and expects the
     * second install time to count.
     */
    private void install(String pkg, long seconds) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // Package times are milliseconds, hence seconds * 1000; e.g. claimed - 3600 places the
        // install one hour before the claim.
        info.firstInstallTime = info.lastUpdateTime = seconds * 1000;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        android.content.pm.ResolveInfo launcher = new android.content.pm.ResolveInfo();
        launcher.activityInfo = new android.content.pm.ActivityInfo();
        launcher.activityInfo.packageName = pkg;
        launcher.activityInfo.name = main.getClassName();
        launcher.activityInfo.applicationInfo = info.applicationInfo;
        // The resolve info is registered for a MAIN/LAUNCHER intent restricted to the package, so
        // a lookup of the package's launcher resolves to pkg.MainActivity.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launch, launcher);
    }

    /** ToolDialog's toasts carry their text in their own view. */
    private boolean toastShown(String text) {
        for (Toast t : shadowOf(app).getShownToasts()) {
            // Toasts without a custom view are skipped, and the text must match in full.
            View v = t.getView() == null ? null : t.getView().findViewById(R.id.toast_text);
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        }
        return false;
    }

    private static boolean dialogShowing() {
        // Any showing dialog counts, including a loading dialog.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) return true;
        }
        return false;
    }

    private static boolean dialogSays(String words) {
        // Unlike dialogShowing, this does not check isShowing, and the message only has to contain
        // the words.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View msg = d.findViewById(R.id.tv_msm);
            if (msg instanceof TextView && ((TextView) msg).getText().toString().contains(words)) return true;
        }
        return false;
    }

    @Test
    public void theTaskAppOpensOnlyWhenInstalledAfterTheClaim() throws Exception {
        final ActTaskDetail a = claimedTask2();
        // The claim's created time in seconds, the reference the install times below are set
        // against.
        long claimed = progress("2", "201").get("created").getAsLong();

        // installed an hour before the claim: refused, and the user is asked to uninstall it
        install("com.example.jibu", claimed - 3600);
        TaskDetailUtils.checkAppInstallTime(a, "12", "com.example.jibu", a, false, "2");
        waitFor(() -> dialogSays("卸载"));
        // A refused install must start nothing.
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        // installed after the claim: the app starts and its play time is counted for step 201
        install("com.example.jibu", claimed + 5);
        TaskDetailUtils.checkAppInstallTime(a, "12", "com.example.jibu", a, false, "2");
        Intent started = nextStarted();
        assertEquals("com.example.jibu", started.getComponent().getPackageName());
        // The launch records flow 201 with 120 seconds left, the two minutes that step 201 asks
        // for.
        assertEquals("201", AppTimeManager.getInstance().flowId);
        assertEquals(120, AppTimeManager.getInstance().leftSecond);
    }

    @Test
    public void theDownloadBarDownloadsInstallsAndOpensTheApp() throws Exception {
        final ActTaskDetail a = claimedTask2();
        final TextView bar = (TextView) a.downloadButton.findViewById(R.id.start_game);
        // Before downloading, the bar shows the package size.
        waitFor(() -> "下载(18M)".equals(bar.getText().toString()));
        a.downloadButton.view.performClick();
        // not on Wi-Fi: the data warning is confirmed
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // downloaded, the package goes to the installer
        final Intent[] installer = new Intent[1];
        waitFor(() -> "安装".equals(bar.getText().toString()) && (installer[0] = shadowOf(app).getNextStartedActivity()) != null);
        // The installer intent carries the APK MIME type.
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
        install("com.example.jibu", progress("2", "201").get("created").getAsLong() + 5);
        // Once the package is installed after the claim, the install broadcast must turn the bar
        // to 启动.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.jibu")));
        waitFor(() -> "启动".equals(bar.getText().toString()));

        // opened: the install time passes and the app starts for step 201
        a.downloadButton.view.performClick();
        Intent started = nextStarted();
        assertEquals("com.example.jibu", started.getComponent().getPackageName());
        assertEquals("201", AppTimeManager.getInstance().flowId);
    }

    @Test
    public void aPlayedStepIsPaidWhenTheUserComesBack() throws Exception {
        final ActTaskDetail a = claimedTask2();
        install("com.example.jibu", progress("2", "201").get("created").getAsLong() + 5);
        TaskDetailUtils.checkAppInstallTime(a, "12", "com.example.jibu", a, false, "2");
        // Waits until the game has been launched before the play-timer toast is expected.
        waitFor(() -> shadowOf(app).getNextStartedActivity() != null);
        // two seconds after the launch the play timer starts afresh for the game (AppTimeManager.startStatAppTime)
        waitFor(() -> toastShown("任务已开始,下载试玩2分钟"));
        controller.pause().stop();
        // the play timer (ServiceAppUseTime) saw the game in front for 150 s; step 201 asks for 120
        long now = System.currentTimeMillis() / 1000;
        ToolShareParference.saveShare("starttime", now - 150, ToolShareParference.SHARE_FILE_NAME_APPTIME, app);
        ToolShareParference.saveShare("endttime", now, ToolShareParference.SHARE_FILE_NAME_APPTIME, app);
        controller.restart().start().resume();

        waitFor(() -> status("2", "201") == 2);
        waitFor(() -> toastShown("当前任务已完成,获取奖励0.80元"));
        // users index 1 is expected to be uid 2's row: its seeded 430 credits plus the 80 paid as
        // 0.80元.
        assertEquals(430 + 80, server.backend().db.getAsJsonArray("users").get(1).getAsJsonObject().get("credits").getAsInt());
    }

    @Test
    public void aClaimThatRunsOutIsReportedAndTheStepShowsExpired() throws Exception {
        final ActTaskDetail a = claimedTask2();
        // the claim has two seconds left
        synchronized (server.backend()) {
            // Claims here last two hours: created two hours minus two seconds ago leaves two
            // seconds, e.g. at now 10000 created is 2802 and the claim runs out at 10002.
            progress("2", "201").addProperty("created", System.currentTimeMillis() / 1000 - 2 * 3600 + 2);
        }
        a.rePostBFlowInfo();
        final ListView steps = (ListView) a.findViewById(R.id.listview);
        // Status 4 is expired, and the first row's text must then read the expired message.
        waitFor(() -> status("2", "201") == 4 && steps.getChildCount() > 0
                && "已过期，无法参与！".equals(((TextView) steps.getChildAt(0).findViewById(R.id.text_produ)).getText().toString()));
    }

    @Test
    public void theScreenshotStripOpensTheVideoPageWhichLogsItsPlayTimeForTheTask() throws Exception {
        final ActTaskDetail a = open(ActTaskDetail.class, starterIntent("1", "task_info_4")).get();
        final AdapterView<?> strip = (AdapterView<?>) a.findViewById(R.id.id_horizontalScrollView);
        // Task 1's strip holds two items.
        waitFor(() -> strip.getAdapter() != null && strip.getAdapter().getCount() == 2);
        // on Wi-Fi the video opens at once
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo
                .newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Item 0 is the video; on Wi-Fi it opens with no data warning in between.
        strip.performItemClick(null, 0, 0);
        Intent intent = nextStarted();
        assertEquals(VideoPlayActivity.class.getName(), intent.getComponent().getClassName());
        // The video URL takes the media path in place of the API path on the same server.
        assertEquals(server.apiUrl().replace("/api/", "/media/") + "xiaoxiaole.mp4", intent.getStringExtra("videoUrl"));
        // Opening the video page and then stopping it is what writes the play-time record checked
        // below.
        open(VideoPlayActivity.class, intent).pause().stop();
        long now = System.currentTimeMillis() / 1000;
        // the events wait in the tool library's local store (ToolTJDB) until ToolTJ uploads them
        Method store = ToolTJDB.class.getDeclaredMethod("getInstance", Context.class);
        store.setAccessible(true);
        SQLiteDatabase db = ((ToolTJDB) store.invoke(null, app)).getReadableDatabase();
        Cursor c = db.rawQuery("SELECT taskid, starttime, endtime FROM tongji WHERE tag = ?", new String[]{"vedio_play_time"});
        // moveToLast picks the newest vedio_play_time row, which must belong to task 1, start
        // within a minute of now and end no earlier than it starts.
        assertTrue(c.moveToLast());
        assertEquals("1", c.getString(0));
        assertTrue(Math.abs(Long.parseLong(c.getString(1)) - now) < 60);
        assertTrue(Long.parseLong(c.getString(2)) >= Long.parseLong(c.getString(1)));
        c.close();
    }
}
