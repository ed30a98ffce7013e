/*
 * Horizontal row of tab labels that mirrors a tab list and drives a ViewPager. init builds one
 * equal-width TextView per tab, and a click on it moves the pager. updateTabs rewrites each
 * label's text and color from the list. onSwitched records the selected index and repaints. A
 * badge changed through setNums only shows after updateTabs runs again.
 */
package com.melvilia.tool.view.viewpager;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * IndicatorFragmentActivity 的标签栏:每个标签一段文字(有数字时加上数字),选中的高亮
 */
public class TitleIndicator extends LinearLayout {
    private List<IndicatorFragmentActivity.TabInfo> mTabs;
    private ViewPager mPager;
    private int mSelected;

    public TitleIndicator(Context context) {
        super(context);
    }

    public TitleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(List<IndicatorFragmentActivity.TabInfo> tabs, ViewPager pager) {
        mTabs = tabs;
        mPager = pager;
        setOrientation(HORIZONTAL);
        removeAllViews();
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < tabs.size(); i++) {
            TextView tv = new TextView(getContext());
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(0, pad, 0, pad);
            final int index = i;
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(index);
                }
            });
            // Width 0 with weight 1 splits the row evenly: three tabs each get a third, whatever
            // the label length.
            addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        updateTabs();
    }

    public void updateTabs() {
        // The loop is bounded by both the tab count and the child count, so it does nothing before
        // init (mTabs is null) and skips tabs that have no TextView yet.
        for (int i = 0; mTabs != null && i < mTabs.size() && i < getChildCount(); i++) {
            IndicatorFragmentActivity.TabInfo tab = mTabs.get(i);
            TextView tv = (TextView) getChildAt(i);
            // A tab named Inbox with nums 3 shows Inbox(3); with nums 0 it shows just Inbox.
            tv.setText(tab.getNums() > 0 ? tab.name + "(" + tab.getNums() + ")" : tab.name);
            tv.setTextColor(i == mSelected ? Color.parseColor("#1E90FF") : Color.parseColor("#666666"));
        }
    }

    public void onSwitched(int position) {
        mSelected = position;
        updateTabs();
    }
}
