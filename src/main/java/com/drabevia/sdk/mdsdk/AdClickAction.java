/*
 * Runs when the user confirms an ad task in the manager's permission dialog. It closes the dialog,
 * and on API 23 and up requires external-storage write and then read permission. It then records a
 * download entry and opens the ad's app. With from == 1 the ad comes straight from the manager's
 * adDataMap; otherwise a link request goes to the server and AdTaskCallback finishes the same
 * steps after a successful reply.
 */
package com.drabevia.sdk.mdsdk;

import android.content.Context;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.drabevia.sdk.mdsdk.util.AdUtils;
import com.drabevia.sdk.mdsdk.common.AdData;
import com.drabevia.sdk.mdsdk.common.DownloadRecorder;

import java.util.concurrent.CopyOnWriteArrayList;

final class AdClickAction implements ClickAction {
    /**
     * Source of the activity, manager, selected task info and source type read here and by
     * AdTaskCallback through this field.
     */
    final TaskContext owner;

    AdClickAction(TaskContext owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void execute() {
        // When not ready, only a toast ("not set up yet") is shown and the dialog closed; nothing
        // else runs.
        if(!AdUtils.isReady((Context)this.owner.activity)) {
            AdUtils.showToast(this.owner.activity, "还没有设置好哦");
            this.owner.manager.permissionDialog.dismiss();
        }
        else {
            this.owner.manager.permissionDialog.dismiss();
            if(Build.VERSION.SDK_INT >= 23) {
                // Only one permission is requested per click, both with request code 1, and the
                // method returns; the user must tap again after granting so the next check and the
                // action can run.
                if(ContextCompat.checkSelfPermission(this.owner.manager.appContext, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
                    ActivityCompat.requestPermissions(this.owner.activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
                    return;
                }

                if(ContextCompat.checkSelfPermission(this.owner.manager.appContext, "android.permission.READ_EXTERNAL_STORAGE") != 0) {
                    ActivityCompat.requestPermissions(this.owner.activity, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 1);
                    return;
                }
            }

            AdUtils dsTaskUtil = new AdUtils();
            String vid = this.owner.taskInfo.getId();
            // Static fields on AdManager keep the source and package of the last clicked task;
            // they are set before either branch.
            AdManager.currentFrom = this.owner.taskInfo.getFrom();
            AdManager.currentPackageName = this.owner.taskInfo.getPackage_name();
            if(this.owner.from == 1) {
                if(this.owner.manager.adDataMap != null) {
                    // The id must be present in adDataMap here, since the looked-up ad is used
                    // directly.
                    AdData adData = this.owner.manager.adDataMap.get(vid);
                    dsTaskUtil.setPackageName(adData.getPackage_name());
                    dsTaskUtil.setId(adData.getId());
                    int time_sec;
                    // Duration falls back to sign_duration when duration is 0 or less, e.g. 0 and
                    // 60 gives 60; the fallback value is passed on without clamping to 0.
                    time_sec = adData.getDuration();
                    if(time_sec <= 0) {
                        time_sec = adData.getSign_duration();
                    }
                    dsTaskUtil.setDuration(((long)time_sec));
                    dsTaskUtil.setEnabled(true);
                    // An empty description falls back to the sign description; the result is
                    // prefixed with the task name in brackets and a newline.
                    String description = this.owner.taskInfo.getDescription();
                    if(TextUtils.isEmpty(description)) {
                        description = this.owner.taskInfo.getSign_description();
                    }

                    dsTaskUtil.setDescription("当前体验的任务为：[" + this.owner.taskInfo.getName() + "]\n" + description);
                    dsTaskUtil.setFrom(adData.getFrom());

                    CopyOnWriteArrayList<String> list = new CopyOnWriteArrayList();
                    String activities = adData.getActivities();
                    if(!TextUtils.isEmpty(activities)) {
                        String[] array = activities.split(",");
                        time_sec = 0;
                        while (time_sec < array.length) {
                            list.add(array[time_sec]);
                            ++time_sec;
                        }
                    }

                    dsTaskUtil.setTaskType(this.owner.from);
                    DownloadRecorder.record(dsTaskUtil);
                    this.owner.manager.actionHandler.openApp(this.owner.activity, adData);
                }
            }
            else {
                // The still empty AdUtils record goes to AdTaskCallback, which fills it once the
                // server replies.
                this.owner.manager.requestAdLink(this.owner.activity, new AdTaskCallback(this, vid, dsTaskUtil), vid, this.owner.taskInfo.getPackage_name(), this.owner.taskInfo.getFrom());
            }
        }
    }
}
