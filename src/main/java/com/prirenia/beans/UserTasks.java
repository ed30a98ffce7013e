/*
 * Gson bean for one app: all of its task steps, plus the entries the user has finished, each
 * pointing to a step by adTaskId.
 */
package com.prirenia.beans;

import java.util.List;

/** 一个应用的任务步骤，以及用户已完成的步骤。 */
public class UserTasks {
	private List<CampaignAdTask> tasks;
	private List<WallAppUserTask> finishing;

	public List<CampaignAdTask> getTasks() {
		return tasks;
	}

	public List<WallAppUserTask> getFinishing() {
		return finishing;
	}
}
