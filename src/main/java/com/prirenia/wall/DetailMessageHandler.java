package com.prirenia.wall;

import android.os.Handler;
import android.os.Message;

import com.prirenia.util.Logger;
import com.prirenia.util.network.DownloadManagerHelper;

/**
 * Callback for DetailActivity's handler. 1004 shows the result, a failure (1005) retries, 1009 and
 * 1010 only log, and 10 re-enables the download controls and stores the file name.
 */
class DetailMessageHandler implements Handler.Callback {
    final DetailActivity detailActivity;

    DetailMessageHandler(DetailActivity activity) {
        this.detailActivity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        String message = "";//下载服务器提示信息
        // The status tasks leave what at 0 and put their code in arg1.
        int what = msg.what == 0 ? msg.arg1 : msg.what;

        if (what == 1004 && msg.arg1 == 1006) {
            this.detailActivity.showResult(true);

        } else if (what == 1005 || msg.arg1 == 1005) {

            // Retries while retryCount is at most 5; RetryTask counts each retry.
            if (this.detailActivity.retryCount <= 5) {
                new RetryTask(this.detailActivity).execute();
            } else {
                this.detailActivity.showResult(false);
            }

        } else if (what == 1009) { //下载告诉后台
            message = "下载发送服务器成功";
            Logger.debug(message);
        } else if (what == 1010) {
            message = "下载发送服务器失败";
            Logger.debug(message);
        } else if (msg.what == 10) { //下载完成,存储文件名
            this.detailActivity.downloadButton.setClickable(true);
            this.detailActivity.downloadBar.setClickable(true);

            DownloadManagerHelper dhp = DownloadManagerHelper.getInstance(this.detailActivity.getApplicationContext());
            String uriString = dhp.resolveFileName(this.detailActivity.downloadUri);
            Logger.debug("uriString:" + uriString + ",11z:" + this.detailActivity.adCreative.getTitle());
            // The file name is keyed by ad title, so two ads with the same title share one entry.
            // "First" appears in the log only when nothing was stored.
            detailActivity.preferences.edit().putString(this.detailActivity.adCreative.getTitle(), uriString).apply();

            String dString = detailActivity.preferences.getString(this.detailActivity.adCreative.getTitle(), "First");
            Logger.info("文件名：" + dString);
        }
        return false;
    }
}
