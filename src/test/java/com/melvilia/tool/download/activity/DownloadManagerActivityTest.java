package com.melvilia.tool.download.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.net.InetSocketAddress;

import com.melvilia.tool.MelviliaTool;
import com.melvilia.tool.R;
import com.melvilia.zuan.AppScreens;
import com.melvilia.tool.download.DownloadManager;
import com.melvilia.tool.download.database.AppInfoDbHelper;
import com.melvilia.tool.download.mode.AppInfo;

import com.melvilia.tool.download.manager.SPManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sun.net.httpserver.HttpServer;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.Test;
import org.xutils.x;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Download-manager screen: running and finished downloads, delete one, clear the history. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerActivityTest {

    /** A task app as the backend sends it: no logo. */
    private static AppInfo app(String id, String name, int status) {
        AppInfo info = new AppInfo();
        info.setAppId(id);
        info.setName(name);
        info.setPackageName("com.example." + id);
        info.setDownloadUrl("http://127.0.0.1:9/" + id + ".apk");
        info.setSize("1M");
        info.BTN_STATUS = status;
        return info;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void confirmLatestDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void listsRunningAndFinishedDownloadsAndDeletesAndClearsThem() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        MelviliaTool.init(context);
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        }
        AppInfoDbHelper.newInstance(context).insert(app("101", "游戏甲", 3));
        AppInfoDbHelper.newInstance(context).insert(app("102", "游戏乙", 5));
        DownloadManager.getInstance(context).initListAppsFromDb(context);

        DownloadManagerActivity.launch(context);
        Intent intent = shadowOf(context).getNextStartedActivity();
        ActivityController<DownloadManagerActivity> controller = Robolectric.buildActivity(DownloadManagerActivity.class, intent).setup();
        DownloadManagerActivity activity = controller.get();
        View root = activity.getWindow().getDecorView();

        assertEquals("下载管理", text(root, R.id.title_text));
        assertEquals("下载任务数（1）", text(root, R.id.task_count));
        assertEquals("下载历史（1）", text(root, R.id.historyCount));
        assertEquals(View.GONE, root.findViewById(R.id.no_content).getVisibility());
        ListView tasks = root.findViewById(R.id.download_listview);
        assertEquals("游戏甲", text(tasks.getAdapter().getView(0, null, tasks), R.id.name));

        // clear the history
        root.findViewById(R.id.clear_history_layout).performClick();
        confirmLatestDialog();
        AppScreens.waitFor(() -> root.findViewById(R.id.history_layout).getVisibility() == View.GONE);

        // delete the paused task
        View row = tasks.getAdapter().getView(0, null, tasks);
        row.findViewById(R.id.delete).performClick();
        confirmLatestDialog();
        AppScreens.waitFor(() -> root.findViewById(R.id.task_count).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, root.findViewById(R.id.no_content).getVisibility());
        AppScreens.waitFor(() -> AppInfoDbHelper.newInstance(context).findAll(null, null).isEmpty());

        // a download that comes back is listed again and the empty note goes away
        AppInfoDbHelper.newInstance(context).insert(app("103", "游戏丙", 3));
        DownloadManager.getInstance(context).initListAppsFromDb(context);
        controller.pause().resume();
        assertEquals("下载任务数（1）", text(root, R.id.task_count));
        assertEquals(View.GONE, root.findViewById(R.id.no_content).getVisibility());

        // resume the paused download: it finishes and moves to the history
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/", exchange -> {
            byte[] apk = new byte[2048];
            exchange.sendResponseHeaders(200, apk.length);
            exchange.getResponseBody().write(apk);
            exchange.close();
        });
        files.start();
        try {
            x.Ext.init(context);
            SPManager.set3GNetWarning(context, false);
            SPManager.setInstallTips(context, false);
            DownloadManager.getInstance(context).getDmListApps().get(0)
                    .setDownloadUrl("http://127.0.0.1:" + files.getAddress().getPort() + "/103.apk");
            View paused = tasks.getAdapter().getView(0, null, tasks);
            paused.findViewById(R.id.button).performClick();
            AppScreens.waitFor(() -> root.findViewById(R.id.history_layout).getVisibility() == View.VISIBLE);
            assertEquals("下载历史（1）", text(root, R.id.historyCount));
            assertEquals(View.GONE, root.findViewById(R.id.task_count).getVisibility());
            assertEquals(5, AppInfoDbHelper.newInstance(context).findAll(null, null).get(0).BTN_STATUS);
        } finally {
            files.stop(0);
        }
    }
}
