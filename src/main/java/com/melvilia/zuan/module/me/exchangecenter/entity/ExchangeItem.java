/*
 * Holds one exchange record together with shared static tables keyed by category or status code.
 * praseJson fills the fields from JSON. The category name, category logo, status name and status
 * colour getters read the tables using the stored codes. The setters for categoryName,
 * categoryLogo and statusName store fields that those getters do not read. The two formatTime
 * methods turn a "yyyy-MM-dd HH:mm" time from today into a today-prefixed hour and minute, and
 * return every other value unchanged.
 */
package com.melvilia.zuan.module.me.exchangecenter.entity;

import com.melvilia.zuan.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class ExchangeItem {

    /**
     * Maps category codes 1 to 7 to drawable ids. It uses the same keys as mapName, so both
     * lookups cover the same categories.
     */
    public static HashMap<Integer, Integer> mapImg = new HashMap<Integer, Integer>() {
        {
            put(1, R.drawable.exchange_zhifubao);
            put(2, R.drawable.exchange_caifutong);
            put(3, R.drawable.exchange_weixin);
            put(4, R.drawable.exchange_yinghangka);
            put(5, R.drawable.exchange_huafei);
            put(6, R.drawable.exchange_qq);
            put(7, R.drawable.exchange_liuliang);
        }
    };
    public static HashMap<Integer, String> mapName = new HashMap<Integer, String>() {
        {
            put(1, "支付宝");
            put(2, "财付通");
            put(3, "微信钱包");
            put(4, "银行卡");
            put(5, "话费");
            put(6, "Q币");
            put(7, "流量");
        }
    };
    /**
     * Maps status codes 0 to 6 to display text, and codes 5 and 6 share the same text.
     */
    public static HashMap<Integer, String> mapStatus = new HashMap<Integer, String>() {
        {
            put(0, "待审核");
            put(1, "成功");
            put(2, "失败");
            put(3, "处理中");
            put(4, "待结算");
            put(5, "打款中");
            put(6, "打款中");
        }
    };
    /**
     * Status 0 maps to dark gray, 1 to green, 2 to red, and 3 to 6 to orange.
     */
    public static HashMap<Integer, Integer> mapColor = new HashMap<Integer, Integer>() {
        {
            put(0, R.color.tool_gray_dark);
            put(1, R.color.tool_green);
            put(2, R.color.tool_red);
            put(3, R.color.tool_orange);
            put(4, R.color.tool_orange);
            put(5, R.color.tool_orange);
            put(6, R.color.tool_orange);
        }
    };

    private int category;
    private String categoryName;
    private String categoryLogo;
    private int status;
    private String statusName;
    private String time;
    private String xhcredit;
    private String failedInfo;
    private String id;

    /**
     * Looks up the name by the stored category code, so an unknown code returns null.
     */
    public String getCategoryName() {
        return mapName.get(category);
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public int getCategoryLogo() {
        return mapImg.get(category);
    }

    public void setCategoryLogo(String categoryLogo) {
        this.categoryLogo = categoryLogo;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getXhcredit() {
        return xhcredit;
    }

    public void setXhcredit(String xhcredit) {
        this.xhcredit = xhcredit;
    }

    public String getStatusName() {
        return mapStatus.get(status);
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public String getFailedInfo() {
        return failedInfo;
    }

    public void setFailedInfo(String failedInfo) {
        this.failedInfo = failedInfo;

    }

    /**
     * Unknown status codes fall back to dark gray, the same colour as status 0.
     */
    public int getStatusColor() {
        if (mapColor.containsKey(status)) {
            return mapColor.get(status);
        } else {
            return R.color.tool_gray_dark;
        }
    }

    /**
     * A null object leaves this instance unchanged. Missing keys give empty strings or 0, and the
     * "reason" key fills failedInfo.
     */
    public ExchangeItem praseJson(JSONObject json) {
        if (json == null) {
            return this;
        }
        setId(json.optString("id"));
        setXhcredit(json.optString("xhcredit"));
        setCategory(json.optInt("category"));
        setStatus(json.optInt("status"));
        setTime(json.optString("time"));
        setFailedInfo(json.optString("reason"));
        return this;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Parses time and compares its date with today's, both rendered as "yyyy-MM-dd" strings. A
     * time from today at 09:30 comes back as the today label followed by 09:30. Any other day, or
     * text that fails to parse, comes back unchanged.
     */
    public String formatTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date now = null;
        Date oldTime = null;

        try {
            oldTime = sdf.parse(this.time);
            now = new Date();
            // Reusing the formatter with a date-only pattern makes the string comparison work at
            // day granularity.
            sdf.applyPattern("yyyy-MM-dd");
            String t1 = sdf.format(oldTime);
            String t2 = sdf.format(now);
            if (t1.equals(t2)) {
                sdf.applyPattern("今天 HH:mm");
                return sdf.format(oldTime);
            } else {
                return this.time;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return this.time;
        }
    }

    /**
     * Applies the same today check as the instance method to the given string instead of the
     * stored time.
     */
    public static String formatTime(String timeStamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date now = null;
        Date oldTime = null;

        try {
            oldTime = sdf.parse(timeStamp);
            now = new Date();
            sdf.applyPattern("yyyy-MM-dd");
            String t1 = sdf.format(oldTime);
            String t2 = sdf.format(now);
            if (t1.equals(t2)) {
                sdf.applyPattern("今天 HH:mm");
                return sdf.format(oldTime);
            } else {
                return timeStamp;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return timeStamp;
        }
    }
}
