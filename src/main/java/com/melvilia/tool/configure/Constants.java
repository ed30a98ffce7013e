/*
 * Holds request, response and page constants, plus two storage paths that stay empty until
 * initSdCardPath runs, which MelviliaTool.init calls.
 */
package com.melvilia.tool.configure;

import android.content.Context;

import java.io.File;

/**
 * 工具库常量
 */
public class Constants {

    /** 请求参数中的加密标记, 值为加密方式 */
    public static final String ENCRYPT = "encrypt";
    /** RSA加密: 请求用公钥加密, 返回用私钥解密 */
    public static final String ENCRYPT_RSA = "rsa";

    public static final String RESULT_STATUS = "status";
    public static final String RESULT_MESSAGE = "message";

    public static final String FALSE = "false";

    /** 短信验证码长度 */
    public static final int sms_length = 6;

    /** 反馈页面, 方括号中的内容由调用处替换 */
    public static final String FEEDBACK_URL = "feedback/index.html?packname=[packname]&vercode=[vercode]&imei=[imei]&channel=[channel]&uid=[uid]";

    /** 缓存目录, initSdCardPath 后可用 */
    public static String SD_PATH = "";
    /** 应用数据目录 (以/结尾) */
    public static String DATA_PATH = "";

    public static void initSdCardPath(Context context) {
        // getExternalFilesDir returns null when shared storage is unavailable, and the cache path
        // then falls back to internal files; only the path strings are built, and both end with a
        // separator.
        File ext = context.getExternalFilesDir(null);
        File base = ext != null ? ext : context.getFilesDir();
        SD_PATH = new File(base, "cache").getAbsolutePath() + File.separator;
        DATA_PATH = context.getFilesDir().getAbsolutePath() + File.separator;
    }
}
