/*
 * Decides whether a voice code is needed and, when asked, opens ActMSMMob to verify the user's
 * phone number. voiceIsNeed answers through the listener without waiting, always with
 * notNeedVoice. startVoiceCode picks the number and starts the screen; the caller checks
 * onActivityResult for REQUEST_CODE.
 */
package com.melvilia.zuan.module.me.login.msn.msnvoice;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.melvilia.tool.ToolDialog;
import com.melvilia.zuan.module.me.login.msn.ActMSMMob;
import com.melvilia.zuan.module.me.login.utils.UserInfo;

/**
 * 语音验证(兑换前的账户安全认证)。
 * 后台没有询问是否需要语音认证的接口(只有兑吧自动登录返回 status 3 时要求认证),所以 voiceIsNeed 答不需要;
 * startVoiceCode 向绑定的手机号发送验证码并校验(ActMSMMob),通过后以 REQUEST_CODE 返回 RESULT_OK。
 */
public class VoiceCodeUtils {
    /**
     * Request code the caller matches in onActivityResult to spot the verification result.
     */
    public static final int REQUEST_CODE = 100001;

    public static void voiceIsNeed(Activity activity, IVoiceNeedListener listener) {
        listener.notNeedVoice();
    }

    /**
     * @param mobile 接收验证码的手机号,为空时用当前用户绑定的手机号
     */
    public static void startVoiceCode(Activity activity, String mobile) {
        // An empty or null argument falls back to the bound number of the current user.
        if (TextUtils.isEmpty(mobile)) {
            mobile = UserInfo.getInstance().getMobile();
        }
        // With no number from either source, a toast is shown and no screen is started, so no
        // result arrives for REQUEST_CODE.
        if (TextUtils.isEmpty(mobile)) {
            ToolDialog.ShowToast(activity, "请先绑定手机号");
            return;
        }
        Intent intent = new Intent(activity, ActMSMMob.class);
        intent.putExtra("phone", mobile);
        // Passed to ActMSMMob under the key "type" with the value 1.
        intent.putExtra("type", 1);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
