/*
 * Central singleton of the SDK. It keeps the application context, the action handler, the request
 * manager, and the maps that link download ids, packages, app ids and ad data; the broadcast
 * receivers read these maps back. init stores the app id, user id and key in the config
 * SharedPreferences and starts the IMEI upload, and list queries are forwarded to the request
 * manager. openOrDownLoadApps first gates on usage access and storage permissions, then either
 * fetches a signed ad link or records the task and opens the target app. The package-install
 * receiver is registered in the constructor and released by onAppExit.
 */
package com.drabevia.sdk.mdsdk;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.drabevia.sdk.mdsdk.common.AdData;
import com.drabevia.sdk.mdsdk.common.DownloadRecorder;
import com.drabevia.sdk.mdsdk.util.AdUtils;
import com.drabevia.sdk.mdsdk.util.SignUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdManager {
    // SDK版本信息
    static String sdkVersion = "1.2.4.4";
    public static boolean debugMode = false;
    public static boolean loggingEnabled = false;

    /**
     * Static so the install and download receivers can read these without an instance.
     * openOrDownLoadApps overwrites both on each call that passes its permission checks.
     * DownloadCompleteReceiver uses them only when a download has no value of its own in
     * downloadFromInfo.
     */
    static String currentPackageName;
    static String currentFrom;

    // 实例引用
    private static volatile AdManager instance;
    // 上下文
    protected Context appContext;
    /**
     * Performs the actual deep-link, app-open, mini-program and download-success actions; it is
     * built once in the constructor and kept for the singleton's whole life.
     */
    AdActionHandler actionHandler;

    /**
     * Non-null only while registered; onAppExit unregisters it and sets it to null, so a second
     * onAppExit call does not unregister twice.
     */
    private AppInstallReceiver installReceiver;
    private AdRequester adRequester;

    // 下载管理
    private final Map<Long, String> downloadIdToPackage;
    /**
     * Maps a DownloadManager id to an app id; DownloadCompleteReceiver reads it to report and to
     * notify handlers, while its sibling downloadIdToPackage holds the file name the receiver
     * installs from.
     */
    private final Map<Long, String> downloadIdToAppId;
    /**
     * Per download, a small map with the keys from and packageName; DownloadCompleteReceiver
     * prefers these over the static currentFrom and currentPackageName.
     */
    private final Map<Long, Map<String,String>> downloadFromInfo;
    // 广告数据
    final Map<String, AdData> adDataMap;
    private final Map<String, AdData> pendingAdData;
    /**
     * Maps a package name to an app id; AppInstallReceiver looks a freshly installed package up
     * here and reports only when it finds a non-empty id.
     */
    private final Map<String, String> packageAppIds;
    // 下载回调
    private AppDownloadListener downloadListener;
    // 权限对话框
    PermissionDialog permissionDialog;
    // 奖励监听器
    private RewardListener rewardListener = null;
    // Token
    String token = "";
    // 初始化状态
    boolean initialized = false;

    /**
     * Keeps only the application context, so the singleton does not hold on to the Activity it was
     * first created with; the action handler is still given the context passed in.
     */
    private AdManager(Context context) {
        this.appContext = context.getApplicationContext();
        this.actionHandler = new AdActionHandler2(context);
        adRequester = new AdRequestManager();

        // 初始化下载管理
        downloadIdToPackage = new HashMap<>();
        downloadIdToAppId = new HashMap<>();
        adDataMap = new HashMap<>();
        pendingAdData = new HashMap<>();
        packageAppIds = new HashMap<>();
        downloadFromInfo = new HashMap<>();

        AdUtils.init(appContext);

        currentFrom = "";
        currentPackageName = "";

        // 注册应用安装/卸载监听
        if (installReceiver == null) {
            IntentFilter installFilter = new IntentFilter();
            installFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            installFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            installFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            // Package broadcasts carry a package: URI, so without this data scheme the filter
            // would match none of the three actions.
            installFilter.addDataScheme("package");

            installReceiver = new AppInstallReceiver();
            appContext.registerReceiver(installReceiver, installFilter);
        }
    }

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first read see a fully
     * built object, and the second check inside the lock stops two threads from each creating one.
     * The context of the first call is the one used; contexts passed later are ignored.
     */
    public static AdManager getInstance(Context context) {
        AdManager result = instance;
        if (result == null) {
            synchronized (AdManager.class) {
                result = instance;
                if (result == null) {
                    instance = result = new AdManager(context);
                }
            }
        }
        return result;
    }

    final AppDownloadListener getDownloadListener() {
        return this.downloadListener;
    }

    final Map<Long, String> getDownloadAppIds() {
        return downloadIdToAppId;
    }

    final Map<Long, String> getDownloadPackages() {
        return downloadIdToPackage;
    }

    public final Map<Long, Map<String,String>> getFromMap() {
        return downloadFromInfo;
    }

    /**
     * Called by DownloadCompleteReceiver whenever a tracked download has a non-empty app id,
     * including downloads that did not end successfully.
     */
    final void handleDownloadSuccess(String appId) {
        actionHandler.handleDownloadSuccess(appId);
    }

    final Map<String, AdData> getPendingAds() {
        return pendingAdData;
    }

    final Map<String, String> getPackageAppIds() {
        return this.packageAppIds;
    }

    /**
     * Reads from the preferences file named by AppConstants.configKey; a missing key yields an
     * empty string, never null.
     */
    final String getStringPref(String key) {
        SharedPreferences prefs = appContext.getApplicationContext().getSharedPreferences(AppConstants.configKey, Context.MODE_PRIVATE);
        return prefs.getString(key, "");
    }

    /**
     * commit writes synchronously on the calling thread, so a following getStringPref in the same
     * flow sees the new value.
     */
    private void saveString(String key, String value) {
        SharedPreferences prefs = appContext.getApplicationContext().getSharedPreferences(AppConstants.configKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    final RewardListener getRewardListener() {
        return rewardListener;
    }

    final Map<String, AdData> getAdDataMap() {
        return adDataMap;
    }

    /**
     * Requests the signed link for one ad. The caller's callback is wrapped in InitCallBack and
     * then in SignRequestCallBack, and the HTTP result flows back through that chain. Before
     * initialization this call only re-runs init with the stored app id and user id; no request is
     * sent and the callback is not invoked, so the link is fetched only on a later call.
     */
    final void requestAdLink(Activity activity, CommonCallBack callback, String appId, String packageName, String from) {
        InitCallBack initCallBack = new InitCallBack(this, callback);
        if (!this.initialized) {
            String currentAppId = this.getStringPref(AppConstants.appIdKey);
            String currentUserId = this.getStringPref(AppConstants.userIdKey);
            this.init(activity, currentAppId, currentUserId);
        } else {
            // Milliseconds since the epoch; this value becomes the time field of the signed
            // message.
            long currentTime = System.currentTimeMillis();
            // 构建设备信息
            JSONObject deviceInfo = new JSONObject();
            // A JSONException leaves deviceInfo partly filled, and the request still goes out with
            // whatever fields were added before the failure.
            try {
                deviceInfo.put("bright", "" + AdUtils.getBrightness(activity));
                deviceInfo.put("connectionType", AdUtils.getConnectionType(activity));
                deviceInfo.put("operatorType", AdUtils.getOperatorType(activity));
                deviceInfo.put("screenWidth", AdUtils.getScreenWidth(activity));
                deviceInfo.put("screenHeight", AdUtils.getScreenHeight(activity));
                deviceInfo.put("density", AdUtils.getDensity(activity));
                deviceInfo.put("userAgent", AdUtils.getUserAgent(activity));
                deviceInfo.put("vendor", Build.BRAND);
                deviceInfo.put("model", Build.MODEL);
                deviceInfo.put("osVersion", Build.VERSION.RELEASE);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The fields are joined without URL-encoding, in a fixed order, and then signed, so
            // changing the order or a field name changes the signature. For example appId 12, from
            // a, package p and a stored app id 7 give
            // applinkid=12&time=<ms>&extra={...}&from=a&package=p&cid=7.
            String message = "applinkid=" + appId + "&time=" + currentTime + "&extra=" + deviceInfo.toString() + "&from=" + from + "&package=" + packageName +
                    "&cid=" +
                    this.getStringPref(AppConstants.appIdKey);
            // The URL carries only the token and the URL-encoded signature; the message fields
            // themselves are not appended here.
            String subUrl = AppConstants.getAppLinkUrl() + this.token + "&sign=" + URLEncoder.encode(SignUtils.sign(message));
            SignRequestCallBack signCallBack = new SignRequestCallBack(this, initCallBack);
            AdUtils.httpGet(subUrl, signCallBack);
        }
    }

    /**
     * The three-argument init skips the empty user id, so any previously stored user id is kept.
     */
    public final void init(Activity activity, String appId) {
        this.init(activity, appId, "");
    }

    /**
     * Empty or null arguments do not overwrite stored values, which lets requestAdLink and the
     * list methods call init again with whatever is already saved. The IMEI upload then runs with
     * InitTask as its completion.
     */
    public final void init(Activity activity, String appId, String userId) {
        if (!TextUtils.isEmpty(appId)) {
            this.saveString(AppConstants.appIdKey, appId);
        }

        if (!TextUtils.isEmpty(userId)) {
            this.saveString(AppConstants.userIdKey, userId);
        }

        InitTask task = new InitTask(this);
        adRequester.uploadImeiIfChanged(activity, task);
    }

    /**
     * Stores values by the same rules as the three-argument init, plus the key, but completes
     * through PermissionInitTask. The upload starts before any permission prompt, so it runs with
     * whatever permissions are granted at that moment.
     */
    public final void init(Activity activity, String appId, String userId, String key) {
        if (!TextUtils.isEmpty(appId)) {
            this.saveString(AppConstants.appIdKey, appId);
        }

        if (!TextUtils.isEmpty(userId)) {
            this.saveString(AppConstants.userIdKey, userId);
        }

        if (!TextUtils.isEmpty(key)) {
            this.saveString(AppConstants.appKeyKey, key);
        }

        PermissionInitTask task = new PermissionInitTask(this);
        adRequester.uploadImeiIfChanged(activity, task);

        // Only the first missing permission is requested per call, checked in the order phone
        // state, Wi-Fi state, Wi-Fi change, with request codes 1, 2 and 3. A result of 0 means
        // PERMISSION_GRANTED, and later permissions are asked for only on a later call.
        if (Build.VERSION.SDK_INT >= 23 &&
                ContextCompat.checkSelfPermission(this.appContext, Manifest.permission.READ_PHONE_STATE) != 0) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
        } else if (Build.VERSION.SDK_INT >= 23 &&
                ContextCompat.checkSelfPermission(this.appContext, Manifest.permission.ACCESS_WIFI_STATE) != 0) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_WIFI_STATE}, 2);
        } else if (Build.VERSION.SDK_INT >= 23 &&
                ContextCompat.checkSelfPermission(this.appContext, Manifest.permission.CHANGE_WIFI_STATE) != 0) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CHANGE_WIFI_STATE}, 3);
        }

        return;
    }

    public final boolean isInitialized() {
        return this.initialized;
    }

    /**
     * Unregisters the install receiver and cancels every tracked download through
     * DownloadManager.remove. The tracking maps are left as they are.
     */
    public final void onAppExit() {
        // 释放APP安装广播
        if (this.installReceiver != null) {
            this.appContext.unregisterReceiver(this.installReceiver);
            this.installReceiver = null;
        }

        Map<Long, String> downloads = this.downloadIdToPackage;
        DownloadManager manager = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
        if (downloads != null && downloads.size() > 0) {
            Iterator<Entry<Long, String>> iterator = downloads.entrySet().iterator();
            while (iterator.hasNext()) {
                Entry<Long, String> entry = iterator.next();
                Long downloadId = entry.getKey();
                // Non-positive ids are skipped.
                if (manager != null && downloadId > 0L) {
                    manager.remove(downloadId);
                }
            }
        }
    }

    /**
     * Launches an ad's deep link once the needed grants exist. On API 21+ where a usage-access
     * settings screen is available, a missing grant opens that screen with a toast and ends the
     * call. On API 23+ a missing write storage permission, then a missing read one, is requested
     * and the call ends. Because each check returns, the caller has to call again after the user
     * grants access. An ad without a deep link is silently ignored.
     */
    public final void onWakeUpApps(Activity activity, AdData adData) {
        if (Build.VERSION.SDK_INT >= 21 &&
                AdUtils.hasUsageAccessOption(activity)) {
            if (!AdUtils.isUsageAccessGranted(activity)) {
                // 打开"有权查看使用情况"的页面
                activity.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
                AdUtils.showToast(activity, "请开启有权查看使用情况权限");
                return;
            }
        }

        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != 0) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return;
            }

            if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.READ_EXTERNAL_STORAGE) != 0) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                return;
            }
        }

        if (adData.getDeepLink() != null) {
            actionHandler.handleDeepLink(adData);
        }

    }

    /**
     * Requires the WeChat package to be installed, a non-null adData and a non-null id; otherwise
     * it only logs or shows a toast and nothing is launched.
     */
    public final void openMiniProgram(Activity activity, AdData adData) {
        String wxPackageName = "com.tencent.mm";
        boolean isWeChatInstalled = AdUtils.isAppInstalled(activity, wxPackageName);
        if (isWeChatInstalled) {
            if (adData != null) {
                String appId = adData.getId();
                Log.e("mdsdk", "openMiniProgram");
                if (appId != null) {
                    actionHandler.launchMiniProgram(adData);
                }
            } else {
                Log.e("mdsdk", "adData is null");
            }
        } else {
            AdUtils.showToast(activity, "微信没有安装");
        }
    }

    /**
     * Starts an ad task. Type 1 opens the app directly from the cached AdData; any other type
     * first fetches a signed link through requestAdLink. Both paths must first pass the
     * usage-access and storage permission gates, and each failed gate ends the call.
     */
    public final void openOrDownLoadApps(Activity activity, AdData data, int type) {
        try {
            PackageManager packageManager = appContext.getPackageManager();
            // The result is unused. The call throws IllegalArgumentException when the system
            // downloads provider package does not exist, which lands in the catch below and shows
            // the unsupported-device toast.
            packageManager.getApplicationEnabledSetting("com.android.providers.downloads");
            String appName = this.getStringPref("app_name");
            String iconUrl = this.getStringPref("iconUrl");
            OpenAppCallBack callBack = new OpenAppCallBack(this, activity, appName, data, type);
            // A new dialog is built on every call and replaces the previous one in
            // permissionDialog, even when it is never shown; OpenAppCallBack carries the original
            // arguments.
            permissionDialog = new PermissionDialog(activity, null, "请开启" + appName + "有权查看使用情况权限", callBack);

            // This check and the next use the same condition: the first shows the dialog and the
            // second ends the call, so without usage access the method stops right after showing
            // the dialog.
            if (Build.VERSION.SDK_INT >= 21 &&
                    AdUtils.hasUsageAccessOption(activity)) {
                if (!AdUtils.isUsageAccessGranted(activity)) {
                    this.permissionDialog.show(appName, iconUrl);
                }
            }

            if (Build.VERSION.SDK_INT >= 21 &&
                    AdUtils.hasUsageAccessOption(activity)) {
                if (!AdUtils.isUsageAccessGranted(activity)) {
                    return;
                }
            }

            // On API 23+ write and then read storage permission are requested one at a time, both
            // with request code 1, and each request ends the call.
            if (Build.VERSION.SDK_INT >= 23) {
                if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != 0) {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    return;
                }

                if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.READ_EXTERNAL_STORAGE) != 0) {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                    return;
                }
            }

            AdUtils utilObj = new AdUtils();
            String adId = data.getId();
            // The statics are set before branching so that receivers firing for this task can fall
            // back to them.
            currentFrom = data.getFrom();
            currentPackageName = data.getPackage_name();
            if (type != 1) {
                AdTaskDataCallback taskDataCallBack = new AdTaskDataCallback(this, adId, utilObj, type, data, activity);
                this.requestAdLink(activity, taskDataCallBack, adId, data.getPackage_name(), data.getFrom());
            } else {
                // Package, id, duration and source come from the cached AdData, not from the
                // argument. If the id is not in adDataMap, adObj is null and the resulting
                // exception is caught and logged below.
                AdData adObj = this.getAdDataMap().get(adId);
                utilObj.setPackageName(adObj.getPackage_name());
                utilObj.setId(adObj.getId());
                long adDuration = adObj.getDuration();
                // A non-positive duration falls back to the sign duration: duration 0 with
                // sign_duration 60 gives 60, while duration 30 is kept as is.
                if (adDuration <= 0L) {
                    adDuration = adObj.getSign_duration();
                }
                utilObj.setDuration(adDuration);
                utilObj.setActive(true);
                utilObj.setFrom(adObj.getFrom());

                CopyOnWriteArrayList<String> activities = new CopyOnWriteArrayList<>();
                String taskActivities = adObj.getActivities();
                if (!TextUtils.isEmpty(taskActivities)) {
                    String activityArr[] = taskActivities.split(",");
                    for (int i = 0; i < activityArr.length; ++i) {
                        activities.add(activityArr[i]);
                    }
                }
                utilObj.setType(type);

                String desc = null;
                desc = data.getDescription();
                // The description falls back to sign_description when empty, and it is taken from
                // the argument data, not from the cached adObj.
                if (TextUtils.isEmpty(desc)) {
                    desc = data.getSign_description();
                }
                utilObj.setDescription("当前体验的任务为：[" + data.getName() + "]\n" + desc);

                // The task is recorded before openApp, so the recorded details already exist when
                // the target app is launched.
                DownloadRecorder.record(utilObj);

                this.actionHandler.openApp(activity, adObj);
            }
        } catch (IllegalArgumentException ex) {
            Runnable toastTask = new UnsupportedDeviceToast(this);
            activity.runOnUiThread(toastTask);
        } catch (Exception ex) {
            Log.e("mdsdk", "openOrDownLoadApps failed", ex);
        }
    }

    /**
     * A null callback means nothing happens. Before initialization, init is re-run with the stored
     * ids and the callback gets onLoadAdFailure at once, so results arrive only on a later call.
     */
    public final void getWakeUpList(Activity activity, GetAdListListener callback) {
        if (callback == null) {
            return;
        }

        if (!this.initialized) {
            String currentAppId = this.getStringPref(AppConstants.appIdKey);
            String currentUserId = this.getStringPref(AppConstants.userIdKey);
            this.init(activity, currentAppId, currentUserId);
            callback.onLoadAdFailure();
        } else {
            adRequester.getAdList(activity, callback);
        }

    }

    /**
     * Unlike getWakeUpList, these queries skip the initialization check and go straight to the
     * request manager. This one passes type -1 and status 0; getWeChatTaskList passes status -1.
     */
    public final void getWeChatOfficialTask(Activity activity, GetAdListListener callback) {
        if (callback == null) {
            return;
        }

        int type = -1;
        int status = 0;
        adRequester.getAdListByStatus(activity, callback, type, status);
    }

    public final void getWeChatTaskList(Activity activity, GetAdListListener callback) {
        if (callback == null) {
            return;
        }

        int type = -1;
        int status = -1;
        adRequester.getAdListByStatus(activity, callback, type, status);
    }

    /**
     * Same as the two-argument form, with the caller's category in place of -1.
     */
    public final void getWeChatTaskList(Activity activity, GetAdListListener callback, int category) {
        if (callback == null) {
            return;
        }

        int status = -1;
        adRequester.getAdListByStatus(activity, callback, category, status);
    }

    /**
     * getSignListAsync and getAdListAsync differ only in the category constant, 2 here and 1
     * below; the paging values are passed through unchecked.
     */
    public final void getSignListAsync(Activity activity, GetAdListListener callback, int pageNo, int size) {
        if (callback == null) {
            return;
        }

        int category = 2;
        adRequester.getAdListPaged(activity, callback, category, pageNo, size);
    }

    public final void getAdListAsync(Activity activity, GetAdListListener callback, int pageNo, int size) {
        if (callback == null) {
            return;
        }

        int category = 1;
        adRequester.getAdListPaged(activity, callback, category, pageNo, size);
    }

    /**
     * Follows the same init-or-fail pattern as getWakeUpList, for the CPL list.
     */
    public final void getCplGameList(Activity activity, GetCplListListener callback) {
        if (callback == null) {
            return;
        }

        if (!this.initialized) {
            String currentAppId = this.getStringPref(AppConstants.appIdKey);
            String currentUserId = this.getStringPref(AppConstants.userIdKey);
            this.init(activity, currentAppId, currentUserId);
            callback.onLoadAdFailure();
        } else {
            adRequester.getCplList(activity, callback);
        }
    }

    /**
     * Held here and handed out by getRewardListener; passing null clears it.
     */
    public final void setRewardListener(RewardListener listener) {
        this.rewardListener = listener;
    }

    /**
     * Stored as app_name and used by openOrDownLoadApps in the permission dialog text; null is
     * ignored but an empty string is stored. TokenCallBack also writes an app_name entry under the
     * same config key from the server response.
     */
    public final void setAppName(String appName) {
        if (appName != null) {
            this.saveString("app_name", appName);
        }
    }

    public final void setProviderName(String providerName) {
        if (providerName != null) {
            this.saveString("mdtec_provider_name", providerName);
        }
    }

    /**
     * Read by DownloadCompleteReceiver, which calls it only for a successful download with a
     * non-empty app id.
     */
    public final void setDownloadListener(AppDownloadListener listener) {
        this.downloadListener = listener;
    }
}
