/*
 * Helpers shared by the push receivers: opening the launcher activity from a notification,
 * checking for the app's main process, and posting a token on the default EventBus filtered by
 * device maker.
 */
package com.melvilia.zuan.utils.push;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PushUtils {

    public static void startToLauncherActivity(Context context, String jumpUrl, int type) {
        // The activity is addressed by explicit package and class strings. NEW_TASK is needed
        // because a receiver context has no task to start into.
        ComponentName component = new ComponentName("com.melvilia.zuan", "com.melvilia.zuan.base.LauncherActivity");
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(component);
        intent.putExtra("jumpUrl", jumpUrl);
        intent.putExtra("pushType", type);
        context.startActivity(intent);
    }

    @SuppressWarnings("deprecation")
    public static boolean isMainProcess(Context context) {
        if (context == null) {
            return false;
        }

        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = mActivityManager.getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();

        // A null process list counts as not the main process.
        if (processInfos == null) {
            return false;
        }

        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            // Matches only an entry with this pid whose name equals the package name exactly, so a
            // secondary process such as "package:remote" fails.
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }

        return false;
    }

    public static void postPushEvent(String token, int type) {
        // If the manufacturer string contains one of the three checked substrings, only a token
        // from that maker's own channel is posted and all other channels, XG included, are
        // dropped. On any other device every type is posted. Example: on a device matching the
        // second branch, type 3 posts and type 0 does not.
        if (Build.MANUFACTURER.toLowerCase().contains("xiaomi")) {
            if (type == PushConstants.PUSH_TYPE_XM) {
                EventBus.getDefault().post(new PushEvent(token, type));
            }
        } else if (Build.MANUFACTURER.toLowerCase().contains("huawei")) {
            if (type == PushConstants.PUSH_TYPE_HW) {
                EventBus.getDefault().post(new PushEvent(token, type));
            }
        } else if (Build.MANUFACTURER.toLowerCase().contains("meizu")) {
            if (type == PushConstants.PUSH_TYPE_MZ) {
                EventBus.getDefault().post(new PushEvent(token, type));
            }
        } else {
            EventBus.getDefault().post(new PushEvent(token, type));
        }
    }
}
