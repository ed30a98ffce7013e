/*
 * Serializable, so it can travel in an Intent or Bundle. With RestApiTask's naming policy its
 * fields match keys such as TargetType, AppUrl and FirstTask.
 */
package com.prirenia.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 一个推荐应用。TargetType 为 2 时从平台分发地址下载，否则从 AppUrl 下载。
 */
public class AdCreative implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String title;
	private String summary;
	private int targetType;
	private String appUrl;
	private String packageName;
	private String mainActivity;
	/**
	 * Images of the app, each with a width given as text and a URL.
	 */
	private List<ImageInfor> imageList;
	/**
	 * Zero when the key is missing, since Gson leaves absent ints at their default.
	 */
	private int points;
	private String fileSize;
	/**
	 * The campaign's first task step. Gson leaves it null when the JSON has no FirstTask key.
	 */
	private CampaignAdTask firstTask;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
	}

	public int getTargetType() {
		return targetType;
	}

	public String getAppUrl() {
		return appUrl;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getMainActivity() {
		return mainActivity;
	}

	public List<ImageInfor> getImageList() {
		return imageList;
	}

	public int getPoints() {
		return points;
	}

	public String getFileSize() {
		return fileSize;
	}

	public CampaignAdTask getFirstTask() {
		return firstTask;
	}
}
