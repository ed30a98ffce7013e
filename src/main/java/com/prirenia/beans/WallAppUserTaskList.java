/*
 * Gson bean listing the task steps still open for the user.
 */
package com.prirenia.beans;

import java.util.List;

/** 用户待完成的任务。 */
public class WallAppUserTaskList {
	private List<CampaignAdTask> taskList;

	public List<CampaignAdTask> getTaskList() {
		return taskList;
	}
}
