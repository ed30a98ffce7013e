/*
 * Shows three segment tabs over a ViewPager whose pages are FragmentTaskListAllCanDo lists for the
 * hot, quick and easy categories. initView ties segment selection to the pager. initContent builds
 * the pages, the adapter and a listener that moves the segment when the pager is swiped, so each
 * control keeps the other in step. onCreateView builds all this once and reuses the view
 * afterwards; on every call it opens the page named by the activity intent's taskTab extra.
 */
package com.melvilia.zuan.module.tasklist;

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

public class TaskListTabFragment extends BaseFragment implements View.OnClickListener {
    private SegmentTabLayout slidingTabLayout;
    private ViewPager mContentVp;
    /**
     * Shown on the segment control; tabIndicators supplies the pager's own titles and page count.
     */
    private String[] mTitles_2 = {"热门试玩", "快速试玩", "简单试玩"};
    private List<String> tabIndicators;
    private List<BaseFragment> tabFragments;
    private ContentPagerAdapter contentAdapter;
    private int currentTabId = 0;
    private ArrayList<String> list;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView survives view recreation. A reused view is first detached from its old parent,
        // because a View can have only one parent and adding it again would throw.
        if (rootView == null) {
            LD.i("xxx", "onCreateView:" + getClass().getName());
            rootView = inflater.inflate(R.layout.task_list_tab_fragment, container, false);
            initView(rootView);
            initContent();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        // Read on every onCreateView, so coming back selects the intent's page again instead of
        // the last page the user chose.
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
                // Scrolls smoothly; reselecting the current segment does nothing.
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
        list.add("quick");
        list.add("easy");

        tabIndicators.add("可参与");
        tabIndicators.add("进行中");
        tabIndicators.add("已结束");

        // All three pages are FragmentTaskListAllCanDo instances that differ only in category,
        // whatever their variable names say.
        TaskListUtils.FragmentTaskListAllCanDo fragmentTaskListCanDo = new TaskListUtils.FragmentTaskListAllCanDo();
        fragmentTaskListCanDo.category = "hot";

        TaskListUtils.FragmentTaskListAllCanDo fragmentTaskListAllDone = new TaskListUtils.FragmentTaskListAllCanDo();
        fragmentTaskListAllDone.category = "quick";

        TaskListUtils.FragmentTaskListAllCanDo fragmentTaskListAllDo = new TaskListUtils.FragmentTaskListAllCanDo();
        fragmentTaskListAllDo.category = "easy";

        tabFragments.add(fragmentTaskListCanDo);
        tabFragments.add(fragmentTaskListAllDone);
        tabFragments.add(fragmentTaskListAllDo);


        // Uses the child fragment manager because these pages live inside this fragment.
        contentAdapter = new ContentPagerAdapter(getChildFragmentManager());
        mContentVp.setAdapter(contentAdapter);

        slidingTabLayout.setTabData(mTitles_2);

        mContentVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the segment in step when the user swipes the pager.
                slidingTabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Maps the three button ids to pages 0, 1 and 2.
        switch (v.getId()) {
            case R.id.text_all:
                changeTopTab(0);
                break;
            case R.id.text_games:
                changeTopTab(1);
                break;
            case R.id.text_apps:
                changeTopTab(2);
                break;
            default:
                break;
        }

    }

    private void changeTopTab(int position) {
        // ViewPager clamps the index, so a taskTab extra above 2 opens the last page.
        mContentVp.setCurrentItem(position);
    }

    class ContentPagerAdapter extends FragmentPagerAdapter {

        public ContentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instances; FragmentPagerAdapter calls this only when it has no
            // fragment for that position yet.
            return tabFragments.get(position);
        }

        @Override
        public int getCount() {
            // The count (3) comes from tabIndicators and must match tabFragments, or getItem would
            // index past the end of that list.
            return tabIndicators.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabIndicators.get(position);
        }

    }
}
