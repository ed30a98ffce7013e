// Stand-in for the device id SDK: it has no device id to give.
package com.melvilia.dyid.sdk.openapi;

import android.content.Context;

public class DyIdApi {
    private static final DyIdApi api = new DyIdApi();
    private String appId;

    public static DyIdApi getApi() {
        return api;
    }

    public void init(Context context, String appId, String appSecret) {
        this.appId = appId;
    }
}
