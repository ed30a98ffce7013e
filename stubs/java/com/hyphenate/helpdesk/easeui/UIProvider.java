// Stand-in for the Easemob customer-service (Kefu) SDK: an in-memory account and conversation; no agent answers.
package com.hyphenate.helpdesk.easeui;

import android.content.Context;

public class UIProvider {
    private static final UIProvider instance = new UIProvider();
    private Context appContext;

    public static UIProvider getInstance() {
        return instance;
    }

    public void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
