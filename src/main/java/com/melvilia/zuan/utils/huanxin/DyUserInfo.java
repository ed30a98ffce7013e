/*
 * A mutable record of a chat visitor. Only uid and username have setters, so the methods shown
 * here leave mobile, qq and message null.
 */
package com.melvilia.zuan.utils.huanxin;

/**
 * 进入客服聊天的访客信息
 */
public class DyUserInfo {
    private String uid;
    private String username;
    private String mobile;
    private String qq;
    private String message;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * 环信的登录id, 同时也是密码
     */
    public String getLoginUid() {
        // Returns the same value as getUid.
        return uid;
    }

    public String getMobile() {
        return mobile;
    }

    public String getQq() {
        return qq;
    }

    public String getMessage() {
        return message;
    }
}
