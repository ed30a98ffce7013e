/*
 * An accessibility service that passes the package name of each window coming to the front to one
 * static listener. Only TYPE_WINDOW_STATE_CHANGED events that carry a package name get through.
 * The listener can be replaced or cleared with null at any time.
 */
package com.melvilia.zuan.service.accessibilityService;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

/**
 * 无障碍服务: 前台窗口变化时把前台应用的包名告诉计时监听(ToolAppTimes.startTimeClockFor7)
 */
public class AutoInstallAccessibilityService extends AccessibilityService {
    /**
     * Static, so it can be set without a reference to the running service; only one listener is
     * held.
     */
    private static OnRuningTimeListener onRuningTimeListener;

    public static void setOnRuningTimeListener(OnRuningTimeListener listener) {
        onRuningTimeListener = listener;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED || event.getPackageName() == null) {
            return;
        }
        if (onRuningTimeListener != null) {
            onRuningTimeListener.onRunningTimeListener(event.getPackageName().toString());
        }
    }

    @Override
    public void onInterrupt() {
    }

    public interface OnRuningTimeListener {
        void onRunningTimeListener(String packageName);
    }
}
