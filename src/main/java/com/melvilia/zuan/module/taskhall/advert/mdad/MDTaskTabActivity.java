/*
 * Hosts two tabs, common tasks and sign tasks, in a ViewPager linked to a SlidingTabLayout.
 * onCreate sets up the ad config and the download listener through AdHelper before building the
 * views. The title bar's right text opens the points record list with the key midong2. A reward
 * listener shows a toast and refreshes both tab fragments after a task succeeds.
 */
package com.melvilia.zuan.module.taskhall.advert.mdad;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.download.manager.TitleBarManager;
import com.melvilia.zuan.R;
import com.melvilia.zuan.module.taskhall.advert.ActJifenRecodList;
import com.melvilia.zuan.utils.ad.AdHelper;
import com.flyco.tablayout.SlidingTabLayout;
import com.drabevia.sdk.mdsdk.AdManager;
import com.drabevia.sdk.mdsdk.RewardListener;

import java.util.ArrayList;

public class MDTaskTabActivity extends FragmentActivity {

    private ViewPager tabViewPager;
    private SlidingTabLayout tablayout;
    private ArrayList<Fragment> tabFragments = new ArrayList<Fragment>();
    private TabPagerAdapter tabPagerAdapter;
    /**
     * Titles are indexed by page position and must stay in the same order as tabFragments.
     */
    private  String[] titles ={"普通任务","签到任务"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.md_task_tab_activity);
        // The SDK config and the download listener are set up before the fragments are created.
        AdHelper.getInstance(MDTaskTabActivity.this).initMDAdConfig(MDTaskTabActivity.this);
        AdHelper.getInstance(MDTaskTabActivity.this).addMDDownloadListener();
        initView();
    }


    private void initView() {
        TitleBarManager.newInstance(MDTaskTabActivity.this)
                .setBack()
                .setTitle("赚钱任务")
                .setStatusBarColor()
                .setRightTextWithListener("积分记录", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActJifenRecodList.launch(MDTaskTabActivity.this,"midong2");
                    }
                });
        tabViewPager = findViewById(R.id.tab_view_pager);
        tablayout = findViewById(R.id.tab_layout);


        tabFragments.clear();
        CommonTaskFragment commonTaskFragment = new CommonTaskFragment();
        SignTaskFragment signTaskFragment = new SignTaskFragment();
        tabFragments.add(commonTaskFragment);
        tabFragments.add(signTaskFragment);


        tabPagerAdapter = new TabPagerAdapter(this.getSupportFragmentManager());
        tabViewPager.setAdapter(tabPagerAdapter);
        tablayout.setViewPager(tabViewPager);
        tablayout.setTextUnselectColor(getResources().getColor(R.color.theme_black_textcolor));
        tablayout.setTextsize(16);

        // The listener captures the two fragment instances; each refresh does nothing until that
        // fragment has built its views.
        AdManager.getInstance(MDTaskTabActivity.this).setRewardListener(new RewardListener() {
            @Override
            public void doTaskSuccess(String taskId) {
                ToolDialog.ShowToast(MDTaskTabActivity.this.getApplicationContext(),"获取奖励成功，请去奖励记录查看");
                commonTaskFragment.refresh();
                signTaskFragment.refresh();

            }

            @Override
            public void doTaskFail(String reason) {

            }
        });

    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start this activity from a context that is not an
     * Activity.
     */
    public static void launch(Context context) {

        Intent intent = new Intent(context, MDTaskTabActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * getItem returns fragments from the prebuilt list instead of creating new ones.
     */
    private class TabPagerAdapter extends FragmentStatePagerAdapter {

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

        /**
         * POSITION_NONE makes each notifyDataSetChanged destroy and re-create every page.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }


}
