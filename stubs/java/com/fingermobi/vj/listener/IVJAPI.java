// Stand-in for the fingermobi VJ offer SDK: the offer wall is not to be had, so init reports status -1.
package com.fingermobi.vj.listener;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class IVJAPI {
    private String appid;
    private String gameid;

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setGameid(String gameid) {
        this.gameid = gameid;
    }

    public void init(Activity activity, final IVJAppidStatus status) {
        if (status == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                status.appidStatus(-1);
            }
        });
    }
}
