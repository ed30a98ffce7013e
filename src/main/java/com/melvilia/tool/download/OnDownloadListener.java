/*
 * Base listener for one file download: it joins the xUtils completion, progress and cancel
 * callbacks for a File, carries the AppInfo being downloaded, and leaves an installing hook to
 * subclasses.
 */
package com.melvilia.tool.download;

import com.melvilia.tool.download.mode.AppInfo;
import org.xutils.common.Callback;

import java.io.File;

public abstract class OnDownloadListener implements Callback.CommonCallback<File>, // 下载成功监听器
        Callback.ProgressCallback<File>,  // 下载中监听器
        Callback.Cancelable {

    protected AppInfo app;

    public AppInfo getApp() {
        return app;
    }

    public void setApp(AppInfo app) {
        this.app = app;
    }

    public abstract void OnInstalling();
}
