/*
 * One task step line; the package-private fields are read directly by ListViewAdapter_TaskDesc in
 * the same package.
 */
package com.melvilia.zuan.module.taskhall.advert.youmi;

/**
 * 积分墙详情页的一行任务说明: 状态(0 未开始 1 进行中 2 已完成)、文字和积分
 */
public class TaskDescObject {

    int status;
    String text;
    int points;

    public TaskDescObject(int status, String text, int points) {
        this.status = status;
        this.text = text;
        this.points = points;
    }
}
