/*
 * Compares the running package name with one fixed expected name and reports a mismatch. On a
 * mismatch it builds a one-entry list with the app label and package name and uploads it through
 * CheckActivity. It then opens the check screen on the UI thread.
 */
package com.melvilia.zuan.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.melvilia.tool.download.utils.CommonUtils;
import com.melvilia.zuan.base.CheckActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DuoKaiUtils {

    /**
     * Any package name other than com.melvilia.zuan is reported and routes to the check screen with
     * type 5; returns true then. An exception returns false.
     */
    public static boolean checkAppNameWithDK(final Activity activity){

        try {
            final List<HashMap<String,String>> list=new ArrayList<HashMap<String,String>>();
            String appName = CommonUtils.getAppName(activity, activity.getPackageName());
            Log.i("json","duokai appName = "+appName);
            Log.i("json","duokai data/data/ = "+activity.getFilesDir());
            //检测当前app状态
            String packageName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).packageName;
            if(!"com.melvilia.zuan".equals(packageName)){
                HashMap<String,String> map=new HashMap<String,String>();
                // A blank label is replaced with a fixed placeholder, so every uploaded entry has
                // an appName.
                if(TextUtils.isEmpty(appName)){
                    map.put("appName", "特殊应用");
                }else{
                    map.put("appName", appName);
                }
                    map.put("packname",packageName);
                    list.add(map);
            }
            if(list.size()>0){//列表大于0认定为模拟器
                CheckActivity.requestUploadEmulator(list);
                // Posted to the UI thread, so the check may be called from a background thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CheckActivity.startToCheckActivity(activity,5,"手机设备异常,错误代码00631");
                    }
                });
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
