/*
 * Shows a three-tab record screen whose tabs are ShituListFragment subclasses that differ only in
 * the type code they return, and keeps a static list of live instances of this activity. Each
 * instance adds itself on create and removes itself on destroy. The close button shows only when
 * an earlier instance is still listed, and pressing it finishes every instance except the first.
 */
package com.melvilia.zuan.module.me.usercenter.usershitu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.melvilia.tool.view.viewpager.IndicatorFragmentActivity;
import com.melvilia.zuan.R;

import java.util.ArrayList;
import java.util.List;

public class UserShituTabActivity extends IndicatorFragmentActivity {

    private ImageView close;
    /**
     * Shared by all instances in creation order; index 0 is the oldest entry, and close() leaves
     * it in place.
     */
    private static List<Activity> listActivity = new ArrayList<Activity>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listActivity.add(this);
        close = findViewById(R.id.title_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        // This runs after this instance was added, so a size of 2 means one earlier instance is
        // still open.
        if (listActivity.size() > 1) {
            close.setVisibility(View.VISIBLE);
        } else {
            close.setVisibility(View.GONE);
        }
    }

    @Override
    protected int supplyTabs(List<TabInfo> tabs) {
        // Tab order does not follow the type codes: tab 0 uses type "2", tab 1 uses "0" and tab 2
        // uses "1".
        tabs.add(new TabInfo(0, "全部", AllFragment.class));
        tabs.add(new TabInfo(1, "徒弟", TudiFragment.class));
        tabs.add(new TabInfo(2, "徒孙", TusunFragment.class));
        return 0;
    }

    @Override
    public void initTitles() {
        super.initTitles();
        tvTitle.setText("师徒记录");
        imgBack.setVisibility(View.VISIBLE);
    }

    public static class AllFragment extends ShituListFragment {
        @Override
        public String getType() {
            return "2";
        }
    }

    public static class TudiFragment extends ShituListFragment {
        @Override
        public String getType() {
            return "0";
        }
    }

    public static class TusunFragment extends ShituListFragment {
        @Override
        public String getType() {
            return "1";
        }
    }

    private void close() {
        // Walking from the end means each remove(i) leaves the lower indices unchanged, and
        // stopping at i > 0 keeps the first entry; with three entries it finishes indices 2 and 1.
        for (int i = listActivity.size() - 1; i > 0; i--) {
            listActivity.get(i).finish();
            listActivity.remove(i);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        listActivity.remove(this);
    }
}
