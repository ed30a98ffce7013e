/*
 * Base activity for a screen of tabs over a ViewPager. A subclass fills the tab list in
 * supplyTabs. initViews then builds a FragmentPagerAdapter over that list, wires it to the pager
 * and to the optional TitleIndicator, and selects the tab that supplyTabs returned. The pager's
 * page-selected callback keeps mCurrentTab and the indicator highlight in step, and tapping an
 * indicator tab moves the pager. Each TabInfo caches the fragment it creates. The title views and
 * the indicator are looked up by id and may be absent, but the pager must exist in the layout.
 */
package com.melvilia.tool.view.viewpager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.melvilia.tool.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 顶部标签加ViewPager的Activity。布局中需有 pager(ViewPager) 与 pagerindicator(TitleIndicator),
 * 标题栏 title_text / title_back
 */
public abstract class IndicatorFragmentActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {
    protected int mCurrentTab = 0;
    protected ViewPager mPager;
    protected List<TabInfo> mTabs = new ArrayList<TabInfo>();
    protected TitleIndicator mIndicator;
    protected MyAdapter myAdapter;
    protected TextView tvTitle;
    protected View imgBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before initViews, because every findViewById there depends on
        // the layout that getContentViewId returns.
        setContentView(getContentViewId());
        initViews();
    }

    private void initViews() {
        tvTitle = (TextView) findViewById(R.id.title_text);
        imgBack = findViewById(R.id.title_back);
        if (imgBack != null) {
            imgBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        // initTitles runs before supplyTabs, so a subclass can set tvTitle before its tabs are
        // built.
        initTitles();
        // The adapter keeps this same list object, so the tabs must be filled in here; the
        // returned index becomes the first page shown.
        mCurrentTab = supplyTabs(mTabs);
        myAdapter = new MyAdapter(getSupportFragmentManager(), mTabs);
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(myAdapter);
        mPager.addOnPageChangeListener(this);
        // An offscreen limit equal to the tab count makes the pager create and retain every tab's
        // page, not only the neighbours of the current one.
        mPager.setOffscreenPageLimit(mTabs.size());
        mIndicator = (TitleIndicator) findViewById(R.id.pagerindicator);
        if (mIndicator != null) {
            mIndicator.init(mTabs, mPager);
        }
        // onSwitched is called directly after setCurrentItem, so the highlight is set even if the
        // pager does not report the initial selection through onPageSelected.
        mPager.setCurrentItem(mCurrentTab);
        if (mIndicator != null) {
            mIndicator.onSwitched(mCurrentTab);
        }
    }

    /** 布局,子类可换成自己的 */
    public int getContentViewId() {
        return R.layout.tool2_indicator_fragment_activity;
    }

    /** 标题栏初始化,子类在此设置标题 */
    public void initTitles() {
    }

    /**
     * 填充标签
     *
     * @return 默认选中的标签
     */
    protected abstract int supplyTabs(List<TabInfo> tabs);

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // This runs both for swipes and for indicator taps, since those call setCurrentItem, so
        // this is the one place where the current tab is tracked.
        mCurrentTab = position;
        if (mIndicator != null) {
            mIndicator.onSwitched(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Reads straight from the shared tab list, and getItem goes through createFragment, so a page
     * the FragmentManager requests again gets the same cached instance.
     */
    public class MyAdapter extends FragmentPagerAdapter {
        private List<TabInfo> tabs;

        public MyAdapter(FragmentManager fm, List<TabInfo> tabs) {
            super(fm);
            this.tabs = tabs;
        }

        @Override
        public Fragment getItem(int position) {
            return tabs.get(position).createFragment();
        }

        @Override
        public int getCount() {
            return tabs.size();
        }
    }

    /** 一个标签:名称、数字角标与它的Fragment(只创建一次) */
    public static class TabInfo {
        private int id;
        public String name;
        /**
         * Badge count; TitleIndicator appends it to the name only when it is above zero.
         */
        private int nums;
        private Class<? extends Fragment> fragmentClass;
        private Fragment fragment;

        public TabInfo(int id, String name, Class<? extends Fragment> clazz) {
            this.id = id;
            this.name = name;
            this.fragmentClass = clazz;
        }

        public int getId() {
            return id;
        }

        public int getNums() {
            return nums;
        }

        public void setNums(int nums) {
            this.nums = nums;
        }

        /**
         * On the first call, instantiates fragmentClass through its public no-argument constructor
         * and returns that same object afterwards. A class that lacks such a constructor, or is
         * abstract, fails with a RuntimeException that wraps the reflection error.
         */
        public Fragment createFragment() {
            if (fragment == null) {
                try {
                    fragment = fragmentClass.newInstance();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            return fragment;
        }
    }
}
