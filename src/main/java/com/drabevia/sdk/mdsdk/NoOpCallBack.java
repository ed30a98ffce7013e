/*
 * Discards every CommonCallBack result, success or failure; the manager argument is unused.
 */
package com.drabevia.sdk.mdsdk;

final class NoOpCallBack implements CommonCallBack {

    NoOpCallBack(AdRequestManager manager) {

    }

    @Override
    public final void onFailure() {

    }

    @Override
    public final void onFailure(String errorMessage) {
    }

    @Override
    public final void onSuccess(String responseData) {

    }
}
