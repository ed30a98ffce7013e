/*
 * Lists foreground app processes by scanning the numeric (PID) directories under /proc. It builds
 * an AndroidAppProcess for each one and keeps only those whose package the PackageManager knows.
 */
package com.melvilia.tool.mobile.androidProcesses;

import android.content.Context;
import android.content.pm.PackageManager;

import com.melvilia.tool.mobile.androidProcesses.models.AndroidAppProcess;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 从 /proc 读取正在运行的应用进程
 */
public class AndroidProcesses {

    /**
     * 前台的、已安装应用的进程
     */
    public static List<AndroidAppProcess> getRunningForegroundApps(Context context) {
        List<AndroidAppProcess> processes = new ArrayList<>();
        File[] files = new File("/proc").listFiles();
        // listFiles returns null when /proc cannot be read, and an empty list is returned then.
        if (files == null) return processes;
        PackageManager pm = context.getPackageManager();
        for (File file : files) {
            if (!file.isDirectory() || !file.getName().matches("\\d+")) continue;
            try {
                AndroidAppProcess process = new AndroidAppProcess(Integer.parseInt(file.getName()));
                if (process.foreground) {
                    // The result is unused; the call matters only because getPackageInfo throws
                    // for names that aren't installed packages, and the catch below turns that
                    // into a skip.
                    pm.getPackageInfo(process.getPackageName(), 0);
                    processes.add(process);
                }
            } catch (Exception e) {
                // 不是应用进程, 或进程已结束, 或包未安装
            }
        }
        return processes;
    }
}
