/*
 * Holds library-wide settings as mutable statics; init must run before anything that uses context
 * or the storage paths, since it sets both.
 */
package com.melvilia.tool;

import android.content.Context;

import com.melvilia.tool.configure.Constants;
import com.melvilia.tool.download.utils.Constant;

/**
 * 工具库的全局配置: 接口地址、日志开关和应用上下文
 */
public class MelviliaTool {

    public static String BASE_URL = "";
    public static String BASE_URL_API = "";
    //true 带有效果统计  false 没有效果统计
    public static boolean channel_is_ok_stat = false;
    //是否打印日志
    public static boolean isShowLog = false;
    public static Context context;

    /**
     * 保存应用上下文并初始化存储路径
     */
    public static void init(Context ctx) {
        // Prefers the application context, so a passed Activity is not kept in a static field.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        Constants.initSdCardPath(context);
        Constant.SDCard.initSdCardPath(context);
    }
}
