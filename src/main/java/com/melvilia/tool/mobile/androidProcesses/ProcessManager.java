/*
 * Decides whether a package is in the foreground, first from ActivityManager's running processes
 * and then from the list of foreground apps returned by AndroidProcesses.
 */
package com.melvilia.tool.mobile.androidProcesses;

import android.app.ActivityManager;
import android.content.Context;

import com.melvilia.tool.mobile.androidProcesses.models.AndroidAppProcess;

import java.util.List;

public class ProcessManager extends AndroidProcesses {

    public static boolean isRunningForeground(Context context, String packageName) {
        //通过ActivityManager查找前台进程
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = manager.getRunningAppProcesses();
        // Matching uses contains, so packageName com.a also matches processes named com.a:remote
        // or com.ab. Only entries with IMPORTANCE_FOREGROUND count.
        if(appProcesses != null && appProcesses.size() > 0) {
            for (int i = 0; i < appProcesses.size(); i ++) {
                ActivityManager.RunningAppProcessInfo appProcess = appProcesses.get(i);
                if(appProcess != null) {
                    if (appProcess.processName.contains(packageName)) {
                        if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                            return true;
                        }
                    }
                }
            }
        }


        //再通过AndroidProcesses查找前台应用，排除自身
        List<AndroidAppProcess> appProcesses2 = AndroidProcesses.getRunningForegroundApps(context);
        // Entries whose package contains the caller's own package are skipped, so this second pass
        // never reports the calling app itself. It returns true at the first other match.
        if(appProcesses2 != null && appProcesses2.size() > 0) {
            for (int i = 0; i < appProcesses2.size(); i ++) {
                AndroidAppProcess appProcess = appProcesses2.get(i);
                if(appProcess != null) {
                    if (!appProcess.getPackageName().contains(context.getPackageName())) {
                        if (appProcess.getPackageName().contains(packageName)) {
                            return true;
                        }
                    }
                }
            }
        }

        // Reached when neither pass finds a match, including when both lists are null or empty.
        return false;
    }
}
