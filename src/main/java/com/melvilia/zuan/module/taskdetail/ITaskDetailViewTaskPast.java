/*
 * Single callback that passes a task-expired message to its implementer.
 */
package com.melvilia.zuan.module.taskdetail;

public interface ITaskDetailViewTaskPast {

	void onTaskPast(String msg);
	
}
