/*
 * Sets up the tpush library. initConfig installs a notification callback in the main process.
 * registerPush either registers with the device CD key or unregisters, depending on the user's
 * push preference. After a successful registration, requestPushTag fetches tag names from the
 * server and sets each one on the device. initConfig and registerPush catch and print exceptions
 * instead of throwing.
 */
package com.melvilia.zuan.utils.push.xg;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.melvilia.tool.ToolJson;
import com.melvilia.tool.download.manager.SPManager;
import com.melvilia.tool.getmobileinfo.ToolMobile;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.zuan.utils.HttpUrl;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGNotifaction;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushNotifactionCallback;
import com.tencent.android.tpush.service.cache.CacheManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XGUtils {

    /**
     * 检测主进程
     */
    private static boolean isMainProcess(Context context) {
        try {
            ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
            List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
            String mainProcessName = context.getPackageName();
            int myPid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                    return true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public static void initConfig(final Context context) {
        try {
            // The callback is installed only in the process whose name equals the package name;
            // other processes install nothing.
            if (isMainProcess(context)) {
                XGPushManager.setNotifactionCallback(new XGPushNotifactionCallback() {
                    @Override
                    public void handleNotify(XGNotifaction notifaction) {
                        Log.i("test", "处理信鸽通知：" + notifaction);
                        notifaction.getTitle();
                        notifaction.getContent();
                        notifaction.getCustomContent();
                        // The three getters' results are unused; only doNotify acts on the
                        // notification.
                        notifaction.doNotify();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void registerPush(final Context context) {
        try {
            // The SPManager push preference picks the path: enabled registers under the device CD
            // key, disabled calls unregisterPush.
            if (SPManager.isPushMessage(context)) {
                XGPushManager.registerPush(context, ToolMobile.getCDKey(context), new XGIOperateCallback() {
                    @Override
                    public void onSuccess(Object data, int flag) {
                        try {
                            CacheManager.getRegisterInfo(context);
                            // Tags are requested only after registration succeeds. onFail does
                            // nothing, so a failed registration sets no tags.
                            requestPushTag(context);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    // 失败回调
                    public void onFail(Object data, int errCode, String msg) {
                    }
                });
            } else {
                XGPushManager.unregisterPush(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void requestPushTag(final Context context) {
        Map<String, String> map = new HashMap<>();
        map.put("cdkey", ToolMobile.getCDKey(context));
        ToolHttp.doget(map, HttpUrl.getInstance().getUrl(1083), new IHttpRequest() {
            @Override
            public void onSucess(String s) {
                Log.i("json", "result = " + s);
                try {
                    // Only responses that ToolJson.isResponseOK accepts are used, and the tags
                    // come from the "tags" string of the formatted object.
                    if (ToolJson.isResponseOK(s)) {
                        String pushTags = ToolJson.formatJSONObject(s).optString("tags");

                        // 多个标签以@分隔
                        if (!TextUtils.isEmpty(pushTags)) {
                            // Example: "a@b@c" sets a, b and c. split drops trailing empties, so
                            // "a@b@" sets a and b, while "a@@b" also sets an empty middle tag.
                            String[] tags = pushTags.split("@");
                            for (int i = 0; i < tags.length; i++) {
                                XGPushManager.setTag(context, tags[i]);
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onError(String s) {

            }
        });
    }
}
