/*
 * Gson bean for one finished step. updateOn is parsed with RestApiTask's date pattern.
 */
package com.prirenia.beans;

import java.util.Date;

/** 用户完成的一个任务步骤。 */
public class WallAppUserTask {
	private int adTaskId;
	private Date updateOn;

	public int getAdTaskId() {
		return adTaskId;
	}

	public Date getUpdateOn() {
		return updateOn;
	}
}
