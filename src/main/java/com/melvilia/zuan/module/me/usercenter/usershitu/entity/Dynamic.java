/*
 * Holds one entry of a feed of coin and relationship events and builds it from JSON. parseToList
 * turns a raw string into a JSON array through ToolJson, then fills a fresh instance for each
 * element with parseToObject. parseToObject reads every field by key and returns the same
 * instance. getTypeName derives its label from the numeric type alone rather than from the stored
 * typeName field.
 */
package com.melvilia.zuan.module.me.usercenter.usershitu.entity;

import com.melvilia.tool.ToolJson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Dynamic {

    public static final int TYPE_SIGN = 1;
    public static final int TYPE_TASK_AWARDS = 2;
    public static final int TYPE_SHOUTU_AWARDS = 3;

    private int credits;//金币数
    private String explain;//说明文字
    private int type;//动态类型(1.签到,2.奖励,3.收徒奖励)
    private String time;
    private String avatar;//头像
    private String relations;//师徒关系
    private String nickname;//昵称
    private int gender;//性别
    private String num;
    private String name;//姓名
    private String typeName;

    private String icon;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }


    public int getCredits() {
        return credits;
    }

    public void setCredits(int credits) {
        this.credits = credits;
    }

    public String getExplain() {
        return explain;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Types 1, 2 and 3 map to fixed labels, and any other value falls through to the default
     * label, including the 0 left when the "type" key is missing; whatever was passed to
     * setTypeName plays no part here.
     */
    public String getTypeName() {
        if (type == TYPE_SIGN) {
            return "签到";
        } else if (type == TYPE_TASK_AWARDS) {
            return "奖励";
        } else if (type == TYPE_SHOUTU_AWARDS) {
            return "关系";
        }
        return "动态";
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTime() {
        return time;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getRelations() {
        return relations;
    }

    public void setRelations(String relations) {
        this.relations = relations;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Reads through the opt getters, so absent keys do not throw: missing numbers become 0 and
     * missing strings become an empty string. For example, {"credits":5} yields credits 5, type 0
     * and empty texts. It returns this, so a new instance can be created and filled in one
     * expression.
     */
    public Dynamic parseToObject(JSONObject object) {
        setCredits(object.optInt("credits"));
        setExplain(object.optString("explain"));
        setType(object.optInt("type"));
        setTime(object.optString("time"));
        setAvatar(object.optString("avatar"));
        setRelations(object.optString("relations"));
        setNickname(object.optString("nickname"));
        setGender(object.optInt("gender"));
        setIcon(object.optString("icon"));
        setNum(object.optString("num"));
        setName(object.optString("name"));

        return this;
    }

    public static List<Dynamic> parseToList(String data) {
        List<Dynamic> list = new ArrayList<>();
        JSONArray array = ToolJson.formatJSONArray(data);
        // Each element goes straight to parseToObject, so the array is expected to hold only JSON
        // objects; the returned list keeps the array's order.
        for (int i = 0; i < array.length(); i++) {
            list.add(new Dynamic().parseToObject(array.optJSONObject(i)));
        }
        return list;
    }
}
