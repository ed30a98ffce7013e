/*
 * Shows a long toast saying the task is not supported on this device, using the manager's
 * application context; run it on a thread that may show a Toast, such as the main thread.
 */
package com.drabevia.sdk.mdsdk;

import android.widget.Toast;

final class UnsupportedDeviceToast implements Runnable {
    private AdManager manager;

    UnsupportedDeviceToast(AdManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public final void run() {
        Toast.makeText(this.manager.appContext, "任务不支持当前设备", Toast.LENGTH_LONG).show();
    }
}
