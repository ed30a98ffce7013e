/*
 * Builds its layout in code: a centered vertical column holding the message CommonUtils keeps from
 * the last return from a mini program, or a default notice when that message is empty, and a
 * button that closes the activity.
 */
package com.evmerex.sdklibrary;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmerex.sdklibrary.utils.CommonUtils;

/**
 * 从小程序返回后显示小程序带回的消息。
 */
public class SDKActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 16dp converted to pixels; at density 2.0 this is 32px of padding on each side.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(pad, pad, pad, pad);
        TextView text = new TextView(this);
        // Reads the shared static value, so the activity shows whatever handleExtMsg stored last,
        // not anything from its own intent.
        String msg = CommonUtils.getExtMsg();
        text.setText(CommonUtils.isEmpty(msg) ? "已从小程序返回" : msg);
        root.addView(text);
        Button back = new Button(this);
        back.setText("返回");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(back);
        setContentView(root);
    }
}
