/*
 * Holds a parsed share configuration response and picks one share entry by its lowercase type key,
 * such as "qq" or "wx".
 */
package com.melvilia.tool.share;

import android.text.TextUtils;

import java.util.List;

public class ItemHttpShare {

    public String message;
    public List<Share> data;
    public int status;

    public Share getQQ() {
        return getShare("qq");
    }

    public Share getQQZone() {
        return getShare("qqzone");
    }

    public Share getWX() {
        return getShare("wx");
    }

    public Share getWXCircle() {
        return getShare("wxcircle");
    }

    public Share getSina() {
        return getShare("sina");
    }

    public Share getDefault() {
        return getShare("default");
    }

    public Share getQQzoneSign() {
        return getShare("qqzone_sign");
    }

    public Share getWxcircleSign() {
        return getShare("wxcircle_sign");
    }

    /**
     * Returns the first entry whose lowercased type equals the argument, so "QQ" in data matches
     * "qq". Entries with null or empty type are skipped, and null data or no match gives null.
     */
    private Share getShare(String type) {
        Share i;
        for (int y = 0; data != null && y < data.size(); y++) {
            i = data.get(y);
            if (!TextUtils.isEmpty(i.type)) {
                if (i.type.toLowerCase().equals(type)) {
                    return i;
                }
            }
        }
        return null;
    }

    public static class Share {
        public String type;
        public String content;
        public String url;
        public String image;
    }
}
