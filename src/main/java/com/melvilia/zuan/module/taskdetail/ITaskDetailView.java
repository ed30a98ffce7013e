/*
 * Callbacks through which TaskDetailUtils reports claiming, abandoning, install-time checks and
 * expiry back to a task detail screen.
 */
package com.melvilia.zuan.module.taskdetail;

public interface ITaskDetailView {
	void onSucessLingqu();
	void onErrorLingqu(int status, String msg);
	void onSucessFangqiLingqu();
	void onErrorFangqiLingqu(String msg);
	void onSucessCheckInstallTime();
	void onErrorCheckInstallTime(String msg);
	void onSucessCheckInstallTimeForUploadInfo();
	void onErrorCheckInstallTimeForUploadInfo(String msg);
	void rePostBFlowInfo();
}
