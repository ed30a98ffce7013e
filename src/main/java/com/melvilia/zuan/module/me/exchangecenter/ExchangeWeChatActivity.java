/*
 * Shows the user's credit balance and a grid of withdrawal amounts loaded from the server,
 * collects a name, and submits a withdrawal to the WeChat wallet. After the views are wired, the
 * score request fills myScore and listFaceValue and selects the first amount. initScoreData then
 * sets the amount label and enables or disables the confirm button. Confirming runs requestCommit,
 * then checkVoice, which either submits at once or asks for voice verification; a successful
 * verification returns through onActivityResult and submits. A successful submit opens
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
import com.melvilia.tool.getmobileinfo.ToolMobile;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.tool.image.ImageLoderConfigUtils;
import com.melvilia.tool.view.CircleImageView1;
import com.melvilia.tool.view.activity.WebViewActivity;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.BaseActivity;
import com.melvilia.zuan.module.me.exchangecenter.entity.FaceValue;
import com.melvilia.zuan.module.me.login.msn.msnvoice.IVoiceNeedListener;
import com.melvilia.zuan.module.me.login.msn.msnvoice.VoiceCodeUtils;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.utils.HttpUrl;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 提现到微信钱包
 */
public class ExchangeWeChatActivity extends BaseActivity {
    /**
     * Filled from the "facevalue" array of the score response. Grid positions and
     * adapter.selectIndex index into it, and the adapter, initScoreData, formatFaceValue and
     * commit all read it.
     */
    private List<FaceValue> listFaceValue = new ArrayList<FaceValue>();

    private TextView myScoreTV, scoreName;//积分tv
    private TextView score;//选择兑换钱数
    private TextView commit;//确认按钮
    private GridView gridview;
    private EditText name;
    private Button deleteName;
    private boolean isDeleteShow = true;
    /**
     * Holds the "credits" value from the score response; initScoreData compares it with the
     * selected item's discount value.
     */
    private int myScore;//我的积分
    private CircleImageView1 avatarImage;
    private TextView nicknameText;
    private String nickname, avatar;


    /**
     * Set only by a successful voice check result in onActivityResult and never cleared. From then
     * on, needVoice submits without prompting for the rest of this activity's life.
     */
    private boolean isHaveVoice = false;

