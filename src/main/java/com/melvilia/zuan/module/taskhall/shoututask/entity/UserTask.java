/*
 * Holds one recruiting reward tier parsed from a server JSON object. It also keeps the claim
 * count, an on/off flag and the server's type key, which is sent back when claiming.
 */
package com.melvilia.zuan.module.taskhall.shoututask.entity;

import org.json.JSONObject;

public class UserTask {

    private int awardNum;

    private int onOrOff;

    private int peopleNum;

    private int reward;

    private String type;

    private String created;

    public int getAwardNum() {
        return awardNum;
    }

    public void setAwardNum(int awardNum) {
        this.awardNum = awardNum;
    }

    public int getOnOrOff() {
        return onOrOff;
    }

    public void setOnOrOff(int onOrOff) {
        this.onOrOff = onOrOff;
    }

    public int getPeopleNum() {
        return peopleNum;
    }

    public void setPeopleNum(int peopleNum) {
        this.peopleNum = peopleNum;
    }

    public int getReward() {
        return reward;
    }

    public void setReward(int reward) {
        this.reward = reward;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }
    /**
     * Missing number fields become 0 through optInt. Because it fills this instance and returns
     * it, a caller can write new UserTask().parse2Object(obj). The JSON keys differ from the field
     * names: getaward maps to awardNum and number maps to peopleNum.
     */
    public UserTask parse2Object(JSONObject jsonObject) {
        this.setAwardNum(jsonObject.optInt("getaward"));
        this.setOnOrOff(jsonObject.optInt("onOrOff"));
        this.setPeopleNum(jsonObject.optInt("number"));
        this.setReward(jsonObject.optInt("reward"));
        this.setType(jsonObject.optString("type"));
        this.setCreated(jsonObject.optString("created"));
        return this;
    }
}
