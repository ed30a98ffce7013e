/*
 * Result of a request: success with the response text, or failure with or without a message.
 */
package com.drabevia.sdk.mdsdk;

public interface CommonCallBack {
    void onFailure();
    void onFailure(String message);
    void onSuccess(String response);
}
