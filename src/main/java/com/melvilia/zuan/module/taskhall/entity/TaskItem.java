/*
 * Carries one row of the task hall as public fields, either a task or an ad, with itemType
 * choosing which ITEM_* kind it is. Because it is Serializable, the whole row can be passed
 * through Java serialization.
 */
package com.melvilia.zuan.module.taskhall.entity;

import com.drabevia.sdk.mdsdk.common.AdData;

import fdg.ewa.wda.os.df.AppSummaryObject;

import java.io.Serializable;
import java.util.ArrayList;

public class TaskItem implements Serializable {
	
	/**
	 * Fixed so that serialized instances stay readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = -7881044586193049233L;
	
	public static final int ITEM_TASK = 0;
	public static final int ITEM_AD_ZHONG_YI = 1;
	public static final int ITEM_AD_DIAN_CAI = 2;//点彩广告
	public static final int ITEM_AD_YOU_MI = 3; //优米广告
	public static final int ITEM_AD_MI_DONG = 4; //米动广告
	public static final int ITEM_AD_ZUANKE = 5; //赚客广告
	public static final int ITEM_AD_ZUANKE_NEWS = 6;

	/**
	 * Defaults to ITEM_TASK, so a row counts as a plain task unless it is set to one of the ad
	 * kinds above.
	 */
	public int itemType = ITEM_TASK;
	public int mode;
	public String flag;
	public String signTime;
	public int day;
	public int play;
	public String id;
	public String coin;
	public String title;
	public int price;
	public int highPrice = 0; 
	public String currency; 
	public String[] imgUrls;
	public String descr;
	public int status;
	public int newrecommend;
	public String detail;
	public int totalCoin;
	
	public String actionType; 
	public String packageName; 
	public String jumpUrl; 

	public String taskCode; 

	public int  is_register;  

	public String adId;

	public String iconUrl;

	public ArrayList<String> steps;

	public String howDo;

	public String rightStr;

	public String content;

	public String apkSize;

	public int versionCode;
	
	public String versionName;

	/**
	 * Java serialization fails on these fields if they are non-null and their classes are not
	 * Serializable.
	 */
	public AdData adData;
	public int adType;
	public String adTitle;

	public String detailUrl; // 任务详情页地址
	public String adName; // 广告名称
	
	public AppSummaryObject appSummaryObject;
	public boolean isDelete;  

	public String categorys;  

	public String weappid;  

	public int taskType;
}
