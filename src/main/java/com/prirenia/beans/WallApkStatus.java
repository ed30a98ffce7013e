package com.prirenia.beans;

/** 应用下载、安装状态上报的回执。 */
public class WallApkStatus {
}
