package com.melvilia.zuan.module.me.easemob.chat.domain;

/**
 * 视频实体类
 */
public class VideoEntity {
    /** 视频文件的ID */
    public int ID;

    /** 视频文件标题 */
    public String title;

    /** 视频文件长度 */
    public int duration;

    /** 视频文件大小 */
    public int size;

    /** 视频文件路径 */
    public String filePath;

}
