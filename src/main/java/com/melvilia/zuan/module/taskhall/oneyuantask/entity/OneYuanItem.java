/*
 * One step of the one-yuan withdrawal task. There are no setters, so the fields are filled only by
 * Gson through reflection.
 */
package com.melvilia.zuan.module.taskhall.oneyuantask.entity;

/**
 * 一元提现的一个步骤, 由 Gson 从 1098 的 data[] 解析
 */
public class OneYuanItem {

    private String title;
    /** 1 已完成 */
    private int status;
    private String icon;
    private String clickEvent;
    private String jumpUrl;

    public String getTitle() {
        return title;
    }

    public int getStatus() {
        return status;
    }

    public String getIcon() {
        return icon;
    }

    public String getClickEvent() {
        return clickEvent;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }
}
