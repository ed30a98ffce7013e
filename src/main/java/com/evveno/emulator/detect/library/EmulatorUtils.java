/*
 * Looks a name up in three system sources in turn and returns the first match, or null. It checks
 * installed application packages first, then running app processes, then at most 50 running
 * services. A name ending in "." matches any candidate that contains it. Any other name matches
 * only an identical candidate. Any exception, including one from a null context, is printed and
 * gives null.
 */
package com.evveno.emulator.detect.library;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.Iterator;
import java.util.List;

public class EmulatorUtils {

    /**
     * 该方法实现了在线检测是否安装指定应用（包名以"."结尾）或是否运行在特定的进程或服务中的功能；也可以通过
     * 传递完整的进程或服务名（进程名或服务名不以"."结尾）来具体检测是否运行在特定的进程或服务中的功能
     * @param context ApplicationContext上下文，一般为getApplicationContext()函数的返回
     * @param pkg_name 需要检测的指定包名（以"."结尾时按前缀或包含匹配，否则按完全相同匹配）
     * @return 匹配到的应用包名、进程名或服务的客户端包名（无客户端时为服务所在包名），未匹配到时返回null
     */
    public static String isEmulatorDetectorOnLine(Context context, String pkg_name) {
        // One try covers the whole scan, so a failure in any system call ends the search with null
        // instead of propagating to the caller.
        try {
            PackageManager pm = context.getPackageManager();
            //获取系统中安装的应用包的信息
            List<ApplicationInfo> appsList = pm.getInstalledApplications(PackageManager.GET_META_DATA);
            if (appsList != null) {
                for (Iterator iterator = appsList.iterator(); iterator.hasNext();) {
                    ApplicationInfo info = (ApplicationInfo) iterator.next();
                    String apk_name = info.packageName;//取出每一个应用包的包名
                    // Example: "com.foo." matches "com.foo.bar" and "x.com.foo.y" but not
                    // "com.foo" itself, while "com.foo" matches only "com.foo"; the startsWith
                    // test is already covered by contains.
                    if (pkg_name.endsWith(".")) {//如果需要匹配的包名是以"."结尾，则使用此模式
                        if ((apk_name != null && (apk_name.startsWith(pkg_name) || apk_name.contains(pkg_name)))) {//如果应用包名包含指定包名，则返回该报名
                            return apk_name;
                        }
                    } else {
                        if (pkg_name.equals(apk_name)) {//如果相同，则返回该包名
                            return apk_name;
                        }
                    }
                }
            }
            // Running processes are reached only when no installed package matched, and they use
            // the same contains-or-exact rule.
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            //获取系统中正在运行的进程的信息
            List<ActivityManager.RunningAppProcessInfo> proList = am.getRunningAppProcesses();
            if (proList != null) {
                for (Iterator iterator = proList.iterator(); iterator.hasNext();) {
                    ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) iterator.next();
                    String proc_name = info.processName;
                    if (pkg_name.endsWith(".")) {
                        if ((proc_name != null && (proc_name.startsWith(pkg_name) || proc_name.contains(pkg_name)))) {
                            return proc_name;
                        }
                    } else {
                        if (pkg_name.equals(proc_name)) {
                            return proc_name;
                        }
                    }
                }
            }
            //获取系统中正在运行的服务信息
            List<ActivityManager.RunningServiceInfo> servList = am.getRunningServices(50);
            if (servList != null) {
                for (Iterator iterator = servList.iterator(); iterator.hasNext();) {
                    ActivityManager.RunningServiceInfo info = (ActivityManager.RunningServiceInfo) iterator.next();
                    // The code allows clientPackage to be null, and the return value then falls
                    // back to the service's own package.
                    String serv_proc = info.clientPackage;//服务进程
                    ComponentName comp = info.service;
                    String serv_name = comp.getShortClassName();//取出服务名称
                    String serv_pkg = comp.getPackageName();//取出服务进程的包名
                    if (pkg_name.endsWith(".")) {//如果需要匹配的包名是以"."结尾，则使用此模式
                        // A service matches if its client package, its short class name or its own
                        // package contains the name; the value returned is still a package, never
                        // the class name.
                        if ((serv_proc != null && (serv_proc.startsWith(pkg_name) || serv_proc.contains(pkg_name)))
                                || (serv_name != null && (serv_name.startsWith(pkg_name) || serv_name.contains(pkg_name)))
                                || (serv_pkg != null && (serv_pkg.startsWith(pkg_name) || serv_pkg.contains(pkg_name)))) {
                            return serv_proc != null ? serv_proc : serv_pkg;
                        }
                    } else {
                        //如果相同，则返回该包名
                        if ((serv_proc != null && serv_proc.equals(pkg_name)) || serv_name.equals(pkg_name) || serv_pkg.equals(pkg_name)) {
                            return serv_proc != null ? serv_proc : serv_pkg;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null means no source matched or the scan threw.
        return null;
    }

}
