/*
 * Shows the signed-in user's apprentice-recruiting reward tiers in a list and lets them claim a
 * tier's reward. requestRecord fetches the tiers and the current valid-apprentice count, then
 * fills listItem, which CommonAdapter draws. availableNum is shared between the two requests and
 * the adapter. It decides whether each row's button claims the reward through requestAward or
 * offers to go recruit more. pageIndex and isRequestOver are shared by every loading path so that
 * only one list request runs at a time.
 */
package com.melvilia.zuan.module.taskhall.shoututask;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.ToolJson;
import com.melvilia.tool.download.manager.SPManager;
import com.melvilia.tool.download.manager.TitleBarManager;
import com.melvilia.tool.download.utils.DialogUtils;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.tool.view.activity.WebViewActivity;
import com.melvilia.tool.view.listview.XListView;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.BaseActivity;
import com.melvilia.zuan.module.guide.GuideActivity;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.module.request.entity.AwardRecordItem;
import com.melvilia.zuan.module.request.ShituActivity;
import com.melvilia.zuan.module.taskhall.shoututask.entity.UserTask;
import com.melvilia.zuan.utils.HttpUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShouTuTaskActivity extends BaseActivity {
    private CommonAdapter adapter;
    private XListView listView;
    /**
     * Never sent to the server. A value of 1 means the next response replaces listItem and shows
     * the loading page; it moves past 1 only after a response with at least one item.
     */
    private int pageIndex = 1;
    /**
     * Valid apprentice count, clamped to zero or more. Each row compares it with its tier's
     * peopleNum to choose its button style and click action.
     */
    private int availableNum;
    private TextView availablePeopleNum;
    /**
     * False while a list request is in flight. Load-more and retry check it so that a second
     * request is not started before both callbacks reset it.
     */
    private boolean isRequestOver = true;
    /**
     * Backing data for CommonAdapter. requestRecord clears it on the first page and appends to it
     * on later pages.
     */
    private List<UserTask> listItem = new ArrayList<UserTask>();
    private View clear, tipsLayout;
    private View shoutuRecordFAQ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_shoutu_task_layout);
        initView();
        // The first load runs with pageIndex 1, so it shows the loading page and replaces any
        // rows.
        requestRecord();
    }

    private void initView() {
        TitleBarManager.newInstance(getActivity())
                .setTitle("收徒任务")
                .setBack()
                .setStatusBarColor()
                .setRight(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("title", "收徒任务说明");
                        intent.putExtra("url", "http://www.task-portal.example/article/5.html");
                        intent.setClass(ShouTuTaskActivity.this.getActivity(), WebViewActivity.class);
                        ShouTuTaskActivity.this.startActivity(intent);
                    }
                });
        this.clear = findViewById(R.id.clear);
        tipsLayout = findViewById(R.id.tips_layout);
        this.listView = (XListView) findViewById(R.id.listview);
        this.availablePeopleNum = (TextView) findViewById(R.id.avalible_people_num);
        shoutuRecordFAQ = findViewById(R.id.shoutu_task_img);
        shoutuRecordFAQ.setVisibility(View.VISIBLE);
        this.adapter = new CommonAdapter();
        this.listView.setAdapter(this.adapter);
        // Pull-to-refresh and pull-to-load are both turned off here. Reloading goes through the
        // error-page callback registered below.
        this.listView.setPullRefreshEnable(false);
        this.listView.setPullLoadEnable(false);
        this.listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                if (isRequestOver) {
                    requestRecord();
                }
            }
        });
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsLayout.setVisibility(View.GONE);
                // Saves the dismissal so that the tips layout stays hidden when this page is
                // opened again.
                SPManager.setShoutuTaskTipsColse(getActivity(), true);
            }
        });
        findViewById(R.id.commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ShouTuTaskActivity.this.getActivity(), GetRecordActivity.class);
                ShouTuTaskActivity.this.startActivity(intent);
            }
        });
        refresh(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRequestOver) {
                    // A retry starts again from the first page, so the response replaces listItem
                    // instead of appending to it.
                    pageIndex = 1;
                    requestRecord();
                }
            }
        });
        // Runs after the close listener is set up, so the tips stay hidden for users who closed
        // them earlier.
        tipsLayout.setVisibility(SPManager.isShoutuTaskTipsColse(getActivity()) ? View.GONE : View.VISIBLE);
    }

    private void requestRecord() {
        if (pageIndex == 1) {
            showOrHideLoadPage(View.VISIBLE);
            showOrHideErrorPage(View.GONE);
        }
        // Set before the call is sent. Both callbacks set it back to true, whether the request
        // succeeds or fails.
        isRequestOver = false;
        Map<String, String> args = new HashMap<String, String>();
        args.put("auth", UserInfo.getInstance().getAuth());
        ToolHttp.doget(args, HttpUrl.getInstance().getUrl(1063), new IHttpRequest() {

            @Override
            public void onSucess(String result) {
                Log.i("json", "onSucess = " + result);
                showOrHideLoadPage(View.GONE);
                onLoadComplete(listView);
                // invited_number is read before the OK check, so the count label updates even when
                // the response reports a failure. optInt gives 0 if the key is missing.
                JSONObject jsonObject = ToolJson.formatJSONObject(result);
                int invitedNumber = jsonObject.optInt("invited_number");
                initAvaliableNum(invitedNumber);
                if (ToolJson.isResponseOK(result)) {
                    List<UserTask> resultList = prase2List(result);
                    if (pageIndex == 1) {
                        listItem.clear();
                    }
                    // Fewer than 12 items means no further page. After a load-more, for example 5
                    // items on page 2, the user also gets a "no more data" toast.
                    if (resultList.size() < 12) {
                        if (pageIndex > 1) {
                            ToolDialog.ShowToast(getActivity(), "没有更多数据");
                        }
                        listView.setHintViewText();
                    }
                    // An empty page leaves pageIndex unchanged, so a later request is treated as
                    // the same page.
                    if (resultList.size() > 0) {
                        pageIndex++;
                    }
                    listItem.addAll(resultList);
                    adapter.notifyDataSetChanged();
                } else {
                    ToolDialog.ShowToast(getActivity(), ToolJson.getResponseMessage(result));
                }
                // The empty-state page is decided by the total list, not by this response. A
                // failed response with rows already loaded keeps those rows visible.
                if (listItem.size() == 0) {
                    setErrorTips("暂无数据记录");
                    showOrHideErrorPage(View.VISIBLE);
                } else {
                    showOrHideErrorPage(View.GONE);
                }
                isRequestOver = true;
                // Called after both success and error, once the list state is settled.
                GuideActivity.gotoActivity(getActivity());
            }

            @Override
            public void onError(String info) {
                showOrHideLoadPage(View.GONE);
                onLoadComplete(listView);
                ToolDialog.ShowToast(getActivity(), "请求异常，请稍后再试");
                isRequestOver = true;
                if (listItem.size() == 0) {
                    showOrHideErrorPage(View.VISIBLE);
                } else {
                    showOrHideErrorPage(View.GONE);
                }
                GuideActivity.gotoActivity(getActivity());
            }
        });
    }

    /**
     * Clamps negative counts to zero, so -3 is shown as "0人". It also updates the header label.
     */
    private void initAvaliableNum(int invitedNumber) {
        this.availableNum = invitedNumber;
        if (this.availableNum < 0) {
            this.availableNum = 0;
        }
        String text = "可领奖有效徒弟数: " + availableNum + "人";
        availablePeopleNum.setText(text);
    }

    /**
     * Sends the tier's type to claim its reward. On success it updates that UserTask in place
     * instead of reloading the list.
     */
    private void requestAward(final UserTask userTask) {
        Map<String, String> args = new HashMap<String, String>();
        args.put("auth", UserInfo.getInstance().getAuth());
        args.put("type", userTask.getType());
        ToolHttp.doget(getActivity(),
                args,
                HttpUrl.getInstance().getUrl(1064),
                new IHttpRequest() {

                    @Override
                    public void onSucess(String result) {
                        if (ToolJson.isResponseOK(result)) {
                            JSONObject object = ToolJson.formatJSONObject(result);
                            ToolDialog.ShowToast(getActivity(), "领取成功");
                            // The server returns the tier's new award count and the remaining
                            // balance. The balance replaces availableNum and so changes which rows
                            // can claim.
                            userTask.setAwardNum(object.optInt("getaward"));
                            userTask.setOnOrOff(0);
                            adapter.notifyDataSetChanged();
                            int availableNum = object.optInt("balance");
                            initAvaliableNum(availableNum);
                        } else {
                            ToolDialog.ShowToast(getActivity(), ToolJson.getResponseMessage(result));
                        }
                    }

                    @Override
                    public void onError(String info) {
                        ToolDialog.ShowToast(getActivity(), "领取失败请稍后再试");
                    }
                });
    }

    /**
     * Inner class, so it reads listItem and availableNum from the activity directly. Item ids are
     * simply row positions.
     */
    class CommonAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listItem.size();
        }

        @Override
        public Object getItem(int position) {
            return listItem.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled row views are reused as they are. Every field and listener is set again
            // below, so no old row state carries over.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.act_shoutu_task_listview_item, null);
            }
            TextView money = (TextView) convertView.findViewById(R.id.money);
            TextView peopleNum = (TextView) convertView.findViewById(R.id.people_num);
            TextView awardNum = (TextView) convertView.findViewById(R.id.award_num);
            TextView button = (TextView) convertView.findViewById(R.id.button);

            final UserTask userTask = listItem.get(position);

            money.setText("+" + AwardRecordItem.fortmatMoney(userTask.getReward()) + "元");
            peopleNum.setText(userTask.getPeopleNum() + "人");
            awardNum.setText(userTask.getAwardNum() + "份");

            // Uses the same availableNum >= peopleNum test as the click handler, so the button
            // style matches what a click will do. With 5 apprentices, a tier needing 3 can claim
            // and one needing 8 cannot.
            button.setBackgroundResource(availableNum >= userTask.getPeopleNum() ? R.drawable.button_download_selector : R.drawable.dialog_cancel_selector);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (availableNum >= userTask.getPeopleNum()) {
                        requestAward(userTask);
                    } else {
                        DialogUtils.showDialog(getActivity(),
                                "您当前的有效徒弟数不足，立即去收徒?",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // This page closes before opening the invite page, so back
                                        // does not return here.
                                        finish();
                                        ShituActivity.launch(getActivity());
                                    }
                                },
                                null);
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Reads the response's array with ToolJson. If there is no array, it returns an empty list,
     * which requestRecord treats as the end of the data.
     */
    private List<UserTask> prase2List(String result) {
        JSONArray jsonArray = ToolJson.formatJSONArray(result);
        List<UserTask> userTaskList = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                userTaskList.add(new UserTask().parse2Object(jsonArray.optJSONObject(i)));
            }
        }
        return userTaskList;
    }

    public static void gotoActivity(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, ShouTuTaskActivity.class);
        // NEW_TASK is set so that the caller can pass any Context, including a non-activity one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
