/*
 * Converts the user's credit balance into a payout or top-up for one exchange category. The
 * category comes from the launching Intent, and its type sets the field hints, input limits and
 * the pay_type sent to the server. The balance, face-value packages and account history are then
 * loaded, and picking a package compares its cost with the balance to enable or disable the
 * confirm button. Submitting runs ordered field checks, an optional account confirmation dialog
 * and a voice-verification gate, then posts the order and opens ExchangeSuccessActivity.
 * exchange_type, pay_type, listFaceValue and adapter.selectIndex are shared by the load path and
 * the submit path.
 */
package com.melvilia.zuan.module.me.exchangecenter;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.ToolJson;
import com.melvilia.tool.Tools;
import com.melvilia.tool.configure.Constants;
import com.melvilia.tool.download.manager.TitleBarManager;
import org.xutils.common.util.DensityUtil;
import com.melvilia.tool.getappinfo.ToolsSystem;
import com.melvilia.tool.getmobileinfo.ToolMobile;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.tool.view.spinner.EditSpinner;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.BaseActivity;
import com.melvilia.zuan.module.me.exchangecenter.entity.ExchangeCategory;
import com.melvilia.zuan.module.me.exchangecenter.entity.FaceValue;
import com.melvilia.zuan.module.me.login.msn.msnvoice.IVoiceNeedListener;
import com.melvilia.zuan.module.me.login.msn.msnvoice.VoiceCodeUtils;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.utils.HttpUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The EXCHANGE_* constants are the category types sent to the server as valtype and exchangetype,
 * and the PAY_* constants are sent as way. PAY_GONGHANG through PAY_YOUZHENG (4 to 8) follow the
 * order of the banks array, so the bank at index i maps to i + 4.
 */
public class ExchangeMoneyActivity extends BaseActivity {
    /** 兑换类型-支付宝 **/
    public static final int EXCHANGE_ALIPAY             = 0x01;
    /** 兑换类型-财付通 **/
    public static final int EXCHANGE_CAI_FU_TONG         = 0x02;
    /** 兑换类型-微信 **/
    public static final int EXCHANGE_WEI_XIN             = 0x03;
    /** 兑换类型-银行卡 **/
    public static final int EXCHANGE_YIN_HANG_KA        = 0x04;
    /** 话费充值 */
    public static final int EXCHANGE_HUA_FEI = 0x05;
    /** Q币 */
    public static final int EXCHANGE_Q_BI = 0x06;
    /**  流量 */
    public static final int EXCHANGE_LIU_LIANG = 0x07;

    /**
     * initData dereferences this without a null check, so the launching Intent must carry a
     * Serializable "category" extra.
     */
    private ExchangeCategory category;
    private TextView score;
    private TextView scoreName;
    private TextView commit,myScoreTV;
    private EditSpinner account;
    private BankAdapter bankAdapter;
    /**
     * adapter.selectIndex is the chosen package index into listFaceValue, and -1 means none is
     * selected yet; requestCommit and commit both read it.
     */
    private CommonAdapter adapter;
    private GridView gridview;
    private TextView bankName;
    private EditText name;
    private View accountLayout;
    private Button deleteAccount,deleteName;
    /**套餐金额属性**/
    private List<FaceValue> listFaceValue = new ArrayList<>();
    /**
     * Holds the most recent bank dialog so the list's item listener can dismiss it. Each tap on
     * the bank selector creates a new dialog and replaces this reference.
     */
    private Dialog dialogCreate;
    /**兑换类型**/
   public int exchange_type = 1;
   /**
    * The category name, used in the title bar, in the "账号不能为空" toast and in the "提现到…" label
    * passed to the success screen.
    */
   private String title;
   /**
    * Credits returned by the server, compared in initScoreData with the selected package's
    * discount value.
    */
   private int myScore;
    /**
     * Order matters: showMaxNumDialog turns the tapped index into pay_type with index + 4, so
     * reordering this array changes which PAY_* code is sent.
     */
    private String[] banks = new String[]{"中国工商银行","中国农业银行","中国建设银行","中国招商银行","中国邮政储蓄银行"};
    /**兑换方式**/
    /** 支付宝 */
    public static final int PAY_ALIPAY = 1;
    /** 财付通 */
    public static final int PAY_CAIFUTONG = 2;
    /** 微信 */
    public static final int PAY_WEIXIN = 3;
    /** 工商银行 */
    public static final int PAY_GONGHANG = 4;
    /** 农业银行 */
    public static final int PAY_NONGHANG = 5;
    /** 建设银行 */
    public static final int PAY_JIANHANG = 6;
    /** 招商银行 */
    public static final int PAY_ZHAOHANG = 7;
    /*** 邮政 */
    public static final int PAY_YOUZHENG = 8;
    /** 其他*/
    public static final int PAY_OTHER = 0;
    /**
     * For bank cards this stays PAY_OTHER until a bank is picked in the dialog. requestCommit
     * blocks submission until then by checking bankAdapter.selectIndex, which is set in the same
     * click.
     */
    public  int pay_type = PAY_OTHER;
    /** 账号历史记录 */
    private List<String> listAccount = new ArrayList<>();
    /**
     * initAccount sets this to false when account history exists, and from then on typing no
     * longer toggles either clear button.
     */
    private boolean isDeleteShow = true;//用于文本改变过程中判断是否需要显示等特殊文案的抹去删除按钮的变化

