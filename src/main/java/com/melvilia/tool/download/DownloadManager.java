/*
 * Keeps one shared manager that starts, resumes, pauses and deletes APK downloads through the
 * xUtils HTTP client, saves each task's BTN_STATUS and progress to the app-info database, and
 * mirrors tracked apps in an in-memory list. A download registers listeners under the app id,
 * builds request parameters (optionally swapping the host for an IP from HttpDNSManager), and
 * passes an OnRequestCallBack that fans events to those listeners and persists state. Cancelable
 * handles kept by app id let pause and delete stop a task. Screens call onActivityResume to reload
 * state and reattach listeners, and may register package receivers that update rows.
 */
package com.melvilia.tool.download;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melvilia.tool.MelviliaTool;
import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.download.database.AppInfoDbHelper;
import com.melvilia.tool.download.manager.AppRequestManager;
import com.melvilia.tool.download.manager.SPManager;
import com.melvilia.tool.download.mode.AppInfo;
import com.melvilia.tool.download.utils.CommonUtils;
import com.melvilia.tool.download.utils.Constant;
import com.melvilia.tool.download.utils.DialogUtils;
import com.melvilia.tool.ToolNetwork;
import com.melvilia.tool.download.utils.PackageUtils;
import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.RequestParams;
import org.xutils.x;
import com.melvilia.tool.http.RedirectHandlerImpl;
import com.melvilia.tool.httpdns.HttpDNSManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;

public class DownloadManager implements IDownload {

    public static int INVOKE_TYPE = 0;//区分广播接收器调用的类对象

    /**
     * Values for INVOKE_TYPE; in this class only install(String) assigns one, TYPE_INSTALL_APP,
     * and only when auto install is enabled.
     */
    public final static int TYPE_KILL_APP = 0x1;

    public final static int TYPE_INSTALL_APP = 0x2;

    public final static int TYPE_UNINSTALL_APP = 0x3;
    //判断是否调用了onActivityResume()方法
    public static boolean IS_APPLICATIONLIVE = false;

    /**
     * Listeners per app id. putMapListener appends to the list, and clearOnDownloadListener
     * empties and drops it after success, error or cancel, so a listener serves one run of a task.
     */
    private HashMap<String, List<OnDownloadListener>> mapListener = new HashMap<>();
    /**
     * Running request handle per app id; pauseWithoutToast cancels and removes it, and a new
     * downloadOrResume for the same id overwrites the entry.
     */
    private HashMap<String, Callback.Cancelable> mapCancelable = new HashMap<>();
    /**
     * In-memory copy of tracked apps, filled from the database by initListAppsFromDb and extended
     * by addAppToDMListApp; setAppParamsInDmList copies states from here onto screen lists.
     */
    private List<AppInfo> dmListApps = new ArrayList<>();
    /**
     * Built lazily on the first download with the maximum count read from SPManager; it is reused
     * afterwards, so a later change to that setting does not resize it.
     */
    private Executor executor = null;

    private static DownloadManager manager;
    /**
     * Replaced on every getInstance call, so toasts, dialogs, database access and app launches use
     * whichever context was passed last; installWithDialog casts it to Activity.
     */
    private Context context;
    /**
     * Receivers by caller tag, so unregisterReceiver(Context, String) can find the one registered
     * under that tag and drop the entry.
     */
    private HashMap<String, PackageReceiver> mapReceiver = new HashMap<String, DownloadManager.PackageReceiver>();
    private OnDownloadManagerSuccessReceiver onDownloadManagerSuccessReceiver;

    private DownloadManager() {
    }

    /**
     * Creates the single instance on the first call, then overwrites its context on every call,
     * including calls made only to reach an instance method.
     */
    public static DownloadManager getInstance(Context context) {
        if (manager == null) {
            manager = new DownloadManager();
        }
        manager.context = context;
        return manager;
    }

