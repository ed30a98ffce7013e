/*
 * Builds a three-tab pager of participation-record lists, one TaskDyIJoinListFragment per category
 * ("all", "intelligence", "game"), labelled from the titles array. The view is inflated and wired
 * once and cached in rootView; later onCreateView calls only detach it from any old parent before
 * returning it. The inner adapter reads the shared tabFragments list and titles array by the same
 * position, so both must keep the same length and order.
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

import com.melvilia.tool.download.manager.TitleBarManager;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.BaseFragment;
import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;

/**
 * 活动记录 tab
 */

public class TaskDyAdIJoinTabFrament extends BaseFragment {
    private ArrayList<Fragment> tabFragments = new ArrayList<>();
    private ViewPager tabViewPager;
    private SlidingTabLayout tablayout;
    private TabPagerAdapter tabPagerAdapter;
    /**
     * Indexed directly by getPageTitle, so a page added to tabFragments without a matching title
     * here throws ArrayIndexOutOfBoundsException.
     */
    private String[] titles = {"全部", "益智", "手游"};

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.task_record_tab_fragment, container, false);
            initView();
        }
        // A cached view may still sit in its previous container; detaching it first avoids the
        // "child already has a parent" error when the framework adds it again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initView() {
        TitleBarManager.newInstance(getActivity()).setRootView(rootView).setTitle("参与记录");
        tabViewPager = rootView.findViewById(R.id.tab_view_pager);
        tablayout = rootView.findViewById(R.id.tab_layout);

        // Clearing before adding keeps the list at three entries even if initView runs again on
        // this instance.
        tabFragments.clear();
        TaskDyIJoinListFragment fragment1 = new TaskDyIJoinListFragment();
        // The category is set before the fragment is attached because its first request fires in
        // its own onCreateView.
        fragment1.setCategorys("all");

        TaskDyIJoinListFragment fragment2 = new TaskDyIJoinListFragment();
        fragment2.setCategorys("intelligence");

        TaskDyIJoinListFragment fragment3 = new TaskDyIJoinListFragment();
        fragment3.setCategorys("game");

        tabFragments.add(fragment1);
        tabFragments.add(fragment2);
        tabFragments.add(fragment3);

        // The child fragment manager makes the page fragments belong to this fragment rather than
        // to the activity.
        tabPagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        tabViewPager.setAdapter(tabPagerAdapter);
        tablayout.setViewPager(tabViewPager, titles);
    }

    private class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabFragments.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return tabFragments.get(position);
        }
    }
}