    /**
     * Created in initView and shared by the grid click handler, initScoreData, requestCommit and
     * commit through its selectIndex field.
     */
    private CommonAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_exchange_wechat_layout);
        // The right-hand title icon opens a help page whose address comes from HttpUrl entry 1043.
        TitleBarManager.newInstance(getActivity()).setStatusBarColor()
                .setBack().setTitle("微信钱包").setRight(R.id.wen_hao, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WebViewActivity.launch(getActivity(), "帮助说明", HttpUrl.getInstance().getUrl(1043));
        }
    });
    // initView must run first: initData writes into nicknameText and avatarImage, and the score
    // callback uses the adapter, and all of these are created in initView.
    initView();
    initData();
  }

    private void initView() {
        gridview = (GridView) findViewById(R.id.gridview);
        name = (EditText) findViewById(R.id.name);
        score = (TextView) findViewById(R.id.score);
        scoreName = (TextView) findViewById(R.id.score_name);
        commit = (TextView) findViewById(R.id.commit);
        myScoreTV = (TextView) findViewById(R.id.my_score);
        deleteName = (Button) findViewById(R.id.delete_name_btn);
        avatarImage = (CircleImageView1) findViewById(R.id.avatar);
        nicknameText = (TextView) findViewById(R.id.nickname);

        adapter = new CommonAdapter();
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Stores the tapped position on the adapter and redraws the grid so the highlight
                // moves. It then recomputes the amount label and the button state for the new
                // choice.
                adapter.selectIndex = position;
                adapter.notifyDataSetChanged();
                initScoreData();
            }
        });
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCommit();
            }
        });
        // Starts hidden; the text watcher shows it while the name field has text and hides it when
        // the field is empty.
        deleteName.setVisibility(View.GONE);
        deleteName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also fires onTextChanged with length 0, but the explicit hide
                // keeps the button hidden even when isDeleteShow is false.
                name.setText(null);
                deleteName.setVisibility(View.GONE);
            }
        });
        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(isDeleteShow){
                    if(s.length() > 0){
                        deleteName.setVisibility(View.VISIBLE);
                    }else{
                        deleteName.setVisibility(View.GONE);
                    }
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {}
        });
        // The listener handed to refresh reruns the score request.
        refresh(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            requestUserScore();
          }
        });
    }
    /***
     * 处理分数显示中的数据
     */
    private void initScoreData(){
        // Stays 0 while no amounts are loaded or nothing is selected, so the button is enabled
        // whenever myScore is not negative.
        int chooseMoney = 0;
        if(listFaceValue.size() > 0 && adapter.selectIndex != -1){
            chooseMoney = listFaceValue.get(adapter.selectIndex).getDiscountValue();
        }
        // The label shows the discount value, while the grid cells show the face value.
        score.setText(Tools.getDefartMoney(chooseMoney + "") + "元");
        score.setVisibility(View.VISIBLE);
        scoreName.setVisibility(View.VISIBLE);
        // For example, with myScore 300 and a selected discount value of 500, 300 < 500, so the
        // button is disabled and reads "余额不足". With myScore 500 the button is enabled.
        if(myScore < chooseMoney){
            commit.setEnabled(false);
            commit.setText("余额不足");
            commit.setTextColor(getResources().getColor(R.color.tool_gray_lightest));
            commit.setBackgroundResource(R.drawable.tool_pressbg_gray_graydark);
        }else{
            commit.setEnabled(true);
            commit.setText("确 认");
            commit.setTextColor(getResources().getColor(R.color.tool_white));
            commit.setBackgroundResource(R.drawable.tool_pressbg_blue_bluedark_circle);
        }
    }
    private void initData() {
        // The nickname and avatar come from extras set by whoever started this activity; they are
        // not fetched here.
        nickname = getIntent().getStringExtra("nickname");
        avatar = getIntent().getStringExtra("avatar");
        nicknameText.setText(nickname);
        ImageLoader.getInstance().displayImage(avatar, avatarImage, ImageLoderConfigUtils.logoOptions);
        requestUserScore();
    }
    /***
     * 格式化兑换券面额
     * @param index
     * @return
     */
    private String formatFaceValue(int index){
        return listFaceValue.get(index).getFaceValue() + "元";
    }
    /***
     * 初始化面额数据
     * @param faceValueArray
     */
    private void  initFaceValues(JSONArray faceValueArray) {
        JSONObject jObject;
        // Items are appended to whatever listFaceValue already holds, and the selection is reset
        // to the first entry. A null or empty array leaves both the list and the selection
        // untouched.
        if(faceValueArray != null && faceValueArray.length() != 0){
            for(int i = 0 ; i < faceValueArray.length() ; i ++){
                jObject = faceValueArray.optJSONObject(i);
                FaceValue faceValue = new FaceValue();
                // optInt and optString return 0 and an empty string for missing keys, so an entry
                // without these fields still becomes a FaceValue item.
                faceValue.setDiscountValue(jObject.optInt("discountval"));
                faceValue.setFaceValue(jObject.optString("val"));
                listFaceValue.add(faceValue);
            }
            adapter.selectIndex = 0;
            adapter.notifyDataSetChanged();
        }else{
            return ;
        }
    }
    /***
     * 请求账户积分
     */
    private void requestUserScore() {
        // The loading view is shown and the error view hidden before posting. Both the success and
        // error callbacks hide the loading view again.
        showOrHideLoadPage(View.VISIBLE);
        showOrHideErrorPage(View.GONE);
        Map<String, String> phMap = new HashMap<String, String>();
        phMap.put("auth", UserInfo.getInstance().getAuth());
        phMap.put("valtype", "3");
        String url = HttpUrl.getInstance().getUrl(1033);
        ToolHttp.dopost(phMap, url, new IHttpRequest() {
            @Override
            public void onSucess(String json) {
                if (ToolJson.isResponseOK(json)) {
                    JSONObject dataObject = ToolJson.formatJSONObject(json);
                    myScore = dataObject.optInt("credits");
                    myScoreTV.setText(Tools.getDefartMoney(myScore + "") + "元");
                    JSONArray array = dataObject.optJSONArray("facevalue");
                    initFaceValues(array);
                    // Called after initFaceValues so that the newly set selection index 0 drives
                    // the label and the button.
                    initScoreData();
                    showOrHideErrorPage(View.GONE);
                } else {
                    // A response that is not OK shows the error view along with the server's
                    // message.
                    showOrHideErrorPage(View.VISIBLE);
                    ToolDialog.ShowToast(getActivity(), ToolJson.getResponseMessage(json));
                }
                showOrHideLoadPage(View.GONE);
            }
            @Override
            public void onError(String e) {
                showOrHideLoadPage(View.GONE);
                showOrHideErrorPage(View.VISIBLE);
                ToolDialog.ShowToast(getActivity(), "请求异常");
            }
        });
    }

    /***
     * 检测表单提现是否可以提交
     *
     */
    private void requestCommit() {
        // selectIndex is -1 until amounts have loaded, so this check also blocks submitting before
        // the score request succeeds. It runs before the name check.
        if(adapter.selectIndex == -1){
            ToolDialog.ShowToast(getActivity(), "请选择兑换套餐");
            return ;
        }
        if (TextUtils.isEmpty(name.getText())) {
            ToolDialog.ShowToast(getActivity(), "姓名不能为空");
            return;
        }
        checkVoice();
    }

    /**
     * 需要语音认证时先提示认证，否则直接提交
     */
    private void checkVoice() {
        // VoiceCodeUtils answers through exactly one of the two callbacks, needVoice or
        // notNeedVoice.
        VoiceCodeUtils.voiceIsNeed(this, new IVoiceNeedListener() {
            @Override
            public void needVoice() {
                // Once a voice check has come back through onActivityResult, this callback submits
                // directly without showing the prompt again.
                if (isHaveVoice) {
                    commit();
                    return;
                }
                ToolDialog.showTwoBtnDialog("为了保障你的账户资金安全，需要进行语音认证才能完成兑换", getActivity(), "语音认证", "立即认证", "稍后认证", new ToolDialog.IDialogOkOnlickListener() {
                    @Override
                    public void onclick(View v) {
                        // Starts the voice check. onActivityResult treats a RESULT_OK result with
                        // request code 100001 as a completed check and submits from there.
                        VoiceCodeUtils.startVoiceCode(getActivity(), null);
                    }
                });
            }

            @Override
            public void notNeedVoice() {
                commit();
            }
        });
    }

    /**
     * 【1034】提交提现信息
     */
    private void commit() {
        Map<String, String> map = new HashMap<String, String>();
        String auth = UserInfo.getInstance().getAuth();
        String url = HttpUrl.getInstance().getUrl(1034);
        map.put("vercode", Tools.getVersionCode(getApplicationContext()));
        map.put("exchangetype", "3");
        // Sends the selected item's face value, while the balance check in initScoreData uses its
        // discount value.
        map.put("money", listFaceValue.get(adapter.selectIndex).getFaceValue()+"");
        map.put("name", name.getText().toString());
        map.put("auth", auth);
        map.put("way", "3");
        map.put("cdkey", ToolMobile.getCDKey(getActivity()));
        map.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);
        // Unlike the score request, this call passes the activity and carries the
        // Constants.ENCRYPT entry set just above.
        ToolHttp.dopost(getActivity(), map, url, new IHttpRequest() {
            @Override
            public void onSucess(String json) {
                Log.i("json", "onSucess = " +json);
                if (ToolJson.isResponseOK(json)) {
                    //提现成功 跳转
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ExchangeSuccessActivity.class);
                    JSONObject jObject = ToolJson.formatJSONObject(json);
                    // The success screen receives the formatted face value and order id. It also
                    // receives the "balance" and "xhcredit" values from the response, each
                    // formatted and suffixed with "元".
                    intent.putExtra("exchangeType", "提现到微信");
                    intent.putExtra("exchangeMoney", formatFaceValue(adapter.selectIndex));
                    intent.putExtra("myBalance", Tools.getDefartMoney(jObject.optString("balance")) + "元");
                    intent.putExtra("orderId", jObject.optString("id"));
                    intent.putExtra("xhcredit", Tools.getDefartMoney(jObject.optString("xhcredit")) + "元");
                    startActivity(intent);
                    // Closing this screen means going back from the success screen skips the
                    // submitted form.
                    finish();
                } else {
                    ToolDialog.ShowToast(getActivity(), ToolJson.getResponseMessage(json));
                }
            }
            @Override
            public void onError(String e) {
                ToolDialog.ShowToast(getActivity(), "请求异常，请稍后再试");
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, and of the successful ones only request code
        // 100001 is acted on.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case 100001:
                // Setting the flag before submitting makes later confirm taps skip the voice
                // prompt.
                isHaveVoice = true;
                commit();
                break;
            default:
                break;
      }
    }

    /**
     * Renders one cell per entry in listFaceValue and highlights the cell whose position equals
     * selectIndex, where -1 means none.
     */
    class CommonAdapter extends BaseAdapter {
        public int selectIndex = -1;
        @Override
        public int getCount() {
            return listFaceValue.size();
        }
        @Override
        public Object getItem(int position) {
            return position;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are reused, and the layout is inflated only when none is passed in.
            // The child views are looked up again on every call.
            if(convertView == null){
                convertView = getLayoutInflater().inflate(R.layout.act_exchange_money_girdview_item, null);
            }
            View itemLayout = convertView.findViewById(R.id.item_layout);
            TextView monText = (TextView) convertView.findViewById(R.id.face_value);
            ImageView selectedIconView = (ImageView) convertView.findViewById(R.id.exchange_selected_icon);
            // Both branches set the background, text color and icon, so a recycled cell that was
            // once selected does not keep its highlight. Passing 0 clears the icon.
            if(position == selectIndex){
                itemLayout.setBackgroundResource(R.drawable.exchange_item_bg_selector);
                monText.setTextColor(getResources().getColor(R.color.tool_blue));
                selectedIconView.setBackgroundResource(R.drawable.exchange_selected_icon);
            }else{
                itemLayout.setBackgroundResource(R.drawable.exchange_item_bg_default);
                monText.setTextColor(getResources().getColor(R.color.theme_black_textcolor));
                selectedIconView.setBackgroundResource(0);
            }
            monText.setText(formatFaceValue(position));
            return convertView;
        }
    }
}
