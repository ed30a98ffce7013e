/*
 * Confirmation screen shown after an invitation code is accepted. Its commit view closes it with
 * RESULT_OK, which is passed to any activity that started it for a result.
 */
package com.melvilia.zuan.module.me.shoutucode;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melvilia.tool.download.manager.TitleBarManager;
import com.melvilia.tool.getappinfo.ToolsSystem;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.BaseActivity;

public class ShouTuSuccessActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_shou_tu_success);
        ToolsSystem.changeTitleBarColor(this, getResources().getColor(R.color.tool_blue));
        TitleBarManager.newInstance(getActivity()).setTitle("获得奖励");
        ((TextView) findViewById(R.id.commit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The commit view is the only way out that sets RESULT_OK.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }
}
