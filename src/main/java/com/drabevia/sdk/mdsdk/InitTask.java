/*
 * Receives the token result: success stores the token and marks the SDK initialized, and either
 * kind of failure clears the flag.
 */
package com.drabevia.sdk.mdsdk;

/**
 * 初始化：拿到 token 后 SDK 才算初始化完成。
 */
class InitTask implements CommonCallBack {
    private final AdManager manager;

    InitTask(AdManager manager) {
        this.manager = manager;
    }

    @Override
    public void onFailure() {
        manager.initialized = false;
    }

    @Override
    public void onFailure(String message) {
        manager.initialized = false;
    }

    /**
     * The token is stored before the flag is set, so code that sees the flag set finds this token.
     */
    @Override
    public void onSuccess(String token) {
        manager.token = token;
        manager.initialized = true;
    }
}
