/*
 * Turns a task-link reply into an InitCallBack result and passes network failures through
 * unchanged.
 */
package com.drabevia.sdk.mdsdk;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 解析任务链接请求的返回 {code, msg, data}：code 为 0 成功；其余带 msg 的为业务失败；
 * 网络失败或无法解析视为 token 失效。
 */
final class SignRequestCallBack implements CommonCallBack {
    private final AdManager manager;
    private final InitCallBack callBack;

    SignRequestCallBack(AdManager manager, InitCallBack callBack) {
        this.manager = manager;
        this.callBack = callBack;
    }

    @Override
    public void onFailure() {
        callBack.onFailure();
    }

    @Override
    public void onFailure(String message) {
        callBack.onFailure(message);
    }

    @Override
    public void onSuccess(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // A missing code reads as -1. On success only the data field is forwarded, as a string
            // that is empty when the field is absent. Example: {"code":3,"msg":"x"} gives
            // onFailure("x"), while {"code":3} gives onFailure().
            if (json.optInt("code", -1) == 0) {
                callBack.onSuccess(json.optString("data"));
            } else if (!TextUtils.isEmpty(json.optString("msg"))) {
                callBack.onFailure(json.optString("msg"));
            } else {
                // This failure without a message is the one that makes InitCallBack clear the
                // initialized flag.
                callBack.onFailure();
            }
        } catch (Exception e) {
            callBack.onFailure();
        }
    }
}
