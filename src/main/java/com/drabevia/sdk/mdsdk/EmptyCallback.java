/*
 * Callback that ignores success and both failures; the handler argument is not kept.
 */
package com.drabevia.sdk.mdsdk;

final class EmptyCallback implements CommonCallBack {
    EmptyCallback(AdActionHandler2 handler) {
        super();
    }

    @Override
    public final void onFailure() {
    }

    @Override
    public final void onFailure(String message) {
    }

    @Override
    public final void onSuccess(String response) {
    }
}
