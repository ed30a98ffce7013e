/*
 * Base activity that stores itself during onCreate so getActivity can return it, and shows toasts
 * through ToolDialog.ShowToast.
 */
package com.melvilia.tool.download.base;

import android.app.Activity;
import android.os.Bundle;

import com.melvilia.tool.ToolDialog;

/**
 * 工具库界面的基类Activity
 */
public class BaseActivity extends Activity {
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity returns null until this line has run.
        activity = this;
    }

    public Activity getActivity() {
        return activity;
    }

    public void showToast(String msg) {
        ToolDialog.ShowToast(this, msg);
    }
}
