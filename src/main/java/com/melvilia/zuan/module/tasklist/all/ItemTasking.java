package com.melvilia.zuan.module.tasklist.all;

/**
 * 
 * @ClassName: ItemTasking
 * @Description: 正在进行中的任务
 */
public class ItemTasking {
	public int status;
	public String message;
	// 该类型任务数
	public int count;

}
