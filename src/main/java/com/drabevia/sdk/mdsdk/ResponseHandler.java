/*
 * Callback for a raw HTTP exchange: either an exception or the full AdResponse.
 */
package com.drabevia.sdk.mdsdk;

public interface ResponseHandler {
    void onError(Exception ex);
    void onResponse(AdResponse response);
}
