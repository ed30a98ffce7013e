/*
 * Forwards the URL from the launching intent's data to PageJumpUtils.jumpByUrl and then closes
 * itself. When PushConstants.isMainFinishing is set, it first opens the home tab activity and
 * waits 1000 ms before jumping, so the target page opens on top of the home screen.
 */
package com.melvilia.zuan.module.middle;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.melvilia.zuan.base.BaseActivity;
import com.melvilia.zuan.utils.PageJumpUtils;
import com.melvilia.zuan.utils.push.PushConstants;

/**
 * 第三方url跳转界面中转类
 */
public class MiddleActivity extends BaseActivity {

    private String jumpUrl;

    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        // Without intent data, jumpUrl stays null and is still passed to jumpByUrl.
        if (null != uri) {
            jumpUrl = uri.toString();
        }
        if (!PushConstants.isMainFinishing) {
            PageJumpUtils.jumpByUrl(getActivity(), jumpUrl);
            finish();
        } else {
            PageJumpUtils.gotoTabHomeActivity(getActivity(), 1);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PageJumpUtils.jumpByUrl(getActivity(), jumpUrl);
                    finish();
                }
            },1000);
        }
    }
}
