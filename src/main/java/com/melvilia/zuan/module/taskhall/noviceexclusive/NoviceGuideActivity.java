/*
 * Shows the new-user guide screen, which sends the user either on to the one-yuan task page or
 * back out. A statistics event is recorded through EventUtils for the page view and for each of
 * its two buttons. The screen closes itself after either choice.
 */
package com.melvilia.zuan.module.taskhall.noviceexclusive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.tool.stat.EventUtils;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.BaseActivity;
import com.melvilia.zuan.module.taskhall.oneyuantask.OneYuanTaskActivity;

public class NoviceGuideActivity extends BaseActivity {
    private ImageView closeIv;
    private TextView homeGetOneYuanMoneyTv;

    public static void launch(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, NoviceGuideActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets launch be called with a non-Activity Context, such as the
        // application context, which Android otherwise rejects when starting an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_one_yuan_guide_activity);
        initView();
        EventUtils.onEvent(getActivity(), "novice_guide_page");
    }

    private void initView() {
        closeIv = findViewById(R.id.iv_close);
        homeGetOneYuanMoneyTv = findViewById(R.id.tv_click_get_one_yuan_money);

        homeGetOneYuanMoneyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventUtils.onEvent(getActivity(), "novie_guide_get_one_yuan_money_click");
                OneYuanTaskActivity.gotoActivity(getActivity());
                // Finishing after starting the task page keeps the guide out of the back stack, so
                // Back from the task page does not return here.
                finish();
            }
        });
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventUtils.onEvent(getActivity(), "novice_guide_close_click");
                finish();
            }
        });
    }
}
