/*
 * A plain field holder filled by Gson; the field names must match the response keys exactly.
 */
package com.melvilia.zuan.utils.ad.yitong;

/**
 * 易通广告联盟 getapp2 返回的一条应用 (Gson解析)
 */
public class YiTongTaskInfo {
    public String app_name;
    public String package_name;
    public String icon_url;
    public String download_url;
    public String up_url;
}
