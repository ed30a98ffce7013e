/*
 * Sends the requests a task's step list makes: giving up a step, claiming a step and checking an
 * app's install time. Each method builds a form map, posts it with ToolHttp.dopost to a path under
 * Config.BASE_URL_API, and reports the outcome to the given ITasklistItem from the request
 * callback. Give-up and claim also show a toast and, on success, set the activity result to
 * RESULT_OK. The install-time check skips the request when the APK channel check passes, and its
 * flag picks which pair of callbacks it reports to.
 */
package com.melvilia.zuan.module.taskdetail.tasklistitem;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.ToolsApp;
import com.melvilia.tool.channel.ChannelUtil;
import com.melvilia.tool.configure.Constants;
import com.melvilia.tool.getmobileinfo.IDKeyUtils;
import com.melvilia.tool.getmobileinfo.ToolMobile;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.zuan.R;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.utils.Config;

import java.util.HashMap;

import org.json.JSONObject;

public class TaskListItemUtils {
    /**
     * If either id is empty, returns with no request and no callback, so a caller waiting on the
     * listener hears nothing. Success needs status "0"; any other status shows and reports the
     * reply's message, and an unparsable reply reports the server_error string.
     */
    public static void giveUpTask(final Activity context, final ITasklistItem iTaskDetailView, String tasks_id, String tasks_flow_id) {
        //========================放弃任务开始=================================================
        if (TextUtils.isEmpty(tasks_flow_id) || TextUtils.isEmpty(tasks_id)) {
            //提交参数有问题
            return;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("tasks_id", tasks_id);
        map.put("tasks_flow_id", tasks_flow_id);
        // auth is read from the UserInfo singleton each time a request is built.
        map.put("auth", UserInfo.getInstance().getAuth());
        ToolHttp.dopost(context, map, Config.BASE_URL_API + "anothertask/canceltasks.html", new IHttpRequest() {
            @Override
            public void onSucess(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.optString("status").equals("0")) {
                        // RESULT_OK lets the screen that started this activity see that the task
                        // changed.
                        context.setResult(Activity.RESULT_OK);
                        ToolDialog.ShowToast(context, "放弃任务成功");
                        iTaskDetailView.onSucessFangqiLingqu();
                        return;
                    }
                    ToolDialog.ShowToast(context, jsonObject.optString("message"));
                    iTaskDetailView.onErrorFangqiLingqu(jsonObject.optString("message"));
                } catch (Exception e) {
                    ToolDialog.ShowToast(context, context.getResources().getString(R.string.server_error));
                    iTaskDetailView.onErrorFangqiLingqu(context.getResources().getString(R.string.server_error));
                }
            }

            @Override
            public void onError(String msg) {
                ToolDialog.ShowToast(context, msg);
                iTaskDetailView.onErrorFangqiLingqu(msg);
            }
        });
        //========================放弃任务结束================================================
    }

    /**
     * Same flow and outcomes as giveUpTask, but with the claim endpoint and callbacks. The form
     * also carries device fields: cdkey, IMEI, manufacturer, model and idkey.
     */
    public static void receiveTask(final Activity context, final ITasklistItem iTaskDetailView, String tasks_id, String tasks_flow_id) {
        if (TextUtils.isEmpty(tasks_flow_id) || TextUtils.isEmpty(tasks_id)) {
            //提交参数有问题
            return;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("tasks_id", tasks_id);
        map.put("tasks_flow_id", tasks_flow_id);
        map.put("auth", UserInfo.getInstance().getAuth());
        map.put("cdkey", ToolMobile.getCDKey(context));
        map.put("imei", ToolMobile.getIMEI(context)); // imei
        map.put("phonename", Build.MANUFACTURER); // 手机品牌
        map.put("phonemodel", Build.MODEL); // 手机型号
        map.put("idkey", IDKeyUtils.getIDkey(context));
        ToolHttp.dopost(context, map, Config.BASE_URL_API + "anothertask/gettasks.html", new IHttpRequest() {
            @Override
            public void onSucess(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // optString gives an empty string when status is missing, so such a reply
                    // takes the error path with an empty message.
                    if (jsonObject.optString("status").equals("0")) {
                        context.setResult(Activity.RESULT_OK);
                        ToolDialog.ShowToast(context, "领取任务成功");
                        iTaskDetailView.onSucessLingqu();
                        return;
                    }
                    ToolDialog.ShowToast(context, jsonObject.optString("message"));
                    iTaskDetailView.onErrorLingqu(jsonObject.optString("message"));
                } catch (Exception e) {
                    ToolDialog.ShowToast(context, context.getResources().getString(R.string.server_error));
                    iTaskDetailView.onErrorLingqu(context.getResources().getString(R.string.server_error));
                }
            }

            @Override
            public void onError(String msg) {
                ToolDialog.ShowToast(context, msg);
                iTaskDetailView.onErrorLingqu(msg);
            }
        });
    }

    /**
     * Sends appid, tid and the package's install time. isForUpladInfo only decides which success
     * or error callback is called.
     */
    public static void checkAppInstallTime(final Activity context, final String appid, String packageName,
            final ITasklistItem iTaskDetailView, final boolean isForUpladInfo, String tid) {
        // With no listener there is nothing to report to, so neither the channel check nor the
        // request runs.
        if (iTaskDetailView == null) {
            return;
        }
        // 渠道验证通过则跳过服务器的安装时间验证
        if (ChannelUtil.checkChannelFromApk(context, packageName)) {
            // A passing channel check reports success at once, without contacting the server.
            if (isForUpladInfo) {
                iTaskDetailView.onSucessCheckInstallTimeForUploadInfo();
            } else {
                iTaskDetailView.onSucessCheckInstallTime();
            }
        } else {
            final HashMap<String, String> map = new HashMap<String, String>();
            map.put("cdkey", ToolMobile.getCDKey(context));
            map.put("appid", appid);
            map.put("auth", UserInfo.getInstance().getAuth());
            map.put("devickey", ToolMobile.getDeviceKey(context));
            // installtime is read for the given package by ToolsApp.getUpdateInstallTime.
            map.put("installtime", ToolsApp.getUpdateInstallTime(context, packageName));
            map.put("tid", tid);
            map.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);
            ToolHttp.dopost(context, map, Config.BASE_URL_API + "anothertask/getinstalltime.html", new IHttpRequest() {
                @Override
                public void onSucess(String json) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // This reply is judged by check_status, not status. Any other value,
                        // including a missing key, passes the whole raw JSON to the error callback
                        // instead of a message.
                        if (jsonObject.optString("check_status").equals("0")) {
                            if (isForUpladInfo) {
                                iTaskDetailView.onSucessCheckInstallTimeForUploadInfo();
                            } else {
                                iTaskDetailView.onSucessCheckInstallTime();
                            }
                            return;
                        }
                        if (isForUpladInfo) {
                            iTaskDetailView.onErrorCheckInstallTimeForUploadInfo(json);
                        } else {
                            iTaskDetailView.onErrorCheckInstallTime(json);
                        }
                    } catch (Exception e) {
                        // On an unparsable reply only a toast is shown, and the listener gets no
                        // callback.
                        ToolDialog.ShowToast(context, context.getResources().getString(R.string.server_error));
                    }
                }

                @Override
                public void onError(String msg) {
                    // A network error is handled the same way: a toast and no listener callback.
                    ToolDialog.ShowToast(context, msg);
                }
            });
        }
    }
}
