// Stand-in for the Easemob customer-service (Kefu) SDK: an in-memory account and conversation; no agent answers.
package com.hyphenate.helpdesk.easeui.ui;

import android.support.v4.app.FragmentActivity;

public class BaseActivity extends FragmentActivity {
}
