/*
 * Setup an app calls from its Application to start xUtils and SdkConfig, before any ApiClient
 * request or uid access.
 */
package com.evmerex.sdklibrary.utils;

import android.app.Application;
import android.content.Context;

import org.xutils.x;

import com.evmerex.sdklibrary.http.SdkConfig;

public class WUtils {

    public static void init(Application context) {
        x.Ext.init(context);
        SdkConfig.getInstance().init(context);
    }

    /**
     * Delegates to AppInstallUtils, passing appName on unchanged.
     */
    public static boolean isInstallApp(Context context, String appName) {
        return AppInstallUtils.isAppInstalled(context, appName);
    }

}
