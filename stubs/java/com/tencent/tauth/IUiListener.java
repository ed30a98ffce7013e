// Stand-in for the Tencent QQ open SDK (QQ sign-in and share): no QQ client here, so each call reports an error to its listener.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
