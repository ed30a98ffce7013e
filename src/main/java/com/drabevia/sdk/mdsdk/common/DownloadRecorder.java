/*
 * Static registry of the tasks being tried, keyed by package name, which
 * AdUtils.handleAppInstalled reads once a package is installed.
 */
package com.drabevia.sdk.mdsdk.common;

import com.drabevia.sdk.mdsdk.util.AdUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 记录正在体验的任务（按包名），应用安装后据此打开应用并提示任务内容。
 */
public final class DownloadRecorder {
    private static final Map<String, AdUtils> records = new ConcurrentHashMap<>();

    public static void record(AdUtils task) {
        // ConcurrentHashMap rejects null keys, hence both checks; recording the same package again
        // replaces the earlier task.
        if (task != null && task.getPackageName() != null) {
            records.put(task.getPackageName(), task);
        }
    }

    public static AdUtils get(String packageName) {
        return packageName == null ? null : records.get(packageName);
    }
}
