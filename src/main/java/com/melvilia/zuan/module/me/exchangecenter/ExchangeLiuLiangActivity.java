/*
 * Lets a signed-in user exchange their balance for mobile data. The phone number is formatted as
 * it is typed, and once complete it is looked up remotely to choose the set of data face values
 * shown in the grid. Picking a face value shows the amount it needs and enables or disables the
 * confirm button by comparing that amount with myScore, which requestUserScore loads at start. The
 * adapter's isFaceValueOk and selectIndex are shared state: text changes, the delete button and
 * the lookup callbacks set or reset them, and each change is followed by notifyDataSetChanged.
 * commit checks the number and the selection again, posts the order, and on success opens
 * ExchangeSuccessActivity and closes this screen.
 */
package com.melvilia.zuan.module.me.exchangecenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.ToolJson;
import com.melvilia.tool.Tools;
import com.melvilia.tool.configure.Constants;
import com.melvilia.tool.download.manager.TitleBarManager;
import com.melvilia.tool.getappinfo.ToolsSystem;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.tool.view.activity.WebViewActivity;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.BaseActivity;
import com.melvilia.zuan.module.me.exchangecenter.entity.ExchangeCategory;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.utils.HttpUrl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ExchangeLiuLiangActivity extends BaseActivity {


    private Button deleteBtn;
    private GridView gridview;
    private TextView score, scoreName;
    private TextView telZone;
    private EditText telEdt;
    private TextView commit;
    private View tipsLayout;
    private TextView myScoreTV;//我的余额：0.00 元
    private TextView faq;
    private ImageView clear;

    /**
     * Face values in megabytes. requestTelphone points the adapter at one of these three arrays
     * according to the carrier name the lookup returns, and moveValues is also the grid's initial
     * data.
     */
    private final int[] moveValues = {70, 150, 500, 1000};
    private final int[] dianxinValues = {70, 200, 500, 1000};
    private final int[] liantongValues = {100, 200, 500, 1000};

    private CommonAdapter adapter;
    /**
     * Balance taken from the credits field of the score reply; it stays 0 until that request
     * succeeds, so a selection made earlier is compared against 0 until the success callback
     * reruns initScoreData.
     */
    private int myScore;
    /**
     * initScoreData calls formatScore on this without a null check, so the launching Intent must
     * carry a "category" extra.
     */
    private ExchangeCategory category;//选择兑换的类型，如流量、Q币……

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_exchange_liuliang_layout);

        ToolsSystem.changeTitleBarColor(this, getResources().getColor(R.color.tool_blue));

        TitleBarManager titleBar = TitleBarManager.newInstance(getActivity());
        titleBar.setTitle("流量").setBack();

        // initView must run first because the score callback writes to myScoreTV and reads the
        // adapter, both created there.
        initView();
        requestUserScore();
    }

    private void initView() {
        category = (ExchangeCategory) getIntent().getSerializableExtra("category");

        deleteBtn = (Button) findViewById(R.id.delete_btn);
        gridview = (GridView) findViewById(R.id.gridview);
        score = (TextView) findViewById(R.id.score);
        scoreName = (TextView) findViewById(R.id.score_name);
        telZone = (TextView) findViewById(R.id.tel_zone);
        telEdt = (EditText) findViewById(R.id.tel_edt);
        commit = (TextView) findViewById(R.id.commit);
        tipsLayout = findViewById(R.id.tips_layout);
        myScoreTV = (TextView) findViewById(R.id.my_score);
        faq = (TextView) findViewById(R.id.FAQ);
        clear = (ImageView) findViewById(R.id.clear);

        // The carrier label stays hidden until a lookup returns a result or reports an invalid
        // number.
        telZone.setVisibility(View.GONE);
        telEdt.addTextChangedListener(textWatcher);

        // The grid starts with moveValues but flagged not ready, so items draw in the line colour
        // and clicks are ignored until a lookup recognises a carrier.
        adapter = new CommonAdapter(moveValues);
        adapter.isFaceValueOk = false;
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While isFaceValueOk is false a click changes nothing, so a selection can only be
                // made in an array chosen after a successful carrier lookup.
                if (adapter.isFaceValueOk) {
                    adapter.selectIndex = position;
                    adapter.notifyDataSetChanged();
                    initScoreData();
                }
            }
        });

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText(null) fires the watcher, but with empty text the watcher returns before
                // its reset branch, so this handler clears the flags, selection and labels itself.
                telEdt.setText(null);
                deleteBtn.setVisibility(View.GONE);
                telZone.setVisibility(View.GONE);

                adapter.isFaceValueOk = false;
                adapter.selectIndex = -1;
                score.setVisibility(View.GONE);
                scoreName.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }
        });
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });
        faq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), WebViewActivity.class);
                intent.putExtra("url", HttpUrl.getInstance().getUrl(1037));
                intent.putExtra("title", "常见问题");
                startActivity(intent);
            }
        });
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the tips panel for the rest of this screen's life; nothing here shows it
                // again.
                tipsLayout.setVisibility(View.GONE);
            }
        });

    }

    /*
     *  显示对应面值的需要的积分
     */
    private void initScoreData() {

        // selectIndex must be a valid index here; both callers only reach this after a selection.
        // Example: with liantongValues and selectIndex 1, face value 200 is passed to formatScore.
        int need = category.formatScore(adapter.faceValues[adapter.selectIndex]);
        score.setText(Tools.getDefartMoney(need + "") + "元");
        score.setVisibility(View.VISIBLE);
        scoreName.setVisibility(View.VISIBLE);

        // Example: with myScore 150 and a need of 200, the button is disabled, greyed and labelled
        // as insufficient; with a need of 150 or less it is enabled and blue.
        if (myScore < need) {
            commit.setEnabled(false);
            commit.setText("余额不足");
            commit.setTextColor(getResources().getColor(R.color.tool_gray_lightest));
            commit.setBackgroundResource(R.drawable.tool_pressbg_gray_graydark);
        } else {
            commit.setEnabled(true);
            commit.setText("确 认");
            commit.setTextColor(getResources().getColor(R.color.tool_white));
            commit.setBackgroundResource(R.drawable.tool_pressbg_blue_bluedark_circle);
        }
    }

    /**
     * 我的余额
     */
    private void requestUserScore() {
        Map<String, String> param = new HashMap<>();
        param.put("auth", UserInfo.getInstance().getAuth());
        // Alongside auth, the request sends the first moveValues entry (70) and valtype "7"; only
        // credits is read from a successful reply.
        param.put("val", moveValues[0] + "");
        param.put("valtype", "7");
        ToolHttp.dopost(ExchangeLiuLiangActivity.this, param, HttpUrl.getInstance().getUrl(1033),
                new IHttpRequest() {
                    @Override
                    public void onSucess(String response) {
                        if (ToolJson.isResponseOK(response)) {
                            JSONObject json = ToolJson.formatJSONObject(response);
                            int credits = json.optInt("credits");
                            myScore = credits;
                            myScoreTV.setText(Tools.getDefartMoney(credits + "") + "元");
                            // Reruns the comparison when the user picked a face value before the
                            // balance arrived.
                            if (adapter.selectIndex != -1) {
                                initScoreData();
                            }
                        } else {
                            // On failure the label shows "--" and myScore keeps its previous
                            // value.
                            myScoreTV.setText("--");
                            ToolDialog.ShowToast(getActivity(), ToolJson.getResponseMessage(response));
                        }
                    }

                    @Override
                    public void onError(String response) {
                        myScoreTV.setText("--");
                        ToolDialog.ShowToast(getActivity(), "请求异常");
                    }
                });
    }


    /**
     * Grid adapter whose public fields the activity changes directly. selectIndex -1 means nothing
     * is selected, and isFaceValueOk controls both whether clicks count and the text colour of
     * unselected items.
     */
    class CommonAdapter extends BaseAdapter {
        public int selectIndex = -1;
        public boolean isFaceValueOk = false;

        /**
         * Holds a reference to one of the activity's arrays, not a copy; requestTelphone swaps it
         * after a lookup.
         */
        public int[] faceValues;

        public CommonAdapter(int[] faceValues) {
            this.faceValues = faceValues;
        }

        @Override
        public int getCount() {
            return faceValues.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns a boxed Integer, which commit turns into a string with String.valueOf.
            return faceValues[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Views are reused, so every branch below resets background, icon and colour, and a
            // recycled view never keeps an old selection style.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.act_exchange_money_girdview_item, null);
            }

            View layout = convertView.findViewById(R.id.item_layout);
            TextView face = (TextView) convertView.findViewById(R.id.face_value);
            ImageView selected_icon = (ImageView) convertView.findViewById(R.id.exchange_selected_icon);

            if (position == selectIndex) {
                layout.setBackgroundResource(R.drawable.exchange_item_bg_selector);
                face.setTextColor(getResources().getColor(R.color.tool_blue));
                selected_icon.setBackgroundResource(R.drawable.exchange_selected_icon);
            } else {
                layout.setBackgroundResource(R.drawable.exchange_item_bg_default);
                selected_icon.setBackgroundResource(0);

                if (isFaceValueOk) {
                    face.setTextColor(getResources().getColor(R.color.theme_black_textcolor));
                } else {
                    face.setTextColor(getResources().getColor(R.color.tool_line_color));
                }
            }

            // Example: face value 500 is shown as "500M".
            face.setText(faceValues[position] + "M");

            return convertView;
        }

    }

    /**
     * Expects the number with spaces removed, as the watcher passes it.
     */
    private void requestTelphone(String phoneNum) {
        Map<String, String> params = new HashMap<String, String>();
        UserInfo.getInstance().getAuth();
        params.put("tel", phoneNum);

        ToolHttp.doget(ExchangeLiuLiangActivity.this, params, HttpUrl.getInstance().getUrl(1036),
                new IHttpRequest() {
                    @Override
                    public void onSucess(String json) {

                        if (!TextUtils.isEmpty(json)) {
                            // The reply carries a prefix before its JSON body; stripping it lets
                            // formatJSONObject parse the rest.
                            json = json.replace("__GetZoneResult_ = ", "");
                            JSONObject j = ToolJson.formatJSONObject(json);

                            // An empty carrier means the number was not recognised. Otherwise
                            // catName selects the face-value array, and an unmatched name disables
                            // the grid and shows the invalid-number text.
                            if (!TextUtils.isEmpty(j.optString("carrier"))) {

                                telZone.setVisibility(View.VISIBLE);
                                telZone.setText(j.optString("carrier") + " 全国可用 立即生效 月底失效");

                                adapter.isFaceValueOk = true;

                                if ("中国移动".equals(j.optString("catName"))) {
                                    adapter.faceValues = moveValues;
                                } else if ("中国联通".equals(j.optString("catName"))) {
                                    adapter.faceValues = liantongValues;
                                } else if ("中国电信".equals(j.optString("catName"))) {
                                    adapter.faceValues = dianxinValues;
                                } else {
                                    adapter.isFaceValueOk = false;
                                    telZone.setText("手机号码不合法");
                                }

                            } else {
                                adapter.isFaceValueOk = false;
                                telZone.setVisibility(View.VISIBLE);
                                telZone.setText("手机号码不合法");
                            }
                            // Redraws so items change colour and show the chosen array;
                            // selectIndex is left as it is.
                            adapter.notifyDataSetChanged();

                        } else {
                            telZone.setVisibility(View.VISIBLE);
                            telZone.setText("手机号码不合法");
                        }


                    }

                    @Override
                    public void onError(String throwable) {
                        // A failed lookup disables the grid so no face value can be picked for an
                        // unchecked number.
                        adapter.isFaceValueOk = false;
                        adapter.notifyDataSetChanged();

                        telZone.setVisibility(View.VISIBLE);
                        telZone.setText("手机号码不合法");
                    }
                });
    }

    /**
     * Because onTextChanged calls setText, the watcher runs again on its own output; that second
     * pass finds the text already formatted, and the equality check stops further re-entry.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Returning here also skips the reset branch below, which is why the delete button
            // resets the state itself.
            if (s == null || s.length() == 0) return;
            // 格式化为 3-4-4 分组，空格只允许出现在第 4、9 位
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < s.length(); i++) {
                // Spaces are kept only at indexes 3 and 8; anywhere else they are dropped, so
                // typed or pasted spaces cannot shift the grouping.
                if (i != 3 && i != 8 && s.charAt(i) == ' ') {
                    continue;
                } else {
                    sb.append(s.charAt(i));
                    // Trace for "13812345678": after "1381" the length is 4, so a space goes
                    // before the last digit, giving "138 1"; at "138 12345" the length is 9,
                    // giving "138 1234 5"; the end result is "138 1234 5678".
                    if ((sb.length() == 4 || sb.length() == 9) && sb.charAt(sb.length() - 1) != ' ') {
                        sb.insert(sb.length() - 1, ' ');
                    }
                }
            }

            if (!sb.toString().equals(s.toString())) {
                // The cursor moves past an inserted space and back over a deleted one. Example:
                // typing the fourth digit at start 3 gives "138 1"; index 3 holds a space and
                // before is 0, so the cursor goes to 5, after the new digit.
                int index = start + 1;
                if (start < sb.length() && sb.charAt(start) == ' ') {
                    if (before == 0) {
                        index++;
                    } else {
                        index--;
                    }
                } else {
                    if (before == 1) {
                        index--;
                    }
                }

                telEdt.setText(sb.toString());
                // Clamped because deletions can leave index past the end of the shorter formatted
                // text.
                telEdt.setSelection(Math.min(index, sb.length()));
            }

            if (s.toString().length() > 0) {
                deleteBtn.setVisibility(View.VISIBLE);
            } else {
                deleteBtn.setVisibility(View.GONE);
            }

            // 13 characters is the full 3-4-4 form: 11 digits and two spaces. Only then is the
            // number checked and looked up; any other length hides the carrier, clears the
            // selection and disables the grid.
            if (s.toString().length() == 13) {
                if (Tools.checkPhone(s.toString().replace(" ", ""))) {
                    requestTelphone(s.toString().replace(" ", ""));
                } else {
                    ToolDialog.ShowToast(getActivity(), "手机号码不合法");
                }
            } else {
                telZone.setVisibility(View.GONE);

                adapter.isFaceValueOk = false;
                adapter.selectIndex = -1;
                score.setVisibility(View.GONE);
                scoreName.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private void commit() {

        // The checks are repeated because the button can be tapped whatever state the watcher has
        // left, including before any selection was made.
        if (TextUtils.isEmpty(telEdt.getText())) {
            ToolDialog.ShowToast(getActivity(), "手机号不能为空");
            return;
        }

        if (!Tools.checkPhone(telEdt.getText().toString().replace(" ", ""))) {
            ToolDialog.ShowToast(getActivity(), "手机号不合法");
            return;
        }

        if (adapter.selectIndex == -1) {
            ToolDialog.ShowToast(getActivity(), "请选择套餐");
            return;
        }
        // Face value captured as a final string before sending, for use in the success callback.
        final String selectedMoney = String.valueOf(adapter.getItem(adapter.selectIndex));

        Map<String, String> params = new HashMap<String, String>();
        String auth = UserInfo.getInstance().getAuth();
        params.put("exchangetype", "7");
        // money and name both carry the selected face value, and account carries the number with
        // spaces removed.
        params.put("money", String.valueOf(adapter.getItem(adapter.selectIndex)));
        params.put("account", telEdt.getText().toString().replace(" ", ""));
        params.put("auth", auth);
        params.put("way", "0");
        params.put("name", String.valueOf(adapter.getItem(adapter.selectIndex)));
        params.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);
        ToolHttp.dopost(getActivity(), params, HttpUrl.getInstance().getUrl(1034), new IHttpRequest() {
            @Override
            public void onSucess(String json) {
                Log.i("json", "onSucess = " + json);
                if (ToolJson.isResponseOK(json)) {
                    JSONObject j = ToolJson.formatJSONObject(json);
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ExchangeSuccessActivity.class);
                    intent.putExtra("exchangeType", "购买手机流量");
                    // Uses the selection captured when the order was sent.
                    intent.putExtra("exchangeMoney", selectedMoney + "M");
                    // The success screen gets balance, order id and xhcredit from the reply, each
                    // money value formatted with getDefartMoney and suffixed with "元".
                    intent.putExtra("myBalance", Tools.getDefartMoney(j.optString("balance")) + "元");
                    intent.putExtra("orderId", j.optString("id"));
                    intent.putExtra("xhcredit", Tools.getDefartMoney(j.optString("xhcredit")) + "元");
                    startActivity(intent);
                    // finish removes the filled form from the back stack so the user returns past
                    // it.
                    finish();
                } else {
                    ToolDialog.ShowToast(getActivity(), ToolJson.getResponseMessage(json));
                }
            }

            @Override
            public void onError(String throwable) {
                // On error the form stays as it was, so the user can retry.
                ToolDialog.ShowToast(getActivity(), "请求异常，请稍后再试");
            }
        });
    }

}
