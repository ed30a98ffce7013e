/*
 * Handles FeedbackActivity's handler messages: 1008, posted when FeedbackUserTask gets an error,
 * shows a request-failed toast, and 1013 shows its own toast.
 */
package com.prirenia.wall.point;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.prirenia.beans.WallAppUser;

class FeedbackMessageCallback implements Handler.Callback {
    final FeedbackActivity activity;

    FeedbackMessageCallback(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1007:
                WallAppUser wallAppUser = (WallAppUser) msg.obj;
                break;
            case 1008:
                Toast.makeText(activity.getApplication(), "请求数据失败", Toast.LENGTH_SHORT).show();
                break;
            case 1013:
                Toast.makeText(activity.getApplication(), "请求待完成任务成功", Toast.LENGTH_SHORT).show();
                break;
        }
        // Returning false lets the Handler's own handleMessage run after this callback, per
        // Handler.Callback.
        return false;
    }
}
