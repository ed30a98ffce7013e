/*
 * One row of the message center, with a title, an icon held as an int and the number for its red
 * dot badge.
 */
package com.melvilia.zuan.module.taskhall.mailcenter.entity;

/**
 * 消息中心的一行: 标题、图标和红点数
 */
public class MailCenterInfo {

    private String title;
    private int imgRID;
    private int redCircleNum;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getImgRID() {
        return imgRID;
    }

    public void setImgRID(int imgRID) {
        this.imgRID = imgRID;
    }

    public int getRedCircleNum() {
        return redCircleNum;
    }

    public void setRedCircleNum(int redCircleNum) {
        this.redCircleNum = redCircleNum;
    }
}
