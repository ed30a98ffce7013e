/*
 * Reports whether the SIM card is ready, using the telephony system service.
 */
package com.melvilia.tool.mobile;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

public class SIMUtils {

    /**
     * 是否插有可用的SIM卡
     */
    public static boolean SIMIsOK(Activity activity) {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing service counts as no SIM. Any state other than READY returns false.
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }
}
