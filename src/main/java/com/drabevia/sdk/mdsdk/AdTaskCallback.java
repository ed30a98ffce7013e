/*
 * Completes an AdClickAction click after the server answers a link request. Failures only show a
 * toast, a fixed "tasks are gone for now" text when there is no message. On success the ad is
 * looked up again in the manager's adDataMap by the id captured at click time. The pending AdUtils
 * record is filled in, stored through DownloadRecorder, and the app is opened or downloaded
 * through the manager's action handler; the response text is not read.
 */
package com.drabevia.sdk.mdsdk;

import android.text.TextUtils;

import com.drabevia.sdk.mdsdk.util.AdUtils;
import com.drabevia.sdk.mdsdk.common.AdData;
import com.drabevia.sdk.mdsdk.common.DownloadRecorder;

import java.util.concurrent.CopyOnWriteArrayList;

final class AdTaskCallback implements CommonCallBack {
    private AdClickAction outer;
    private String adId;
    private AdUtils taskInfo;

    AdTaskCallback(AdClickAction outer, String adId, AdUtils taskInfo) {
        super();
        this.outer = outer;
        this.adId = adId;
        this.taskInfo = taskInfo;
    }

    @Override
    public final void onFailure() {
        AdUtils.showToast(this.outer.owner.activity, "任务暂时被抢完了，稍后再试试吧");
    }

    @Override
    public final void onFailure(String message) {
        AdUtils.showToast(this.outer.owner.activity, message);
    }

    @Override
    public final void onSuccess(String response) {
        if(this.outer.owner.manager.adDataMap != null) {
            AdData dsTaskAdData = this.outer.owner.manager.adDataMap.get(this.adId);
            // A null map or an id no longer in it ends the call silently, with no toast.
            if(dsTaskAdData != null) {
                this.taskInfo.setPackageName(dsTaskAdData.getPackage_name());
                this.taskInfo.setId(dsTaskAdData.getId());
                // Takes duration, else sign_duration, then clamps to at least 0; e.g. duration -1
                // and sign_duration -5 yields 0.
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

                this.taskInfo.setTaskType(this.outer.owner.from);
                // Name and description come from the clicked task info, not from the looked-up ad.
                String description = this.outer.owner.taskInfo.getDescription();
                if(TextUtils.isEmpty(description)) {
                    description = this.outer.owner.taskInfo.getSign_description();
                }

                this.taskInfo.setDescription("当前体验的任务为：[" + this.outer.owner.taskInfo.getName() + "]\n" + description);
                DownloadRecorder.record(this.taskInfo);
                this.outer.owner.manager.actionHandler.openApp(this.outer.owner.activity, dsTaskAdData);
            }
        }
    }
}
