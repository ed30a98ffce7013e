/*
 * Row model for a contact list that mixes people with date header rows. parseToObject fills the
 * person fields from one JSON object and returns this, so calls can be chained. type marks whether
 * a row is a person or a header. formatTime is never read from JSON and only changes through
 * setFormatTime.
 */
package com.melvilia.zuan.module.me.easemob.chat.domain;

import org.json.JSONObject;

/**
 * 师徒联系人(1066 列表的一行,或按日期分组的标题行 type=1)
 */
public class ContactUser {
    /**
     * 0 联系人,1 日期标题
     */
    public int type;
    /**
     * Fields start as empty strings, and optString gives an empty string for a missing key, so
     * parsed fields are never null.
     */
    private String uid = "";
    private String nickname = "";
    private String avatar = "";
    private int gender;
    private String created = "";
    /**
     * 关系:0 徒弟,1 徒孙,2 师父
     */
    private int relations;
    private String uuid = "";
    private String formatTime = "";

    public ContactUser parseToObject(JSONObject obj) {
        uid = obj.optString("uid");
        nickname = obj.optString("nickname");
        avatar = obj.optString("avatar");
        gender = obj.optInt("gender");
        created = obj.optString("created");
        relations = obj.optInt("relations");
        uuid = obj.optString("uuid");
        return this;
    }

    /**
     * A missing relations key parses as 0; any value other than 0 or 1 falls into the default
     * branch.
     */
    public String getRelationStr() {
        switch (relations) {
            case 0:
                return "徒弟";
            case 1:
                return "徒孙";
            default:
                return "师父";
        }
    }

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getGender() {
        return gender;
    }

    public String getCreated() {
        return created;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getFormatTime() {
        return formatTime;
    }

    public void setFormatTime(String formatTime) {
        this.formatTime = formatTime;
    }
}
