/*
 * Checks ProcessManager.isRunningForeground against a process list set on Robolectric's
 * ActivityManager shadow. The single test installs two entries and asks about three package names.
 */
package com.melvilia.tool.mobile.androidProcesses;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ProcessManagerTest {

    /**
     * Builds an entry holding only the two fields this check reads: process name and importance.
     */
    private static ActivityManager.RunningAppProcessInfo process(String name, int importance) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = name;
        info.importance = importance;
        return info;
    }

    @Test
    public void onlyAForegroundProcessOfThePackageCounts() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The game entry is a ':push' sub-process yet must count for "com.example.game", while
        // "com.example.other" matches exactly but is cached rather than foreground.
        shadowOf(am).setProcesses(Arrays.asList(
                process("com.example.game:push", ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND),
                process("com.example.other", ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED)));

        assertTrue(ProcessManager.isRunningForeground(app, "com.example.game"));
        assertFalse(ProcessManager.isRunningForeground(app, "com.example.other"));
        // A package with no entry at all gives false.
        assertFalse(ProcessManager.isRunningForeground(app, "com.example.none"));
    }
}
