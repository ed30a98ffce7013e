/*
 * Shows one feedback entry and its reply, which arrive as a serialized FeedbackInfo extra under
 * the key "feedbackInfo". It also offers a button whose click calls HuanXinUtil.startKeFu. launch
 * writes that extra and initData reads it back, so the key string must match in both places.
 */
package com.melvilia.zuan.module.taskhall.mailcenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melvilia.tool.download.manager.TitleBarManager;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.BaseActivity;
import com.melvilia.zuan.module.taskhall.mailcenter.entity.FeedbackInfo;
import com.melvilia.zuan.utils.huanxin.HuanXinUtil;

public class FeedbackDetailActivity extends BaseActivity {

    private TextView feedbackTv;
    private TextView replyTv;
    private TextView serviceTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_detail_activity);
        // initView must run first, because initData writes into the text views that initView looks
        // up.
        initView();
        initData();
    }

    private void initView() {
        TitleBarManager.newInstance(getActivity())
                .setStatusBarColor()
                .setBack()
                .setTitle("反馈回复");

        feedbackTv = (TextView) findViewById(R.id.tv_feedback);
        replyTv = (TextView) findViewById(R.id.tv_reply);
        serviceTv = (TextView) findViewById(R.id.tv_tell_service);
        serviceTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HuanXinUtil.startKeFu(getActivity());
            }
        });
    }

    private void initData() {
        // Reads back the object that launch stored; the feedback text comes from getTitle and the
        // reply from getReplyContent.
        FeedbackInfo feedbackInfo = (FeedbackInfo) getIntent().getSerializableExtra("feedbackInfo");
        feedbackTv.setText(feedbackInfo.getTitle());
        replyTv.setText(feedbackInfo.getReplyContent());
    }

    public static void launch(Context context, FeedbackInfo feedbackInfo) {
        Intent intent = new Intent(context, FeedbackDetailActivity.class);
        // NEW_TASK lets launch start this screen from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("feedbackInfo", feedbackInfo);
        context.startActivity(intent);
    }
}
