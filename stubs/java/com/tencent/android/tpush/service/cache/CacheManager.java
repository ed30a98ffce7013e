// Stand-in for the Tencent XG push SDK: there is no push service, so registration fails and no message arrives.
package com.tencent.android.tpush.service.cache;

import android.content.Context;

public class CacheManager {
    /** Nothing was ever registered. */
    public static String getRegisterInfo(Context context) {
        return null;
    }
}
