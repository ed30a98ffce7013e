/*
 * Sets up the game center and opens its games. initConfig first starts the ad SDK with the app's
 * settings. It then starts the mini-game SDK with its app info, the ad slot IDs for reward,
 * full-screen, interstitial and loading ads, and CmGameImageLoader. Both steps sit in one try, so
 * any exception is only printed and the rest is skipped. startH5Game opens BaoQuListActivity only
 * for a game ID that the game SDK reports it has.
 */
package com.melvilia.zuan.utils.ad.baoqu;

import android.app.Application;
import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.cmcm.cmgame.CmGameSdk;
import com.cmcm.cmgame.gamedata.CmGameAppInfo;
import com.melvilia.tool.ToolDialog;
import com.melvilia.zuan.module.taskhall.advert.baoqu.BaoQuListActivity;

public class BaoQuUtils {

    /**
     * 暴趣游戏中心
     */
    public static void initConfig(Application application) {
        try {
            // Uses the application context. Debug logging is on, multi-process support is off, and
            // direct downloads are allowed on WiFi and 3G network states.
            TTAdSdk.init(application.getApplicationContext(),
                    new TTAdConfig.Builder()
                            .appId("YOUR_TT_APP_ID")
                            .useTextureView(false)
                            .appName("手游赚")
                            .titleBarTheme(TTAdConstant.TITLE_BAR_THEME_DARK)
                            .allowShowNotify(true)
                            .allowShowPageWhenScreenLock(true)
                            .debug(true)
                            .directDownloadNetworkType(TTAdConstant.NETWORK_STATE_WIFI, TTAdConstant.NETWORK_STATE_3G)
                            .supportMultiProcess(false)
                            .build());

            CmGameAppInfo info = new CmGameAppInfo();
            info.setAppId("YOUR_CMGAME_APP_ID");
            info.setAppHost("https://cmgame-sdk.example");

            // These slot IDs tell the game SDK which ads of the just-initialised ad SDK to use for
            // rewards, full-screen, interstitial and loading screens.
            CmGameAppInfo.TTInfo ttInfo = new CmGameAppInfo.TTInfo();
            ttInfo.setRewardVideoId("YOUR_REWARD_VIDEO_ID");
            ttInfo.setFullVideoId("YOUR_FULL_VIDEO_ID");
            ttInfo.setInterId("YOUR_INTER_ID");
            ttInfo.setLoadingNativeId("YOUR_LOADING_NATIVE_ID");
            info.setTtInfo(ttInfo);
            CmGameSdk.initCmGameSdk(application, info, new CmGameImageLoader(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startH5Game(Context context, String gameId) {
        try {
            // An unknown ID gets a toast instead of opening the list; exceptions from either
            // branch are printed and swallowed.
            if (CmGameSdk.hasGame(gameId)) {
                BaoQuListActivity.launch(context, gameId);
            } else {
                ToolDialog.ShowToast(context, "该游戏不存在，请试玩其他游戏");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
