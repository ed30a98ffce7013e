/*
 * Reacts only to ACTION_PACKAGE_ADDED, even though AdManager also registers it for replaced and
 * removed packages. When the new package has a non-empty app id in AdManager's package map, it
 * queues a ReportTask with the install code and the current source. On devices other than VIVO it
 * also hands the package to AdUtils.handleAppInstalled.
 */
package com.drabevia.sdk.mdsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.drabevia.sdk.mdsdk.util.AdUtils;

public class AppInstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String logText = "AppInstallReceiver intent:" + intent.getAction();
        if (null != intent.getAction() && intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
            String packageName = intent.getDataString();
            // The data string looks like package:com.example.app; stripping the prefix leaves
            // com.example.app, which is the key used in the package map.
            if (packageName != null && packageName.length() > 0 && packageName.contains("package:")) {
                packageName = packageName.replace("package:", "");
            }

            String textLog = "安装了:" + packageName + "包名的程序";
            if (packageName != null && context != null) {
                String appId = AdManager.getInstance(context).getPackageAppIds().get(packageName);
                if (!TextUtils.isEmpty(appId)) {
                    String idLog = "appId:   " + appId;
                    TaskDispatcher.execute(new ReportTask(context, appId,
                            AppConstants.valueFour, AdManager.currentFrom, packageName));

                    if (!AdUtils.isBrand("VIVO")) {
                        AdUtils.handleAppInstalled(context, packageName);
                    }
                }
            }
        }
    }
}