    /**
     * 应用程序启动后首次调用时，将等待中和下载中的任务改为暂停状态
     *
     * @param context
     */
    public static void setBTN_STATUSToBTN_CONTINUE(Context context) {
        // All rows are loaded on every call, but they are only changed while IS_APPLICATIONLIVE is
        // still false, that is, on the first call in the process.
        List<AppInfo> listApps = AppInfoDbHelper.newInstance(context).findAll(null, null);
        if (!IS_APPLICATIONLIVE) {
            for (int i = 0; i < listApps.size(); i++) {
                AppInfo info = listApps.get(i);
                // Rows in state 1 (set by onWaiting) or 2 (set by onLoading) become 3, the state
                // onCancelled also saves; only state 1 rows go through pause to cancel their
                // handle first.
                if (info.BTN_STATUS == 1 || info.BTN_STATUS == 2) {
                    if (info.BTN_STATUS == 1) {
                        DownloadManager.getInstance(context).pause(info);
                    }
                    info.BTN_STATUS = 3;
                    AppInfoDbHelper.newInstance(context).saveOrUpdate(info);
                }
            }
        }
        // Set after the loop, so every later call, such as each onActivityResume, skips the reset.
        IS_APPLICATIONLIVE = true;
    }

    /***
     * 初始化 dmList
     */
    public void initListAppsFromDb(Context context) {
        List<AppInfo> listApps = AppInfoDbHelper.newInstance(context).findAll(null, null);
        // Clears and refills the same list object instead of replacing it, so a reference obtained
        // earlier from getDmListApps sees the new contents.
        dmListApps.clear();
        dmListApps.addAll(listApps);
    }

    /**
     * 检查应用是否已安装
     */
    public void checkAppInstalled(AppInfo app) {
        // An installed package gets 7, the same state PackageReceiver sets on a package-added
        // broadcast.
        if (CommonUtils.isAppInstalled(context, app.getPackageName())) {
            app.BTN_STATUS = 7;
        } else {
            // An app marked 7 but no longer installed falls back to 5, the state onSuccess saves;
            // any other state is left unchanged.
            if (app.BTN_STATUS == 7) {
                app.BTN_STATUS = 5;
            }
        }
    }

    public void checkListAppsInstalled(List<AppInfo> listApps) {
        if (listApps == null) return;
        for (AppInfo app : listApps) {
            checkAppInstalled(app);
        }
    }

    @Override
    public void pause(AppInfo app) {
        pauseWithoutToast(app);
    }

    /**
     * 暂停下载
     */
    private void pauseWithoutToast(AppInfo app) {
        // An app with no stored handle, because it never started or was already paused, is left
        // alone, and removing the handle makes a second pause a no-op.
        Callback.Cancelable cancelable = mapCancelable.get(app.getAppId());
        if (cancelable != null) {
            cancelable.cancel();
            mapCancelable.remove(app.getAppId());
        }
    }

