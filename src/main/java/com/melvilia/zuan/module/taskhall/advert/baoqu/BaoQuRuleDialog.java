/*
 * Dialog showing the red-packet rules, closed by its close icon; it stays cancelable by the Dialog
 * default.
 */
package com.melvilia.zuan.module.taskhall.advert.baoqu;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.melvilia.zuan.R;

public class BaoQuRuleDialog extends Dialog {
    public BaoQuRuleDialog(@NonNull Context context) {
        super(context, R.style.Theme_ToolCustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.baoqu_rule_dialog);
        findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
