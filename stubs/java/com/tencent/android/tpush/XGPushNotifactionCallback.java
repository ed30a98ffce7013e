// Stand-in for the Tencent XG push SDK: there is no push service, so registration fails and no message arrives.
package com.tencent.android.tpush;

public interface XGPushNotifactionCallback {
    void handleNotify(XGNotifaction notifaction);
}
