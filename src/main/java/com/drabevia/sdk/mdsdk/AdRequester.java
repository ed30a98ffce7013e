/*
 * Declares the server calls that AdRequestManager makes, each answering asynchronously through the
 * listener or callback passed in.
 */
package com.drabevia.sdk.mdsdk;

import android.app.Activity;

interface AdRequester {
    void uploadImeiIfChanged(Activity activity, CommonCallBack task);

    void getAdList(Activity activity, GetAdListListener listener);

    void getAdListByStatus(Activity activity, GetAdListListener listener, int type, int status);

    void getAdListPaged(Activity activity, GetAdListListener listener, int category, int pageNo, int size);

    void getCplList(Activity activity, GetCplListListener listener);
}
