package com.prirenia.api;

/**
 * 平台接口地址。系统属性 prirenia.base_url（如 http://127.0.0.1:8080/prirenia/）设置时，
 * 所有接口都指向它，否则用平台的地址。
 */
public class ApiUrlProvider {
	static final String API_HOST = "http://api.adplatform.example/";
	static final String TEST_HOST = "http://test.adplatform.example/";

	private final String host;

	/** test 为 true 时用测试平台。 */
	public ApiUrlProvider(boolean test) {
		this.host = base(test ? TEST_HOST : API_HOST);
	}

	/** 设置了 prirenia.base_url 时返回它，否则返回给定的地址。 */
	public static String base(String defaultBase) {
		return System.getProperty("prirenia.base_url", defaultBase);
	}

	/** 横幅、插屏、全屏广告 */
	public String getUrl() {
		return host + "api/v2/ad";
	}

	/** 应用推荐列表 */
	public String getAdListUrl() {
		return host + "api/v2/adlist";
	}

	/** 下载分发，后接 dist/应用/应用码 */
	public String getDistUrl() {
		return host;
	}

	/** 下载、安装状态上报，后接 应用码/设备/应用 */
	public String getDownloadUrl() {
		return host + "api/v2/apkstatus/";
	}

	/** 流量（详情打开）上报 */
	public String getFlowUploadUrl() {
		return host + "api/v2/flow";
	}

	/** 加积分，后接 应用码/设备/积分 */
	public String getPointAddUrl() {
		return host + "api/v2/points/add/";
	}

	/** 积分记录，后接 应用码/设备/页 */
	public String getPointListUrl() {
		return host + "api/v2/points/list/";
	}

	/** 积分墙用户，后接 应用码/设备 */
	public String getWallUserUrl() {
		return host + "api/v2/walluser/";
	}

	/** 用户待完成的任务，后接 应用码/设备 */
	public String getTaskListUrl() {
		return host + "api/v2/tasks/";
	}

	/** 一个应用的任务步骤与完成情况，后接 应用码/设备/应用 */
	public String getUserTasksUrl() {
		return host + "api/v2/usertasks/";
	}
}
