/*
 * Confirmation screen shown after an exchange request. It copies the "exchangeType",
 * "exchangeMoney", "myBalance" and "xhcredit" extras straight into text views and keeps "orderId"
 * for later. Tapping the progress row opens ExchangeDetailActivity with that order id as
 * "exchangeId", and the commit button just closes the screen. onCreate calls
 * ToolUpdateMoney.getMoney with a null argument after the views are filled.
 */
package com.melvilia.zuan.module.me.exchangecenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melvilia.tool.download.manager.TitleBarManager;
import com.melvilia.tool.getappinfo.ToolsSystem;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.BaseActivity;
import com.melvilia.zuan.utils.money.ToolUpdateMoney;

/**
 * 申请兑换成功页面
 */
public class ExchangeSuccessActivity extends BaseActivity {
    private TextView exchangeType;
    private TextView exchangeMoney;
    private TextView myBalance;
    private TextView payMoney;
    private TextView commit;
    private View exchangeProgressLayout;
    /**
     * Read from the "orderId" extra and forwarded unchanged as the detail screen's "exchangeId".
     */
    private String orderId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_exchange_success_layout);
        ToolsSystem.changeTitleBarColor(this,getResources().getColor(R.color.tool_blue));
        initView();
        ToolUpdateMoney.getMoney(null);
    }

    private void initView(){
        TitleBarManager.newInstance(getActivity()).setTitle("申请成功").setBack();
        exchangeType = (TextView) findViewById(R.id.exchange_type);
        exchangeMoney = (TextView) findViewById(R.id.exchange_money);
        myBalance = (TextView) findViewById(R.id.my_balance);
        payMoney = (TextView) findViewById(R.id.pay_money);
        commit = (TextView) findViewById(R.id.commit);
        exchangeProgressLayout = findViewById(R.id.exchange_progress_layout);
        Intent intent = getIntent();
        // Each extra is shown exactly as received, with no formatting or unit added here, so the
        // caller must pass display-ready strings.
        exchangeType.setText(getIntent().getStringExtra("exchangeType"));
        exchangeMoney.setText(getIntent().getStringExtra("exchangeMoney"));
        myBalance.setText(getIntent().getStringExtra("myBalance"));
        payMoney.setText(getIntent().getStringExtra("xhcredit"));
        orderId = getIntent().getStringExtra("orderId");
        // Only closes this screen; it starts nothing and returns no result.
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        exchangeProgressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(),ExchangeDetailActivity.class);
                intent.putExtra("exchangeId",orderId);
                startActivity(intent);
            }
        });
    }

}
