/*
 * Plain holder with package-private fields that subclasses such as OpenAppCallBack set directly.
 */
package com.drabevia.sdk.mdsdk;

import android.app.Activity;

import com.drabevia.sdk.mdsdk.common.AdData;

/**
 * 一次"打开/下载任务"的上下文，from 为任务类型（1 签到任务）。
 */
class TaskContext {
    Activity activity;
    AdManager manager;
    AdData taskInfo;
    int from;
}