    /**
     * Set to true only in onActivityResult after a successful voice verification, so later
     * submissions from this activity instance go straight to commit.
     */
    private boolean isHaveVoice = false;
    /**
     * Keeps the parsed history array so initName can read the "name" stored with the chosen entry.
     */
    private JSONArray accoutArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_exchange_money_layout);
        //沉浸
        ToolsSystem.changeTitleBarColor(this,getResources().getColor(R.color.tool_blue));
        // initView must run before initData, because initData writes hints, filters and watchers
        // onto the widgets found here.
        initView();
        initData();
    }
    /**
     * 初始化ui
     */
    private void initView() {
        gridview = findViewById(R.id.gridview);
        bankName = findViewById(R.id.bank_name);
        account = findViewById(R.id.account);
        accountLayout = findViewById(R.id.account_layout);
        name = findViewById(R.id.name);
        score = findViewById(R.id.score);
        scoreName = findViewById(R.id.score_name);
        commit = findViewById(R.id.commit);
        myScoreTV = findViewById(R.id.my_score);
        deleteAccount = findViewById(R.id.delete_account_btn);
        deleteName = findViewById(R.id.delete_name_btn);
        adapter = new CommonAdapter();
        gridview.setAdapter(adapter);
        // A tap stores the index, redraws the grid so only that cell is highlighted, and
        // recomputes the cost and the button state.
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                adapter.selectIndex = i;
                adapter.notifyDataSetChanged();
                initScoreData();
            }
        });
        // The bank selector is shown only for the bank-card type (initExchangeView passes
        // View.VISIBLE there), so only that type reaches this dialog.
        bankName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMaxNumDialog();
            }
        });
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestCommit();
            }
        });

        // Both clear buttons start hidden. The text watchers below reveal them once their field
        // has text, but only while isDeleteShow is true.
        deleteName.setVisibility(View.GONE);
        deleteName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                name.setText(null);
                deleteName.setVisibility(View.GONE);
            }
        });
        deleteAccount.setVisibility(View.GONE);
        deleteAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                account.setText(null);
                deleteAccount.setVisibility(View.GONE);
            }
        });
        // For the bank-card type, initData adds a second watcher (textWatcher) to this same field,
        // and both run on every edit.
        account.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //判断是否要抹去删除按钮
                if(isDeleteShow) {
                    if (s.length() > 0) {
                        deleteAccount.setVisibility(View.VISIBLE);
                    } else {
                        deleteAccount.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //判断是否要抹去删除按钮
                if(isDeleteShow) {
                    if (s.length() > 0) {
                        deleteName.setVisibility(View.VISIBLE);
                    } else {
                        deleteName.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Hides the soft keyboard whenever the history dropdown is shown.
        account.setOnShowListener(new EditSpinner.OnShowListener() {
            @Override
            public void onShow() {
                hideSoftInputPanel();
            }
        });
        // Picking a history entry fills the second field through initName.
        account.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                initName(i);
            }
        });
        // Registers a listener with refresh that re-runs the whole load through requestUserScore.
        refresh(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               requestUserScore();
            }
        });

    }

    /**
     * 初始化数据
     */
    private void initScoreData() {
        // s is the cost in credits of the selected package, and 0 when there are no packages or
        // none is selected. Example: with myScore 500 and a package whose discount value is 1000,
        // 500 < 1000, so the button is disabled with "余额不足"; with myScore 1000 it is enabled.
        int s = 0;
        // With s = 0 the button ends up enabled even when nothing is selected, and requestCommit
        // then stops the submission with its own selectIndex check.
        if(listFaceValue.size() > 0 && adapter.selectIndex != -1) {
             s =  listFaceValue.get(adapter.selectIndex).getDiscountValue();
        }
        score.setText(Tools.getDefartMoney(""+s)+"元");
        score.setVisibility(View.VISIBLE);
        scoreName.setVisibility(View.VISIBLE);
        if(myScore < s) {
            commit.setEnabled(false);
            commit.setText("余额不足");
            commit.setTextColor(getResources().getColor(R.color.tool_gray_lightest));
            commit.setBackgroundResource(R.drawable.tool_pressbg_gray_graydark);
        }else {
            commit.setEnabled(true);
            commit.setText("确 认");
            commit.setTextColor(getResources().getColor(R.color.tool_white));
            commit.setBackgroundResource(R.drawable.tool_pressbg_blue_bluedark_circle);
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // getSerializableExtra returns the object stored under the "category" key, and its type
        // and name drive everything configured below.
        category = (ExchangeCategory) getIntent().getSerializableExtra("category");
        exchange_type = category.getType();
        title = category.getName();
        TitleBarManager.newInstance(getActivity()).setTitle(title).setBack();
        bankAdapter = new BankAdapter(banks);
        //判断兑换类型
        if(exchange_type == EXCHANGE_ALIPAY) {
            pay_type = PAY_ALIPAY;
            initExchangeView(View.GONE,"请输入支付宝号","请输入您的姓名");
        }else if(exchange_type == EXCHANGE_CAI_FU_TONG) {
            pay_type = PAY_CAIFUTONG;
            initExchangeView(View.GONE,"请输入财付通号","请输入您的姓名");
        }else if(exchange_type == EXCHANGE_YIN_HANG_KA) {
            // pay_type is not set here, because for bank cards it is chosen later in
            // showMaxNumDialog.
            initExchangeView(View.VISIBLE,"请输入你的银行卡号","请输入您的姓名");
            //监听文本改变
            account.addTextChangedListener(textWatcher);
        }else if(exchange_type == EXCHANGE_HUA_FEI){
            pay_type = PAY_OTHER;
            // For phone top-up the second field repeats the phone number, and requestCommit checks
            // that both fields match.
            initExchangeView(View.GONE,"请输入手机号","确认手机号");
            name.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
       if(exchange_type == EXCHANGE_Q_BI){
            pay_type = PAY_OTHER;
            initExchangeView(View.GONE,"请输入QQ号","确认QQ号");
            // Both QQ fields are limited to 11 characters, and requestCommit requires them to be
            // equal.
            account.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
            name.setInputType(InputType.TYPE_CLASS_NUMBER);
            name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        }else if(exchange_type == EXCHANGE_WEI_XIN) {
            pay_type = PAY_WEIXIN;
            // WeChat hides the account row entirely, so only the real-name field is filled.
            // requestCommit skips the empty-account check for this type.
            initExchangeView(View.GONE,"输入微信实名认证的姓名","输入微信实名认证的姓名");
            account.setInputType(InputType.TYPE_CLASS_TEXT);
           accountLayout.setVisibility(View.GONE);
        }

        //请求用户数据数据
        requestUserScore();

    }

    /**
     * 初始化视图
     * @param isVisibale
     * @param accountHint
     * @param nameHint
     */
    private void initExchangeView(int isVisibale, String accountHint, String nameHint) {
        // isVisibale takes a View visibility constant such as View.GONE or View.VISIBLE and
        // applies it to the bank selector.
        bankName.setVisibility(isVisibale);
        account.setHint(accountHint);
        name.setHint(nameHint);
    }

    /**
     * 显示类型弹窗
     */
    private void showMaxNumDialog() {
        // A fresh view and dialog are built on every call, while bankAdapter is reused, so the
        // previously picked bank stays marked.
        View view = LayoutInflater.from(this).inflate(R.layout.setting_max_num_listview_layout,null);
        ListView listView = view.findViewById(R.id.listview);
        listView.setAdapter(bankAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Example: tapping index 2 (中国建设银行) gives 2 + 4 = 6, which is PAY_JIANHANG.
                pay_type = i+4;
                bankAdapter.selectIndex = i;
                bankName.setText(banks[i]);
                // dialogCreate is assigned before show() below, so it is set by the time an item
                // can be tapped.
                dialogCreate.dismiss();
            }
        });
        dialogCreate = new Dialog(getActivity(), R.style.Theme_ToolCustomDialog);
        dialogCreate.setContentView(view, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        dialogCreate.show();
    }
    /**
     * 初始化自动提示数据
     * @param json 数据源
     */
    private void initAccount(String json) {
        // Reads the account history from the load response. When history exists, it turns off
        // clear-button toggling, adds each "account" to listAccount, attaches the dropdown,
        // preselects the first entry and fills the second field for it.
        accoutArray = ToolJson.formatJSONArray(json);
        if(accoutArray.length() > 0) {
            isDeleteShow = false;
            for (int i = 0;i < accoutArray.length();i++) {
                JSONObject data = accoutArray.optJSONObject(i);
                listAccount.add(data.optString("account"));
            }
            // DensityUtil.dip2px converts the dp sizes into pixels for the dropdown icon spacing
            // and its 30 dp by 30 dp size.
            account.setDropDownDrawableSpacing(DensityUtil.dip2px(10.0F));
            account.setDropDownDrawable(getResources().getDrawable(R.drawable.picker),DensityUtil.dip2px(30.0F),DensityUtil.dip2px(30.0F));
            account.setAdapter(new SpinnerAdapter());
            account.selectItem(0);
            initName(0);
        }else {
            // Without history, no dropdown icon is shown and the clear buttons keep reacting to
            // typing.
            isDeleteShow = true;
            account.setDropDownDrawable(null);
        }
    }

    /**
     * 初始化全部面值数据
     * @param sum
     */
    private void initFaceValues(JSONArray sum) {
        // On a null or empty array the method returns early, so the grid stays empty and
        // selectIndex is left at -1.
        if(sum == null || sum.length() == 0) return;
        for (int i = 0; i < sum.length(); i++) {
            JSONObject data = sum.optJSONObject(i);
            FaceValue value = new FaceValue();
            // discountval is the cost in credits compared against myScore. val is the displayed
            // face value and is also sent as "money" in commit.
            value.setDiscountValue(data.optInt("discountval"));
            value.setFaceValue(data.optString("val"));
            listFaceValue.add(value);
        }
        // The first package is selected by default. requestUserScore calls initScoreData
        // afterwards to show its cost and set the button state.
        adapter.selectIndex = 0;
        adapter.notifyDataSetChanged();
    }

    /**
     * Adapter面值数据适配器
     */
    class CommonAdapter extends BaseAdapter {
        public int selectIndex = -1;
        @Override
        public int getCount() {
            return listFaceValue.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, not the FaceValue, and callers index listFaceValue
            // themselves.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if(view == null) {
                view = getLayoutInflater().inflate(R.layout.act_exchange_money_girdview_item,null);
            }
            View item_layout = view.findViewById(R.id.item_layout);
            TextView value = view.findViewById(R.id.face_value);
            ImageView selected_icon = view.findViewById(R.id.exchange_selected_icon);
            // Both branches set the background, text color and icon, so a recycled cell never
            // keeps the highlight of its previous position.
            if(i == selectIndex) {
                item_layout.setBackgroundResource(R.drawable.exchange_item_bg_selector);
                value.setTextColor(getResources().getColor(R.color.tool_blue));
                selected_icon.setBackgroundResource(R.drawable.exchange_selected_icon);
            }else {
                item_layout.setBackgroundResource(R.drawable.exchange_item_bg_default);
                value.setTextColor(getResources().getColor(R.color.theme_black_textcolor));
                selected_icon.setBackgroundResource(0);
            }
            value.setText(formatFaceValue(i,exchange_type));
            return view;
        }

        /**
         * 格式化面值
         * @param index 索引
         * @return
         */
        private String formatFaceValue(int index,int type) {
            // Adds a unit based on the type. For example, "50" becomes "50元" for the money types
            // (Alipay, CaiFuTong, bank card, WeChat, phone top-up), "500M" for data and "10个" for
            // QQ coins. commit reuses this to build the amount text shown on the success screen.
            String face = listFaceValue.get(index).getFaceValue();
            if(type == EXCHANGE_ALIPAY || type == EXCHANGE_CAI_FU_TONG || type == EXCHANGE_YIN_HANG_KA
                    || type == EXCHANGE_WEI_XIN || type == EXCHANGE_HUA_FEI){
                face = face+"元";
            }else if(type == EXCHANGE_LIU_LIANG) {
                face+="M";
            }else if(type == EXCHANGE_Q_BI){
                face+="个";
            }
            return face;
        }
    }

    /**
     * Dropdown adapter for the account history in listAccount. It shares the bank list's item
     * layout and hides that layout's icon.
     */
    class SpinnerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listAccount.size();
        }

        @Override
        public Object getItem(int i) {
            return listAccount.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if(view == null) {
                view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.setting_max_num_listview_item,null);
            }
            TextView text = view.findViewById(R.id.text1);
            ImageView iamgeView = view.findViewById(R.id.imageView);
            text.setText(listAccount.get(i));
            iamgeView.setVisibility(View.GONE);
            return view;
        }
    }

    /**
     * List adapter for the bank dialog. selectIndex is set when a bank is tapped and is checked by
     * requestCommit for the bank-card type.
     */
    class BankAdapter extends BaseAdapter {
        private String[] banks;
        private int selectIndex = -1;

        public BankAdapter(String[] banks) {
            this.banks = banks;
        }

        @Override
        public int getCount() {
            return banks.length;
        }

        @Override
        public Object getItem(int i) {
            return banks[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if(view == null) {
                view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.setting_max_num_listview_item,null);
            }
            TextView text = view.findViewById(R.id.text1);
            ImageView iamgeView = view.findViewById(R.id.imageView);
            text.setText(banks[i]);
            // Marks only the picked bank with the selected icon, and every other row gets the
            // normal icon.
            if(selectIndex == i) {
                iamgeView.setBackgroundResource(R.drawable.icon_dialog_select);
            }else {
                iamgeView.setBackgroundResource(R.drawable.icon_dialog_normal);
            }
            return view;
        }
    }

    /**
     * Fills the second field for the history entry at index. Alipay takes the name stored with
     * that entry. Phone top-up and QQ coins copy the account itself, because their second field is
     * a confirmation that must match it. Other types leave the field unchanged.
     */
    private void initName(int index) {
        if(exchange_type == EXCHANGE_ALIPAY) {
            if(accoutArray != null && accoutArray.optJSONObject(index) != null)
                name.setText(accoutArray.optJSONObject(index).optString("name"));
        }else if(exchange_type == EXCHANGE_HUA_FEI) {
            name.setText(listAccount.get(index));
        }else if(exchange_type == EXCHANGE_Q_BI) {
            name.setText(listAccount.get(index));
        }
    }
    /**
     * 获取用户分数及兑换套餐数据
     */
    private void requestUserScore() {
        // Shows the loading page, then posts auth and valtype to URL id 1033. On success the
        // handlers run in a fixed order: initScoreData must come after initFaceValues, because it
        // reads listFaceValue and the selectIndex that initFaceValues sets.
        showOrHideLoadPage(View.VISIBLE);
        showOrHideErrorPage(View.GONE);
        Map<String,String> params = new HashMap<>();
        params.put("auth", UserInfo.getInstance().getAuth());
        params.put("valtype",""+exchange_type);
        ToolHttp.dopost(params, HttpUrl.getInstance().getUrl(1033), new IHttpRequest(){
            @Override
            public void onSucess(String json) {
                showOrHideLoadPage(View.GONE);
                if(ToolJson.isResponseOK(json)) {
                    showOrHideErrorPage(View.GONE);
                    JSONObject item = ToolJson.formatJSONObject(json);
                    // credits becomes myScore, the balance that every package's cost is checked
                    // against.
                    myScore = item.optInt("credits");
                    myScoreTV.setText(Tools.getDefartMoney(""+myScore)+"元");
                    //获取面值数据
                    JSONArray sum = item.optJSONArray("facevalue");
                    initFaceValues(sum);
                    // The whole response string is passed, and initAccount extracts the history
                    // array from it.
                    initAccount(json);
                    initScoreData();
                }else {
                    // A non-OK response shows the error page, from which refresh can retry, and
                    // toasts the server's message.
                    showOrHideErrorPage(View.VISIBLE);
                    ToolDialog.ShowToast(getActivity(),ToolJson.getResponseMessage(json));
                }
            }

            @Override
            public void onError(String json) {
                showOrHideLoadPage(View.GONE);

                showOrHideErrorPage(View.VISIBLE);

                ToolDialog.ShowToast(getActivity(),"请求异常");
            }
        });
    }

    /**
     * 提交
     */
    private void requestCommit() {
        // Each check stops at the first failure with a toast: package chosen, bank chosen for bank
        // cards, account filled, phone format, second field filled, then fields equal for phone,
        // data and QQ types.
        if(adapter.selectIndex == -1) {
            ToolDialog.ShowToast(getActivity(),"请选择兑换套餐");
            return;
        }
        if(exchange_type == EXCHANGE_YIN_HANG_KA && (bankAdapter==null || bankAdapter.selectIndex == -1)) {
            ToolDialog.ShowToast(getActivity(),"请选择银行卡类型");
            return;
        }
        // 银行卡号 支付宝号 微信号 话费充值的手机号 Q币充值QQ号 流量充值手机号
        if(TextUtils.isEmpty(account.getText()) && exchange_type!=EXCHANGE_WEI_XIN) {
            if(exchange_type==EXCHANGE_HUA_FEI||exchange_type == EXCHANGE_LIU_LIANG)
                ToolDialog.ShowToast(getActivity(),"手机号不能为空");
            else if(exchange_type == EXCHANGE_Q_BI)
                ToolDialog.ShowToast(getActivity(),"QQ号不能为空");

            else
                ToolDialog.ShowToast(getActivity(),title+"账号不能为空");
            return;
        }else if((exchange_type==EXCHANGE_HUA_FEI || exchange_type == EXCHANGE_LIU_LIANG) && !Tools.checkPhone(account.getText().toString())){
            ToolDialog.ShowToast(getActivity(),"手机号不合法");
            return;
        }else if(TextUtils.isEmpty(name.getText())) {
            // 银行卡 支付宝 微信 话费充值的手机号 确认手机
            if(exchange_type ==EXCHANGE_HUA_FEI || exchange_type == EXCHANGE_LIU_LIANG){
                ToolDialog.ShowToast(getActivity(),"确认手机号不能为空");
            }else if(exchange_type == EXCHANGE_Q_BI){
                ToolDialog.ShowToast(getActivity(),"确认QQ号不能为空");
            }else {
                ToolDialog.ShowToast(getActivity(),"姓名不能为空");
            }
            return;
        }else if((exchange_type==EXCHANGE_HUA_FEI || exchange_type == EXCHANGE_LIU_LIANG) && !account.getText().toString().equals(name.getText().toString())){
            ToolDialog.ShowToast(getActivity(),"两次输入的手机号码不一样");
            return;
        }else if(exchange_type == EXCHANGE_Q_BI && !account.getText().toString().equals(name.getText().toString())){
            ToolDialog.ShowToast(getActivity(),"两次输入的QQ号码不一样");
            return;
        }
        //二次确认
        if(exchange_type == EXCHANGE_ALIPAY || exchange_type == EXCHANGE_CAI_FU_TONG || exchange_type == EXCHANGE_YIN_HANG_KA) {
            ToolDialog.showTwoBtnDialog(account.getText().toString()+"\n\n"+name.getText().toString(),this, "账号确认",  "正确","不正确",new ToolDialog.IDialogOkOnlickListener(){
                @Override
                public void onclick(View v) {
                    checkVoice();
                }
            });
        }else {
            checkVoice();
        }

    }

    /**
     * 要求、校验是否需要验证语音
     */
    private void checkVoice() {
        // VoiceCodeUtils decides whether voice verification is needed. If it is needed and has not
        // yet passed, the user is offered "立即认证", which starts the voice flow through
        // startVoiceCode.
        VoiceCodeUtils.voiceIsNeed(this, new IVoiceNeedListener() {
            @Override
            public void needVoice() {
                // When voice verification is required and not yet passed, commit is not called
                // here. The order is sent from onActivityResult once verification returns RESULT_OK.
                if(!isHaveVoice) {
                    // 提示用户需要语音验证
                    ToolDialog.showTwoBtnDialog("为了保障你的账户资金安全，需要进行语音认证才能完成兑换", ExchangeMoneyActivity.this,"语音认证", "立即认证","稍后认证",new ToolDialog.IDialogOkOnlickListener(){
                        @Override
                        public void onclick(View v) {
                            // 开启拨打语音验证码
                            VoiceCodeUtils.startVoiceCode(ExchangeMoneyActivity.this, null);
                        }
                    });
                } else {
                    commit();
                }
            }

            @Override
            public void notNeedVoice() {
                // 不需要语音认证，进入兑换
                commit();
            }
        });
    }

    /**
     * Posts the order to URL id 1034. It relies on adapter.selectIndex pointing at a valid
     * package, which requestCommit checks before any path reaches here, including the path through
     * onActivityResult.
     */
    private void commit() {
        Map<String,String> params = new HashMap<>();
        String userid = UserInfo.getInstance().getAuth();
        params.put("vercode", Tools.getVersionCode(getApplicationContext()));
        params.put("exchangetype",""+exchange_type);
        // Sends the raw face value (val) without its unit, not the discounted cost.
        params.put("money",""+listFaceValue.get(adapter.selectIndex).getFaceValue());
        params.put("name",name.getText().toString());
        // Spaces are removed so the grouping added by textWatcher is not sent. For example, "6222
        // 0200 1234" becomes "622202001234".
        params.put("account",account.getText().toString().replace(" ",""));
        params.put("auth",userid);
        // PAY_ALIPAY, PAY_CAIFUTONG or PAY_WEIXIN by category, a bank code from 4 to 8, or
        // PAY_OTHER for the remaining types.
        params.put("way",""+pay_type);
        params.put("cdkey",ToolMobile.getCDKey(getActivity()));
        params.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);
        ToolHttp.dopost(getActivity(), params, HttpUrl.getInstance().getUrl(1034), new IHttpRequest(){
            @Override
            public void onSucess(String json) {
                Log.i("json", "onSucess = "+json);
                if(ToolJson.isResponseOK(json)) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(),ExchangeSuccessActivity.class);
                    JSONObject object = ToolJson.formatJSONObject(json);
                    // The label on the success screen is chosen by type. Payout types use "提现到"
                    // followed by the category title.
                    if(exchange_type == EXCHANGE_HUA_FEI) {
                        intent.putExtra("exchangeType","话费充值");
                    }else if(exchange_type == EXCHANGE_LIU_LIANG) {
                        intent.putExtra("exchangeType","购买手机流量");
                    }else if(exchange_type == EXCHANGE_Q_BI) {
                        intent.putExtra("exchangeType","购买Q币");
                    }
                    else {
                        intent.putExtra("exchangeType","提现到"+title);
                    }

                    // The response's balance, id and xhcredit are passed on together with the
                    // formatted package amount. The activity then finishes, so back navigation
                    // skips this form.
                    intent.putExtra("exchangeMoney", adapter.formatFaceValue(adapter.selectIndex,exchange_type));
                    intent.putExtra("myBalance",Tools.getDefartMoney(object.optString("balance"))+"元");
                    intent.putExtra("orderId",object.optString("id"));
                    intent.putExtra("xhcredit",Tools.getDefartMoney(object.optString("xhcredit"))+"元");
                    startActivity(intent);
                    finish();
                }else {
                    ToolDialog.ShowToast(getActivity(), ToolJson.getResponseMessage(json));
                }
            }

            @Override
            public void onError(String json) {
                ToolDialog.ShowToast(getActivity(), "请求异常，请稍后再试");
            }
        });
    }
    /**
     * Regroups the bank-card number into blocks of four digits separated by spaces and keeps the
     * cursor in the matching place. It uses the before, on and after callbacks together, with the
     * fields below carrying state between them.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        int beforeTextLength = 0;
        int onTextLength = 0;
        private char[] temp;
        boolean isChanged = false;
        int location = 0;//记录光标的位置
        private StringBuffer buffer = new StringBuffer();
        int konggeNumberB = 0;

        /**
         * 变化前调用
         *
         * @param s
         * @param start
         * @param count
         * @param after
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            // Records the length and the number of spaces before the edit and empties buffer, so
            // onTextChanged can refill it with the new text.
            beforeTextLength = s.length();
            if (buffer.length() > 0) {
                buffer.delete(0, buffer.length());
            }
            konggeNumberB = 0;
            for (int i = 0; i < s.length(); i++) {
                if (s.charAt(i) == ' ') {
                    konggeNumberB ++;
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            onTextLength = s.length();
            buffer.append(s.toString());
            // Formatting is skipped when the length did not change or the text has at most 3
            // characters. The isChanged check stops recursion: the account.setText call in
            // afterTextChanged re-enters here with isChanged true, which resets it and returns, so
            // the nested afterTextChanged does nothing.
            if (onTextLength == beforeTextLength || onTextLength <= 3
                    || isChanged) {
                isChanged = false;
                return;
            }
            isChanged = true;
        }

        /**
         * 变化后调用
         *
         * @param s
         */
        @Override
        public void afterTextChanged(Editable s) {
            if (isChanged) {
                // Captures the cursor before reformatting, so it can be shifted by the number of
                // spaces added.
                location = account.getSelectionEnd();
                int index = 0;
                // Removes every space first, so the text is always regrouped from plain digits no
                // matter where the edit happened.
                while (index < buffer.length()) {
                    if (buffer.charAt(index) == ' ') {
                        buffer.deleteCharAt(index);
                    } else {
                        index++;
                    }
                }
                index = 0;
                int konggeNumberC = 0;
                // Inserts a space wherever index % 5 == 4. For example, "123456789" becomes "1234
                // 5678 9" with 2 spaces. A 12-digit number becomes "1234 5678 9012", because the
                // loop ends at the buffer's length, which leaves no trailing space.
                while (index < buffer.length()) {
                    if (index % 5 == 4) {
                        buffer.insert(index, ' ');
                        konggeNumberC++;
                    }
                    index++;
                }
                // Example: typing a 5th digit after "1234" leaves the cursor at 5, with 0 spaces
                // before and 1 after, so it moves to 6, just after "1234 5".
                if (konggeNumberC > konggeNumberB) {
                    location += (konggeNumberC - konggeNumberB);
                }
                temp = new char[buffer.length()];
                buffer.getChars(0, buffer.length(), temp, 0);
                String str = buffer.toString();
                // Clamps the cursor to the range 0 to the new length, so setSelection gets a valid
                // position after deletions.
                if (location > str.length()) {
                    location = str.length();
                } else if (location < 0) {
                    location = 0;
                }
                // setText fires every watcher on this field again. The isChanged handshake above
                // keeps this watcher from reformatting the text a second time.
                account.setText(str);
                Editable etable = account.getText();
                Selection.setSelection(etable, location);
                isChanged = false;
            }
        }
    };

    /**
     * 回调
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, so a cancelled voice verification leaves the
        // form as it is.
        if(resultCode != RESULT_OK) {
            return;
        }
        // Request code 100001 is handled as the voice verification result: once marked passed, the
        // order is sent without asking again.
        if(requestCode == 100001) {
            // 语音认证
            isHaveVoice = true;
            //认证成功，立即发送兑换请求
            commit();
        }
    }
    /**
     * Uses the account field's window token to close the keyboard, and does nothing if the input
     * method service is unavailable.
     */
    private void hideSoftInputPanel() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if(inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(account.getWindowToken(), 0);
        }
    }
    /**
     * Asks the input method to show the keyboard for the given view, and does nothing if the
     * service is unavailable.
     */
    private void showSoftInputPanel(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if(inputMethodManager != null) {
            inputMethodManager.showSoftInput(view,0);
        }
    }

}
