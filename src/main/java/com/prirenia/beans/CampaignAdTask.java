/*
 * Serializable bean for one task step of a campaign, filled from the platform's JSON.
 */
package com.prirenia.beans;

import java.io.Serializable;

/** 任务步骤：名称、积分，以及在第一步完成后几天内有效。 */
public class CampaignAdTask implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String taskName;
	private int taskPoint;
	/**
	 * A long count of days. It is zero when the key is missing, which leaves the window empty.
	 */
	private long afterFinishFirst;

	public int getId() {
		return id;
	}

	public String getTaskName() {
		return taskName;
	}

	public int getTaskPoint() {
		return taskPoint;
	}

	public long getAfterFinishFirst() {
		return afterFinishFirst;
	}
}
