package com.melvilia.zuan.module.taskdetail.adapter;

import java.util.ArrayList;

/**
 * Public-field holder for one task's details, such as reward, limits, countdowns, device list,
 * video, help and download texts. Its only logic is isNeedSign.
 */
public class ItemTaskInfo {
	public String amount;
	public String downurl; //下载地址
	public int limits;
	public String limitnum;
	public int attribute_grade;
	public String category_id;
	public String category_name;

	public int upgrade_status;
	public String upgrade_tips; //升级任务显示的描述
	public int countdown;
	public String video_cover,video_play,video_way;
	public String task_tag; //任务标记
	public String remind,explain;

	public String app_id;
	public String average;
	public String name,privacy,title;
	public ArrayList<String> device;
	public String course_url;
	public String attribute_end;
	/**
	 * Set to 0 explicitly, which is also the Java default for an int field.
	 */
	public int force_tips = 0;
	public String icon;
	public String intro;
	public String attribute,partic_survey, survey;
	public int device_status;
	public String id;
	public String recommend;
	public String ordernum,reward;
	public String bonus;
	public String help_tips;
	public String download_tips;
	public String participation_status;
	public String remainder;
	public int participation;
	public int signin;
	public String cover;
	public int attribute_num;
	public String limitstate;
	public String attribute_time;
	public int remaining_time;
	public String help_url;
	/**
	 * Stored as a String here, while Flow.floworder and the adapter's my_floworder are ints, so
	 * callers must convert it.
	 */
	public String floworder;
	public int force_past;

	//是否需要签名
	public boolean isNeedSign() {
		// True only when signin is exactly 1; 0, the default, or any other value means no
		// signature is needed.
		return signin == 1;
	}
}
