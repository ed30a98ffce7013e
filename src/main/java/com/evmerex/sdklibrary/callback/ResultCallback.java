/*
 * Callback contract that ApiClient forwards each xUtils request outcome to: the success body, an
 * error, a cancellation, and the final finish signal.
 */
package com.evmerex.sdklibrary.callback;

import org.xutils.common.Callback;

public interface ResultCallback {
    void onSuccess(String result);

    void onError(Throwable ex, boolean isOnCallback);

    void onCancelled(Callback.CancelledException cex);

    void onFinished();
}
