/*
 * Callbacks that TaskListItemUtils uses to report giving up a step, claiming it and checking
 * install time. Error methods receive a message or, for install-time checks, the raw reply.
 */
package com.melvilia.zuan.module.taskdetail.tasklistitem;

public interface ITasklistItem {
    void onSucessFangqiLingqu();
    void onErrorFangqiLingqu(String msg);
    void onSucessLingqu();
    void onErrorLingqu(String msg);
    void onSucessCheckInstallTime();
    void onErrorCheckInstallTime(String msg);
    // 信息上传前
    void onSucessCheckInstallTimeForUploadInfo();
    void onErrorCheckInstallTimeForUploadInfo(String msg);

}
