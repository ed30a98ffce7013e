// Stand-in for the device-id SDK the app initialises at start (its service can't be had here): nothing to set up,
// so the app goes on as it does when that service gives no id.
package com.melvilia.dyid.sdk.openapi;

import android.content.Context;

public class DyIdApi {
    private static final DyIdApi api = new DyIdApi();

    public static DyIdApi getApi() {
        return api;
    }

    public void init(Context context, String appId, String appSecret) {
    }
}
