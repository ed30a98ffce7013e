/*
 * Handles DetailService messages: what 2 asks the service to refresh the APK status with argument
 * 3, and every other what is ignored.
 */
package com.prirenia.wall.point;

import android.os.Handler;
import android.os.Message;

class ServiceMessageHandler extends Handler {
    final DetailService service;

    ServiceMessageHandler(DetailService service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 2:
                //再次获得状态
                service.refreshApkStatus(3);
                break;
        }
    }
}
