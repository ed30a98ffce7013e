/*
 * Reports whether a package is installed by asking PackageManager for its info; an empty or "null"
 * name, or a NameNotFoundException, gives false.
 */
package com.evmerex.sdklibrary.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInstallUtils {

    public static boolean isAppInstalled(Context context, String packageName) {
        if (CommonUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
