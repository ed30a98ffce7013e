/*
 * Callbacks answering whether voice verification is needed before an exchange.
 */
package com.melvilia.zuan.module.me.login.msn.msnvoice;

/**
 * 兑换前是否需要语音验证的回调
 */
public interface IVoiceNeedListener {
    void needVoice();

    void notNeedVoice();
}
