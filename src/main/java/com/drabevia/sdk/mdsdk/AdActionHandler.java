/*
 * Callbacks through which AdManager hands off download completion, deep links, app launches and
 * mini-program launches.
 */
package com.drabevia.sdk.mdsdk;

import android.app.Activity;

import com.drabevia.sdk.mdsdk.common.AdData;

public interface AdActionHandler {
    void handleDownloadSuccess(String actionType);
    void handleDeepLink(AdData adData);
    void openApp(Activity activity, AdData adData);
    void launchMiniProgram(AdData adData);
}
