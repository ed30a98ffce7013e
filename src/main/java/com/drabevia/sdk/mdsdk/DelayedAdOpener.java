/*
 * Runs when handleDeepLink's 30-second delay expires and sends a signed report for the ad,
 * ignoring the reply through EmptyCallback. Parameters come from the stored app id and user id
 * preferences, the device IMEI, the ad id and the current time.
 */
package com.drabevia.sdk.mdsdk;

import android.app.Activity;

import com.drabevia.sdk.mdsdk.util.AdUtils;
import com.drabevia.sdk.mdsdk.util.CryptoUtils;
import com.drabevia.sdk.mdsdk.common.AdData;

import java.util.HashMap;
import java.util.Map;

final class DelayedAdOpener implements Runnable {
    private AdActionHandler2 handler;
    private AdData adData;

    DelayedAdOpener(AdActionHandler2 handler, AdData adData) {
        super();
        this.handler = handler;
        this.adData = adData;
    }

    @Override
    public final void run() {
        String cid, cuid;
        String adId = this.adData.getId();
        Map<String, String> requestMap = new HashMap<>();
        cid = AdManager.getInstance(this.handler.context).getStringPref(AppConstants.appIdKey);
        cuid = AdManager.getInstance(this.handler.context).getStringPref(AppConstants.userIdKey);
        requestMap.put("cid", cid);
        requestMap.put("cuid", cuid);

        String imei = AdUtils.getImei(this.handler.context);
        requestMap.put("imei", imei);
        requestMap.put("appid", adId + "");
        // Milliseconds; the same value goes into the parameters and the signed text so they match.
        long timeStamp = System.currentTimeMillis();
        requestMap.put("time", timeStamp + "");
        String sign = "cid=" + cid + "&cuid=" + cuid + "&imei=" + imei + "&appid=" + adId + "&time=" + timeStamp;
        sign += cid;
        sign = CryptoUtils.digest(sign);
        requestMap.put("sign", sign);

        String url = AppConstants.decodeStringI();
        String queryString = "cid=" + cid + "&cuid=" + cuid + "&imei=" + imei + "&appid=" + adId + "&time=" + timeStamp;
        // The digest covers the query with cid appended directly, e.g. cid 7 turns
        // "cid=7&...&time=100" into "cid=7&...&time=1007"; the body sent is the query plus
        // "&sign=" and that digest.
        sign  = queryString  + "&sign=" + CryptoUtils.digest(queryString + cid);
        AdUtils.sendRequest(url, sign, new EmptyCallback(this.handler));
    }
}
