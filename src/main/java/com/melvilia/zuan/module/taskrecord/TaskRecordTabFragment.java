/*
 * Builds a three-tab pager of task-record lists: an in-progress list, a list of type "0" from
 * TaskListUtils, and a JoinRecordFragment, labelled from the titles array. The view is inflated
 * and wired once and cached in rootView; later onCreateView calls only detach it from any old
 * parent. The inner adapter reads tabFragments and titles by the same position, so both must keep
 * the same length and order.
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
import com.melvilia.zuan.module.taskrecord.canyuzhong.JoinRecordFragment;
import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;

/**
 * 任务记录 tab
 */

public class TaskRecordTabFragment extends BaseFragment {
    private ArrayList<Fragment> tabFragments = new ArrayList<>();
    private ViewPager tabViewPager;
    private SlidingTabLayout tablayout;
    private TabPagerAdapter tabPagerAdapter;
    /**
     * Order must match tabFragments: getPageTitle indexes this array directly, so a page without a
     * title throws ArrayIndexOutOfBoundsException.
     */
    private String[] titles = {"进行中", "审核记录", "参与记录"};

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.task_record_tab_fragment, container, false);
            initView();
        }
        // A cached view may still be attached to its previous container; removing it avoids the
        // "child already has a parent" error on re-adding.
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

        // Clearing first keeps exactly three pages even if initView runs again on this instance.
        tabFragments.clear();
        TaskListUtils.FragmentTaskRecordDoing fragment1 = new TaskListUtils.FragmentTaskRecordDoing();
        TaskListUtils.FragmentTaskRecordShenhezhong fragment2 = new TaskListUtils.FragmentTaskRecordShenhezhong();
        JoinRecordFragment fragment3=new JoinRecordFragment();

        tabFragments.add(fragment1);
        tabFragments.add(fragment2);
        tabFragments.add(fragment3);

        // Using the child fragment manager makes the three pages belong to this fragment, which is
        // itself a page of TaskRecordTobTabFragment.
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
