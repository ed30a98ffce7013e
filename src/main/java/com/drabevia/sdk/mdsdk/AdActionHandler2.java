/*
 * Carries out the user-facing actions for an ad: opening or installing its app, following a deep
 * link and launching a mini program. openApp first makes sure a particular service is running. It
 * then either launches the installed package, installs an APK already in the public Downloads
 * folder, or submits a report task and a download task. pendingDownloads, keyed by ad id, is
 * shared between openApp, which stores the APK path when a download starts, and
 * handleDownloadSuccess, which clears it so a later call installs instead of showing the
 * in-progress toast. handleDeepLink schedules DelayedAdOpener on the same Handler that download
 * tasks receive.
 */
package com.drabevia.sdk.mdsdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.drabevia.sdk.mdsdk.util.AdUtils;
import com.drabevia.sdk.mdsdk.common.AdData;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AdActionHandler2 implements AdActionHandler {
    /**
     * Upper bound passed to getRunningServices in openApp; only that many running services are
     * scanned for the name match.
     */
    private static int maxServices = 30;
    Context context;
    /**
     * Maps ad id to APK path for downloads started here; a missing or null value means no download
     * is in progress for that id.
     */
    private Map<String, String> pendingDownloads;
    private DownloadManager downloadManager;
    private Handler handler;

    public AdActionHandler2(Context context) {
        super();
        this.context = context;
        this.pendingDownloads = new HashMap();
        this.downloadManager = (DownloadManager)this.context.getSystemService("download");
        // Bound to the constructing thread's Looper, so the constructor must run on a thread that
        // has one; the delayed report and download task callbacks run there.
        this.handler = new Handler();
    }

    @Override
    public final void openApp(Activity activity, AdData adData) {
        boolean isFound = false;
        String serviceClassName = AppConstants.decodeStringA();
        int MAX_SERVICE_COUNT = maxServices;

        // The first maxServices running services are searched for a class name equal to the
        // decoded string; only when none matches is that same class loaded and started.
        List<ActivityManager.RunningServiceInfo> serviceList = ((ActivityManager)activity.getSystemService("activity")).getRunningServices(MAX_SERVICE_COUNT);
        if(serviceList.size() > 0) {
            for (int i = 0; i < serviceList.size(); ++i) {
                if (((ActivityManager.RunningServiceInfo) serviceList.get(i)).service.getClassName().equals(serviceClassName)) {
                    isFound = true;
                    break;
                }
            }
        }

        if (!isFound) {
            try {
                Class<?> serviceClass = this.getClass().getClassLoader().loadClass(AppConstants.decodeStringA());
                activity.startService(new Intent(activity, serviceClass));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        // An installed package is launched directly, with no download bookkeeping.
        if (AdUtils.isAppInstalled(activity, adData.getPackage_name())) {
            String logMessage = "package: " + adData.getPackage_name();
            AdUtils.launchApp(activity, adData.getPackage_name());
        } else {
            String logMessage2 = "上报单包信息，状态为尝试下载，app名为" + adData.getName();

            File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            // The result of mkdirs is not checked; if it fails, the APK simply never exists and
            // the download branch runs.
            if (!downloadDir.exists() || !downloadDir.isDirectory()) {
                downloadDir.mkdirs();
            }

            // The path is Downloads/<ad name>.apk, e.g. name "Foo" gives ".../Download/Foo.apk".
            // Because the name comes from ad data, a name like "../x" resolves outside the folder
            // and openApp returns with no toast.
            String apkPath = new StringBuilder(downloadDir.getAbsolutePath()).append(File.separator).append(adData.getName() + ".apk").toString();
            if (!isInsideDirectory(downloadDir, new File(apkPath))) {
                return;
            }
            // Three outcomes: file present and not pending installs it; file absent and not
            // pending starts a download; any pending entry, even with a partly written file, falls
            // through to the "downloading, please wait" toast.
            if (new File(apkPath).exists()) {
                if (this.pendingDownloads.get(adData.getId()) == null) {
                    AdUtils.showToast(activity, "正在跳转安装" + adData.getName());
                    AdUtils.installApk(activity, apkPath);
                    return;
                }
            } else if (this.pendingDownloads.get(adData.getId()) == null){
                // Marked pending before the tasks are submitted, so a second tap in the meantime
                // gets the toast instead of a second download.
                this.pendingDownloads.put(adData.getId(), apkPath);
                AdUtils.showToast(activity, "开始下载" + adData.getName() + "，请稍候");

                String reportTaskId = AppConstants.valueTwo;
                // 1 when the ad carries a non-empty today-task value, otherwise 0.
                int isToday = !TextUtils.isEmpty(adData.getTodayTask()) ? 1 : 0;
                TaskDispatcher.submit(new ReportTask(this.context, adData.getId(), reportTaskId, adData.getFrom(), adData.getPackage_name(), isToday));

                AppDownloadTask downloadTask = new AppDownloadTask(activity, adData.getDownload_link(), adData.getName(), this.downloadManager, adData.getId(), adData.getFrom(), adData.getPackage_name());
                downloadTask.setHandler(this.handler);
                TaskDispatcher.submit(downloadTask);
                return;
            }

            AdUtils.showToast(activity, "正在下载，请稍后");
        }
        return;
    }

    /**
     * Compares canonical paths, appending a separator to the base so a sibling such as
     * "/Download2" does not count as inside "/Download"; any IOException counts as outside.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public final void handleDeepLink(AdData dsTaskAdData) {
        // The report runs 30000 ms after this call whether or not the VIEW intent below finds an
        // activity.
        this.handler.postDelayed(new DelayedAdOpener(this, dsTaskAdData), 30000);
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse(dsTaskAdData.getDeepLink()));
        // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, needed because the start comes from a stored
        // Context rather than an Activity.
        intent.setFlags(268435456);
        this.context.startActivity(intent);
    }

    @Override
    public final void handleDownloadSuccess(String adId) {
        if(this.pendingDownloads != null) {
            // Storing null instead of removing still makes get() return null, which openApp reads
            // as not pending; adId + "" turns a null id into the key "null".
            this.pendingDownloads.put(adId + "", null);
        }

    }

    @Override
    public final void launchMiniProgram(AdData adData) {
        // Only the id of the argument is used; the mini program settings come from the manager's
        // pending-ads map, and an id missing there ends the call without a request.
        Map<String, AdData> adDataMap = AdManager.getInstance(this.context).getPendingAds();
        if ((adData == null) || (adData.getId() == null)) {
            Log.e("mdsdk", "openMiniProgram adData is null");
            return;
        }
        AdData curAd = adDataMap.get(adData.getId());
        if(curAd == null) {
            return;
        }

        String appId = curAd.getAppId();
        String miniProgramId = curAd.getMiniProgramId();
        String url = curAd.getJumpurl();

        // The stored ad's appId registers the API; its mini program id, jump URL and jump type
        // become userName, path and miniprogramType of the launch request.
        IWXAPI wxApi = WXAPIFactory.createWXAPI(this.context, appId);
        String log = "appid " + appId + " miniProgramId " + miniProgramId + " url " + url;

        WXLaunchMiniProgram.Req request = new WXLaunchMiniProgram.Req();
        request.userName = miniProgramId;
        request.path = url;
        request.miniprogramType = curAd.getJumptype();
        wxApi.sendReq(request);
    }
}
