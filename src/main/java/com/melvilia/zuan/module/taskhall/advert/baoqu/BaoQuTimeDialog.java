/*
 * Dialog showing the remaining required play time, formatted by DateFormatUtils.secondToTime and
 * closed by its close icon.
 */
package com.melvilia.zuan.module.taskhall.advert.baoqu;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.zuan.R;
import com.melvilia.zuan.utils.DateFormatUtils;

public class BaoQuTimeDialog extends Dialog {
    private TextView timeTv;
    private ImageView closeIv;

    public BaoQuTimeDialog(@NonNull Context context) {
        super(context, R.style.Theme_ToolCustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.baoqu_time_dialog);
        initView();
    }

    private void initView() {
        timeTv = findViewById(R.id.time_tv);
        closeIv = findViewById(R.id.close_iv);
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dismiss();
            }
        });
    }

    /**
     * Does nothing until onCreate has found the text view on first show, so callers set the text
     * after show().
     */
    public void setTimeText(int time) {
        if (timeTv != null) {
            timeTv.setText(DateFormatUtils.secondToTime(time));
        }
    }
}
