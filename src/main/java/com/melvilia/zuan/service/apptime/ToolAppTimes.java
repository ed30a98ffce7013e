/*
 * Entry points for timing how long another package is used, kept in the APPTIME preference file
 * under "packageName", "starttime" and "endttime" (epoch seconds). startTimeServer and
 * startTimeClockFor7 each clear stored times when the target package changes and save the new
 * package. Then they hand timing to ServiceAppUseTime or to an accessibility callback. getAppTime
 * reads the span back and clearAppTime wipes the file. A private path schedules repeating
 * broadcasts to ReceiverTimesAlarm, and cancleAlarm cancels them.
 */
package com.melvilia.zuan.service.apptime;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.melvilia.tool.ToolShareParference;
import com.melvilia.tool.ToolsApp;
import com.melvilia.tool.log.LD;
import com.melvilia.zuan.service.accessibilityService.AutoInstallAccessibilityService;

public class ToolAppTimes {
    /**
     * Created lazily without synchronization; the class has no other fields, so the instance
     * carries no state.
     */
    private static ToolAppTimes instance;
    private ToolAppTimes(){

    }

    public static ToolAppTimes getInstance() {
        if (instance == null) {
            instance = new ToolAppTimes();
        }
        return instance;
    }

    /**
     * 开始计时
     * @param context
     * @param appPackageName
     */
    public void startTimeClock(Activity context, String appPackageName){
        startTimeServer(context,appPackageName);
    }
    /**
     * 使用计时服务去走时间
     */
    public void startTimeServer(Activity context,String packageName){
        if(TextUtils.isEmpty(packageName)){
            return;
        }
        String packageNameTime = ToolShareParference.getShare("packageName","",ToolShareParference.SHARE_FILE_NAME_APPTIME,context);
        // The same package keeps its earlier times, so repeated starts extend one span instead of
        // starting over.
        if(TextUtils.isEmpty(packageNameTime)||!packageName.equals(packageNameTime)){
            ToolAppTimes.getInstance().clearAppTime(context);
        }
        // Saved before the service starts because its thread reads this key when it runs.
        ToolShareParference.saveShare("packageName",packageName,ToolShareParference.SHARE_FILE_NAME_APPTIME,context);
        // Timing itself is done by ServiceAppUseTime; this only records which package to
        // watch.
        Intent intent = new Intent(context, ServiceAppUseTime.class);
        context.startService(intent);//启动服务计算时间
        LD.e("=================================启动计时========================================");

    }

    /**
     * 使用计时启用广播去走时间
     * @param context
     * @param packageName
     */
    private void startTimeAlarm(Context context,String packageName){
        if(!ToolsApp.isInstall(context,packageName)){//app没有安装
            return;
        }
        // Unlike the other start paths, this one always clears stored times, even for the same
        // package.
        ToolShareParference.clearShare(ToolShareParference.SHARE_FILE_NAME_APPTIME,context);
        ToolShareParference.saveShare("packageName",packageName,ToolShareParference.SHARE_FILE_NAME_APPTIME,context);
        Intent intent = new Intent(context, ReceiverTimesAlarm.class);
        intent.setAction(ReceiverTimesAlarm.ALARM_RECEIVER_TIME);
        // Request code 0 with the same component and action lets cancleAlarm build an equal
        // PendingIntent, which is what makes its cancel match this alarm.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0,
                intent, 0);
        long firstime = SystemClock.elapsedRealtime();
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        int second = 1000;
        // First fires 3000 ms after now on the elapsed-realtime clock, then every 1000 ms;
        // ELAPSED_REALTIME does not wake a sleeping device.
        alarm.setRepeating(AlarmManager.ELAPSED_REALTIME, 3*1000+firstime,
                second, sender);
        LD.e("启动广播---------------");
    }

    /**
     * 取消广播
     * @param context
     */
    public void cancleAlarm(Context context){
        Intent intent = new Intent(context, ReceiverTimesAlarm.class);
        intent.setAction(ReceiverTimesAlarm.ALARM_RECEIVER_TIME);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0,
                intent, 0);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(sender);
        LD.e("取消广播----------------");
    }

    /**
     * 结束计时
     * @param context
     */
    public void endTimeClock(Context context){

    }

    /**
     * 获取app运行时间
     * @param context
     * @param packageName
     * @return
     */
    public long getAppTime(Context context, String packageName){
        // An uninstalled package reports 0 whatever times are stored.
        if(!ToolsApp.isInstall(context,packageName)){
            return 0;
        }
        long endTime = ToolShareParference.getShare("endttime",0L,ToolShareParference.SHARE_FILE_NAME_APPTIME,context);
        long starttime = ToolShareParference.getShare("starttime",0L,ToolShareParference.SHARE_FILE_NAME_APPTIME,context);
        // Covers a start with no end yet (endttime 0); otherwise start 1000 and end 1060 give 60
        // seconds.
        if(endTime<starttime){
            return 0;
        }
        long time= endTime-starttime;
        return time;
    }
    /**
     * 清除计时
     * @param context
     */
    public void clearAppTime(Context context){
        Log.i("xx","清除记录的时间");
        ToolShareParference.clearShare(ToolShareParference.SHARE_FILE_NAME_APPTIME,context);
    }

    /**
     * 用无障碍服务计时
     * @param context
     * @param packageName
     */
    public void startTimeClockFor7(final Context context,final String packageName) {
        if(TextUtils.isEmpty(packageName)){
            return;
        }
        String packageNameTime = ToolShareParference.getShare("packageName","",ToolShareParference.SHARE_FILE_NAME_APPTIME,context);
        if(TextUtils.isEmpty(packageNameTime)||!packageName.equals(packageNameTime)){
            ToolAppTimes.getInstance().clearAppTime(context);
        }
        ToolShareParference.saveShare("packageName",packageName, ToolShareParference.SHARE_FILE_NAME_APPTIME,context);
        // Replaces any listener already set on AutoInstallAccessibilityService; the callback
        // receives the package now running.
        AutoInstallAccessibilityService.setOnRuningTimeListener(new AutoInstallAccessibilityService.OnRuningTimeListener() {
            // True while the last callback reported the target, so endttime is written only on the
            // switch away from it.
            private boolean inApp;
            @Override
            public void onRunningTimeListener(String runningPackageName) {
                long time = System.currentTimeMillis()/1000;
                // Read to keep the first start time and for the log line below.
                long starttime = ToolShareParference.getShare("starttime",0L, ToolShareParference.SHARE_FILE_NAME_APPTIME,context);
                // Example: target seen at 100 and another app at 160 gives a span of 60.
                // Re-entering at 200 keeps starttime 100, and leaving at 230 gives 130, time spent
                // away included.
                if(packageName.equals(runningPackageName)){
                    if(starttime==0L){
                        ToolShareParference.saveShare("starttime",time, ToolShareParference.SHARE_FILE_NAME_APPTIME,context);
                    }
                    inApp=true;
                    LD.i("游戏在前台运行："+time+","+runningPackageName);
                }else if(inApp){
                    inApp=false;
                    ToolShareParference.saveShare("endttime",time, ToolShareParference.SHARE_FILE_NAME_APPTIME,context);
                    LD.i("游戏在前台运行，时间更新："+time+",运行时间:"+(time-starttime));
                }

            }
        });
    }
}
