/*
 * Receives callbacks from the tpush library and mostly logs them. A notification click reads an
 * optional jumpUrl from the custom JSON content and opens the launcher activity unless the
 * notification was cleared. A successful registration forwards the token through
 * PushUtils.postPushEvent. The other callbacks build a status text and pass it to show, which only
 * writes it to the log.
 */
package com.melvilia.zuan.utils.push.xg;

import android.content.Context;
import android.util.Log;

import com.melvilia.tool.download.manager.SPManager;
import com.melvilia.tool.view.XGNotification;
import com.melvilia.zuan.utils.push.PushConstants;
import com.melvilia.zuan.utils.push.PushUtils;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class XGMessageReceiver extends XGPushBaseReceiver {
    /**
     * Tag for the result texts written with Log.d.
     */
    public static final String LogTag = "TPushReceiver";

    /**
     * Writes the text to the info log under the tag "test"; nothing appears on screen.
     */
    private void show(Context context, String text) {
        Log.i("test", "信鸽数据 = " + text);
    }

    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt) {
        if (context == null || notifiShowedRlt == null) {
            return;
        }

        //是否接受消息开关
        if (!SPManager.isPushMessage(context)) {
            return;
        }

        // Copies the shown notification's id, title, content, action type and activity into an
        // XGNotification.
        XGNotification result = new XGNotification();
        result.setMsg_id(notifiShowedRlt.getMsgId());
        result.setTitle(notifiShowedRlt.getTitle());
        result.setContent(notifiShowedRlt.getContent());
        result.setNotificationActionType(notifiShowedRlt.getNotificationActionType());
        // 设置Activity属性
        result.setActivity(notifiShowedRlt.getActivity());
        // Stamps the current device time to second precision in the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateStr = sdf.format(Calendar.getInstance().getTime());
        result.setUpdate_time(dateStr);
        Log.i("json", "pushMessage = " + notifiShowedRlt.toString());
        String text = "您有1条新消息, 通知被展示 ， " + notifiShowedRlt.toString();

        show(context, text);
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        if (context == null) {
            return;
        }
        String text = "";
        // Error code 0 means success; any other value is appended to the failure text.
        if (errorCode == 0) {
            text = "反注册成功";
        } else {
            text = "反注册失败" + errorCode;
        }
        Log.d(LogTag, text);
        show(context, text);

    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            text = "\"" + tagName + "\"设置成功";
        } else {
            text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
        }
        Log.d(LogTag, text);
        show(context, text);

    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            text = "\"" + tagName + "\"删除成功";
        } else {
            text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
        }
        Log.d(LogTag, text);
        show(context, text);

    }

    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
        if (context == null || message == null) {
            return;
        }
        String text = "";
        // Action type 0 is a click and 2 a clear; any other value leaves the text empty.
        if (message.getActionType() == 0L) {
            // 通知在通知栏被点击
            text = "通知被打开 :" + message;
        } else if (message.getActionType() == 2L) {
            // 通知被清除
            text = "通知被清除 :" + message;
        }

        String jumpUrl = null;
        String customContent = message.getCustomContent();
        // The custom content must be a JSON object. A jumpUrl key that is absent or JSON null
        // leaves jumpUrl null, and unparseable content is only printed, so the launcher still
        // opens without a target. Example: {"jumpUrl":"x"} yields "x".
        if (customContent != null && customContent.length() != 0) {
            try {
                JSONObject obj = new JSONObject(customContent);
                if (!obj.isNull("jumpUrl")) {
                    jumpUrl = obj.getString("jumpUrl");

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // 通知被清除时不打开应用
        if (message.getActionType() != 2L) {
            PushUtils.startToLauncherActivity(context, jumpUrl, PushConstants.PUSH_TYPE_XG);
        }

        show(context, text);
    }

    @Override
    // 注册结果
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {

        if (context == null || message == null) {
            return;
        }
        String text = "";
        // The token is read only when errorCode is 0. PushUtils.postPushEvent drops it on devices
        // that match one of its maker-specific branches.
        if (errorCode == 0) {
            text = message + "注册成功";
            // 在这里拿token
            String token = message.getToken();
            Log.i("json", "xg token = " + token);

            PushUtils.postPushEvent(token, PushConstants.PUSH_TYPE_XG);
        } else {
            text = message + "注册失败，错误码：" + errorCode;
        }
        Log.d(LogTag, text);
        show(context, text);
    }

    @Override
    // 消息透传
    public void onTextMessage(Context context, XGPushTextMessage message) {
        String text = "收到消息:" + message.toString();
        // 获取自定义key-value
        String customContent = message.getCustomContent();
        if (customContent != null && customContent.length() != 0) {
            try {
                // Parsing here only checks that the content is valid JSON; the object is not kept,
                // and a parse error is only printed.
                new JSONObject(customContent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.d(LogTag, "透传消息 = " + text);

        Log.d(LogTag, text);
        show(context, text);
    }
}
