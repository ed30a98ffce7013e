/*
 * Runs interstitial and splash ads through the ad SDK and counts, in shared preferences, how many
 * of each the user has seen today. A lazily created singleton keeps the latest interstitial and
 * splash objects. showAD builds a fresh interstitial, attaches a listener and loads it. Only the
 * receive callback counts the view and shows the ad. Each limit check first calls
 * clearTomorrowData, which zeroes both seen counters when the stored date is not today. It then
 * compares a stored daily limit with the seen count.
 */
package com.melvilia.zuan.utils.ad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.melvilia.tool.data.DataUtils;
import com.melvilia.tool.download.manager.SPManager;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

public class TencentAdManager {

    private static TencentAdManager instance;
    private SplashAD splashAD;
    /**
     * Reassigned on every getIAD call, so the receive callback shows whichever interstitial was
     * created most recently.
     */
    private InterstitialAD iad;
    private Map<String, OnTencentAdListener> onTencentAdListenerMap = new HashMap<>();

    private final static String TAG = "TencentAdManager" ;

    private TencentAdManager() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static TencentAdManager getInstance() {
        if (instance == null) {
            instance = new TencentAdManager();
        }
        return instance;
    }

    public void showAD(final Activity activity) {
        try {
            getIAD(activity).setADListener(new AbstractInterstitialADListener() {
                @Override
                public void onNoAD(AdError error) {
                    Log.i("AD_DEMO", "adError = " + error.getErrorMsg());
                }

                @Override
                public void onADReceive() {
                    // Nothing is counted or shown when the activity is null or finishing.
                    if (!(activity == null || activity.isFinishing())) {
                        try {
                            // The counter is raised before show(), so a show that throws is still
                            // counted for today.
                            saveCpAlreadyLookNum(activity);
                            Log.i("AD_DEMO", "onADReceive");
                            iad.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            iad.loadAD();       //加载插屏之后不会立即弹出广告，需要在获得广告回调 onADReceive() 之后调用 iad.show() 才会弹出广告。
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private InterstitialAD getIAD(Activity activity) {
        iad = new InterstitialAD(activity, Constants.APPID, Constants.InterteristalPosID);
        return iad;
    }

    /**
     * Builds the splash ad with the caller's container, skip view and listener, and keeps it in
     * splashAD; results reach the caller only through adListener.
     */
    public void fetchSplashAD(Activity activity, ViewGroup container,
                              View skipContainer, SplashADListener adListener) {
        splashAD = new SplashAD(activity, container, skipContainer, Constants.APPID, Constants.SplashPosID, adListener, 4000);

    }


    public void loadNativeAD(Context context, NativeAD.NativeAdListener returnlistener) {
    }

    public boolean isKpMoreThanLimitNum(Context context) {
        clearTomorrowData(context);
        // True while the limit is at least the seen count, so with limit 3 and 3 seen it still
        // returns true.
        return SPManager.getValue(context, "qq_ad_kp_day_num") >= SPManager.getValue(context, "qq_ad_kp_already_look");
    }

    public boolean isCpMoreThanLimitNum(Context context) {
        clearTomorrowData(context);
        // Uses a strict comparison unlike the Kp check, so with limit 3 and 3 seen it returns
        // false. The key spelling alredy must match saveCpAlreadyLookNum and clearTomorrowData
        // exactly.
        return SPManager.getValue(context, "qq_ad_cp_day_num") > SPManager.getValue(context, "qq_ad_cp_alredy_look");
    }

    public void saveKpAlreadyLookNum(Context context) {
        // Read, add one, write back; two calls racing can lose an increment.
        SPManager.saveValue(context, "qq_ad_kp_already_look", SPManager.getValue(context, "qq_ad_kp_already_look") + 1);
    }

    public void saveCpAlreadyLookNum(Context context) {
        SPManager.saveValue(context, "qq_ad_cp_alredy_look", SPManager.getValue(context, "qq_ad_cp_alredy_look") + 1);
    }

    public void clearTomorrowData(Context context) {
        // The stored day defaults to empty, so the first run always resets. On a new date both
        // counters go to zero and today's date is stored, so the first check of a day starts from
        // zero.
        if (!SPManager.getValue(context, "today", "").equals(DataUtils.formatyyyyMMdd())) {
            SPManager.saveValue(context, "qq_ad_cp_alredy_look", 0);
            SPManager.saveValue(context, "qq_ad_kp_already_look", 0);
            SPManager.saveValue(context, "today", DataUtils.formatyyyyMMdd());
        }
    }
    public void addOnTencentAdListener(String key, OnTencentAdListener listener) {
        onTencentAdListenerMap.put(key, listener);
    }

    public interface OnTencentAdListener {
        void onADClosed(NativeExpressADView stableView);
    }
}
