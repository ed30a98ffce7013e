/*
 * Handles AdClickTask results on AdJsBridge's handler by logging success for arg1 1009 and failure
 * for 1010; other values are ignored, and it never consumes a message.
 */
package com.prirenia.advertisement;

import android.os.Handler;
import android.os.Message;

import com.prirenia.util.Logger;

class DownloadResultHandler implements Handler.Callback {
    final AdJsBridge owner;

    DownloadResultHandler(AdJsBridge owner) {
        this.owner = owner;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // AdClickTask puts the result code into arg1
        if (msg.arg1 == 1009) {
            Logger.log("下载发送服务器成功");
            return false;
        }
        if (msg.arg1 == 1010) {
            Logger.log("下载发送服务器失败");
            return false;
        }
        return false;
    }
}
