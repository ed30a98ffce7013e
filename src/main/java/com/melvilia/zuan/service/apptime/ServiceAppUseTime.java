/*
 * Runs a worker thread that records in shared preferences how long one chosen package stays in the
 * foreground. onStartCommand starts a TheThread only when none is alive. The thread reads the
 * package saved under "packageName", waits three seconds, then loops while the package stays in
 * front and isStop is false. On the first pass it writes the current epoch second to "starttime",
 * and on later passes to "endttime". Foreground checks go through isAppOnForeground, which chooses
 * a method by the saved clock type and the API level; when the loop ends the service stops itself.
 */
package com.melvilia.zuan.service.apptime;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.melvilia.tool.ToolShareParference;
import com.melvilia.tool.ToolsApp;
import com.melvilia.tool.download.manager.SPManager;
import com.melvilia.tool.log.LD;
import com.melvilia.tool.mobile.androidProcesses.ProcessManager;

import java.util.Iterator;
import java.util.List;

public class ServiceAppUseTime extends Service {
    private Thread thread;
    /**
     * Written on the main thread in onStartCommand and onDestroy and read by the worker on every
     * loop pass, hence volatile; it starts true so no loop counts as running before a start
     * command.
     */
    private volatile boolean isStop = true;
    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("xxx", "ServiceAppUseTime.onCreate");

    }
    //判断app是否在前台运行
    private boolean isAppOnForeground(Context context, String packageName) {
        // A null or empty package counts as not in the foreground before any system lookup is
        // made.
        if(TextUtils.isEmpty(packageName)){
            return false;
        }
        // Clock type "0" delegates to ProcessManager; any other value uses usage stats on API 21
        // and up, or the running-process list below that.
        if (SPManager.getTimeClockType(context).equals("0")){//默认用原来的计时方式
            LD.i("xx","默认计时方式");
            return ProcessManager.isRunningForeground(context,packageName);
        }else {
            boolean appOnForeground;
            if (Build.VERSION.SDK_INT >= 21) {
                LD.e("xx","最新系统");
                appOnForeground = getForegroundApp(context, packageName);
            } else {
                appOnForeground = getForegroundAppOld(context, packageName);
            }
            LD.i("xx","传统。。。。。计时方式-----------------");
            return appOnForeground;
        }
    }

    private boolean getForegroundAppOld(Context context, String packageName) {
        try {
            // "activity" is the string value of Context.ACTIVITY_SERVICE.
            ActivityManager activityManager = (ActivityManager)context.getSystemService("activity");
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
            if(runningAppProcesses == null) {
                return false;
            }
            Iterator iterator = runningAppProcesses.iterator();

            while(iterator.hasNext()) {
                ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo)iterator.next();
                // Importance 100 is RunningAppProcessInfo.IMPORTANCE_FOREGROUND, and the process
                // name must equal the package name exactly, so a process with a ":suffix" name
                // never matches.
                if(info.processName.equals(packageName) && info.importance == 100) {
                    return true;
                }
            }
        } catch (Exception e) {
            ;
        }
        return false;
    }
    @TargetApi(21)
    private boolean getForegroundApp(Context context,String packageName) {
        // Asks for daily buckets that overlap the last 60 000 ms and treats the package with the
        // latest last-used time as the foreground one; without usage-access permission the list
        // comes back empty and the result is false.
        long ts = System.currentTimeMillis();
        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        List<UsageStats> queryUsageStats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, ts - 1000 * 60, ts);
        if (queryUsageStats == null || queryUsageStats.isEmpty()) {
            return false;
        }
        UsageStats recentStats = null;
        for (UsageStats usageStats : queryUsageStats) {
            // Keeps the entry with the largest getLastTimeUsed; on a tie the earlier entry in the
            // list wins.
            if (recentStats == null || recentStats.getLastTimeUsed() < usageStats.getLastTimeUsed()) {
                recentStats = usageStats;
            }
        }
        // recentStats cannot be null here because the list was checked to be non-empty.
        if(packageName.equals(recentStats.getPackageName())){
            return true;
        }
        return false;

    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("xx","ServiceAppUseTime.onStartCommand");
        // A start command creates and starts a thread only when none is running.
        if (thread == null || !thread.isAlive()) {
            thread=new TheThread();
            isStop=false;
            thread.start();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Log.i("xx","ServiceAppUseTime.onDestroy");
        // Clearing the flag makes a running loop exit at its next check, at most about one second
        // later.
        isStop=true;
        try {
            this.notify();
        }catch (Exception e){

        }
        super.onDestroy();
    }
    class TheThread extends Thread{
        @Override
        public void run(){
            Log.i("xx","启动服务");
            // Read once per thread, so a package saved later only takes effect when a new thread
            // starts.
            String packageName = ToolShareParference.getShare("packageName","",ServiceAppUseTime.this, ToolShareParference.SHARE_FILE_NAME_APPTIME);
            try{
                Thread.sleep(3000);
            }catch (InterruptedException e){
                e.printStackTrace();
            }
            // The first check uses ToolsApp.isAppOnForeground and later ones use this class's own
            // method; if the first check is false, the loop never runs and the service stops at
            // once.
            boolean isforeground = ToolsApp.isAppOnForeground(getApplicationContext(),packageName);//判断游戏app是否在前台运行的标识
            Log.i("xx","游戏在前台运行："+isforeground);
            while (!isStop&&isforeground){//应用不被杀 &&游戏在前台运行
                long time = System.currentTimeMillis()/1000;
                long starttime = ToolShareParference.getShare("starttime",0L, ToolShareParference.SHARE_FILE_NAME_APPTIME,ServiceAppUseTime.this);
                // Zero means no start recorded since the file was last cleared. Example: first
                // pass at 1000 stores starttime 1000, and a pass at 1004 stores endttime 1004, so
                // getAppTime reports 4.
                if(starttime==0){
                    ToolShareParference.saveShare("starttime",time, ToolShareParference.SHARE_FILE_NAME_APPTIME,ServiceAppUseTime.this);
                    LD.i("游戏在前台运行："+time+","+packageName);
                }else{
                    ToolShareParference.saveShare("endttime",time, ToolShareParference.SHARE_FILE_NAME_APPTIME,ServiceAppUseTime.this);
                    LD.i("游戏在前台运行，时间更新："+time+",运行时间:"+(time-starttime));
                }
                try{
                    Thread.sleep(1000);
                }catch (InterruptedException e){
                    e.printStackTrace();
                }
                isforeground = isAppOnForeground(ServiceAppUseTime.this,packageName);
            }
            LD.i("失败了");
            // Stopping the service triggers onDestroy, which sets isStop.
            stopSelf();
        }
    }
}
