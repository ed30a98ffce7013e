/*
 * Gives the same success handling as AdTaskCallback but holds the manager, activity, task type and
 * ad itself instead of reaching them through a click action. On success the ad found in adDataMap
 * under adId supplies package, id, duration and source, and is the object passed to openApp. The
 * adData given at construction supplies only the name and description text. Failures show a toast
 * and nothing else.
 */
package com.drabevia.sdk.mdsdk;

import android.app.Activity;
import android.text.TextUtils;

import com.drabevia.sdk.mdsdk.util.AdUtils;
import com.drabevia.sdk.mdsdk.common.AdData;
import com.drabevia.sdk.mdsdk.common.DownloadRecorder;

import java.util.concurrent.CopyOnWriteArrayList;

final class AdTaskDataCallback implements CommonCallBack {
    private AdManager manager;
    private String adId;
    private AdUtils taskInfo;
    /**
     * Recorded on the AdUtils record as given by the caller, not read from the ad.
     */
    private int taskType;
    private AdData adData;
    private Activity activity;

    AdTaskDataCallback(AdManager manager, String adId, AdUtils taskInfo, int taskType, AdData adData, Activity activity) {
        super();
        this.manager = manager;
        this.adId = adId;
        this.taskInfo = taskInfo;
        this.taskType = taskType;
        this.adData = adData;
        this.activity = activity;
    }

    @Override
    public final void onFailure() {
        AdUtils.showToast(this.activity, "任务暂时被抢完了，稍后再试试吧");
    }

    @Override
    public final void onFailure(String error) {
        AdUtils.showToast(this.activity, error);
    }

    @Override
    public final void onSuccess(String response) {
        // A null map or missing id makes success a no-op, with no toast.
        if(this.manager.adDataMap != null) {
            AdData dsTaskAdData = this.manager.adDataMap.get(this.adId);
            if(dsTaskAdData != null) {
                this.taskInfo.setPackageName(dsTaskAdData.getPackage_name());
                this.taskInfo.setId(dsTaskAdData.getId());
                // Duration 0 with sign_duration 45 gives 45; if both are 0 or less the stored
                // duration is 0.
                int time_sec = dsTaskAdData.getDuration();
                if(time_sec <= 0) {
                    time_sec = dsTaskAdData.getSign_duration();
                }

                int durationSec = time_sec <= 0 ? 0 : time_sec;
                this.taskInfo.setDuration(((long)durationSec));
                this.taskInfo.setEnabled(true);
                this.taskInfo.setFrom(dsTaskAdData.getFrom());
                CopyOnWriteArrayList<String> list = new CopyOnWriteArrayList();
                String activities = dsTaskAdData.getActivities();
                if(!TextUtils.isEmpty(activities)) {
                    String[] activitiesList = activities.split(",");
                    time_sec = 0;
                    while (time_sec < activitiesList.length) {
                        list.add(activitiesList[time_sec]);
                        ++time_sec;
                    }
                }

                this.taskInfo.setTaskType(this.taskType);
                String description = this.adData.getDescription();
                if(TextUtils.isEmpty(description)) {
                    description = this.adData.getSign_description();
                }

                this.taskInfo.setDescription("当前体验的任务为：[" + this.adData.getName() + "]\n" + description);
                DownloadRecorder.record(this.taskInfo);
                this.manager.actionHandler.openApp(this.activity, dsTaskAdData);
            }
        }
    }
}
