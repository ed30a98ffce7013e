/*
 * Forwards a custom analytics event to Umeng's MobclickAgent, skipping the call when there is no
 * context.
 */
package com.melvilia.tool.stat;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * 友盟自定义事件统计
 */
public class EventUtils {

    public static void onEvent(Context context, String eventId) {
        if (context == null) return;
        MobclickAgent.onEvent(context, eventId);
    }
}
