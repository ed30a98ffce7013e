/*
 * Configures Umeng analytics at startup and records account sign-in and sign-out. initUmengConfig
 * reads the app key from manifest meta-data and starts the agent only when a key is present. It
 * passes the channel from ChannelUtil.
 */
package com.melvilia.tool.stat;

import android.app.Application;
import android.text.TextUtils;

import com.melvilia.tool.MelviliaTool;
import com.melvilia.tool.channel.ChannelUtil;
import com.melvilia.tool.download.utils.CommonUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 友盟统计的初始化与账号统计
 */
public class UmengUtils {

    /**
     * appkey 取清单 meta-data UMENG_APPKEY, 渠道取 BaiduMobAd_CHANNEL
     */
    public static void initUmengConfig(Application application) {
        // Library debug logging follows the tool-wide log switch.
        MobclickAgent.setDebugMode(MelviliaTool.isShowLog);
        MobclickAgent.setScenarioType(application, MobclickAgent.EScenarioType.E_UM_NORMAL);
        String appKey = CommonUtils.getAppMetaData(application, "UMENG_APPKEY");
        // With no app key, startWithConfigure is skipped and the agent is not started here.
        if (!TextUtils.isEmpty(appKey)) {
            MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(application, appKey,
                    ChannelUtil.getChannel(application)));
        }
    }

    /**
     * 登录账号统计, 未登录(uid为空)时不统计
     */
    public static void onProfileSignInByLoginType(String loginType, String uid) {
        if (TextUtils.isEmpty(uid)) return;
        // An empty login type signs in under the library's default provider; otherwise the type is
        // passed as the provider name.
        if (TextUtils.isEmpty(loginType)) {
            MobclickAgent.onProfileSignIn(uid);
        } else {
            MobclickAgent.onProfileSignIn(loginType, uid);
        }
    }

    public static void onProfileSignOff() {
        MobclickAgent.onProfileSignOff();
    }
}
