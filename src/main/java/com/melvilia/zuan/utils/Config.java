/*
 * Static build flags and server base URLs fixed when the class loads. Both members of each URL
 * pair read the same system property, so when it is set it replaces the test and market values
 * alike. Otherwise the built-in defaults apply.
 */
package com.melvilia.zuan.utils;

public class Config {

    public static boolean isTheMarket = true;// 若为debug则手动设置为true、为false,是否为市场（看效果用这个）。
    public static String BASE_URL_TEST = System.getProperty("zuan.base_url", "http://test-u.api.service.example/");// 测试地址
    public static String BASE_URL_MARKET = System.getProperty("zuan.base_url", "http://u.api.service.example/");// 市场地址
    /**
     * Evaluated once during static initialization; changing isTheMarket afterwards does not update
     * BASE_URL or BASE_URL_API.
     */
    public static String BASE_URL = Config.isTheMarket ? BASE_URL_MARKET : BASE_URL_TEST;

    public static String BASE_URL_API_TEST = System.getProperty("zuan.base_url_api", "http://test-api.service.example/");// 测试地址-广告
    public static String BASE_URL_API_MARKET = System.getProperty("zuan.base_url_api", "http://api.service.example/");// 市场地址-广告
    public static String BASE_URL_API = Config.isTheMarket ? BASE_URL_API_MARKET : BASE_URL_API_TEST;

    //是否打印日志
    public static boolean isShowLog = false;
    //true 带有效果统计  false 没有效果统计
    public static boolean channel_is_ok_stat = false;

}
