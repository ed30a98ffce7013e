/*
 * Plain data holder for one answer from the version-update request. It carries the release text,
 * download URL, size, package name, remind flag, status code, version name and expected file MD5.
 * Its values are filled by requestUpdateVersion and read when deciding whether to offer, download
 * or accept an APK.
 */
package com.melvilia.tool.download.mode;

public class UpdateInfo {
    private String content;
    /**
     * Expected MD5 of the APK, compared case-insensitively with the hash of the file on disk.
     */
    private String filemd5;
    private String newUrl;
    private String packnme;
    private int remind;
    private String size;
    /**
     * Callers offer an update only when this is 1; 0 means already current, and -1 is set locally
     * when the request or response fails.
     */
    private int updateStatus;
    private String versionName;

    public String getSize() {
        return this.size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getNewUrl() {
        return this.newUrl;
    }

    public void setNewUrl(String newUrl) {
        this.newUrl = newUrl;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPacknme() {
        return this.packnme;
    }

    public void setPacknme(String packnme) {
        this.packnme = packnme;
    }

    public int getRemind() {
        return this.remind;
    }

    public void setRemind(int remind) {
        this.remind = remind;
    }

    public int getUpdateStatus() {
        return this.updateStatus;
    }

    public void setUpdateStatus(int updateStatus) {
        this.updateStatus = updateStatus;
    }

    public String getVersionName() {
        return this.versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getFilemd5() {
        return this.filemd5;
    }

    public void setFilemd5(String filemd5) {
        this.filemd5 = filemd5;
    }
}
