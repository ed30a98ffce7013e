/*
 * Builds the download directory path under the app's external files directory, falling back to
 * internal files storage when that directory is unavailable, and creates the directory on request.
 */
package com.melvilia.tool.download.utils;

import android.content.Context;

import java.io.File;

public class Constant {

    /**
     * 下载文件的存放目录
     */
    public static class SDCard {

        /**
         * 下载目录(应用外部文件目录下的download), 以"/"结尾
         */
        public static String getDownloadPath(Context context) {
            File base = context.getExternalFilesDir(null);
            if (base == null) base = context.getFilesDir();
            // The trailing separator lets callers append a file name directly.
            return new File(base, "download").getAbsolutePath() + File.separator;
        }

        /**
         * 建好下载目录
         */
        public static void initSdCardPath(Context context) {
            // The result of mkdirs is ignored; an existing directory is left as it is.
            new File(getDownloadPath(context)).mkdirs();
        }
    }
}
