/*
 * For every broadcast it receives, posts what 30 to DetailActivity's handler with a delay, so
 * DetailMessageHandler updates the button, submits status 1 and launches the app.
 */
package com.prirenia.wall.point;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PackageAddedReceiver extends BroadcastReceiver {
    final DetailActivity activity;

    PackageAddedReceiver(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED);
        //延迟两秒发送信号
        activity.handler.sendEmptyMessageDelayed(30, 2000);
    }
}
