/*
 * Gathers unrelated static helpers: screen metrics and dp conversion, money formatting, version
 * lookup for the running app, regex input checks, clipboard copy and device checks. Device keys
 * come from ToolMobile and are written into a map the caller supplies. Emulator detection combines
 * build properties and file probes, and can run on a new thread with the result passed to a
 * listener on that thread.
 */
package com.melvilia.tool;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.melvilia.tool.emulator.EmulatorCheckListener;
import com.melvilia.tool.getmobileinfo.ToolMobile;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Map;

/**
 * 常用工具: 尺寸、金额、版本、输入校验、设备检测
 */
public class Tools {

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest: 3dp at density 1.5 is 4.5 + 0.5 = 5.0, so
        // 5 rather than 4.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the system dimension by name; when the platform has no such resource, the
        // height is 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * 金额(分)转成元, 保留两位小数, 如 "150" -> "1.50"
     */
    public static String getDefartMoney(String money) {
        // Empty or unparsable input counts as 0 fen, giving "0.00".
        double fen = 0;
        try {
            if (!TextUtils.isEmpty(money)) fen = Double.parseDouble(money.trim());
        } catch (NumberFormatException e) {
            fen = 0;
        }
        // The #0.00 pattern keeps a leading zero and two decimals, so 5 fen gives "0.05"; rounding
        // follows DecimalFormat's default HALF_EVEN.
        return new DecimalFormat("#0.00").format(fen / 100);
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // A failed lookup is reported as "0" rather than null.
        return info == null ? "0" : String.valueOf(info.versionCode);
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static boolean checkMail(String mail) {
        return !TextUtils.isEmpty(mail) && mail.matches("^[A-Za-z0-9_.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+$");
    }

    /**
     * 11位手机号, 以1开头
     */
    public static boolean checkPhone(String phone) {
        // Only digits are allowed, so a number with spaces or a +86 prefix fails.
        return !TextUtils.isEmpty(phone) && phone.matches("^1\\d{10}$");
    }

    /**
     * 6~12位字母或数字
     */
    public static boolean checkPswd(String pswd) {
        return !TextUtils.isEmpty(pswd) && pswd.matches("^[A-Za-z0-9]{6,12}$");
    }

    /**
     * 手机号中间四位打码, 如 138****8000; 不是11位时原样返回
     */
    public static String getPhoneString(String phone) {
        // Any other length, or a null or empty phone, is returned unchanged.
        if (TextUtils.isEmpty(phone) || phone.length() != 11) return phone;
        // Keeps characters 0-2 and 7-10 and masks positions 3-6.
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    public static void copy(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The new clip replaces the current primary clip under the fixed label "text".
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * 注册、登录时带上设备码 dkey 和本机唯一码 cdkey
     */
    public static void addDkeyToRegister(Context context, Map<String, String> map) {
        // Any existing dkey and cdkey entries in the map are overwritten.
        map.put("dkey", ToolMobile.getDeviceKey(context));
        map.put("cdkey", ToolMobile.getCDKey(context));
    }

    /**
     * 根据系统属性和模拟器特有文件判断是否模拟器
     */
    public static boolean isDeviceEmulator(Context context) {
        // Because of the short-circuit OR, checkFiles runs only when checkBuild finds nothing.
        return checkBuild() || checkFiles();
    }

    /**
     * 在后台线程检测, 结果回调 (是否模拟器, 检测方式 "java")
     */
    public static void isDeviceEmulator(final Context context, final EmulatorCheckListener listener) {
        // The check runs on a plain thread, so the listener is called off the main thread and must
        // post any UI work itself.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isEmulator = isDeviceEmulator(context);
                if (listener != null) listener.onCallback(isEmulator, "java");
            }
        }).start();
    }

    private static boolean checkBuild() {
        // A single matching build property is enough to return true.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT)
                || "sdk".equals(Build.PRODUCT);
    }

    private static boolean checkFiles() {
        String[] files = {"/dev/socket/qemud", "/dev/qemu_pipe", "/system/lib/libc_malloc_debug_qemu.so",
                "/sys/qemu_trace", "/system/bin/qemu-props"};
        for (String f : files) {
            // Returns at the first listed path that exists.
            if (new File(f).exists()) return true;
        }
        return false;
    }

    /**
     * 已安装的Xposed版本, 没有时返回-1
     */
    public static int getXPosedJarInstalledVersion() {
        try {
            // Loads the class through the system class loader and calls its static
            // getXposedVersion by reflection; any failure, including a missing class, gives -1.
            Class<?> bridge = ClassLoader.getSystemClassLoader().loadClass("de.robv.android.xposed.XposedBridge");
            return (Integer) bridge.getMethod("getXposedVersion").invoke(null);
        } catch (Throwable e) {
            return -1;
        }
    }
}
