/*
 * Builds the top record screen: a SegmentTabLayout labelled by mTitles_2 above a ViewPager whose
 * two pages are a TaskDyIJoinListFragment with its default category and a TaskRecordTabFragment. A
 * tab-select listener moves the pager and a page-change listener moves the tab highlight, keeping
 * both in step. The starting page comes from the host activity's "taskTab" intent extra, default
 * 0, and is applied on every onCreateView. showBack reveals and wires the title_back view once the
 * view exists.
 */
package com.melvilia.zuan.module.taskrecord;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvilia.tool.log.LD;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.BaseFragment;
import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录页头部 tab，Fragment + ViewPager 滑动切换
 */

public class TaskRecordTobTabFragment extends BaseFragment {
    private String[] mTitles_2 = {"试玩记录", "体验记录"};
    private SegmentTabLayout slidingTabLayout;
    private ViewPager mContentVp;
    private ArrayList<String> list;
    private List<BaseFragment> tabFragments;
    private ContentPagerAdapter contentAdapter;
    /**
     * Drives getCount while tabFragments supplies the page at the same position, so the two lists
     * must be the same size.
     */
    private List<String> tabIndicators;

    // 指定fragment 中的tab id
    private int currentTabId = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Only the first call inflates the layout and builds the pages; a fresh inflate with
        // attach false has no parent, so detaching is needed only for the cached view.
        if (rootView == null) {
            LD.i("xxx", "onCreateView:" + this.getClass().getName());
            rootView = inflater.inflate(R.layout.task_list_tab_fragment, container, false);
            initView(rootView);
            initContent();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        // Read on every call, so each new view goes back to the page the intent asks for, e.g.
        // "taskTab" 1 opens the TaskRecordTabFragment page.
        if (getActivity() != null && getActivity().getIntent() != null) {
            currentTabId = getActivity().getIntent().getIntExtra("taskTab", 0);
        }
        changeTopTab(currentTabId);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView(View rootView) {
        slidingTabLayout = rootView.findViewById(R.id.tab_layout);
        mContentVp = rootView.findViewById(R.id.view_pager);

        slidingTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Moving the pager also fires onPageSelected below, which sets the same tab again.
                mContentVp.setCurrentItem(position, true);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
    }

    private void initContent() {
        tabIndicators = new ArrayList<>();
        tabFragments = new ArrayList<>();

        list = new ArrayList<>();
        list.add("hot");
        list.add("easy");
        tabIndicators.add("试玩记录");
        tabIndicators.add("体验记录");

        TaskDyIJoinListFragment fragment1 = new TaskDyIJoinListFragment();
        TaskRecordTabFragment fragment2 = new TaskRecordTabFragment();

        tabFragments.add(fragment1);
        tabFragments.add(fragment2);

        // Pages are held by the child fragment manager, so their nested pagers belong to this
        // fragment.
        contentAdapter = new ContentPagerAdapter(getChildFragmentManager());
        mContentVp.setAdapter(contentAdapter);
        // The two labels here are the tab bar's own data; they match the two pages by position.
        slidingTabLayout.setTabData(mTitles_2);

        mContentVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }
            @Override
            public void onPageSelected(int i) {
                // Keeps the segment highlight on the page the user swiped to.
                slidingTabLayout.setCurrentTab(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    private void changeTopTab(int whichTab) {
        // whichTab is taken from the intent as given and passed straight to the pager.
        mContentVp.setCurrentItem(whichTab);
    }

    class ContentPagerAdapter extends FragmentPagerAdapter {

        public ContentPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public Fragment getItem(int position) {
            return tabFragments.get(position);
        }


        @Override
        public int getCount() {
            return tabIndicators.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabIndicators.get(position);
        }
    }

    /**
     * Does nothing until onCreateView has built rootView; once shown, the back view finishes the
     * host activity.
     */
    public void showBack() {
        if (rootView != null) {
            View view = rootView.findViewById(R.id.title_back);
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        }
    }
}
