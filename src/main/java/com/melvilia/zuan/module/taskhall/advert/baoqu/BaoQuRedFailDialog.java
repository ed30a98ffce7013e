package com.melvilia.zuan.module.taskhall.advert.baoqu;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.zuan.R;

public class BaoQuRedFailDialog extends Dialog {

    private TextView iKnowTv;
    private ImageView closeIv;

    public BaoQuRedFailDialog(@NonNull Context context) {
        super(context, R.style.Theme_ToolCustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baoqu_fail_red_dialog);
        // Back key and outside taps are disabled, so those two views are the only way to close it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        iKnowTv = findViewById(R.id.i_know_tv);
        closeIv = findViewById(R.id.close_iv);
        iKnowTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