    @Override
    public void delete(AppInfo app) {
        // The request is cancelled first, then the app leaves the in-memory list, before the row
        // and files are removed.
        pauseWithoutToast(app);
        deleteFromDmListApps(app);
        final AppInfo info = app;
        // The database row is deleted 500 ms later through a Handler built on the calling thread,
        // which therefore needs a Looper.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                AppInfoDbHelper.newInstance(context).deleteByAppId(info);
            }
        }, 500);
        // Both the finished .apk path and the same path with ".tmp" appended are removed.
        CommonUtils.deleteApkFromSdcard(getFullFileName(app.getPackageName()));
        CommonUtils.deleteApkFromSdcard(getFullFileName(app.getPackageName()) + ".tmp");
    }

    /**
     * 删除所有应用。
     *
     * @param listApps 需要删除应用的集合
     */
    public void deleteAll(List<AppInfo> listApps) {
        // Runs the same steps as delete for each app in order, through the public pause.
        for (int i = 0; i < listApps.size(); i++) {
            AppInfo app = listApps.get(i);
            pause(app);
            deleteFromDmListApps(app);

            final AppInfo info = app;
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    AppInfoDbHelper.newInstance(context).deleteByAppId(info);
                }
            }, 500);
            CommonUtils.deleteApkFromSdcard(getFullFileName(app.getPackageName()));
            CommonUtils.deleteApkFromSdcard(getFullFileName(app.getPackageName()) + ".tmp");
        }
    }

    /**
     * 从dmListApps 中删除指定app
     */
    private void deleteFromDmListApps(AppInfo app) {
        // Matches entries by app id, not by object identity.
        for (int i = 0; i < dmListApps.size(); i++)
            if (app.getAppId().equals(dmListApps.get(i).getAppId())) {
                dmListApps.remove(i);
            }
    }

    @Override
    public int install(AppInfo app) {
        // Sends a statistics request first; install(String) then checks the saved file and returns
        // its result code.
        AppRequestManager.requestDownloadStatistics(context, app, "3", "1");
        return install(app.getPackageName());
    }

    /**
     * 带提示框的安装
     */
    public void installWithDialog(AppInfo app, ToolDialog.IDialogOkOnlickListener listener) {
        // Result 1 means the package is missing or the check threw, and 2 means the integrity
        // check failed and the file was deleted; any other value shows no dialog.
        int install_reault = install(app);
        if (install_reault == 1) {
            ToolDialog.showOneBtnDialog("安装包不存在，需要重新下载。", (Activity) context, "好的", listener);
        } else if (install_reault == 2)
            ToolDialog.showOneBtnDialog("文件完整性校验失败，已被删除，请重新下载。", (Activity) context, "好的", listener);
    }

    @Override
    public int install(String packageName) {
        // Marks that the next package broadcast follows an install, but only when the auto-install
        // setting is on.
        if (SPManager.isAutoInstall(context)) {
            INVOKE_TYPE = TYPE_INSTALL_APP;
        }
        // Starts at 1, so a missing, empty or non-regular file returns 1 without touching disk,
        // and any exception also yields 1.
        int install_result = 1;
        try {
            String path = getFullFileName(packageName);
            File apkFile = new File(path);
            if (apkFile.exists() && apkFile.length() > 0 && apkFile.isFile()) {
                // Only a file passing isApkOk reaches the installer, whose result is returned
                // unchanged; a failing file is deleted and 2 is returned.
                if (PackageUtils.isApkOk(context, packageName, path)) {
                    return PackageUtils.installNormal2(context, path);
                } else {
                    CommonUtils.deleteApkFromSdcard(path);
                    install_result = 2;
                }
            }
        } catch (Exception e) {
            install_result = 1;
            e.printStackTrace();
        }
        return install_result;
    }

    public void installWithPackged(String resName, String packageName) {

    }

    @Override
    public void start(AppInfo app) {
        // Sends a statistics request, then launches the package through startApp.
        AppRequestManager.requestDownloadStatistics(context, app, "5", "2");
        start(app.getPackageName());

    }

    @Override
    public void start(String packageName) {

        startApp(packageName);
    }

    @Override
    public void download(AppInfo app, OnDownloadListener listener) {
        // Type 0 starts a fresh download; the statistics request is sent after the request has
        // been queued.
        downloadOrResume(app, listener, 0);
        AppRequestManager.requestDownloadStatistics(context, app, "0", "0");
    }

    @Override
    public void resume(AppInfo app, OnDownloadListener listener) {
        downloadOrResume(app, listener, 3);
    }

    /**
     * 根据网络情况下载应用
     */
    @Override
    public void download(final Activity activity, final AppInfo app, final OnDownloadListener listener) {
        // With no network only a toast is shown and nothing is queued or changed.
        if (!ToolNetwork.isNetworkAvaliable(activity)) {
            showToast("当前网络不可用");
            return;
        }
        // Network type 1 downloads at once; for other types with the warning setting on, only the
        // dialog's confirm button starts the download, and with it off the download starts
        // directly.
        if (ToolNetwork.getNetworkType(activity) == 1) {
            download(app, listener);
        } else if (SPManager.is3GNetWarning(activity)) {
            DialogUtils.showDialog(activity, "您现在不是WiFi网络，继续下载将会消耗您的流量噢！", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    download(app, listener);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } else {
            download(app, listener);
        }
    }

    @Override
    public void resume(final Activity activity, final AppInfo app, final OnDownloadListener listener) {
        if (!ToolNetwork.isNetworkAvaliable(activity)) {
            showToast("当前网络不可用");
            return;
        }
        // Same branching as download, but the decline button calls the listener's cancel(), if a
        // listener was given.
        if (ToolNetwork.getNetworkType(activity) == 1) {
            resume(app, listener);
        } else if (SPManager.is3GNetWarning(activity)) {
            DialogUtils.showDialog(activity, "您现在不是WiFi网络，是否继续下载?", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resume(app, listener);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.cancel();
                    }
                }
            });
        } else {
            resume(app, listener);
        }
    }

    /**
     * 下载应用
     *
     * @param app      应用对象
     * @param listener 应用下载监听器
     * @param type     0:下载；3:继续下载(断点续传);
     */
    public void downloadOrResume(AppInfo app, OnDownloadListener listener, int type) {

        // Type 0 deletes any earlier file and inserts a new row; any other type, such as 3, keeps
        // the existing file and row.
        if (type == 0) {
            CommonUtils.deleteApkFromSdcard(getFullFileName(app.getPackageName()));
            AppInfoDbHelper.newInstance(context).insert(app);
        }
        showToast("开始下载");
        // Must run before OnRequestCallBack is constructed, because its constructor reads this
        // app's listener list from mapListener.
        putMapListener(app, listener);
        Log.i("download", "下载地址 = " + app.getDownloadUrl());
        Log.i("download", "下载保存路径 = " + getFullFileName(app.getPackageName()));
        if (executor == null)
            executor = new PriorityExecutor(Integer.parseInt(SPManager.getMaxNum(context)), true);

        // When HttpDNSManager returns an address, the URL is rebuilt with it and the original host
        // is sent in the "host" header; an empty result keeps the plain URL and no header.
        String realUrl = HttpDNSManager.getInstance().getIpByHostAsync(app.getDownloadUrl());

        String url = app.getDownloadUrl();
        if (!TextUtils.isEmpty(realUrl)) {
            url = HttpDNSManager.contactIpWithUrl(app.getDownloadUrl(), realUrl);
            Log.i("json", "newUrl:" + url);
        }

        RequestParams params = new RequestParams(url);
        // With renaming off the file lands exactly at getFullFileName, the path that install and
        // delete look for.
        params.setAutoRename(false);
        params.setSaveFilePath(getFullFileName(app.getPackageName()));
        params.setExecutor(executor);
        params.setCancelFast(false);
        params.setRedirectHandler(new RedirectHandlerImpl());
        if (!TextUtils.isEmpty(realUrl)) {
            params.setHeader("host", HttpDNSManager.getHost(app.getDownloadUrl()));
        }

        // The handle is stored by app id so pause and delete can cancel it, then the app joins the
        // in-memory list and the queue-full check runs.
        Callback.Cancelable cancelable = x.http().get(params, new OnRequestCallBack(app));
        mapCancelable.put(app.getAppId(), cancelable);
        addAppToDMListApp(app);
        showOverMaxThreadNumToast();
    }

    /**
     * For example, "com.example.game" becomes the download path plus "com.example.game.apk". It
     * uses MelviliaTool.context, not the manager's context.
     */
    public static String getFullFileName(String packageName) {
        return Constant.SDCard.getDownloadPath(MelviliaTool.context) + packageName + ".apk";
    }

    /**
     * Deletes the file built by getMelviliaFullName from this app's version name and ".apk"; if no
     * such file exists nothing happens.
     */
    public static void deleteExistSyzApk(Context context) {
        String path = getMelviliaFullName(context, CommonUtils.getVersionName(context), ".apk");
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * One instance per request, bound to one AppInfo; every callback except onStarted and
     * onFinished updates BTN_STATUS and saves the row. Its own cancelled flag is set in
     * onCancelled and cleared in onFinished.
     */
    class OnRequestCallBack implements Callback.CommonCallback<File>, Callback.ProgressCallback<File>, Callback.Cancelable {
        private List<OnDownloadListener> list;
        private AppInfo app;
        private boolean cancelled = false;

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        public OnRequestCallBack(AppInfo app) {
            super();
            this.app = app;
            // Takes the list object itself, so listeners added later for the same id still get
            // events, and clearing it elsewhere silences them.
            this.list = mapListener.get(app.getAppId());
        }

        @Override
        public void onStarted() {
        }

        @Override
        public void onWaiting() {
            for (OnDownloadListener listener : list) {
                listener.onWaiting();
            }
            // State 1 is saved when the client reports the task is queued behind the executor.
            app.BTN_STATUS = 1;
            AppInfoDbHelper.newInstance(context).saveOrUpdate(app);
        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
            // Each progress report with isDownloading true writes state 2, current and total bytes
            // to the database; other reports are ignored.
            if (isDownloading) {
                for (OnDownloadListener listener : list) {
                    listener.onLoading(total, current, isDownloading);
                }
                app.BTN_STATUS = 2;
                app.setDownloadedLength(current);
                app.setDownloadTotal(total);
                AppInfoDbHelper.newInstance(context).saveOrUpdate(app);
            }
        }

        @Override
        public void onSuccess(File result) {
            // Holds the class lock, so success and error handling of different tasks never
            // overlap.
            synchronized (DownloadManager.class) {
                // The row is saved as 5 before listeners run, so a listener reading the database
                // sees the finished state.
                app.BTN_STATUS = 5;
                AppInfoDbHelper.newInstance(context).saveOrUpdate(app);
                for (OnDownloadListener listener : list) {
                    listener.onSuccess(result);
                }
                if (onDownloadManagerSuccessReceiver != null) {
                    onDownloadManagerSuccessReceiver.onSuccess(app);
                }
                // With the install-tips setting on, install(app) runs right away, including its
                // statistics request and file check.
                if (SPManager.isInstallTips(context)) {
                    install(app);
                }
                DownloadManager.this.clearOnDownloadListener(app.getAppId());
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            synchronized (DownloadManager.class) {
                for (OnDownloadListener listener : list) {
                    listener.onError(ex, isOnCallback);
                }
                // Listeners are cleared before state 4 is saved, so a retry starts with an empty
                // listener list.
                DownloadManager.this.clearOnDownloadListener(app.getAppId());
                app.BTN_STATUS = 4;
                AppInfoDbHelper.newInstance(context).saveOrUpdate(app);
            }
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            for (OnDownloadListener listener : list) {
                listener.onCancelled(cex);
            }
            // A pause ends here: toast, state 3 saved, listeners cleared, and the flag set until
            // onFinished resets it.
            showToast("已暂停");
            Log.i("json", "onDownload = onCancelled()");
            app.BTN_STATUS = 3;
            AppInfoDbHelper.newInstance(context).saveOrUpdate(app);
            DownloadManager.this.clearOnDownloadListener(app.getAppId());
            cancelled = true;
        }

        @Override
        public void onFinished() {
            cancelled = false;
        }

        @Override
        public void cancel() {
        }
    }

    /**
     * Creates the list on first use; duplicates are not checked, so adding one listener twice
     * delivers each event twice, and a null listener throws on setApp.
     */
    public void putMapListener(AppInfo app, OnDownloadListener listener) {
        List<OnDownloadListener> list = mapListener.get(app.getAppId());
        if (list == null) {
            list = new ArrayList<>();
            mapListener.put(app.getAppId(), list);
        }
        listener.setApp(app);
        list.add(listener);
    }

    /**
     * 把应用加入到dmListApps集中。
     */
    private void addAppToDMListApp(AppInfo app) {
        // A linear scan by app id; if the id is present the existing entry stays and the new
        // object is not stored.
        boolean isExist = false;
        for (int i = 0; i < dmListApps.size(); i++) {
            if (app.getAppId().equals(dmListApps.get(i).getAppId())) {
                isExist = true;
                break;
            }
        }
        if (!isExist)
            dmListApps.add(app);
    }

    /**
     * 把dmListApps中对应应用的下载状态和进度复制给listApps
     */
    public void setAppParamsInDmList(List<AppInfo> listApps) {
        if (listApps == null) return;
        for (int i = 0; i < listApps.size(); i++) {
            AppInfo app = listApps.get(i);
            // Each row is reset to 0 first, so rows absent from dmListApps show 0; a match copies
            // state and sizes, e.g. state 2 with 40 of 100 bytes becomes state 2, 40, 100.
            app.BTN_STATUS = 0;
            for (int j = 0; j < dmListApps.size(); j++) {
                AppInfo appInDownload = dmListApps.get(j);
                if (app.getAppId().equals(appInDownload.getAppId())) {
                    app.BTN_STATUS = appInDownload.BTN_STATUS;
                    app.setDownloadedLength(appInDownload.getDownloadedLength());
                    app.setDownloadTotal(appInDownload.getDownloadTotal());
                    break;
                }
            }
        }
    }

    /**
     * 给下载中的任务设置可以设置进度条的DownloadListener
     */
    public void putDownloadListenr(ListView listview, List<AppInfo> listApps) {
        if (listApps == null) return;
        for (int i = 0; i < listApps.size(); i++) {
            AppInfo app = listApps.get(i);
            // Only rows in state 1 or 2 get a listener, built with the ListView and the row index
            // i.
            if (app.BTN_STATUS == 2 || app.BTN_STATUS == 1)
                putMapListener(app, new DownloadListenerImpl(listview, i));
        }
    }

    /**
     * Same as above; the listeners get this fromType.
     */
    public void putDownloadListenr(ListView listview, List<AppInfo> listApps, int fromType) {
        if (listApps == null) return;
        for (int i = 0; i < listApps.size(); i++) {
            AppInfo app = listApps.get(i);
            if (app.BTN_STATUS == 2 || app.BTN_STATUS == 1)
                putMapListener(app, new DownloadListenerImpl(listview, i, fromType));
        }
    }

    /**
     * 清空并移除该应用的下载监听器
     */
    private void clearOnDownloadListener(String appId) {
        // Clearing the list as well as removing it stops an OnRequestCallBack that still holds it
        // from notifying those listeners.
        List<OnDownloadListener> list = mapListener.get(appId);
        if (list != null) {
            list.clear();
            mapListener.remove(appId);
        }
    }

    private void startApp(String packageName) {
        Intent mainIntent = context.getPackageManager().
                getLaunchIntentForPackage(packageName);
        // FLAG_ACTIVITY_NEW_TASK is needed because the stored context may not be an Activity.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(mainIntent);
    }

    /**
     * 注册广播接收者
     */
    public void registerReceiver(Context context, List<AppInfo> listApps, BaseAdapter adapter, String receiverTag) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry package: URIs, so without this scheme the filter would match
        // none of them.
        filter.addDataScheme("package");
        PackageReceiver receiver = new PackageReceiver();
        receiver.setAdapter(adapter);
        receiver.setListApps(listApps);
        context.registerReceiver(receiver, filter);
        // The receiver is kept under its tag so the tag-based unregisterReceiver can remove it.
        mapReceiver.put(receiverTag, receiver);
    }

    public void unregisterReceiver(Context context, String receiverTag) {
        if (mapReceiver.get(receiverTag) != null) {
            context.unregisterReceiver(mapReceiver.get(receiverTag));
            mapReceiver.remove(receiverTag);
        }
    }

    /**
     * 注册广播接收者
     */
    public void registerReceiver(Context context, BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        context.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        try {
            // Exceptions are swallowed, so unregistering a receiver that is not registered passes
            // silently.
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
        }
    }

    /**
     * Updates the shared rows of one screen list: on package added the first matching row becomes
     * 7, on removed 5, followed by an adapter refresh.
     */
    class PackageReceiver extends BroadcastReceiver {

        private List<AppInfo> listApps;
        private BaseAdapter adapter;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Does nothing until both the list and adapter are set, which the tag-based
            // registerReceiver does before registering.
            if (listApps == null || adapter == null) {
                return;
            }
            // The data string has the form "package:com.example.game", so it is compared with
            // that prefix added to the package name.
            String packagename = intent.getDataString();
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                for (AppInfo app : listApps) {
                    if (packagename.equals("package:" + app.getPackageName())) {
                        app.BTN_STATUS = 7;
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                for (AppInfo app : listApps) {
                    if (packagename.equals("package:" + app.getPackageName())) {
                        app.BTN_STATUS = 5;
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }

        public List<AppInfo> getListApps() {
            return listApps;
        }

        public void setListApps(List<AppInfo> listApps) {
            this.listApps = listApps;
        }

        public BaseAdapter getAdapter() {
            return adapter;
        }

        public void setAdapter(BaseAdapter adapter) {
            this.adapter = adapter;
        }
    }

    /**
     * 设置允许时删除安装包文件，不关联数据库
     */
    public void deleteApkFromSDCRAD(AppInfo app) {
        // Only acts when the delete-apk setting is on; the database row and BTN_STATUS are left as
        // they are.
        if (SPManager.isDeleteApk(context)) {
            CommonUtils.deleteApkFromSdcard(getFullFileName(app.getPackageName()));
            showToast("安装包删除成功");
        }
    }

    public List<AppInfo> getDmListApps() {
        return dmListApps;
    }

    public void setDmListApps(List<AppInfo> dmListApps) {
        this.dmListApps = dmListApps;
    }

    public OnDownloadManagerSuccessReceiver getOnDownloadManagerSuccessReceiver() {
        return onDownloadManagerSuccessReceiver;
    }

    public void setOnDownloadManagerSuccessReceiver(OnDownloadManagerSuccessReceiver onDownloadManagerSuccessReceiver) {
        this.onDownloadManagerSuccessReceiver = onDownloadManagerSuccessReceiver;
    }

    private void showToast(String msg) {
        ToolDialog.ShowToast(context, msg);
    }

    /**
     * 当下载队列超过最大数量后，在下载队列中添加最后一个时出现
     */
    private void showOverMaxThreadNumToast() {
        // Counts in-memory apps in state 1 or 2, including the one just added; with a maximum of
        // 3, four such apps show the toast and three do not.
        int download_num = 0;
        for (AppInfo appInfo : dmListApps) {
            if (appInfo.BTN_STATUS == 2
                    || appInfo.BTN_STATUS == 1)
                download_num++;
        }
        if (download_num > Integer.parseInt(SPManager.getMaxNum(context))) {
            showToast("任务数已满，已加入下载，请稍后...");
        }
    }

    public interface OnDownloadManagerSuccessReceiver {

        /**
         * 应用下载成功时回调
         */
        void onSuccess(AppInfo app);
    }

    /**
     * Order matters: the in-memory list must be reloaded before setAppParamsInDmList copies from
     * it, and listeners attach only after states are copied.
     */
    public void onActivityResume(Context context, List<AppInfo> list, ListView listview, BaseAdapter adapter) {
        onActivityResume(context);
        if (list != null) {
            checkListAppsInstalled(list);
            setAppParamsInDmList(list);
            putDownloadListenr(listview, list);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void onActivityResume(Context context) {
        // The first-call reset runs before the reload, so the in-memory list gets the
        // already-reset states.
        setBTN_STATUSToBTN_CONTINUE(context);
        initListAppsFromDb(context);
    }

    /**
     * 获取当前任务数量
     */
    public int getDownloadCount(Context context) {
        // Counts all database rows except those whose btnStatus is 7.
        List<AppInfo> listApps = AppInfoDbHelper.newInstance(context).findAll("btnStatus!=?", new String[]{"7"});
        return listApps.size();
    }

    /**
     * With a null context the name falls back to "melvilia". For example, "melvilia" + "1.2" + ".apk"
     * becomes "melvilia1.2.apk" under the download path.
     */
    public static String getMelviliaFullName(Context context, String version, String endSuffix) {
        String packageName = "melvilia";
        if (context != null) {
            packageName = context.getPackageName();
        }
        // The directory always comes from MelviliaTool.context; the context argument only chooses
        // the package name.
        return Constant.SDCard.getDownloadPath(MelviliaTool.context) + packageName + version + endSuffix;
    }

    /**
     * 独立的文件下载方法，与应用下载任务互不关联
     */
    public static Callback.Cancelable download(String url, String autoFilename, Callback.CommonCallback callbackListener) {

        // Standalone: the request is not put in any map, row or listener list, so only the
        // caller's returned handle can cancel it.
        String realUrl = HttpDNSManager.getInstance().getIpByHostAsync(url);

        String newUrl = url;
        if (!TextUtils.isEmpty(realUrl)) {
            newUrl = HttpDNSManager.contactIpWithUrl(url, realUrl);
            Log.i("json", "newUrl:" + newUrl);
        }

        RequestParams params = new RequestParams(newUrl);
        // Unlike app downloads this enables auto resume and fast cancel and sets a 15000 ms
        // connect timeout; it uses the client's default executor.
        params.setAutoResume(true);
        params.setAutoRename(false);
        params.setConnectTimeout(15000);
        params.setSaveFilePath(autoFilename);
        params.setCancelFast(true);
        if (!TextUtils.isEmpty(realUrl)) {
            params.setHeader("host", HttpDNSManager.getHost(url));
        }
        params.setRedirectHandler(new RedirectHandlerImpl());
        return x.http().get(params, callbackListener);
    }
}
