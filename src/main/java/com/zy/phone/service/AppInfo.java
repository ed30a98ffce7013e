/*
 * Holds the state of one opened trial app. Only notifyPending can be set from outside; name, start
 * time and needRegister have getters only.
 */
package com.zy.phone.service;

/**
 * 从积分墙打开的一个试用应用。
 */
public class AppInfo {
    private String name;
    private long startTime;
    private boolean notifyPending;
    private boolean needRegister;

    public String getName() {
        return name;
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean isNotifyPending() {
        return notifyPending;
    }

    public void setNotifyPending(boolean notifyPending) {
        this.notifyPending = notifyPending;
    }

    public boolean needsRegister() {
        return needRegister;
    }
}
