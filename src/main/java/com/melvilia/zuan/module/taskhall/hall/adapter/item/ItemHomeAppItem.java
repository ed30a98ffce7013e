/*
 * Serializable data holder for one task or app entry, with fields filled from response data. A few
 * helpers turn its numeric codes into display labels, and each has a fixed fallback, so none
 * returns null.
 */
package com.melvilia.zuan.module.taskhall.hall.adapter.item;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class ItemHomeAppItem implements Serializable {
    public String id;
    public String tasks_id;
    public String appname;
    public String bonus;
    public String amount;
    public String icon;
    public String title;
    public String taskstypes;
    public String app_id;
    public List<String> device;
    public String size;
    public String pathurl;
    public String cover;
    public String intro;
    public String explain;
    public String recommend;
    public String reward;
    public String details;
    public String jumpUrl;
    public String survey;
    public String name;
    public String task_tag;
    public String key;
    public String partic_survey;
    public String remind;
    public String status;
    public String remainder;
    public String average;
    public String privacy;
    public int attribute;
    public int attribute_grade;
    public int attribute_num;
    public String attribute_end;
    public int remaining_time;
    public String attribute_time;
    public String packname;
    public int categorys;
    public int category_id;
    public String category_name;
    public String color;
    public int countdown;
    public int userReceive;
    public String endtimeNumber;
    /**
     * signin defaults to 0, and isNeedZhuce returns true only when it is exactly 1.
     */
    public int signin = 0;

    public String flow_id;
    public String floworder;
    public int flow_attribute;
    public String flowname;
    public String isamount;
    public String logo;

    public int bannerType;

    public boolean isNeedZhuce() {
        return signin == 1;
    }

    /**
     * Falls back to a fixed label when category_name is null or empty, so callers never get null
     * or an empty string.
     */
    public String getCategory_name() {
        if (!TextUtils.isEmpty(category_name)) {
            return category_name;
        } else {
            return "游戏";
        }
    }

    /**
     * There are three cases: zero or a negative value gives the first label, 1 gives the second,
     * and 2 or more gives the third. For example, -1 returns the same label as 0.
     */
    public String getFlowName() {
        if (flow_attribute <= 0) {
            return "试玩";
        } else if (flow_attribute == 1) {
            return "上传截图";
        } else {
            return "提交任务";
        }

    }

    /**
     * Only categorys equal to 1 gets the first label, which is the same text getCategory_name uses
     * as its fallback. 0, 2 and every other value get the second label.
     */
    public String getCategorysName_by_categorys() {
        if (categorys == 1) {
            return "游戏";
        } else {
            return "应用";
        }
    }
}
