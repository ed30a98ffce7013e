/*
 * Registration screen that always offers the phone tab and adds an email tab only when the
 * launching intent carries emailregister = 1.
 */
package com.melvilia.zuan.module.me.login;

import com.melvilia.tool.view.viewpager.IndicatorFragmentActivity;

import java.util.List;

public class ActRegister extends IndicatorFragmentActivity {

    @Override
    protected int supplyTabs(List<TabInfo> tabs) {
        tabs.add(new TabInfo(0, "手机号注册", RegisterPhone.class));
        int emailregister = getIntent().getIntExtra("emailregister", 0);
        if (emailregister == 1)
            tabs.add(new TabInfo(1, "邮箱注册", RegisterEmail.class));
        return 0;
    }

    @Override
    public void initTitles() {
        super.initTitles();
        tvTitle.setText("注册");
    }

    @Override
    public void onPageSelected(int index) {
        super.onPageSelected(index);
        if (index == 1) {
            // Index 1 exists only when the email tab was added; load runs on every selection of
            // it.
            RegisterEmail fragment = (RegisterEmail) myAdapter.getItem(index);
            fragment.load();
        }

    }

}
