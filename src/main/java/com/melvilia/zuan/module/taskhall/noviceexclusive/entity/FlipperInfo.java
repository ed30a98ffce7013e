/*
 * One reward record of another user, shown in the scrolling list of the newcomer page. Time and
 * money are kept as the strings they are set to, not parsed.
 */
package com.melvilia.zuan.module.taskhall.noviceexclusive.entity;

/**
 * 新手专享里滚动播出的其他用户奖励
 */
public class FlipperInfo {

    private String uid;
    private String nickname;
    private String avatar;
    private String time;
    private String remark;
    private String money;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }
}
