/*
 * Describes one exchange category that is built from a JSON object. It is Serializable so it can
 * travel as the "category" intent extra. Its display name and logo come from the ExchangeItem
 * lookup tables, keyed by the "changeType" value.
 */
package com.melvilia.zuan.module.me.exchangecenter.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class ExchangeCategory implements Serializable{
    private String name;
    private int logo;
    private int type;
    private int change;
    private int radio;
    private int onOrOff;
    private int mode;
    private String tips;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLogo() {
        return logo;
    }

    public void setLogo(int logo) {
        this.logo = logo;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getRadio() {
        return radio;
    }

    public void setRadio(int radio) {
        this.radio = radio;
    }

    public int getOnOrOff() {
        return onOrOff;
    }

    public void setOnOrOff(int onOrOff) {
        this.onOrOff = onOrOff;
    }

    public int getChange() {
        return change;
    }

    public void setChange(int change) {
        this.change = change;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public ExchangeCategory praseJson(JSONObject json){
        this.setType(json.optInt("changeType"));
        // Name and logo are looked up by type in ExchangeItem's tables, which hold entries for
        // types 1 to 7.
        this.setName(ExchangeItem.mapName.get(this.getType()));
        this.setChange(json.optInt("change"));
        this.setOnOrOff(json.optInt("onOrOff"));
        this.setLogo(ExchangeItem.mapImg.get(this.getType()));
        this.setRadio(json.optInt("radio"));
        this.setMode(json.optInt("mode"));
        this.setTips(json.optString("tips"));
        return this;
    }

    /**
     * Scales a score by radio and then adds change. For example, score 10 with radio 100 and
     * change 5 gives 10 * 100 + 5 = 1005.
     */
    public int formatScore(int score){
        return score * radio + change;
    }

    /**
     * A static factory that parses into a fresh instance and returns it.
     */
    public static ExchangeCategory prase2Json(JSONObject json){
        return new ExchangeCategory().praseJson(json);
    }


}
