/*
 * Holds one downloadable app's data and its download progress, plus an int status field that the
 * download UI reads and writes directly. Progress and size text are derived on demand from
 * downloadedLength and downloadTotal through CommonUtils, and getAppLogoUrl picks the first
 * non-empty icon address. versionCode is kept as a String, which CommonUtils.isAppHasNewVersion
 * parses.
 */
package com.melvilia.tool.download.mode;

import android.text.TextUtils;

import com.melvilia.tool.download.utils.CommonUtils;

/**
 * 下载的应用. BTN_STATUS: 0 下载, 1 等待, 2 下载中, 3 暂停, 4 出错, 5 已下载, 6 安装中, 7 已安装, 8 更新
 */
public class AppInfo {

    /**
     * Public and mutable with no range check; starts at 0, the first state listed in the class
     * comment.
     */
    public int BTN_STATUS = 0;

    private String appId;
    private String name;
    private String size;
    private String packageName;
    private String downloadUrl;
    private String imgUrl;
    private String logo;
    private String logo160;
    /**
     * Numeric text; when it does not parse as an int, CommonUtils.isAppHasNewVersion reports no
     * newer version.
     */
    private String versionCode;
    private String speed;
    /**
     * Bytes received so far; together with downloadTotal it drives format2Progress and the size
     * strings.
     */
    private long downloadedLength;
    private long downloadTotal;
    private boolean installed;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getLogo160() {
        return logo160;
    }

    public void setLogo160(String logo160) {
        this.logo160 = logo160;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public long getDownloadedLength() {
        return downloadedLength;
    }

    public void setDownloadedLength(long downloadedLength) {
        this.downloadedLength = downloadedLength;
    }

    public long getDownloadTotal() {
        return downloadTotal;
    }

    public void setDownloadTotal(long downloadTotal) {
        this.downloadTotal = downloadTotal;
    }

    public boolean isInstalled() {
        return installed;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    /**
     * 图标地址: 优先 logo160, 其次 logo, 最后 imgUrl
     */
    public String getAppLogoUrl() {
        // Empty strings are skipped like null, and when all three are empty or null the result is
        // "" rather than null. Example: logo160 "" and logo "a.png" give "a.png".
        if (!TextUtils.isEmpty(logo160)) return logo160;
        if (!TextUtils.isEmpty(logo)) return logo;
        return imgUrl == null ? "" : imgUrl;
    }

    /**
     * 下载进度百分比 0~100
     */
    public int format2Progress() {
        // Gives 0 until downloadTotal is above 0; 512 of 1024 bytes gives 50.
        return CommonUtils.getProgress(downloadedLength, downloadTotal);
    }

    public String formatCurrentSize() {
        // 1048576 bytes formats as "1.00MB".
        return CommonUtils.b2Mb(downloadedLength);
    }

    public String formatTotalSize() {
        return CommonUtils.b2Mb(downloadTotal);
    }
}
