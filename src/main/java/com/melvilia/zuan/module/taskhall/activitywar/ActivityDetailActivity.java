/*
 * Opens the activity detail screen with its layout and a title bar that has a back button and a
 * status-bar colour.
 */
package com.melvilia.zuan.module.taskhall.activitywar;

import android.os.Bundle;

import com.melvilia.tool.download.manager.TitleBarManager;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.BaseActivity;

public class ActivityDetailActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_activity);
        initView();
    }

    private void initView() {
        TitleBarManager.newInstance(getActivity())
                .setTitle("活动详情")
                .setBack().setStatusBarColor();
    }
}
