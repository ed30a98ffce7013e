/*
 * Shows the activity hall page. It requests data on create and on refresh, then builds the task
 * rows and rank rows from the response. Rows are inflated from item layouts and appended to two
 * LinearLayouts. Tapping a row opens a URL, a rank screen or the apprentice task screen. The
 * loading and error pages are switched around each request.
 */
package com.melvilia.zuan.module.taskhall.activitywar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.ToolJson;
import com.melvilia.tool.download.manager.TitleBarManager;
import com.melvilia.tool.getmobileinfo.ToolMobile;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.BaseActivity;
import com.melvilia.zuan.module.taskhall.shoututask.ShouTuTaskActivity;
import com.melvilia.zuan.utils.HttpUrl;
import com.melvilia.zuan.utils.PageJumpUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityWarActivity extends BaseActivity{
    /**
     * img1 is shown only once rank rows have been added.
     */
    private ImageView activityHead,img1,img2;
    private LinearLayout rankLayout,highTaskLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_war_layout);
        initView();
        requestData();
    }

    private void initView() {
        // Sets the status bar to the page's red colour and adds a back button.
        TitleBarManager.newInstance(getActivity()).setStatusBarColor(R.color.red_fd7344).setBack();
        activityHead = (ImageView) findViewById(R.id.activity_war_head);
        rankLayout = (LinearLayout) findViewById(R.id.rank_layout);
        highTaskLayout = (LinearLayout) findViewById(R.id.high_task_layout);
        img1 = (ImageView) findViewById(R.id.activity_war_long_time_word);
        img2 = (ImageView) findViewById(R.id.limit_price);

        initHeaderParams();
        // The listener handed to refresh simply calls requestData again.
        refresh(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestData();
            }
        });
    }

    private void initHeaderParams() {
        int screenWidth = ToolMobile.getScreenWidth(getActivity());
        // 头图按 720:392 的比例随屏宽缩放
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1,-2);
        layoutParams.width = screenWidth;
        layoutParams.height = screenWidth*392/720;
        activityHead.setLayoutParams(layoutParams);
    }

    private void initRankLayout(JSONArray huodongindex) {
        // With no entries, the rank container and its heading image keep the visibility set in the
        // layout.
        if (huodongindex == null || huodongindex.length() == 0)return;
        for (int i=0;i<huodongindex.length();i++){
            View view = getLayoutInflater().inflate(R.layout.activity_war_rank_item,null);
            LinearLayout image_layout = view.findViewById(R.id.image_layout);
            TextView money = view.findViewById(R.id.money);
            TextView name = view.findViewById(R.id.name);
            TextView one_word = view.findViewById(R.id.one_word);
            final JSONObject jsonObject = huodongindex.optJSONObject(i);
            // Type sets colour and background: 1 blue, 2 and 4 yellow, 3 green. Any other type
            // keeps the item layout's defaults.
            final int type = jsonObject.optInt("types");
            money.setText(jsonObject.optString("award"));
            name.setText(jsonObject.optString("title"));
            one_word.setText(jsonObject.optString("tips"));
            if (type == 1){
                name.setTextColor(Color.parseColor("#00CCFF"));
                image_layout.setBackgroundResource(R.drawable.activity_war_blue);
            }else if (type == 2){
                name.setTextColor(Color.parseColor("#FFAA01"));
                image_layout.setBackgroundResource(R.drawable.activity_war_yellow);
            }else if (type == 3){
                name.setTextColor(Color.parseColor("#33CC00"));
                image_layout.setBackgroundResource(R.drawable.activity_war_green);
            }else if (type == 4){
                name.setTextColor(Color.parseColor("#FFAA01"));
                image_layout.setBackgroundResource(R.drawable.activity_war_yellow);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 4 opens the apprentice task screen; every other type opens RankActivity
                    // with its rule URL and its type.
                    if (type == 4){
                        ShouTuTaskActivity.gotoActivity(getActivity());
                    }else {
                        Intent intent = new Intent(getActivity(),RankActivity.class);
                        intent.putExtra("ruleUrl",jsonObject.optString("rule_url"));
                        intent.putExtra("type",type);
                        startActivity(intent);
                    }

                }
            });
            rankLayout.addView(view);
        }
        img1.setVisibility(View.VISIBLE);
        rankLayout.setVisibility(View.VISIBLE);

    }

    private void initHighTaskLayout(JSONArray huodongTask) {
        // Only null is rejected; an empty array adds no rows. This section's visibility is never
        // changed here.
        if (huodongTask == null)return;
        for(int i=0;i<huodongTask.length();i++){
            View view = getLayoutInflater().inflate(R.layout.activity_war_task_item,null);
            TextView title = view.findViewById(R.id.title);
            TextView time = view.findViewById(R.id.time);
            TextView price = view.findViewById(R.id.price);

            final JSONObject jsonObject = huodongTask.optJSONObject(i);
            title.setText(jsonObject.optString("title"));
            price.setText(jsonObject.optString("award"));
            time.setText(jsonObject.optString("time"));
            highTaskLayout.addView(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String jumpUrl = jsonObject.optString("jumpUrl");
                    // The result of the jump is ignored, so a URL that cannot be opened gives no
                    // feedback.
                    PageJumpUtils.jumpByUrl(getActivity(),jumpUrl);
                }
            });
        }
    }

    private void requestData() {
        // Shows the loading page and clears any earlier error before the request goes out; both
        // callbacks then hide the loading page.
        showOrHideLoadPage(View.VISIBLE);
        showOrHideErrorPage(View.GONE);
        HashMap params = new HashMap();
        // Posts an empty parameter map to the URL that HttpUrl returns for this request id.
        ToolHttp.dopost(params, HttpUrl.getInstance().getUrl(1075), new IHttpRequest() {
            @Override
            public void onSucess(String response) {
                showOrHideLoadPage(View.GONE);
                if (ToolJson.isResponseOK(response)){
                    JSONObject data = ToolJson.formatJSONDataObject(response);
                    JSONArray huodongindex = data.optJSONArray("huodongindex");
                    // Builds task rows before rank rows; if the check below fails, the server
                    // message is shown as a toast with the error page.
                    initHighTaskLayout(data.optJSONArray("huodongtask"));
                    initRankLayout(huodongindex);
                } else {
                    ToolDialog.ShowToast(getActivity(), ToolJson.getResponseMessage(response));
                    showOrHideErrorPage(View.VISIBLE);
                }
            }

            @Override
            public void onError(String e) {
                showOrHideLoadPage(View.GONE);
                showOrHideErrorPage(View.VISIBLE);
            }
        });

    }

    public static void gotoActivity(Context context) {
        // A null context is ignored instead of throwing.
        if (context == null)return;
        context.startActivity(new Intent(context,ActivityWarActivity.class));
    }
}
