/*
 * Handles MainActivity's messages on its handler. A 1003 message carries an ad list page, which is
 * stored in mainActivity.adCreativeList before refreshAdList replaces or appends rows. A 1001
 * message carries a string that becomes the location argument of new page-one request JSON, and
 * the list request is then sent again.
 */
package com.prirenia.wall;

import android.os.Handler;
import android.os.Message;

import com.prirenia.beans.AdCreativeList;
import com.prirenia.util.information.RequestBuilder;

class AdCreativeListHandler implements Handler.Callback {
    final MainActivity mainActivity;

    AdCreativeListHandler(MainActivity activity) {
        this.mainActivity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1003: {// ad list response
                this.mainActivity.adCreativeList = (AdCreativeList) msg.obj;

                // A null, missing or empty list skips refreshAdList, which needs at least one row
                // to measure; on page 1 it shows retry, on later pages the rows shown stay.
                if (this.mainActivity.adCreativeList == null
                        || this.mainActivity.adCreativeList.getAdCreativeList() == null
                        || this.mainActivity.adCreativeList.getAdCreativeList().isEmpty()) {
                    this.mainActivity.setListVisible(false);
                    if (this.mainActivity.pageIndex == 1)
                        break;
                } else
                    this.mainActivity.refreshAdList();
                // Reached with a non-empty list, or an empty one past page 1; arg1 1006 (no error)
                // shows the list, and any other value shows the retry panel.
                if (msg.arg1 == 1006)
                    this.mainActivity.setListVisible(true);
                else
                    this.mainActivity.setListVisible(false);
                break;
            }
            case 1001: {// 获取当前位置
                // Acts only while requestAdList is waiting on its location lookup, so a 1001
                // arriving after the request has already gone out is ignored.
                if (!this.mainActivity.localRequestPending)
                    break;
                this.mainActivity.requestParams = RequestBuilder.buildRequestJson(this.mainActivity, (String) msg.obj, 5, 1);
                this.mainActivity.requestAdList();
                break;
            }
        }
        // Returning false lets the Handler's own handleMessage run after this callback.
        return false;
    }
}
