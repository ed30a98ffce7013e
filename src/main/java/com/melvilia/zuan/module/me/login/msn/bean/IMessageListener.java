/*
 * Callback that SmsService calls with the digit code it found in an incoming SMS.
 */
package com.melvilia.zuan.module.me.login.msn.bean;

/**
 * 收到短信验证码的回调
 */
public interface IMessageListener {
    void onRecive(String code);
}
