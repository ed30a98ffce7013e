package com.melvilia.zuan.module.taskdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melvilia.tool.TestLoopers;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The three task detail screens on the backend stand-in, opened as TaskDetailUtils opens them. */
@RunWith(RobolectricTestRunner.class)
public class TaskDetailScreensTest {

    private StandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        AppMelvilia.context = app;
        Request.init(app);
        ImageLoderConfigUtils.initImageLoderConfig(app);
        // 李四 (uid 2) has not taken part in tasks 2, 5 and 8
        UserInfo.getInstance().setUid("2");
        UserInfo.getInstance().setAuth("0f1e2d3c4b5a69788796a5b4c3d2e1f0");
    }

    /** The intent TaskDetailUtils sends for a task of the given UI type. */
    private Intent starterIntent(String taskId, String taskUI) {
        TaskDetailUtils.gotoDetailActivity(app, taskId, taskUI, "");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The user's step row in the stand-in's state, or null. */
    private JsonObject progress(String taskId, String flowId) {
        synchronized (server) {
            for (JsonElement e : server.backend().db.getAsJsonArray("progress")) {
                JsonObject p = e.getAsJsonObject();
                if ("2".equals(p.get("uid").getAsString()) && taskId.equals(p.get("task_id").getAsString())
                        && flowId.equals(p.get("flow_id").getAsString())) return p;
            }
        }
        return null;
    }

    private int status(String taskId, String flowId) {
        JsonObject p = progress(taskId, flowId);
        return p == null ? -100 : p.get("status").getAsInt();
    }

    @Test
    public void taskInfo4ShowsTheTaskAndClaimsAndGivesUpTheStep() throws Exception {
        final ActTaskDetail a = Robolectric.buildActivity(ActTaskDetail.class, starterIntent("2", "task_info_4")).setup().get();
        final ListView steps = (ListView) a.findViewById(R.id.listview);
        TestLoopers.idleUntil(() -> steps.getAdapter() != null && steps.getAdapter().getCount() == 2);

        assertEquals("走路计步宝", text(a, R.id.text_name));
        assertEquals("可参与", text(a, R.id.tv_jiaobiao_right));
        assertEquals("+ 1.40元", text(a, R.id.tv_money));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_qiangzhiguoqi).getVisibility());
        assertEquals("注册并走满1000步", text(a, R.id.tv_youxijieshao_fubiaoti));
        final Button claim = (Button) a.findViewById(R.id.btn_lingqu);
        assertEquals(View.VISIBLE, claim.getVisibility());
        assertEquals("领取", claim.getText().toString());

        claim.performClick();
        TestLoopers.idleUntil(() -> status("2", "201") == 0 && "放弃".equals(claim.getText().toString()));

        claim.performClick();
        View ok = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.btn_ok) != null) ok = d.findViewById(R.id.btn_ok);
        }
        ok.performClick();
        TestLoopers.idleUntil(() -> status("2", "201") == 6 && "领取".equals(claim.getText().toString()));
    }

    @Test
    public void taskInfo5ShowsTheClaimCountdownInItsStatusPanel() throws Exception {
        final ActTaskDetailWeike a = Robolectric.buildActivity(ActTaskDetailWeike.class, starterIntent("5", "task_info_5")).setup().get();
        final Button claim = (Button) a.findViewById(R.id.btn_lingqu);
        TestLoopers.idleUntil(() -> claim.getVisibility() == View.VISIBLE);
        assertEquals("每日优选", text(a, R.id.text_name));
        assertEquals(View.GONE, a.findViewById(R.id.layout_renwu_status).getVisibility());

        claim.performClick();
        TestLoopers.idleUntil(() -> status("5", "501") == 0
                && a.findViewById(R.id.layout_renwustatus_daojishi).getVisibility() == View.VISIBLE
                && text(a, R.id.tv_renwustatus_daojishi).startsWith("任务已领取，需要在"));
    }

    @Test
    public void taskInfo131ShowsItsKeywordStepsAndCopiesTheKeyword() throws Exception {
        final TaskDetail131Activity a = Robolectric.buildActivity(TaskDetail131Activity.class, starterIntent("8", "task_info_131")).setup().get();
        TestLoopers.idleUntil(() -> "音乐雷达".equals(text(a, R.id.step_one_content_tv)));
        assertEquals("搜索关键词", text(a, R.id.step_one_tv));
        assertEquals("排名位置", text(a, R.id.step_two_tv));
        assertEquals(View.VISIBLE, a.findViewById(R.id.aso_layout).getVisibility());

        a.findViewById(R.id.step_one_content_layout).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("音乐雷达", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(((Button) a.findViewById(R.id.btn_lingqu)).getVisibility() == View.VISIBLE);
    }

    private ActTaskDetail claimedTask2() throws Exception {
        final ActTaskDetail a = Robolectric.buildActivity(ActTaskDetail.class, starterIntent("2", "task_info_4")).setup().get();
        final Button claim = (Button) a.findViewById(R.id.btn_lingqu);
        TestLoopers.idleUntil(() -> "领取".equals(claim.getText().toString()) && claim.getVisibility() == View.VISIBLE);
        claim.performClick();
        TestLoopers.idleUntil(() -> status("2", "201") == 0 && "放弃".equals(claim.getText().toString()));
        return a;
    }

    private void install(String pkg, long seconds) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.firstInstallTime = info.lastUpdateTime = seconds * 1000;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    private static boolean dialogSays(String words) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View msg = d.findViewById(R.id.tv_msm);
            if (d.isShowing() && msg instanceof TextView && ((TextView) msg).getText().toString().contains(words)) return true;
        }
        return false;
    }

    @Test
    public void theTaskAppOpensOnlyWhenInstalledAfterTheClaim() throws Exception {
        final ActTaskDetail a = claimedTask2();
        long claimed = progress("2", "201").get("created").getAsLong();

        // installed an hour before the claim: refused, and the user is asked to uninstall it
        install("com.example.jibu", claimed - 3600);
        TaskDetailUtils.checkAppInstallTime(a, "12", "com.example.jibu", a, false, "2");
        TestLoopers.idleUntil(() -> dialogSays("卸载"));
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        // installed after the claim: the app starts and its play time is counted for step 201
        install("com.example.jibu", claimed + 5);
        TaskDetailUtils.checkAppInstallTime(a, "12", "com.example.jibu", a, false, "2");
        final Intent[] started = new Intent[1];
        TestLoopers.idleUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals("com.example.jibu", started[0].getComponent().getPackageName());
        assertEquals("201", AppTimeManager.getInstance().flowId);
        assertEquals(120, AppTimeManager.getInstance().leftSecond);
    }

    @Test
    public void aClaimThatRunsOutIsReportedAndTheStepShowsExpired() throws Exception {
        final ActTaskDetail a = claimedTask2();
        // the claim has two seconds left
        synchronized (server.backend()) {
            progress("2", "201").addProperty("created", System.currentTimeMillis() / 1000 - 2 * 3600 + 2);
        }
        a.rePostBFlowInfo();
        final ListView steps = (ListView) a.findViewById(R.id.listview);
        TestLoopers.idleUntil(() -> status("2", "201") == 4 && steps.getChildCount() > 0
                && "已过期，无法参与！".equals(((TextView) steps.getChildAt(0).findViewById(R.id.text_produ)).getText().toString()));
    }

    @Test
    public void theVideoPageLogsItsPlayTimeForTheTask() throws Exception {
        Intent intent = new Intent(app, VideoPlayActivity.class)
                .putExtra("videoCover", "").putExtra("videoUrl", server.apiUrl() + "video.mp4").putExtra("taskid", "1");
        Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().pause().stop();
        long now = System.currentTimeMillis() / 1000;
        // the events wait in the tool library's local store (ToolTJDB) until ToolTJ uploads them
        Method store = ToolTJDB.class.getDeclaredMethod("getInstance", Context.class);
        store.setAccessible(true);
        SQLiteDatabase db = ((ToolTJDB) store.invoke(null, app)).getReadableDatabase();
        Cursor c = db.rawQuery("SELECT taskid, starttime, endtime FROM tongji WHERE tag = ?", new String[]{"vedio_play_time"});
        assertTrue(c.moveToLast());
        assertEquals("1", c.getString(0));
        assertTrue(Math.abs(Long.parseLong(c.getString(1)) - now) < 60);
        assertTrue(Long.parseLong(c.getString(2)) >= Long.parseLong(c.getString(1)));
        c.close();
    }
}
