package com.melvilia.zuan.module.taskhall.advert.baoqu;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.melvilia.zuan.R;

public class BaoQuRedSuccessDialog extends Dialog {

    private TextView iKnowTv;
    private String money;
    private TextView moneyTv;

    public BaoQuRedSuccessDialog(@NonNull Context context) {
        super(context, R.style.Theme_ToolCustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.baoqu_success_dialog);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        iKnowTv = findViewById(R.id.i_know_tv);
        moneyTv = findViewById(R.id.money_tv);

        iKnowTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        moneyTv.setText(money);
    }

    /**
     * Can be called before show: the value is stored and applied in onCreate, or written straight
     * to the view once it exists.
     */
    public void setMoney(String money) {
        this.money = money;
        if (moneyTv != null) {
            moneyTv.setText(money);
        }
    }
}
