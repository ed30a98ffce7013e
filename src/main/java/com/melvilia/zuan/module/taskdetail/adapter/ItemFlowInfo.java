package com.melvilia.zuan.module.taskdetail.adapter;

import java.util.ArrayList;

public class ItemFlowInfo {

	/**
	 * Same value as flow_status 4; the adapter's switch uses this constant for the expired case.
	 */
	public static final int FLOWSTATUS_OVERED = 4;//已过期
	public ArrayList<Flow> listData;
	public ArrayList<Flow> data1;
	public ArrayList<Flow> data; // 后台任务进度列表
	public String status;

	/**
	 * Inner, not static, so an Appdata needs an enclosing ItemFlowInfo.
	 */
	public class Appdata {
		public String id;//app_id
		public       String  name;  // 软件名
		public String  android; //安卓
		public String  android_address;
		public String iphone_itunes;
		public String ipad_itunes;
		public String iphone_ipa;
		public String ipad_ipa;
		public       String       logo_160 ;
		public       String     size;
	}


	/**
	 * Static, so a Flow can be created on its own.
	 */
	public static class Flow {
		public     String     title; // 任务名称
		public      int  flow_status; //任务状态       -2 锁定    ，   -1 禁用       0 可以进行了      1审核中     9 未开始   2 审核OK        3未通过  4 已过期  5 达到最大限制人数
		public     int        floworder; // 流程顺序
		public String     id; // 任务流程ID
		public int  flow_attribute; // 任务流程
		public String  sub_url; // 分流跳转链接
		public int  sub_mode; // 分流方式
		public String  thirdurl; // 第三方需要跳转的地址
		public String  template; // 多文件上传模板
		/**
		 * Kept as a string and formatted by Tools.getDefartMoney for display.
		 */
		public  String     award; // 完成任务获得的奖励
		public   String       details; // 详细页面任务描述
		public   String     intro;  // 任务描述
		public  int interval; // 任务间隔天数
		public     int         times;
		public   String      classify_id;
		/**
		 * With isapply 1, isapply_status 0 and apply_time above 0, the adapter starts a countdown;
		 * isapply 1 with any other status shows the claim-first note.
		 */
		public int isapply;
		public int isapply_status;
		public int apply_time;
		public int amount;
		public int operators;
		public int pay_flow;

		public String uploadtype; //上传类型
		public String countdown;
		public String uploading;  //上传模板
		public String reason;  //驳回原因
		public String sample_img;  //示例图片
		public String start_time;    //任务开始时间
		public String end_time;   //结束时间
		public Appdata appdata;
		public String app_id;//包id
	}

}
