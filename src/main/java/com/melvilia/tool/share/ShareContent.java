/*
 * Holds the app ids, keys and OAuth settings for the share and login integrations as mutable
 * static fields. getWechatAppId picks one of two private ids from isUsedNewWx.
 */
package com.melvilia.tool.share;

/**
 * 分享与第三方登录用的各平台应用ID
 */
public class ShareContent {

    public static String QQ_AppId = "YOUR_QQ_APP_ID";

    public static String SinaWeibo_AppKey = "YOUR_WEIBO_APP_KEY";
    public static String SinaWeibo_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    /**
     * One comma-separated string of scopes, built by concatenation.
     */
    public static String SinaWeibo_SCOPE = "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog,invitation_write";

    /** true 时使用新的微信应用ID */
    public static boolean isUsedNewWx = false;

    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String WECHAT_APP_ID_NEW = "YOUR_NEW_WECHAT_APP_ID";

    /**
     * Reads the flag on each call, so changing isUsedNewWx affects every later call.
     */
    public static String getWechatAppId() {
        return isUsedNewWx ? WECHAT_APP_ID_NEW : WECHAT_APP_ID;
    }
}
