/*
 * Stores the callback given at construction. getDeviceIds writes a single debug log line and
 * returns without using the context.
 */
package com.melvilia.zuan.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

/**
 * 获取移动安全联盟(MSA)的OAID, 拿到后通过AppIdsUpdater回调.
 * OAID由厂商系统里的MSA服务提供, 本项目没有带这个SDK的取id部分: 按设备不支持处理, 不回调.
 */
public class MiitHelper {
    private AppIdsUpdater _listener;

    public MiitHelper(AppIdsUpdater callback) {
        _listener = callback;
    }

    public void getDeviceIds(Context cxt) {
        Log.d("MiitHelper", "getDeviceIds: 不支持OAID");
    }

    public interface AppIdsUpdater {
        void OnIdsAvalid(@NonNull String ids);
    }
}
