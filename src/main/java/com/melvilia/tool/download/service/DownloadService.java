/*
 * Android service that checks a server for a newer app version and downloads the APK. Work arrives
 * through the "cmd" intent extra. START and SILENCE_START run a version check when no UpdateInfo
 * is cached, or else download the cached version; STOP cancels the running download. State lives
 * in static fields shared with callers (the manager, the cached UpdateInfo and one listener),
 * while the instance field cancelable marks an in-flight download and is cleared by each terminal
 * callback. A file already on disk or newly downloaded is passed on only after it passes the MD5
 * check, and the version-name or package check; otherwise it is deleted. Static helpers let an
 * activity run the same check and show update dialogs.
 */
package com.melvilia.tool.download.service;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.melvilia.tool.MelviliaTool;
import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.Tools;
import com.melvilia.tool.download.DownloadManager;
import com.melvilia.tool.download.mode.UpdateInfo;
import com.melvilia.tool.download.utils.CommonUtils;
import com.melvilia.tool.download.utils.Constant;
import com.melvilia.tool.download.utils.FileMD5Utils;
import com.melvilia.tool.ToolNetwork;
import com.melvilia.tool.download.utils.PackageUtils;
import org.xutils.common.Callback;
import com.melvilia.tool.getmobileinfo.IDKeyUtils;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.tool.json.JSONUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DownloadService extends Service {

    public static final String CMD_START = "START";
    public static final String CMD_STOP = "STOP";
    /**
     * In silent mode the listener is detached and the download starts only on network type 1.
     */
    public static final String CMD_SILENCE_START = "SILENCE_START";
    /**
     * Single listener shared by every instance; it is replaced by setmRequestCallback and set to
     * null for a silent start.
     */
    private static RequestCallback mRequestCallback;
    public static DownloadManager manager;
    /**
     * Result of the last check whose response was OK, reused so START can download without asking
     * the server again.
     */
    private static UpdateInfo updateInfo;
    /**
     * Non-null while a download is running; START and download() use it to avoid starting a second
     * one.
     */
    private Callback.Cancelable cancelable;
    private final IBinder mBinder = new LocalBinder();
    /**
     * Last command received; download() reads it to decide whether the network type must be
     * checked.
     */
    public String cmd;
    public String fileName;

    public DownloadService() {
    }


    public class LocalBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    /**
     * The shared manager is created before the start request, so the caller gets it back at once;
     * onStartCommand later reads the "cmd" extra.
     */
    public static DownloadManager startService(Context context, String cmd) {
        if (manager == null) {
            manager = DownloadManager.getInstance(context);
        }

        Intent intent = new Intent();
        intent.putExtra("cmd", cmd);
        intent.setClass(context, DownloadService.class);
        context.startService(intent);
        return manager;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind when a client binds again.
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The storage path must be set before getFileName builds any APK path.
        Constant.SDCard.initSdCardPath(this);
    }

    /**
     * Service-side check: when status is 1, the download starts at once without any dialog.
     */
    private void appVersionCheck() {
        requestUpdateVersion(this, new OnUpdateListener<UpdateInfo>() {
            @Override
            public void onUpdateListener(UpdateInfo t) {
                if (t.getUpdateStatus() == 1) {
                    download(t);
                }
            }
        });
    }


    public void download(UpdateInfo info) {
        String url = info.getNewUrl();
        // The target path is built from the version name plus ".apk", so each version gets its own
        // file.
        fileName = getFileName(info.getVersionName(), ".apk");
        // An existing valid APK is handed over only when a listener is set; without one, a bad
        // file may still be deleted but the code goes on to download.
        if (isApkExists(DownloadService.this, info, fileName) && mRequestCallback != null) {
            File file = new File(fileName);
            mRequestCallback.onSuccess(file);
            return;
        }

        // Nothing happens when the URL is null or a download is already running.
        if (url != null && cancelable == null) {
            if (CMD_SILENCE_START.equals(cmd)) {
                int nettype = ToolNetwork.getNetworkType(this);
                // For any other network type in silent mode, no download starts and cancelable
                // stays null.
                if (1 == nettype) {
                    cancelable = DownloadManager.download(url, fileName, new OnRequestCallBack(info));
                }
            } else {
                cancelable = DownloadManager.download(url, fileName, new OnRequestCallBack(info));
            }
        }
    }


    /**
     * apk包是否已经存在，如果存在，判断版本号和MD5是否正确，错误就删除。
     */
    public static boolean isApkExists(Context context, UpdateInfo updateInfo, String fileName) {
        // A null context or info, or an empty name, gives false without touching the disk.
        if (context == null || updateInfo == null || TextUtils.isEmpty(fileName)) {
            return false;
        }
        boolean flag = false;
        File file = new File(fileName);
        if (file.exists()) {
            // Concatenating with "" turns a null result into the text "null", so equals and
            // equalsIgnoreCase never run on a null receiver.
            String fileVerCode = "" + CommonUtils.getVersionNameFromApk(context, fileName);
            String fileMd5 = "" + FileMD5Utils.getFileMD5(file);

            if (fileVerCode.equals(updateInfo.getVersionName())
                    && fileMd5.equalsIgnoreCase(updateInfo.getFilemd5())
                    ) {
                flag = true;
            } else {
                // A file whose version or hash does not match is removed, so the next download
                // writes a fresh copy.
                file.delete();
            }
        }
        return flag;
    }

    /**
     * Adapter that forwards download events to mRequestCallback, validates the file on success and
     * clears cancelable on every end state.
     */
    class OnRequestCallBack implements Callback.CommonCallback<File>, Callback.ProgressCallback<File>, Callback.Cancelable {
        private boolean cancelled = false;
        private final UpdateInfo info;

        OnRequestCallBack(UpdateInfo info) {
            this.info = info;
        }

        private boolean isMd5Matched(File file) {
            // A missing info or file counts as a mismatch.
            if (info == null || file == null) {
                return false;
            }
            String fileMd5 = "" + FileMD5Utils.getFileMD5(file);
            return fileMd5.equalsIgnoreCase(info.getFilemd5());
        }

        @Override
        public void cancel() {
            // Clearing the slot lets a later START begin a new download.
            cancelable = null;
            if (mRequestCallback != null) {
                mRequestCallback.cancel();
            }
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void onWaiting() {
            if (mRequestCallback != null) {
                mRequestCallback.onWaiting();
            }
        }

        @Override
        public void onStarted() {
            if (mRequestCallback != null) {
                mRequestCallback.onStarted();
            }
        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
            if (mRequestCallback != null) {
                mRequestCallback.onLoading(total, current, isDownloading);
            }
        }

        @Override
        public void onSuccess(File file) {
            // Cleared before validation, so a new download can start even when this file is
            // rejected.
            cancelable = null;
            // The file must match the expected MD5 and pass PackageUtils.isApkOk for this app's
            // package name. Otherwise it is deleted and reported as an error with isCallback true.
            if (isMd5Matched(file)
                    && PackageUtils.isApkOk(DownloadService.this, DownloadService.this.getPackageName(), file.getPath())) {
                if (mRequestCallback != null) {
                    mRequestCallback.onSuccess(file);
                }
            } else {
                file.delete();
                if (mRequestCallback != null) {
                    mRequestCallback.onError(new Exception("apk is problem"), true);
                }
            }
        }

        @Override
        public void onError(Throwable throwable, boolean isCallback) {
            cancelable = null;
            if (mRequestCallback != null) {
                mRequestCallback.onError(throwable, isCallback);
            }
        }

        @Override
        public void onCancelled(Callback.CancelledException e) {
            // Marked here and reset to false in onFinished.
            cancelled = true;
            cancelable = null;
            Log.i("download", "下载完成 = onCancelled ");
            if (mRequestCallback != null) {
                mRequestCallback.onCancelled(e);
            }
        }

        @Override
        public void onFinished() {
            cancelled = false;
            cancelable = null;
            Log.i("download", "下载完成 = ");
            if (mRequestCallback != null) {
                mRequestCallback.onFinished();
            }
        }
    }

    /**
     * Does nothing when no download is in flight.
     */
    public void cancel() {
        if (cancelable != null) {
            cancelable.cancel();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_REDELIVER_INTENT below makes the system restart a killed service and deliver the
        // last intent again, so the same command runs again.
        if (intent != null) {
            cmd = intent.getStringExtra("cmd");
            if (CMD_STOP.equals(cmd)) {
                if (cancelable != null) {
                    cancelable.cancel();
                }
            } else if (CMD_START.equals(cmd)) {
                if (cancelable == null) {
                    if (updateInfo == null) {
                        appVersionCheck();
                    } else {
                        download(updateInfo);
                    }
                }
            } else if (CMD_SILENCE_START.equals(cmd)) {
                // Silent start runs without a listener, so progress and results are not forwarded.
                setmRequestCallback(null);
                if (cancelable == null) {
                    if (updateInfo == null) {
                        appVersionCheck();
                    } else {
                        download(updateInfo);
                    }
                }
            }
        }
        return Service.START_REDELIVER_INTENT;
    }


    public String getFileName(String vername, String ext) {
        return DownloadManager.getMelviliaFullName(this, vername, ext);
    }

    public static void setmRequestCallback(RequestCallback requestCallback) {
        DownloadService.mRequestCallback = requestCallback;
    }


    public static void setUpdateInfo(UpdateInfo updateInfo) {
        DownloadService.updateInfo = updateInfo;
    }

    public static UpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    /**
     * Activity variant: shows the update dialog when status is 1 and prints any exception thrown
     * while showing it.
     */
    public static void appVersionCheck(final Activity activity) {
        requestUpdateVersion(activity, new OnUpdateListener<UpdateInfo>() {
            @Override
            public void onUpdateListener(UpdateInfo t) {
                try {
                    if (t.getUpdateStatus() == 1) {
                        ToolDialog.showAppVersionCheckDialog(activity, t);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts the current version name, an id key and a manifest meta-data value, then calls the
     * listener once per response. An OK response is parsed into a new UpdateInfo and cached; a
     * non-OK response or a network error yields status -1.
     */
    public static void requestUpdateVersion(final Context context, final OnUpdateListener onUpdateListener) {
        Map<String, String> params = new HashMap<>();
        params.put("vername", CommonUtils.getVersionName(context));
        params.put("idKey", IDKeyUtils.getIDkey(context));
        params.put("statid", CommonUtils.getAppMetaData(context, "LUORI520_STAT_ID"));

        ToolHttp.dopost(params, MelviliaTool.BASE_URL_API + "v300/version/update.html", new IHttpRequest() {
            @Override
            public void onSucess(String data) {
                UpdateInfo updateInfo = new UpdateInfo();
                if (JSONUtils.isResponseOK(data)) {
                    JSONObject object = JSONUtils.formatJSONObjectWithData(data);
                    updateInfo.setContent(object.optString("content"));
                    updateInfo.setNewUrl(object.optString("newurl"));
                    updateInfo.setSize(object.optString("size"));
                    updateInfo.setPacknme(object.optString("packname"));
                    // optInt returns 0 for a missing key, so a response without "upgrade_status"
                    // reads as 0, which the two-button dialog reports as already up to date.
                    updateInfo.setRemind(object.optInt("remind"));
                    updateInfo.setUpdateStatus(object.optInt("upgrade_status"));
                    updateInfo.setVersionName(object.optString("vername"));
                    updateInfo.setFilemd5(object.optString("filemd5"));
                    DownloadService.setUpdateInfo(updateInfo);
                } else {
                    updateInfo.setUpdateStatus(-1);
                }
                onUpdateListener.onUpdateListener(updateInfo);
            }

            @Override
            public void onError(String msg) {
                UpdateInfo updateInfo = new UpdateInfo();
                updateInfo.setUpdateStatus(-1);
                onUpdateListener.onUpdateListener(updateInfo);
            }
        });
    }

    /**
     * Shows a two-button choice. The first button runs the check and, by status, shows the update
     * dialog (1), an up-to-date toast (0) or a failure toast (any other). The second button opens
     * a web page with the version code appended.
     */
    public static void checkAppVersionTwoBtnDialog(final Activity activity) {
        ToolDialog.showTwoBtnDialog(Html.fromHtml("请选择升级方式"),
                activity, "温馨提示", "立即升级", "网页升级", new ToolDialog.IDialogOkOnlickListener() {
                    @Override
                    public void onclick(View view) {
                        requestUpdateVersion(activity, new OnUpdateListener<UpdateInfo>() {
                            @Override
                            public void onUpdateListener(UpdateInfo t) {
                                if (t.getUpdateStatus() == 1) {
                                    setUpdateInfo(t);
                                    ToolDialog.showAppVersionCheckDialog(activity, t);
                                } else if (t.getUpdateStatus() == 0) {
                                    ToolDialog.ShowToast(activity, "已经是最新版本");
                                } else {
                                    ToolDialog.ShowToast(activity, "网络请求失败，请稍后再试");
                                }
                            }
                        });
                    }
                }, new ToolDialog.IDialogOkOnlickListener() {
                    @Override
                    public void onclick(View view) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("http://www.apphome.example/?ver" + Tools.getVersionCode(activity)));
                        // Starting only when some app can handle the view intent avoids
                        // ActivityNotFoundException.
                        if (intent.resolveActivity(activity.getPackageManager()) != null) {
                            activity.startActivity(intent);
                        }
                    }
                });
    }


    /**
     * One-method callback that receives the result of a version check.
     */
    public interface OnUpdateListener<T> {
        void onUpdateListener(T t);
    }

    /**
     * Merges the download callback interfaces, so one listener gets progress, result, cancel and
     * finish events.
     */
    public interface RequestCallback extends Callback.CommonCallback<File>, Callback.ProgressCallback<File>, Callback.Cancelable {

    }
}
