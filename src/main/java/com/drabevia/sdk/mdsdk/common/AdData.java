/*
 * Plain data object for one task, filled by Gson from the data array of the list reply. It has
 * only getters, because Gson sets the fields directly. Fields absent from the JSON stay null for
 * strings and 0 for ints. parseList relies on id to index a task and on package_name to map a
 * package to it.
 */
package com.drabevia.sdk.mdsdk.common;

import java.io.Serializable;

/**
 * 一条任务广告，字段名与服务器返回的 JSON 字段一致（由 Gson 解析）。
 */
public class AdData implements Serializable {
    /**
     * A fixed version id, so Java serialization does not derive one from the shape of the class.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String package_name;
    private String from;
    private String description;
    private String sign_description;
    private int duration;
    private int sign_duration;
    private String activities;
    /**
     * deepLink, appId, miniProgramId and jumpurl use camel case unlike most fields, and the
     * default Gson in parseList needs JSON keys that match each name exactly.
     */
    private String deepLink;
    private String download_link;
    private String todayTask;
    private String appId;
    private String miniProgramId;
    private String jumpurl;
    private int jumptype;
    private String logo;
    private String uprice;
    private String price_all_exdw;
    private String sign_price;
    private String exchange;
    private String size;
    private String date;

    public String getId() { return id; }
    public String getName() { return name; }
    public String getPackage_name() { return package_name; }
    public String getFrom() { return from; }
    public String getDescription() { return description; }
    public String getSign_description() { return sign_description; }
    public int getDuration() { return duration; }
    public int getSign_duration() { return sign_duration; }
    public String getActivities() { return activities; }
    public String getDeepLink() { return deepLink; }
    public String getDownload_link() { return download_link; }
    public String getTodayTask() { return todayTask; }
    public String getAppId() { return appId; }
    public String getMiniProgramId() { return miniProgramId; }
    public String getJumpurl() { return jumpurl; }
    public int getJumptype() { return jumptype; }
    public String getLogo() { return logo; }
    public String getUprice() { return uprice; }
    public String getPrice_all_exdw() { return price_all_exdw; }
    public String getSign_price() { return sign_price; }
    public String getExchange() { return exchange; }
    public String getSize() { return size; }
    public String getDate() { return date; }
}
