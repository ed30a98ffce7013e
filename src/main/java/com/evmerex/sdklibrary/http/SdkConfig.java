/*
 * Process-wide holder of the SDK context and the current user's uid. It caches the uid in memory
 * and saves it through UidStore. init must run first, because setUid, getUid and getAppName all
 * use the stored context.
 */
package com.evmerex.sdklibrary.http;

import android.content.Context;

import com.evmerex.sdklibrary.R;
import com.evmerex.sdklibrary.utils.CommonUtils;
import com.evmerex.sdklibrary.utils.UidStore;

public class SdkConfig {

    private Context context;

    private boolean initialized = false;

    private static SdkConfig instance;

    private String uid;

    private SdkConfig() {

    }

    public static SdkConfig getInstance() {
        if (instance == null) {
            instance = new SdkConfig();
        }
        return instance;
    }

    /**
     * Only the first call's context is kept; later calls return at once.
     */
    public void init(Context context) {
        if (initialized) return;
        this.context = context;
        initialized = true;
    }

    public void setUid(String uid) {
        this.uid = uid;
        UidStore.saveUid(context, uid);
    }

    /**
     * An empty in-memory uid triggers a read from SharedPreferences. A uid saved during an earlier
     * run of the process is therefore picked up after a restart.
     */
    public String getUid() {
        if (CommonUtils.isEmpty(this.uid)) {
            uid = UidStore.getUid(context);
        }
        return uid;
    }

    public String getAppName() {
        return context.getString(R.string.app_name);
    }

}
