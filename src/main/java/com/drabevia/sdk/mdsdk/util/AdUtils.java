/*
 * Static helpers for device facts, HTTP requests, usage-access checks and installing or launching
 * apps. Each instance holds the fields of one task being tried out. init should run first so that
 * main-thread delivery has a prepared handler, although postToMain creates one on demand. Requests
 * run on TaskDispatcher, go through fetch and are delivered on the main thread. Instances are
 * stored in DownloadRecorder and looked up by handleAppInstalled after an install.
 */
package com.drabevia.sdk.mdsdk.util;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.drabevia.sdk.mdsdk.CommonCallBack;
import com.drabevia.sdk.mdsdk.TaskDispatcher;
import com.drabevia.sdk.mdsdk.common.DownloadRecorder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * SDK 工具：设备信息、网络请求、应用安装与启动；实例则是一条正在体验的任务。
 */
public final class AdUtils {
    private static Context appContext;
    private static Handler mainHandler;

    /**
     * Instance fields describe one task being tried; packageName is its DownloadRecorder key.
     */
    private String packageName;
    private String id;
    private long duration;
    private String from;
    private String description;
    private boolean active;
    private int type;

    /**
     * Keeps the application context rather than the caller, plus a main-looper handler for
     * postToMain.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static int getBrightness(Activity activity) {
        // Returns 0 when the brightness setting cannot be read.
        return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
    }

    // 0 无网络，1 WIFI，2 移动网络
    public static int getConnectionType(Activity activity) {
        // A missing service and a network that is absent or not connected both give 0; any
        // connected type other than WIFI counts as mobile.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    // 0 未知，1 移动，2 联通，3 电信
    public static int getOperatorType(Activity activity) {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Matches the SIM operator code against fixed lists; an empty or unlisted code gives 0.
        String op = tm == null ? null : tm.getSimOperator();
        if (TextUtils.isEmpty(op)) {
            return 0;
        }
        if (op.equals("46000") || op.equals("46002") || op.equals("46007")) {
            return 1;
        }
        if (op.equals("46001") || op.equals("46006")) {
            return 2;
        }
        if (op.equals("46003") || op.equals("46005") || op.equals("46011")) {
            return 3;
        }
        return 0;
    }

    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getDensity(Activity activity) {
        return activity.getResources().getDisplayMetrics().density;
    }

    public static String getUserAgent(Activity activity) {
        // Reads the JVM http.agent property, not a WebView user agent, and returns empty when it
        // is unset.
        String ua = System.getProperty("http.agent");
        return ua == null ? "" : ua;
    }

    public static String getImei(Context context) {
        try {
            // The device id is returned only when READ_PHONE_STATE is granted; a denial, a null id
            // or a thrown exception all give the empty string.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String imei = tm == null ? null : tm.getDeviceId();
                if (imei != null) {
                    return imei;
                }
            }
        } catch (Exception e) {
            // Android 10 起普通应用无法读取
        }
        return "";
    }

    /**
     * A null body makes request send a GET.
     */
    public static void httpGet(String url, CommonCallBack callBack) {
        request(url, null, callBack);
    }

    public static void sendRequest(String url, String body, CommonCallBack callBack) {
        // A null body becomes empty, so the request is still a POST, as for the IMEI upload in
        // AdRequestManager.
        request(url, body == null ? "" : body, callBack);
    }

    /** 后台线程请求，结果回到主线程：HTTP 200 回调 onSuccess，其余回调 onFailure()。 */
    private static void request(final String url, final String body, final CommonCallBack callBack) {
        // Failures carry no message, so onFailure(String) is never called from here.
        TaskDispatcher.execute(new Runnable() {
            @Override
            public void run() {
                final String result = fetch(url, body);
                // Without a callback the request still runs and its result is dropped, as for
                // report uploads.
                if (callBack == null) {
                    return;
                }
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            callBack.onSuccess(result);
                        } else {
                            callBack.onFailure();
                        }
                    }
                });
            }
        });
    }

    private static void postToMain(Runnable r) {
        // Covers callers that skipped init.
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(r);
    }

    private static String fetch(String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Any non-null body, even an empty one, switches to a form POST with the body encoded
            // as UTF-8.
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream os = conn.getOutputStream();
                os.write(body.getBytes("UTF-8"));
                os.close();
            }
            // Any status other than 200, even another 2xx, returns null, which request reports
            // through onFailure.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        } catch (Exception e) {
            // Timeouts (10 s to connect, 10 s per read), bad URLs and I/O errors also return null.
            return null;
        } finally {
            // disconnect runs whenever a connection was opened, the early return on a non-200
            // status included.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static boolean hasUsageAccessOption(Activity activity) {
        // Some devices have no usage-access settings page; this checks that one resolves before it
        // is opened.
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        return !activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    public static boolean isUsageAccessGranted(Activity activity) {
        return isReady(activity);
    }

    /** 是否已开启"有权查看使用情况"权限 */
    public static boolean isReady(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOps == null) {
            return false;
        }
        // Only MODE_ALLOWED counts; MODE_DEFAULT and MODE_IGNORED both read as not granted.
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    public static void showToast(Context context, String msg) {
        // An empty or null message shows nothing.
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // Flag 0 fetches only basic package info; a package that is not found means not
            // installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean launchApp(Context context, String packageName) {
        // A package that has no launch intent, including one that is not installed, gives false.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        // NEW_TASK lets this start from a non-Activity context such as the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    public static void installApk(Context context, String path) {
        File file = new File(path);
        // A missing file returns without showing the install screen.
        if (!file.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".mdsdk.fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public static boolean isBrand(String brand) {
        // Compares without regard to case against both brand and manufacturer; brand must not be
        // null.
        return brand.equalsIgnoreCase(Build.BRAND) || brand.equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** 体验任务的应用装好后，打开它并提示任务内容。 */
    public static void handleAppInstalled(Context context, String packageName) {
        AdUtils task = DownloadRecorder.get(packageName);
        // Only tasks recorded in DownloadRecorder and still marked active are launched.
        if (task == null || !task.isActive()) {
            return;
        }
        if (launchApp(context, packageName)) {
            // The description is shown only when a launch intent was found and started.
            Toast.makeText(context, task.getDescription(), Toast.LENGTH_LONG).show();
        }
    }

    public static void putPreference(Context context, String file, String key, String value) {
        SharedPreferences prefs = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        // commit writes synchronously on the calling thread, and its success result is ignored.
        prefs.edit().putString(key, value).commit();
    }

    public static int getResourceId(Context context, String type, String name) {
        // Looks the resource up in the host app's package and returns 0 when nothing matches.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Alias of setActive.
     */
    public void setEnabled(boolean enabled) {
        setActive(enabled);
    }

    public boolean isActive() {
        return active;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Alias of setType.
     */
    public void setTaskType(int type) {
        setType(type);
    }
}
