/*
 * Gives empty onCancelled and onFinished, so subclasses implement only onSuccess and onError.
 */
package com.melvilia.tool.http;

import org.xutils.common.Callback;

/**
 * Request.get/post 的回调, 只需实现 onSuccess 和 onError
 */
public abstract class RequestCallback<T> implements Callback.CommonCallback<T> {

    @Override
    public void onCancelled(CancelledException cex) {
    }

    @Override
    public void onFinished() {
    }
}
