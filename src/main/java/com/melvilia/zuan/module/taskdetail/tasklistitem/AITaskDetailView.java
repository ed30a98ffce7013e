/*
 * Implements every ITaskDetailView callback as an empty method, so an instance can be passed
 * wherever that view is required and all results, errors and rePostBFlowInfo calls are ignored.
 */
package com.melvilia.zuan.module.taskdetail.tasklistitem;

import com.melvilia.zuan.module.taskdetail.ITaskDetailView;

public class AITaskDetailView implements ITaskDetailView {
    @Override
    public void onSucessFangqiLingqu() {

    }

    @Override
    public void onErrorFangqiLingqu(String msg) {

    }

    @Override
    public void onSucessLingqu() {

    }

    @Override
    public void onErrorLingqu(int i, String msg) {

    }

    @Override
    public void onSucessCheckInstallTime() {

    }

    @Override
    public void onErrorCheckInstallTime(String json) {

    }

    @Override
    public void onSucessCheckInstallTimeForUploadInfo() {

    }

    @Override
    public void onErrorCheckInstallTimeForUploadInfo(String json) {

    }

    @Override
    public void rePostBFlowInfo() {

    }
}
