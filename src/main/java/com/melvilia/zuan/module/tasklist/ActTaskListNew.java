/*
 * Shows a task list activity with three pager pages, backed by FragmentTaskListAllCanDo,
 * FragmentTaskListAllDoing and FragmentTaskListAllDone, under a row of three category buttons. The
 * launching intent picks the starting category and page. supplyTabs builds the pages and gives
 * each one the category. changeTab later repeats that for a new category, returns the pager to
 * page 0 and refreshes the count badge on the second tab. Category switches are throttled by a
 * countdown that startAlarm restarts on each accepted switch and when the titles are set up, and
 * selecting a page asks it to load its data.
 */
package com.melvilia.zuan.module.tasklist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.download.manager.TitleBarManager;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.tool.json.ToolJson;
import com.melvilia.tool.view.viewpager.IndicatorFragmentActivity;
import com.melvilia.zuan.R;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.module.tasklist.TaskListUtils.FragmentTaskListAllCanDo;
import com.melvilia.zuan.module.tasklist.TaskListUtils.FragmentTaskListAllDoing;
import com.melvilia.zuan.module.tasklist.TaskListUtils.FragmentTaskListAllDone;
import com.melvilia.zuan.module.tasklist.all.ItemTasking;
import com.melvilia.zuan.utils.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActTaskListNew extends IndicatorFragmentActivity implements View.OnClickListener {


    private TextView text_all;
    private TextView text_games;
    private TextView text_apps;
    /**
     * Index into list of the selected category: 0 all, 1 games, 2 apps. It is also sent as the
     * types value of the count request.
     */
    private int currentTabId = 0;
    /**
     * Page to show first; supplyTabs returns it, and a value of 1 also triggers the delayed load
     * in onCreate.
     */
    private int tabIndex;
    private ArrayList<String> list;

    /**
     * 分类点击过快计时器
     */
    int TIME_OUT = 3;
    /**
     * Restarted by startAlarm and cancelled in onDestroy, so it stops ticking once the activity is
     * gone.
     */
    private CountDownTimer timer;
    /**
     * Seconds left before another category switch is accepted; 0 means switching is allowed.
     */
    private int timeOut = 0;

    /**
     * Only currentTabId goes into the intent, so activities started here get tabIndex 0 and open
     * on the first page.
     */
    public static void gotoActivity(Context context, int currentTabId) {
        Intent intent = new Intent(context, ActTaskListNew.class);
        intent.putExtra("currentTabId", currentTabId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The extras and list are set before super.onCreate because supplyTabs and initTitles read
        // them.
        currentTabId = getIntent().getIntExtra("currentTabId", 0);
        tabIndex = getIntent().getIntExtra("tabIndex", 0);
        list = new ArrayList<>();
        list.add("all");
        list.add("games");
        list.add("apps");

        super.onCreate(savedInstanceState);
        if (tabIndex == 1) {
            // Delayed by 500 ms and guarded by the count and type checks so the in-progress page
            // gets a load call once the pager adapter exists. If myAdapter is still null, the load
            // is skipped.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (myAdapter != null && myAdapter.getCount() > 1) {
                        if (myAdapter.getItem(1) instanceof FragmentTaskListAllDoing) {
                            ((FragmentTaskListAllDoing) myAdapter.getItem(1)).loadDate();
                        }

                    }
                }
            }, 500);
        }
    }

    @Override
    protected int supplyTabs(List<TabInfo> tabs) {
        tabs.add(new TabInfo(0, "可参与", FragmentTaskListAllCanDo.class));
        tabs.add(new TabInfo(1, "进行中", FragmentTaskListAllDoing.class));
        tabs.add(new TabInfo(2, "已结束", FragmentTaskListAllDone.class));

        // The "all" category (index 0) is sent as an empty string; for example, currentTabId 2
        // gives "apps".
        String category = list.get(currentTabId);
        if (currentTabId == 0) {
            category = "";
        }
        // Pages are configured in tab order. Only the first loads right away; the other two are
        // cleared and load when onPageSelected reaches them.
        for (int i = 0; i < tabs.size(); i++) {
            TabInfo info = tabs.get(i);
            if (i == 0) {
                FragmentTaskListAllCanDo canDo = (FragmentTaskListAllCanDo) info.createFragment();
                canDo.clearDate();
                canDo.category = category;
                canDo.loadDate();
            } else if (i == 1) {
                FragmentTaskListAllDoing doing = (FragmentTaskListAllDoing) info.createFragment();
                doing.setCategory(category);
                doing.clearDate();
            } else {
                FragmentTaskListAllDone done = (FragmentTaskListAllDone) info.createFragment();
                done.category = category;
                done.clearDate();
            }
        }
        return tabIndex;
    }

    @Override
    public void onPageSelected(int position) {
        // Every selection reloads the page, including a page that was already shown. The casts
        // rely on the order in which supplyTabs added the tabs.
        super.onPageSelected(position);
        if (position == 0) {
            FragmentTaskListAllCanDo canDo = (FragmentTaskListAllCanDo) myAdapter.getItem(position);
            canDo.loadDate();
        } else if (position == 1) {
            FragmentTaskListAllDoing doing = (FragmentTaskListAllDoing) myAdapter.getItem(position);
            doing.loadDate();
        } else if (position == 2) {
            FragmentTaskListAllDone done = (FragmentTaskListAllDone) myAdapter.getItem(position);
            done.loadDate();
        }
    }

    @Override
    public int getContentViewId() {
        return R.layout.act_tab_tasklist_new;
    }

    @Override
    public void initTitles() {
        TitleBarManager
                .newInstance(this).setBack();
        text_all = (TextView) findViewById(R.id.text_all);
        text_games = (TextView) findViewById(R.id.text_games);
        text_apps = (TextView) findViewById(R.id.text_apps);
        text_all.setOnClickListener(this);
        text_games.setOnClickListener(this);
        text_apps.setOnClickListener(this);

        // Highlights the starting category, asks for its count and starts the throttle, so a
        // switch right after opening is refused too.
        initViewItem(currentTabId);
        updateTitleCircle(currentTabId + "");
        startAlarm();
    }

    /**
     * Zeroes the badge on tab 1 first so an old count is not shown while the request runs, then
     * posts uid and types and sets the badge to the returned count. Failures while updating the
     * badge are caught and logged, and a failed request leaves the badge at 0.
     */
    private void updateTitleCircle(String types) {
        try {
            mTabs.get(1).setNums(0);
            mIndicator.updateTabs();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Map map = new HashMap();
        map.put("uid", UserInfo.getInstance().getUid());
        map.put("types", types);
        ToolHttp.dopost(map, Config.BASE_URL_API + "index/gettasknumber2.html", new IHttpRequest() {
            @Override
            public void onSucess(String s) {
                try {
                    // A parse failure or a null result throws into the catch below, which leaves
                    // the badge at 0.
                    ItemTasking itemTasking = (ItemTasking) ToolJson.Json2Object(s, ItemTasking.class);
                    mTabs.get(1).setNums(itemTasking.count);
                    mIndicator.updateTabs();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String s) {

            }
        });
    }

    /**
     * Clicking the current category again does nothing. While timeOut is above 0 the click only
     * shows a toast with the seconds left, and currentTabId keeps its old value. Otherwise the
     * pages are reset for the new category in the same way as in supplyTabs.
     */
    private void changeTab(int position) {
        if (position == currentTabId) {
            return;
        }
        if (timeOut >= 1) {
            ToolDialog.ShowToast(this, "骚年您换的太快了,再等" + timeOut + "秒才能切换");
            return;
        }
        startAlarm();
        String category = list.get(position);
        if (position == 0) {
            category = "";
        }
        for (int i = 0; i < mTabs.size(); i++) {
            TabInfo info = mTabs.get(i);
            if (i == 0) {
                FragmentTaskListAllCanDo canDo = (FragmentTaskListAllCanDo) info.createFragment();
                canDo.clearDate();
                canDo.category = category;
                canDo.loadDate();
            } else if (i == 1) {
                FragmentTaskListAllDoing doing = (FragmentTaskListAllDoing) info.createFragment();
                doing.setCategory(category);
                doing.clearDate();
            } else {
                FragmentTaskListAllDone done = (FragmentTaskListAllDone) info.createFragment();
                done.category = category;
                done.clearDate();
            }
        }
        // Page 0 is the only page that loaded with the new category above, so the view goes back
        // to it.
        mPager.setCurrentItem(0);
        initViewItem(position);
        // Set only after the fragments and buttons are updated, and before updateTitleCircle,
        // which sends it as the types value.
        currentTabId = position;
        updateTitleCircle(currentTabId + "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_all:
                changeTab(0);
                break;
            case R.id.text_games:
                changeTab(1);
                break;
            case R.id.text_apps:
                changeTab(2);
                break;
            default:
                break;
        }

    }

    /**
     * Any running countdown is cancelled first so two timers never lower timeOut together. With
     * TIME_OUT 3, the countdown runs for 3000 ms in 1000 ms ticks. Each tick lowers timeOut, and
     * onFinish sets it to 0, so a switch is accepted again once the countdown ends.
     */
    private void startAlarm() {
        Log.i("xx","startAlarm:"+timeOut);
        if (timer != null) {
            timer.cancel();
        }
        timeOut = TIME_OUT;

        timer = new CountDownTimer(TIME_OUT * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeOut--;
            }

            @Override
            public void onFinish() {
                timeOut = 0;
            }
        };
        timer.start();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Resets all three buttons to the tool_touming background and tool_white text, then gives only
     * the selected one its left, middle or right drawable and tool_blue text. A position outside 0
     * to 2 leaves none of them highlighted.
     */
    private void initViewItem(int position) {
        text_all.setBackgroundColor(getResources().getColor(R.color.tool_touming));
        text_games.setBackgroundColor(getResources().getColor(R.color.tool_touming));
        text_apps.setBackgroundColor(getResources().getColor(R.color.tool_touming));

        text_all.setTextColor(getResources().getColor(R.color.tool_white));
        text_games.setTextColor(getResources().getColor(R.color.tool_white));
        text_apps.setTextColor(getResources().getColor(R.color.tool_white));

        if (position == 0) {
            text_all.setBackgroundResource(R.drawable.white_ffffff_c_6_left);
            text_all.setTextColor(getResources().getColor(R.color.tool_blue));
        } else if (position == 1) {
            text_games.setBackgroundResource(R.drawable.white_ffffff_c_6_middle);
            text_games.setTextColor(getResources().getColor(R.color.tool_blue));
        } else if (position == 2) {
            text_apps.setBackgroundResource(R.drawable.white_ffffff_c_6_right);
            text_apps.setTextColor(getResources().getColor(R.color.tool_blue));
        }
    }

}
