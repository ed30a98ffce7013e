/*
 * Holds the state of one trial-play task in a process-wide singleton and runs the timing around
 * it. startStatAppTime saves the target package in the app-time preferences and starts
 * ServiceAppUseTime. The alarm receiver then writes starttime and endttime while that package is
 * in front. The lifecycle callbacks stop the service when this app comes back to the front, but
 * only if isFromApp was set. The home-key receiver writes an end time. requestSuccess sends the
 * elapsed seconds to URL id 1081 with hashed check fields.
 */
package com.melvilia.zuan.service.apptime;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.melvilia.tool.ToolShareParference;
import com.melvilia.tool.configure.Constants;
import com.melvilia.tool.encrypt.Encrpty_MD5;
import com.melvilia.tool.getmobileinfo.IDKeyUtils;
import com.melvilia.tool.getmobileinfo.ToolMobile;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.tool.log.LD;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.utils.HttpUrl;

import java.util.HashMap;
import java.util.Map;

/**
 * 试玩任务的计时: 任务详情打开游戏时设置好包名/步骤/秒数并开始计时,
 * 计时服务(ServiceAppUseTime)在游戏处于前台时记录starttime和endttime;
 * 回到本应用后把试玩的秒数交给服务器领取奖励.
 */
public class AppTimeManager {
    /**
     * Created lazily on the first getInstance call, with no lock around it.
     */
    private static AppTimeManager instance;

    /**
     * 0 = 打开app试玩计时
     */
    public int appTimeType;
    public String packageName;
    public String flowId;
    public String taskId;
    /**
     * 是否是从本应用打开的游戏
     */
    public boolean isFromApp;
    /**
     * 需要试玩的秒数
     */
    public int leftSecond;
    /**
     * 本次任务打开app的次数
     */
    public int playCount;
    /**
     * 本应用处于前台的页面数
     */
    private int startedCount;

    private AppTimeManager() {
    }

    public static AppTimeManager getInstance() {
        if (instance == null) {
            instance = new AppTimeManager();
        }
        return instance;
    }

    public void clearData() {
        // Resets the task fields but not startedCount, which has to stay in step with the
        // lifecycle events.
        appTimeType = 0;
        packageName = null;
        flowId = null;
        taskId = null;
        isFromApp = false;
        leftSecond = 0;
        playCount = 0;
    }

    /**
     * 开始计时, 记下包名; 换了游戏就清掉原来记录的时间
     */
    public void startStatAppTime(Context context) {
        String oldPackage = ToolShareParference.getShare("packageName", "", ToolShareParference.SHARE_FILE_NAME_APPTIME, context);
        // String.valueOf stops a null packageName from throwing here.
        if (!String.valueOf(packageName).equals(oldPackage)) {
            // A different game clears the whole app-time file, including starttime and endttime,
            // so the alarm receiver starts a fresh period. The same game keeps the time already
            // recorded.
            ToolShareParference.clearShare(ToolShareParference.SHARE_FILE_NAME_APPTIME, context);
        }
        ToolShareParference.saveShare("packageName", packageName, ToolShareParference.SHARE_FILE_NAME_APPTIME, context);
        // Counts every start, including restarts of the same game, until clearData.
        playCount++;
        context.startService(new Intent(context, ServiceAppUseTime.class));
        LD.i("xx", "开始试玩计时:" + packageName + ",需要" + leftSecond + "秒");
    }

    /**
     * 已试玩的秒数
     */
    public long getPlaySecond(Context context) {
        // Both values are seconds as written by the receivers, and a missing value reads as 0. For
        // example, starttime 1000 and endttime 1090 give 90. A start with no end yet, or an end
        // before the start, gives 0 through max.
        long endTime = ToolShareParference.getShare("endttime", 0L, ToolShareParference.SHARE_FILE_NAME_APPTIME, context);
        long startTime = ToolShareParference.getShare("starttime", 0L, ToolShareParference.SHARE_FILE_NAME_APPTIME, context);
        return Math.max(0, endTime - startTime);
    }

    /**
     * 把试玩的秒数交给服务器, 完成当前步骤
     */
    public void requestSuccess(Activity activity, String taskId, String flowId, IHttpRequest iHttpRequest) {
        // The seconds come from the saved start and end at call time, not from leftSecond.
        long times = getPlaySecond(activity);
        String uid = UserInfo.getInstance().getUid();
        String cdkey = ToolMobile.getCDKey(activity);
        Map<String, String> params = new HashMap<>();
        params.put("auth", UserInfo.getInstance().getAuth());
        params.put("cdkey", cdkey);
        params.put("tasks_id", taskId);
        params.put("tasksFlow_id", flowId);
        params.put("times", times + "");
        params.put("uid", uid);
        //防止调试修改参数, 与试玩上报(1050)相同的校验
        params.put("timekey", Encrpty_MD5.getMd5((System.currentTimeMillis() / 1000) + flowId + uid));
        // token hashes two parts joined together. The first is the first 28 characters of the hash
        // of cdkey, taskId and flowId. The second is the hash of uid and times from its third
        // character on. It is built from the same times that is sent, so the two values agree.
        params.put("token", Encrpty_MD5.getMd5(Encrpty_MD5.getMd5(cdkey + taskId + flowId).substring(0, 28) + Encrpty_MD5.getMd5(uid + times).substring(2)));
        params.put("idkey", IDKeyUtils.getIDkey(activity));
        params.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);
        // The reply goes straight to the caller's iHttpRequest; no state here is cleared
        // afterwards.
        ToolHttp.dopost(activity, params, HttpUrl.getInstance().getUrl(1081), iHttpRequest);
    }

    /**
     * 本应用回到前台时, 从本应用打开的游戏的计时结束
     */
    public void registerActivityLifecycleCallbacks(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // Counts this app's activities that are started but not yet stopped. A change from
                // 0 to 1 means the app came back to the front.
                startedCount++;
                // Only the first return after a game launched with isFromApp set stops the
                // service. Clearing the flag makes later returns do nothing.
                if (startedCount == 1 && isFromApp) {
                    isFromApp = false;
                    activity.stopService(new Intent(activity, ServiceAppUseTime.class));
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedCount--;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * 试玩中按下home键回到桌面时, 游戏已不在前台, 记下结束时间
     */
    public void registerOnKeyDownReceiver(Context context) {
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // ACTION_CLOSE_SYSTEM_DIALOGS carries a reason extra, and only "homekey" counts
                // here.
                String reason = intent.getStringExtra("reason");
                long starttime = ToolShareParference.getShare("starttime", 0L, ToolShareParference.SHARE_FILE_NAME_APPTIME, context);
                // A 0 starttime means timing never began, so no end is written. The same applies
                // when the game was not opened from this app.
                if ("homekey".equals(reason) && starttime > 0 && isFromApp) {
                    ToolShareParference.saveShare("endttime", System.currentTimeMillis() / 1000, ToolShareParference.SHARE_FILE_NAME_APPTIME, context);
                }
            }
        }, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }
}
