/*
 * Holds one award record parsed from a server JSON object. The opt* reads turn missing keys into
 * empty strings or 0 instead of throwing. prase2Json makes a fresh instance and fills it through
 * praseJson, which returns this. The money helpers treat award as a whole number of hundredths and
 * format it with two decimals.
 */
package com.melvilia.zuan.module.request.entity;

import com.melvilia.zuan.utils.DateFormatUtils;

import java.text.DecimalFormat;
import java.util.Map;

import org.json.JSONObject;

public class AwardRecordItem {
	private String tuid;
	/**
	 * Filled from "relations"; the activity shows 0 as 徒弟 and any other value as 徒孙.
	 */
	private int relations;//是否是三代
	private String taskId;//任务id
	private String taskName;
    /**
     * Public and set directly in praseJson; the activity reads it directly when opening task
     * detail.
     */
    public String taskstypes;
    private String jumpUrl;//跳转地址

	/**
	 * award : 奖励金额
	 * award_type : 奖励类型
	 * award_id : 奖励id
	 * created : 时间
	 * nickname : 好友昵称
	 * t_avatar : 好友用户头像
	 * marking : 简介
	 */

	private int award;
	/**
	 * 0 makes a row click open the advert list; any other value opens task detail.
	 */
	private int awardType;
	private String awardId;
	private String createdTime;
	private String nickName;
	private String tAvatar;
	private String marking;
	private String timeName;

	public String getTuid() {
		return tuid;
	}

	public void setTuid(String tuid) {
		this.tuid = tuid;
	}

	public int getRelations() {
		return relations;
	}

	public void setRelations(int relations) {
		this.relations = relations;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public int getAward() {
		return award;
	}

	public void setAward(int award) {
		this.award = award;
	}

	public int getAwardType() {
		return awardType;
	}

	public void setAwardType(int awardType) {
		this.awardType = awardType;
	}

	public String getAwardId() {
		return awardId;
	}

	public void setAwardId(String awardId) {
		this.awardId = awardId;
	}

	public String getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String gettAvatar() {
		return tAvatar;
	}

	public void settAvatar(String tAvatar) {
		this.tAvatar = tAvatar;
	}

	public String getMarking() {
		return marking;
	}

	public void setMarking(String marking) {
		this.marking = marking;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	/**
	 * Divides award by 100 and keeps two decimals: 1234 gives "12.34", 5 gives "0.05"; "#0.00"
	 * keeps a leading 0 below one.
	 */
	public String getMoney() {
		DecimalFormat df = new DecimalFormat("#0.00");
		return df.format((double) award / 100);
	}

	/**
	 * The same formatting as getMoney, for any amount and without an instance.
	 */
	public static String fortmatMoney(int award) {
		DecimalFormat df = new DecimalFormat("#0.00");
		return df.format((double) award / 100);
	}

	public String getTimeName() {
		return timeName;
	}

	public void setTimeName(String timeName) {
		this.timeName = timeName;
	}

	/**
	 * jsonObject must be non-null. Every key is read with opt*, so absent fields become "" or 0.
	 * "jumpUrl" is the only camel-case key; the rest are snake case.
	 */
	public AwardRecordItem praseJson(JSONObject jsonObject) {
		setTuid(jsonObject.optString("tuid"));
		setRelations(jsonObject.optInt("relations"));
		setTaskName(jsonObject.optString("task_name"));
		setAward(jsonObject.optInt("award"));
		setAwardType(jsonObject.optInt("award_type"));
		setAwardId(jsonObject.optString("award_id"));
		setCreatedTime(jsonObject.optString("created"));
		setNickName(jsonObject.optString("nickname"));
		settAvatar(jsonObject.optString("t_avatar"));
		setMarking(jsonObject.optString("marking"));
		setTimeName(jsonObject.optString("time_name"));
		setTaskId(jsonObject.optString("task_id"));
		taskstypes = jsonObject.optString("taskstypes");
		setJumpUrl(jsonObject.optString("jumpUrl"));
		return this;
	}

	public static Map<String, Object> formatCreateTime(String createdTime) {
		return DateFormatUtils.formatTime(createdTime);
	}

	/**
	 * Factory used by the activity's prase2List for each array element.
	 */
	public static AwardRecordItem prase2Json(JSONObject jsonObject) {
		return new AwardRecordItem().praseJson(jsonObject);
	}

	public String getJumpUrl() {
		return jumpUrl;
	}

	public void setJumpUrl(String jumpUrl) {
		this.jumpUrl = jumpUrl;
	}
}
