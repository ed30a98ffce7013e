/*
 * Extracts the last path segment of a URL after dropping any query string.
 */
package com.melvilia.tool.download.utils;

import android.text.TextUtils;

public class FileUtils {

    /**
     * 地址中最后一个"/"之后、"?"之前的文件名
     */
    public static String getFileName(String url) {
        if (TextUtils.isEmpty(url)) return "";
        int query = url.indexOf('?');
        if (query >= 0) url = url.substring(0, query);
        // Example: "a/b.apk?x=1" gives "b.apk"; a string without "/" is returned whole, and one
        // ending in "/" gives "".
        return url.substring(url.lastIndexOf('/') + 1);
    }
}
