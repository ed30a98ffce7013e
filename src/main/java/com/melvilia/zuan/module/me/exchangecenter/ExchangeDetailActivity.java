/*
 * Shows the details of one exchange order. onCreate reads the order id from the "exchangeId" extra
 * and calls requestExchangeDetail, which posts the user's auth and that id to endpoint 1038. On
 * success it fills every row from the JSON data object. The "category" value picks the icon, the
 * label, which rows are shown (account, name, query hint) and the unit added to the amount;
 * "status" picks the status text and colour. A loading page covers each request, and on failure an
 * error page with a retry replaces it; the retry re-runs the same request and rewrites the same
 * views in place.
 */
package com.melvilia.zuan.module.me.exchangecenter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.ToolJson;
import com.melvilia.tool.Tools;
import com.melvilia.tool.download.manager.TitleBarManager;
import com.melvilia.tool.getappinfo.ToolsSystem;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.tool.view.CircleImageView1;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.BaseActivity;
import com.melvilia.zuan.module.me.exchangecenter.entity.ExchangeItem;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.utils.HttpUrl;
import com.melvilia.zuan.utils.huanxin.HuanXinUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 兑换详情页面
 */
public class ExchangeDetailActivity extends BaseActivity {
    /**
     * Order id sent as the "id" parameter; it is set once in onCreate and reused by every retry.
     */
    private String id;
    private CircleImageView1 icon;
    private TextView exchangeClassify;
    private TextView exchangeTypeName;
    private TextView exchangeAccount;
    private TextView exchangeName;
    private TextView exchangeStatusName;
    private TextView exchangeMoney;
    private TextView exchangeTime;
    private TextView orderId;
    private TextView description;
    private TextView exchangeCharge;
    private TextView exchangeLess;
    private TextView telKefu;
    private TextView receiveTimeTv;
    private TextView checkNameTv;
    private TextView checkTextTv;
    /**
     * Category code from the last successful response; 1 is Alipay and 3 is WeChat per the code's
     * own comments, and other codes only select rows and units.
     */
    private int exchangeType;
    private View exchangeLayout;
    private View descriptionLayout;
    private View accountLayout;
    private View nameLayout;
    private View telKefuLayout;
    private View checkLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_exchange_detail_layout);
        // initView runs first so the view fields are bound before any response callback writes to
        // them.
        initView();

        // The id has to be read before the request below, because requestExchangeDetail sends it.
        Intent intent = getIntent();
        id = intent.getStringExtra("exchangeId");
        requestExchangeDetail();
    }

    private void initView() {
        ToolsSystem.changeTitleBarColor(this, getResources().getColor(R.color.tool_blue));
        TitleBarManager.newInstance(getActivity()).setTitle("兑换详情").setBack();
        icon = (CircleImageView1) findViewById(R.id.icon);
        exchangeClassify = (TextView) findViewById(R.id.exchange_classify);
        exchangeTypeName = (TextView) findViewById(R.id.exchange_type);
        exchangeAccount = (TextView) findViewById(R.id.exchange_account);
        exchangeName = (TextView) findViewById(R.id.exchange_name);
        exchangeStatusName = (TextView) findViewById(R.id.status_name);
        exchangeMoney = (TextView) findViewById(R.id.exchange_money);
        exchangeTime = (TextView) findViewById(R.id.exchange_time);
        orderId = (TextView) findViewById(R.id.exchange_orderid);
        exchangeCharge = (TextView) findViewById(R.id.exchange_charge);
        description = (TextView) findViewById(R.id.description);
        exchangeLess = (TextView) findViewById(R.id.exchange_less);
        exchangeLayout = findViewById(R.id.exchange_layout);
        descriptionLayout = findViewById(R.id.description_layout);
        telKefuLayout = findViewById(R.id.contact_kefu_layout);
        nameLayout = findViewById(R.id.name_layout);
        accountLayout = findViewById(R.id.account_layout);
        telKefu = (TextView) findViewById(R.id.tel_kefu);
        receiveTimeTv = (TextView) findViewById(R.id.receive_time_tv);
        checkLayout = findViewById(R.id.check_layout);
        checkNameTv = (TextView) findViewById(R.id.check_name_tv);
        checkTextTv = (TextView) findViewById(R.id.check_text_tv);
        // The contact row opens customer service through HuanXinUtil; the response handler decides
        // whether the row is visible.
        telKefuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HuanXinUtil.startKeFu(getActivity());
            }
        });
        // Gives BaseActivity.refresh a listener that re-runs the detail request, so a retry after
        // an error fetches the same id again.
        refresh(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestExchangeDetail();
            }
        });
    }

    /**
     * The loading page is shown and any earlier error page hidden before posting, and both
     * callbacks hide the loading page again. A reply that is not OK, or a transport error, shows a
     * toast and the error page without touching the detail views.
     */
    private void requestExchangeDetail() {
        showOrHideLoadPage(View.VISIBLE);
        showOrHideErrorPage(View.GONE);
        Map<String, String> map = new HashMap<>();
        map.put("auth", UserInfo.getInstance().getAuth());
        map.put("id", id);
        ToolHttp.dopost(map, HttpUrl.getInstance().getUrl(1038), new IHttpRequest() {
            @Override
            public void onSucess(String json) {
                showOrHideLoadPage(View.GONE);
                if (ToolJson.isResponseOK(json)) {
                    JSONObject jo = ToolJson.formatJSONDataObject(json);
                    // category and status are read with optInt, so a missing field yields 0 and
                    // that key is used in the map lookups below.
                    exchangeType = jo.optInt("category");
                    // The icon changes only when the category has an image in ExchangeItem.mapImg;
                    // otherwise the layout's default image stays.
                    if (ExchangeItem.mapImg.containsKey(jo.optInt("category"))) {
                        icon.setImageResource(ExchangeItem.mapImg.get(jo.optInt("category")));
                    }
                    int status = jo.optInt("status");
                    exchangeStatusName.setText(ExchangeItem.mapStatus.get(status));
                    exchangeStatusName.setTextColor(getResources().getColor(ExchangeItem.mapColor.get(jo.optInt("status"))));
                    exchangeClassify.setText(ExchangeItem.mapName.get(jo.optInt("category")));
                    // The time turns orange when the formatted text contains "今天" (today) and dark
                    // gray otherwise; formatTime is called again to produce the text itself.
                    if (jo.optString("updated") != null) {
                        if (ExchangeItem.formatTime(jo.optString("updated")).contains("今天")) {
                            exchangeTime.setTextColor(getResources().getColor(R.color.tool_orange));
                        } else {
                            exchangeTime.setTextColor(getResources().getColor(R.color.tool_gray_dark));
                        }
                        exchangeTime.setText(ExchangeItem.formatTime(jo.optString("updated")));
                    }
                    // Category 3 has no account row; every other category shows the "account"
                    // field.
                    if (exchangeType == 3) {//微信
                        accountLayout.setVisibility(View.GONE);
                    } else {
                        accountLayout.setVisibility(View.VISIBLE);
                        exchangeAccount.setText(jo.optString("account"));
                    }
                    // formatFaceValue adds a unit by category, e.g. money "10" with category 1
                    // becomes "10元".
                    exchangeMoney.setText(formatFaceValue(jo.optString("money"), jo.optInt("category")));
                    // A non-empty "reason" shows the explanation together with the contact row.
                    // Without one, both rows are hidden, except that status 1 brings the contact
                    // row back with red "没有收到？" text; the label text is changed only in that
                    // branch.
                    if (!TextUtils.isEmpty(jo.optString("reason"))) {
                        description.setText(jo.optString("reason"));
                        descriptionLayout.setVisibility(View.VISIBLE);
                        telKefuLayout.setVisibility(View.VISIBLE);
                    } else {
                        descriptionLayout.setVisibility(View.GONE);
                        telKefuLayout.setVisibility(View.GONE);
                        if (status == 1) {
                            telKefuLayout.setVisibility(View.VISIBLE);
                            telKefu.setText("没有收到？");
                            telKefu.setTextColor(Color.RED);
                        }
                    }
                    // The fee row appears only when "charge" read as an int is above 0; the value
                    // is then formatted by Tools.getDefartMoney with 元 appended.
                    if (jo.optInt("charge") > 0) {
                        exchangeLayout.setVisibility(View.VISIBLE);
                        exchangeCharge.setText(Tools.getDefartMoney(jo.optString("charge")) + "元");
                    } else {
                        exchangeLayout.setVisibility(View.GONE);
                    }
                    // xhcredit is always shown with 元 appended, with no visibility check.
                    exchangeLess.setText(Tools.getDefartMoney(jo.optString("xhcredit")) + "元");

                    // The name row is shown for categories 1, 2, 3 and 4 and hidden for all
                    // others, including 0 from a missing field.
                    if (exchangeType == 1 || exchangeType == 2 || exchangeType == 4 || exchangeType == 3) {
                        nameLayout.setVisibility(View.VISIBLE);
                        exchangeName.setText(jo.optString("name"));
                    } else {
                        nameLayout.setVisibility(View.GONE);
                    }
                    orderId.setText(jo.optString("order"));
                    receiveTimeTv.setText(jo.optString("maketime"));
                    // Only categories 1 and 3 get a hint on where to look up the payment in that
                    // app; all others hide the hint row.
                    if (exchangeType == 1) {//支付宝
                        checkLayout.setVisibility(View.VISIBLE);
                        checkNameTv.setText("支付宝查询方式");
                        checkTextTv.setText("支付宝-我的-账单-查明细");
                    } else if (exchangeType == 3) {//微信
                        checkLayout.setVisibility(View.VISIBLE);
                        checkNameTv.setText("微信查询方式");
                        checkTextTv.setText("微信-我-钱包-查明细");
                    } else {
                        checkLayout.setVisibility(View.GONE);
                    }
                } else {
                    ToolDialog.ShowToast(getActivity(), ToolJson.getResponseMessage(json));
                    showOrHideErrorPage(View.VISIBLE);
                }
            }

            @Override
            public void onError(String error) {
                showOrHideLoadPage(View.GONE);
                showOrHideErrorPage(View.VISIBLE);
                ToolDialog.ShowToast(getActivity(), "请求异常");
            }
        });
    }

    /**
     * Appends a unit to the amount: 元 for categories 1, 2, 4 and 5, M for 7 and 个 for 6. Any other
     * category returns money unchanged, e.g. ("5", 3) gives "5".
     */
    private String formatFaceValue(String money, int category) {
        String str = money;
        if (category == 1 || category == 2 || category == 4 || category == 5) {
            str += "元";
        } else if (category == 7) {
            str += "M";
        } else if (category == 6) {
            str += "个";
        }
        return str;
    }
}
