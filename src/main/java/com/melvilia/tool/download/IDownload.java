/*
 * Declares the download contract that callers use to start, pause, resume, install and delete app
 * downloads, keyed either by an AppInfo or by an app id string; the install overloads return an
 * int result.
 */
package com.melvilia.tool.download;

import android.app.Activity;

import com.melvilia.tool.download.mode.AppInfo;

public interface IDownload {
	
	/**
	 * 开始下载
	 */
	void start(AppInfo app);

	/**
	 * 开始下载
	 */
	void start(String appId);
	
	/**
	 * 开始下载
	 */
	void download(AppInfo app, OnDownloadListener downlistener);

	/**
	 * 开始下载
	 */
	void download(Activity act, AppInfo app, OnDownloadListener downlistener);

	/**
	 * 暂停下载
	 */
	void pause(AppInfo app);

	/**
	 * 恢复下载
	 */
	void resume(AppInfo app, OnDownloadListener downlistener);

	/**
	 * 恢复下载
	 */
	void resume(Activity act, AppInfo app, OnDownloadListener downlistener);

	/**
	 * 安装应用
	 */
	int install(String appId);

	/**
	 * 安装应用
	 */
	int install(AppInfo app);

	/**
	 * 删除应用
	 */
	void delete(AppInfo app);

}
