/*
 * A process-wide singleton, created lazily under the class lock, that maps package names to
 * AppInfo entries and holds the current package.
 */
package com.zy.phone.service;

import java.util.HashMap;
import java.util.Map;

/**
 * 记录从积分墙打开的试用应用与当前试用的包名。
 */
public class AppManager {
    private static AppManager instance;
    private final Map<String, AppInfo> apps = new HashMap<>();
    private String currentPackage;

    public static synchronized AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public String getCurrentPackage() {
        return currentPackage;
    }

    public AppInfo getApp(String packageName) {
        // A null name returns null without querying the map, and an unknown name also gives null.
        return packageName == null ? null : apps.get(packageName);
    }
}
