/*
 * One feedback reply with title, reply content and reply time. Serializable, with only String
 * fields, so it can be put into an Intent extra as is.
 */
package com.melvilia.zuan.module.taskhall.mailcenter.entity;

import java.io.Serializable;

/**
 * 一条反馈回复, 随 Intent 传给详情页
 */
public class FeedbackInfo implements Serializable {

    private String title;
    private String replyContent;
    private String replyTime;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }

    public String getReplyTime() {
        return replyTime;
    }

    public void setReplyTime(String replyTime) {
        this.replyTime = replyTime;
    }
}
