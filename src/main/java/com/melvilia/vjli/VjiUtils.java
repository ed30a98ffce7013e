/*
 * Sets up the SDK with an app id and a user id, then reacts to the app id status it reports.
 */
package com.melvilia.vjli;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.fingermobi.vj.activity.QdiActivity;
import com.fingermobi.vj.listener.IVJAPI;
import com.fingermobi.vj.listener.IVJAppidStatus;
import com.melvilia.tool.ToolDialog;

public class VjiUtils {

    public static void goToVji(final Activity context,final String appId,final String userId,final  IVJAppidStatus ivjAppidStatus){
        //------------------  识别初始化  ---------------------
        final IVJAPI ivjapi = new IVJAPI();
        ivjapi.setAppid(appId);
        ivjapi.setGameid(userId);          //  初始化参数
        ivjapi.init(context, new IVJAppidStatus() {
            @Override
            public void appidStatus(int appidStat) {
                // The caller's listener is told first, for every status. This method then shows a
                // failure toast for -1 and opens QdiActivity for 1; any other value gets no
                // further action.
                if(ivjAppidStatus!=null) {
                    ivjAppidStatus.appidStatus(appidStat);
                }
                Log.i("xx","goToVji:"+appidStat+",appId:"+appId+",userId:"+userId);
                switch (appidStat) {
                    case -1:
                        ToolDialog.ShowToast(context, "打开失败");
                        break;
                    case 1:
                        // Started from the Activity passed in, so no new-task flag is needed.
                        context.startActivity(new Intent(context,QdiActivity.class));
                        break;
                }
            }
        });
    }
}
