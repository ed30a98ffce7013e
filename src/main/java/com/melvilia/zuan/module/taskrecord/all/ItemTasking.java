/*
 * Plain holder for two counts, a message and an int status.
 */
package com.melvilia.zuan.module.taskrecord.all;

public class ItemTasking {
	public int countCheck;
	public int countNoCheck;
	public String message;
	public int status;
}
