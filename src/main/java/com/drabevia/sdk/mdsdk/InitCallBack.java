/*
 * Sits between a reply parser and the caller's callback, forwarding every result.
 */
package com.drabevia.sdk.mdsdk;

/**
 * 任务链接请求的结果：token 失效时 SDK 回到未初始化状态，下次请求重新初始化。
 */
final class InitCallBack implements CommonCallBack {
    private final AdManager manager;
    private final CommonCallBack delegate;

    InitCallBack(AdManager manager, CommonCallBack delegate) {
        this.manager = manager;
        this.delegate = delegate;
    }

    /**
     * Only this failure without a message clears the flag. SignRequestCallBack sends it for
     * network errors and for unparseable or msg-less replies, while failures that carry a message
     * keep the flag.
     */
    @Override
    public void onFailure() {
        manager.initialized = false;
        delegate.onFailure();
    }

    @Override
    public void onFailure(String message) {
        delegate.onFailure(message);
    }

    @Override
    public void onSuccess(String response) {
        delegate.onSuccess(response);
    }
}
