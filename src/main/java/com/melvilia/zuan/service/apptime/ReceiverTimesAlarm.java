/*
 * Receives the alarm action and checks whether the package saved by startStatAppTime is in the
 * foreground. If it is, the first tick saves the current second as starttime and each later tick
 * saves it as endttime. getPlaySecond later subtracts the two values.
 */
package com.melvilia.zuan.service.apptime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melvilia.tool.ToolShareParference;
import com.melvilia.tool.ToolsApp;
import com.melvilia.tool.log.LD;

/**
 * 每秒一次的闹钟广播: 记下的游戏在前台时更新试玩的开始和结束时间(秒)
 */
public class ReceiverTimesAlarm extends BroadcastReceiver {
    /**
     * The action the alarm intent has to carry; any other intent is ignored.
     */
    public static String ALARM_RECEIVER_TIME = "com.melvilia.zuan.ALARM_RECEIVER_TIME";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ALARM_RECEIVER_TIME.equals(intent.getAction())) {
            return;
        }
        String packageName = ToolShareParference.getShare("packageName", "", ToolShareParference.SHARE_FILE_NAME_APPTIME, context);
        // Nothing is written while the game is in the background. Because starttime is kept, a
        // later foreground tick still measures from the first one.
        if (!ToolsApp.isAppOnForeground(context, packageName)) {
            return;
        }
        long time = System.currentTimeMillis() / 1000;
        long starttime = ToolShareParference.getShare("starttime", 0L, ToolShareParference.SHARE_FILE_NAME_APPTIME, context);
        // 0 means no start is stored, for example after startStatAppTime has cleared the file for
        // a new game.
        if (starttime == 0) {
            ToolShareParference.saveShare("starttime", time, ToolShareParference.SHARE_FILE_NAME_APPTIME, context);
        } else {
            ToolShareParference.saveShare("endttime", time, ToolShareParference.SHARE_FILE_NAME_APPTIME, context);
            LD.i("游戏在前台运行，时间更新：" + time + ",运行时间:" + (time - starttime));
        }
    }
}
