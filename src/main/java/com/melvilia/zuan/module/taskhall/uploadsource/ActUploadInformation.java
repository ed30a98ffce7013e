/*
 * Displays and submits the account form for one task. On creation it posts the task identifiers
 * from the launching intent to the server. The returned data object decides which input rows
 * appear, fills them with any saved values, and colours a three-step progress indicator by its
 * status field. The visibility of the row layouts is the only record of which fields a task needs:
 * verify reads it back to choose which checks to run, and setUploadInformationParameter reads it
 * to choose which keys to send. Submitting checks rows in a fixed order, stops at the first empty
 * or mismatched one, throttles sends within three seconds, and on an OK reply sets RESULT_OK and
 * finishes.
 */
package com.melvilia.zuan.module.taskhall.uploadsource;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.ToolJson;
import com.melvilia.tool.configure.Constants;
import com.melvilia.tool.download.manager.TitleBarManager;
import com.melvilia.tool.getappinfo.ToolsSystem;
import com.melvilia.tool.getmobileinfo.IDKeyUtils;
import com.melvilia.tool.getmobileinfo.ToolMobile;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.BaseActivity;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.utils.HttpUrl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 上传账号信息
 */
public class ActUploadInformation extends BaseActivity {

    private ImageView clearTipsLayout;//清除提示
    private View tipsLayout;//整个提示框
    /**
     * Link that opens the task's details URL; processStatus makes it visible only for status 0
     * with a non-empty details value and hides it for statuses 1 to 3.
     */
    private TextView tv_xiangqing;
    //流程
    private TextView times0Img;
    /**
     * The indicator has three steps (fields numbered 0, 2 and 3); each has a badge and a tips
     * text, and the first two also have a connecting line. initView greys them all and
     * processStatus recolours them by status.
     */
    private View times0Line;
    private TextView times0Tips;
    private TextView times2Img;
    private View times2Line;
    private TextView times2Tips;
    private TextView times3Img;
    private View times3Line;
    private TextView times3Tips;
    private EditText gameAccount;//游戏账号
    private EditText gamePassword;//登陆密码
    /**
     * Second entry of the login password; verify compares it with gamePassword, but it is never
     * put into the upload parameters.
     */
    private EditText gameConfirmPassword;
    private EditText payPassword;//支付密码
    private EditText confirmPayPassword;//确认支付密码
    //游戏服务器
    private EditText serverName;//所在服务器
    private EditText roleName;//角色名
    private EditText roleLevel;//角色等级
    private EditText roleId;//角色ID
    //惊动榜专用
    private EditText jdbConfirmAccount;//惊动榜用户填写两次的账号
    //qq和手机号码
    private EditText qq;//qq
    private EditText telephone;//手机号码

    private TextView intro;//软件介绍

    /**
     * Group containers. partLayoutShowOrHide hides a whole group when the data has none of its
     * keys, and verify skips every check in a group that is not visible.
     */
    private View accountPartLayout;//账号这一部分的layout
    private View payPartLayout;//支付密码这一部分的layout
    private View serverPartLayout;//服务器名称这一部分的layout
    private View qqPartLayout;//qq号码这一部分的layout

    /**
     * Row containers whose visibility records whether the task asks for that field; verify and
     * setUploadInformationParameter both read it back instead of re-reading the JSON.
     */
    private View accountLayout;//账号这一行的layout
    private View passwordLayout;//密码这一行的layout
    private View confirmLayout;//再次确认密码layout
    private View payPasswordLayout;//支付密码layout
    private View confirmPayPasswordLayout;//再次确认支付密码layout
    private View servernameLayout;//服务器名字layout
    private View roleLayout;//角色名字layout
    private View levelLayout;//角色等级layout
    private View roleIdLayout;//角色ID layout
    private View jdbConfirmAccountLayout;//惊动榜确认账号layout
    private View qqLayout;//qq这一行的layout
    private View telephoneLayout;//手机号码layout

    /**
     * One clear icon per EditText, wired to its field in clearEditTextContent.
     */
    private ImageView clearGameAccount;//清除游戏账号信息
    private ImageView clearGamePassword;//清除登录密码
    private ImageView clearGameConfirmPassword;//清除确认密码
    private ImageView clearPayPassword;//清除支付密码
    private ImageView clearConfirmPayPassword;//清除再次确认密码
    private ImageView clearServerName;//清除服务器名称
    private ImageView clearRoleName;//清除角色名称
    private ImageView clearRoleLevel;//清除角色等级
    private ImageView clearRoleId;//清除角色ID
    private ImageView clearJdbConfirmAccout;
    private ImageView clearQQ;//清除QQ
    private ImageView clearTelephone;//清除手机号

    private Button confirm;//提交确认按钮

    /**
     * Hidden by disableEditText once the task is approved, so the form can no longer be submitted
     * from this screen.
     */
    private View bottomLayout;//确认提交按钮所在布局
    /**
     * Template id from the launching intent. requestCommitItem stores it before posting, so that
     * partLayoutShowOrHide can choose the template "5" layout when the reply arrives.
     */
    private String template;
    /**
     * Time in ms of the last submit that got past the throttle in verify; it starts at 0, so the
     * first submit always passes.
     */
    private long lastClickTime;//上一次点击时间
    /**
     * Data object of the last successful load; it is null until a reply carries one, and the
     * details link does nothing while it is null.
     */
    private JSONObject jsonData;//获取到的任务数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_hall_upload_information);
        ToolsSystem.changeTitleBarColor(ActUploadInformation.this, getResources().getColor(R.color.tool_blue));
        // initView must run before requestCommitItem, because the reply callback writes into the
        // views that initView looks up.
        initView();
        requestCommitItem();
    }

    /**
     * 初始化布局
     */
    private void initView() {
        TitleBarManager.newInstance(getActivity()).setTitle("提交任务信息").setBack();

        //提示框
        clearTipsLayout = (ImageView) findViewById(R.id.clear);
        //提示框
        tipsLayout = findViewById(R.id.tips_layout);
        //流程
        times0Img = (TextView) findViewById(R.id.text_times1);
        // Every step starts grey; processStatus only recolours, so any step it does not touch for
        // a status stays grey.
        times0Img.setBackgroundResource(R.drawable.times_gray);
        times0Line = findViewById(R.id.line_times1);
        times0Line.setBackgroundColor(getResources().getColor(R.color.tool_line_color));
        times0Tips = (TextView) findViewById(R.id.text_times1_tips);
        times0Tips.setTextColor(getResources().getColor(R.color.tool_gray_dark));
        times2Img = (TextView) findViewById(R.id.text_times2);
        times2Img.setBackgroundResource(R.drawable.times_gray);
        times2Line = findViewById(R.id.line_times2);
        times2Line.setBackgroundColor(getResources().getColor(R.color.tool_line_color));
        times2Tips = (TextView) findViewById(R.id.text_times2_tips);
        times2Tips.setTextColor(getResources().getColor(R.color.tool_gray_dark));
        times3Img = (TextView) findViewById(R.id.text_times3);
        times3Img.setBackgroundResource(R.drawable.times_gray);
        times3Tips = (TextView) findViewById(R.id.text_times3_tips);
        times3Tips.setTextColor(getResources().getColor(R.color.tool_gray_dark));
        // Default label for the last step; status 3 replaces it with "失败".
        times3Tips.setText("完成");

        //游戏账号信息
        gameAccount = (EditText) findViewById(R.id.game_account);
        gamePassword = (EditText) findViewById(R.id.game_password);
        gameConfirmPassword = (EditText) findViewById(R.id.game_confrim_password);
        payPassword = (EditText) findViewById(R.id.pay_password);
        confirmPayPassword = (EditText) findViewById(R.id.confrim_pay_password);
        //服务器名称
        serverName = (EditText) findViewById(R.id.server_name);
        roleName = (EditText) findViewById(R.id.role_name);
        roleLevel = (EditText) findViewById(R.id.role_level);
        roleId = (EditText) findViewById(R.id.role_Id);
        //惊动榜
        jdbConfirmAccount = (EditText) findViewById(R.id.jdb_confirm_account);
        //qq和手机号码
        qq = (EditText) findViewById(R.id.qq);
        telephone = (EditText) findViewById(R.id.telephone);
        //软件介绍
        intro = (TextView) findViewById(R.id.tv_intro);

        //部分layout隐藏或显示
        accountPartLayout = findViewById(R.id.account_part_layout);
        payPartLayout = findViewById(R.id.pay_part_layout);
        serverPartLayout = findViewById(R.id.server_part_layout);
        qqPartLayout = findViewById(R.id.qq_part_layout);
        //每一行的layout隐藏或显示
        accountLayout = findViewById(R.id.account_layout);
        passwordLayout = findViewById(R.id.password_layout);
        confirmLayout = findViewById(R.id.confirm_password_layout);

        payPasswordLayout = findViewById(R.id.pay_password_layout);
        confirmPayPasswordLayout = findViewById(R.id.comfirm_pay_password_layout);
        servernameLayout = findViewById(R.id.server_name_layout);
        roleLayout = findViewById(R.id.role_layout);
        levelLayout = findViewById(R.id.level_layout);
        roleIdLayout = findViewById(R.id.role_id_layout);
        jdbConfirmAccountLayout = findViewById(R.id.jdb_confirm_account_layout);//惊动榜确认账号
        qqLayout = findViewById(R.id.qq_layout);
        telephoneLayout = findViewById(R.id.telephone_layout);

        //清除信息
        clearGameAccount = (ImageView) findViewById(R.id.clear_account);
        clearGamePassword = (ImageView) findViewById(R.id.clear_game_password);
        clearGameConfirmPassword = (ImageView) findViewById(R.id.clear_game_confirm_password);
        clearPayPassword = (ImageView) findViewById(R.id.clear_pay_password);
        clearConfirmPayPassword = (ImageView) findViewById(R.id.clear_confirm_pay_password);
        clearServerName = (ImageView) findViewById(R.id.clear_server_name);
        clearRoleName = (ImageView) findViewById(R.id.clear_role_name);
        clearRoleLevel = (ImageView) findViewById(R.id.clear_role_level);
        clearRoleId = (ImageView) findViewById(R.id.clear_role_id);
        clearJdbConfirmAccout = (ImageView) findViewById(R.id.jdb_clear_confrim_account);
        clearQQ = (ImageView) findViewById(R.id.clear_qq);
        clearTelephone = (ImageView) findViewById(R.id.clear_telephone);

        confirm = (Button) findViewById(R.id.confirm);
        bottomLayout = findViewById(R.id.bottom_layout);

        // Closing the tip box only hides it; the layout keeps the rest of the form in place.
        clearTipsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsLayout.setVisibility(View.GONE);
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs first; the upload request is sent only from inside verify after
                // every visible row passes.
                verify();//验证输入结果
            }
        });

        tv_xiangqing = (TextView) findViewById(R.id.tv_xiangqing);
        tv_xiangqing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before the first successful load, or when the reply had no data object, a tap
                // does nothing.
                if (jsonData != null) {
                    String url = jsonData.optString("details");
                    // The details value from the loaded data is passed as the URL, with the popup
                    // anchored to the tapped link.
                    new WebDialogData(getActivity()).showAsDropDownV(view, url);
                }
            }
        });


        // The retry action reloads the task data with the same intent extras.
        refresh(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCommitItem();
            }
        });

        //每一个EditText都有清除按钮
        clearEditTextContent(gameAccount, clearGameAccount);//游戏账号
        clearEditTextContent(gamePassword, clearGamePassword);//登陆密码
        clearEditTextContent(gameConfirmPassword, clearGameConfirmPassword);//确认登陆密码
        clearEditTextContent(payPassword, clearPayPassword);//支付密码
        clearEditTextContent(confirmPayPassword, clearConfirmPayPassword);//确认支付密码
        clearEditTextContent(serverName, clearServerName);//服务器名称
        clearEditTextContent(roleName, clearRoleName);//角色名称
        clearEditTextContent(roleLevel, clearRoleLevel);//角色级别
        clearEditTextContent(roleId, clearRoleId);//角色ID
        clearEditTextContent(jdbConfirmAccount, clearJdbConfirmAccout);//惊动榜专用确认账号
        clearEditTextContent(qq, clearQQ);//QQ
        clearEditTextContent(telephone, clearTelephone);//手机号码
    }

    /**
     * 获取内容
     */
    private void requestCommitItem() {
        // Loading is shown and any earlier error page is hidden before each request, including
        // retries.
        showOrHideLoadPage(View.VISIBLE);
        showOrHideErrorPage(View.GONE);

        Map<String, String> map = new HashMap<>();
        map.put("auth", UserInfo.getInstance().getAuth());
        // Extras missing from the intent are put into the map as null values.
        map.put("tasks_id", getIntent().getStringExtra("tasks_id"));
        map.put("tasks_flow_id", getIntent().getStringExtra("tasks_flow_id"));
        // Kept in a field because the success callback lays out the form by template.
        template = getIntent().getStringExtra("template");
        map.put("template", template);

        //设备参数
        map.put("cdkey", ToolMobile.getCDKey(getActivity()));
        map.put("idkey", IDKeyUtils.getIDkey(getActivity()));
        //是否加密
        map.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);

        // requestUploadInformation posts to the same URL; the upload differs from this load only
        // by carrying the field values.
        ToolHttp.dopost(map, HttpUrl.getInstance().getUrl(1032), new IHttpRequest() {
            @Override
            public void onSucess(String t) {
                showOrHideLoadPage(View.GONE);
                //响应中含有密码，不记录内容
                Log.i("json", "success");
                // Only a reply judged OK by ToolJson fills the form; any other reply shows the
                // error page and the server's message.
                if (ToolJson.isResponseOK(t)) {
                    JSONObject resultObj = ToolJson.formatJSONObject(t);
                    jsonData = resultObj.optJSONObject("data");

                    // When the reply has no data object, the form keeps its initial layout, but
                    // the error page is still hidden below.
                    if (jsonData != null) {
                        //部分布局的隐藏或显示
                        partLayoutShowOrHide(jsonData);

                        // Layout runs before processStatus on purpose. Its setText calls fire the
                        // watchers that show clear icons, and for status 2 disableEditText then
                        // hides them again; the reverse order would leave the icons showing on a
                        // locked form. optInt returns 0 for a missing or non-numeric status, so
                        // such data is shown as not uploaded.
                        int status = jsonData.optInt("status");
                        processStatus(status, jsonData);
                    }

                    showOrHideErrorPage(View.GONE);
                } else {
                    showOrHideErrorPage(View.VISIBLE);
                    ToolDialog.ShowToast(getActivity(), ToolJson.getResponseMessage(t));
                }
            }

            @Override
            public void onError(String e) {
                // A network failure shows the message as a toast and swaps the loading view for
                // the error view, where refresh can retry.
                Log.i("json", "onError = " + e);
                ToolDialog.ShowToast(getActivity(), e);
                showOrHideLoadPage(View.GONE);
                showOrHideErrorPage(View.VISIBLE);
            }
        });
    }

    /**
     * 根据status进行流程布局的显示,以及一些其他的布局填充
     */
    private void processStatus(int status, JSONObject jsonObject) {
        // Each status paints the steps cumulatively. For example, status 1 turns step one and its
        // line blue and step two orange, while the last step stays grey.
        switch (status) {
            //未上传
            case 0:
                // For status 0 the intro text comes from the server; the other statuses use fixed
                // text.
                intro.setText(jsonObject.optString("intro"));
                intro.setTextColor(getResources().getColor(R.color.tool_black));

                String details = jsonObject.optString("details");
                // optString returns an empty string for a missing key, so the details link is
                // hidden both when details is absent and when it is empty.
                if (TextUtils.isEmpty(details)) {
                    tv_xiangqing.setVisibility(View.GONE);
                } else {
                    tv_xiangqing.setVisibility(View.VISIBLE);
                }

                times0Img.setBackgroundResource(R.drawable.times_blue);
                times0Tips.setTextColor(getResources().getColor(R.color.tool_blue));
                break;
            //审核中
            case 1:
                // Status 1 means the data is under review; the fields stay editable so the user
                // can correct them and submit again.
                times0Img.setBackgroundResource(R.drawable.times_blue);
                times0Line.setBackgroundColor(getResources().getColor(R.color.tool_blue));
                times0Tips.setTextColor(getResources().getColor(R.color.tool_blue));
                times2Img.setBackgroundResource(R.drawable.times_orange);
                times2Tips.setTextColor(getResources().getColor(R.color.tool_orange));

                intro.setText("亲，您已经成功的提交了任务所需要的数据，请耐心等待管理员的审核，如果您上传的数据存在错误，可以修改后重新提交。");
                intro.setTextColor(getResources().getColor(R.color.tool_orange));

                tv_xiangqing.setVisibility(View.GONE);
                break;
            //审核成功
            case 2:
                // Status 2 (approved) turns all three steps blue.
                times0Img.setBackgroundResource(R.drawable.times_blue);
                times0Line.setBackgroundColor(getResources().getColor(R.color.tool_blue));
                times0Tips.setTextColor(getResources().getColor(R.color.tool_blue));
                times2Img.setBackgroundResource(R.drawable.times_blue);
                times2Line.setBackgroundColor(getResources().getColor(R.color.tool_blue));
                times2Tips.setTextColor(getResources().getColor(R.color.tool_blue));
                times3Img.setBackgroundResource(R.drawable.times_blue);
                times3Tips.setTextColor(getResources().getColor(R.color.tool_blue));

                intro.setText("恭喜您，已通过审核！");
                intro.setTextColor(getResources().getColor(R.color.tool_blue));

                // Approved data is final: after the details link is hidden, disableEditText locks
                // every field and removes the submit bar.
                tv_xiangqing.setVisibility(View.GONE);
                //设置所有的EditText不能输入信息了
                disableEditText();
                break;
            //审核失败
            case 3:
                // Status 3 (rejected) marks the first two steps blue and the last step red with
                // "失败". A missing reason shows only the "审核失败：" prefix.
                times0Img.setBackgroundResource(R.drawable.times_blue);
                times0Line.setBackgroundColor(getResources().getColor(R.color.tool_blue));
                times0Tips.setTextColor(getResources().getColor(R.color.tool_blue));
                times2Img.setBackgroundResource(R.drawable.times_blue);
                times2Line.setBackgroundColor(getResources().getColor(R.color.tool_blue));
                times2Tips.setTextColor(getResources().getColor(R.color.tool_blue));
                times3Img.setBackgroundResource(R.drawable.times_red);
                times3Tips.setTextColor(getResources().getColor(R.color.tool_red));
                times3Tips.setText("失败");

                String reason = jsonObject.optString("reason");
                intro.setText("审核失败：" + reason);
                intro.setTextColor(getResources().getColor(R.color.tool_red));

                tv_xiangqing.setVisibility(View.GONE);

                break;
            // Any other status leaves the grey indicator and the intro unchanged.
            default:
                break;
        }
    }

    /**
     * 部分布局是否显示
     */
    private void partLayoutShowOrHide(JSONObject jsonObject) {
        // Visibility depends on whether a key is present, not on its value. With template "1" and
        // data {"name":"a","paypwd":""}, the account row and both pay rows show, the pay fields
        // are empty, the password rows are hidden, and the server and contact groups are gone.
        if (jsonObject != null) {
            //惊动榜  templid=5
            if ("5".equals(template)) {
                //账号信息
                if (jsonObject.has("name")) {
                    // For template "5" the account is entered twice instead of a password. Both
                    // the account field and its confirmation are filled from name, while
                    // accountLayout keeps whatever visibility it already has.
                    accountPartLayout.setVisibility(View.VISIBLE);
                    jdbConfirmAccountLayout.setVisibility(View.VISIBLE);
                    gameAccount.setText(jsonObject.optString("name"));
                    jdbConfirmAccount.setText(jsonObject.optString("name"));
                } else {
                    // Without name, the whole account group and the confirmation row are hidden,
                    // so verify runs no account checks.
                    accountPartLayout.setVisibility(View.GONE);
                    jdbConfirmAccountLayout.setVisibility(View.GONE);
                }
                //不让填密码信息
                passwordLayout.setVisibility(View.GONE);
                confirmLayout.setVisibility(View.GONE);
            } else {
                //账号信息
                if (jsonObject.has("name") || jsonObject.has("password")) {
                    // The group shows if either key is present; each row inside it is then shown
                    // or hidden on its own key.
                    accountPartLayout.setVisibility(View.VISIBLE);

                    if (jsonObject.has("name")) {
                        accountLayout.setVisibility(View.VISIBLE);
                        gameAccount.setText(jsonObject.optString("name"));
                    } else {
                        accountLayout.setVisibility(View.GONE);
                    }

                    if (jsonObject.has("password")) {
                        passwordLayout.setVisibility(View.VISIBLE);
                        confirmLayout.setVisibility(View.VISIBLE);
                        // The saved password fills both the entry and the confirmation, so
                        // resubmitting it unchanged passes the match check in verify.
                        gamePassword.setText(jsonObject.optString("password"));
                        gameConfirmPassword.setText(jsonObject.optString("password"));
                    } else {
                        passwordLayout.setVisibility(View.GONE);
                        confirmLayout.setVisibility(View.GONE);
                    }
                } else {
                    accountPartLayout.setVisibility(View.GONE);
                    accountLayout.setVisibility(View.GONE);
                    passwordLayout.setVisibility(View.GONE);
                    confirmLayout.setVisibility(View.GONE);
                }
                //惊动榜确认账号，正常模板隐藏惊动榜确认账号
                jdbConfirmAccountLayout.setVisibility(View.GONE);
            }
            //支付信息
            if (jsonObject.has("paypwd")) {
                // The pay password is likewise filled into both rows so that they match on load.
                payPartLayout.setVisibility(View.VISIBLE);
                payPasswordLayout.setVisibility(View.VISIBLE);
                confirmPayPasswordLayout.setVisibility(View.VISIBLE);
                payPassword.setText(jsonObject.optString("paypwd"));
                confirmPayPassword.setText(jsonObject.optString("paypwd"));
            } else {
                confirmPayPasswordLayout.setVisibility(View.GONE);
                payPasswordLayout.setVisibility(View.GONE);
                payPartLayout.setVisibility(View.GONE);
            }
            //服务器选中的区域信息
            if (!jsonObject.has("ser") && !jsonObject.has("role_name") && !jsonObject.has("levels") && !jsonObject.has("role_id")) {
                // The server group is hidden only when none of its four keys is present; in that
                // case its rows are left as they are.
                serverPartLayout.setVisibility(View.GONE);
            } else {
                serverPartLayout.setVisibility(View.VISIBLE);
                if (jsonObject.has("ser")) {
                    servernameLayout.setVisibility(View.VISIBLE);
                    serverName.setText(jsonObject.optString("ser"));
                } else {
                    servernameLayout.setVisibility(View.GONE);
                }

                if (jsonObject.has("role_name")) {
                    roleLayout.setVisibility(View.VISIBLE);
                    roleName.setText(jsonObject.optString("role_name"));
                } else {
                    roleLayout.setVisibility(View.GONE);
                }

                if (jsonObject.has("levels")) {
                    levelLayout.setVisibility(View.VISIBLE);
                    roleLevel.setText(jsonObject.optString("levels"));
                } else {
                    levelLayout.setVisibility(View.GONE);
                }

                if (jsonObject.has("role_id")) {
                    roleIdLayout.setVisibility(View.VISIBLE);
                    roleId.setText(jsonObject.optString("role_id"));
                } else {
                    roleIdLayout.setVisibility(View.GONE);
                }
            }

            //联系QQ和手机号
            if (jsonObject.has("qq") || jsonObject.has("phone")) {
                // The contact group shows if the data has qq, phone, or both; each row follows its
                // own key.
                qqPartLayout.setVisibility(View.VISIBLE);
                if (jsonObject.has("qq")) {
                    qqLayout.setVisibility(View.VISIBLE);
                    qq.setText(jsonObject.optString("qq"));
                } else {
                    qqLayout.setVisibility(View.GONE);
                }

                if (jsonObject.has("phone")) {
                    telephoneLayout.setVisibility(View.VISIBLE);
                    telephone.setText(jsonObject.optString("phone"));
                } else {
                    telephoneLayout.setVisibility(View.GONE);
                }
            } else {
                qqPartLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 验证输入结果
     */
    private void verify() {

        //游戏账号
        if (isViewVisible(accountPartLayout)) {//账号这一部分
            // Only visible rows are checked. A failing check reddens the empty field's hint, or
            // the mismatched text, shows a toast and returns, so only the first problem is
            // reported.
            if (isViewVisible(accountLayout) && TextUtils.isEmpty(String.valueOf(gameAccount.getText()))) {
                changeHintColorRed(gameAccount);
                ToolDialog.ShowToast(getActivity(), "请输入账号");
                return;
            }
            // This row is visible only for template "5", so the confirmation checks apply only
            // there.
            if (isViewVisible(jdbConfirmAccountLayout) && TextUtils.isEmpty(String.valueOf(jdbConfirmAccount.getText()))) {
                changeHintColorRed(jdbConfirmAccount);
                ToolDialog.ShowToast(getActivity(), "请输入确认账号");
                return;
            }

            // The comparison is exact: a trailing space or a case difference counts as a mismatch.
            if (isViewVisible(jdbConfirmAccountLayout) && !String.valueOf(gameAccount.getText()).equals(String.valueOf(jdbConfirmAccount.getText()))) {
                changeTextColorRed(gameAccount);
                changeTextColorRed(jdbConfirmAccount);
                ToolDialog.ShowToast(getActivity(), "两次账号不一样，请重新输入");
                return;
            }

            //密码
            if (isViewVisible(passwordLayout) && TextUtils.isEmpty(String.valueOf(gamePassword.getText()))) {
                changeHintColorRed(gamePassword);
                ToolDialog.ShowToast(getActivity(), "请输入登录密码");
                return;
            }

            //再次确认登陆密码
            if (isViewVisible(confirmLayout) && TextUtils.isEmpty(String.valueOf(gameConfirmPassword.getText()))) {
                changeHintColorRed(gameConfirmPassword);
                ToolDialog.ShowToast(getActivity(), "请确认登录密码");
                return;
            }

            // Example: "abc" against "abd" turns both password texts red and stops; typing into
            // either field turns it black again through its watcher.
            if (isViewVisible(confirmLayout) && !String.valueOf(gamePassword.getText()).equals(String.valueOf(gameConfirmPassword.getText()))) {
                changeTextColorRed(gamePassword);
                changeTextColorRed(gameConfirmPassword);
                ToolDialog.ShowToast(getActivity(), "两次登录密码不一样，请重新输入");
                return;
            }
        }
        //恢复默认字体颜色
        changeTextColorBlack(gamePassword);
        // Together with the call above, this clears red text left by an earlier password mismatch;
        // it is reached only when every account check passes.
        changeTextColorBlack(gameConfirmPassword);

        if (isViewVisible(payPartLayout)) {
            //支付密码
            if (isViewVisible(payPasswordLayout) && TextUtils.isEmpty(String.valueOf(payPassword.getText()))) {
                changeHintColorRed(payPassword);
                ToolDialog.ShowToast(getActivity(), "请输入支付密码");
                return;
            }

            //再次确认支付密码
            if (isViewVisible(confirmPayPasswordLayout) && TextUtils.isEmpty(String.valueOf(confirmPayPassword.getText()))) {
                changeHintColorRed(confirmPayPassword);
                ToolDialog.ShowToast(getActivity(), "请确认支付密码");
                return;
            }

            // This check is gated on payPasswordLayout, which partLayoutShowOrHide always shows
            // and hides together with the confirmation row.
            if (isViewVisible(payPasswordLayout) && !String.valueOf(payPassword.getText()).equals(String.valueOf(confirmPayPassword.getText()))) {
                changeTextColorRed(payPassword);
                changeTextColorRed(confirmPayPassword);
                ToolDialog.ShowToast(getActivity(), "两次输入的支付密码不一样，请重新输入");
                return;
            }
        }
        //恢复默认字体颜色
        changeTextColorBlack(payPassword);
        changeTextColorBlack(confirmPayPassword);
        // Server fields are only checked for emptiness; level and role ID are sent as typed, with
        // no format check.
        if (isViewVisible(serverPartLayout)) {
            //服务器名称
            if (isViewVisible(servernameLayout) && TextUtils.isEmpty(String.valueOf(serverName.getText()))) {
                changeHintColorRed(serverName);
                ToolDialog.ShowToast(getActivity(), "请输入所在服务器");
                return;
            }

            //角色名
            if (isViewVisible(roleLayout) && TextUtils.isEmpty(String.valueOf(roleName.getText()))) {
                changeHintColorRed(roleName);
                ToolDialog.ShowToast(getActivity(), "请输入角色名");
                return;
            }

            //角色等级
            if (isViewVisible(levelLayout) && TextUtils.isEmpty(String.valueOf(roleLevel.getText()))) {
                changeHintColorRed(roleLevel);
                ToolDialog.ShowToast(getActivity(), "请输入角色等级");
                return;
            }

            //角色ID
            if (isViewVisible(roleIdLayout) && TextUtils.isEmpty(String.valueOf(roleId.getText()))) {
                changeHintColorRed(roleId);
                ToolDialog.ShowToast(getActivity(), "请输入角色ID");
                return;
            }
        }
        // QQ and phone are likewise checked only for being non-empty.
        if (isViewVisible(qqPartLayout)) {
            //qq
            if (isViewVisible(qqLayout) && TextUtils.isEmpty(String.valueOf(qq.getText()))) {
                changeHintColorRed(qq);
                ToolDialog.ShowToast(getActivity(), "请输入QQ号");
                return;
            }

            //手机号码
            if (isViewVisible(telephoneLayout) && TextUtils.isEmpty(String.valueOf(telephone.getText()))) {
                changeHintColorRed(telephone);
                ToolDialog.ShowToast(getActivity(), "请输入手机号码");
                return;
            }
        }

        long currentTime = System.currentTimeMillis();
        // Example: a send at 10,000 ms followed by a click at 12,500 ms gives a gap of 2,500,
        // which is within 3,000, so the click is refused. A click at 13,001 ms passes.
        if (currentTime - lastClickTime <= 3000) {
            ToolDialog.ShowToast(getApplicationContext(), "骚年您换的太快了，歇歇！");
        } else {
            // The time is recorded only when a request is actually sent, so refused clicks do not
            // extend the wait.
            lastClickTime = currentTime;
            requestUploadInformation();
        }

    }

    /**
     * Only VISIBLE counts; both INVISIBLE and GONE are treated as hidden.
     */
    private boolean isViewVisible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * 设置上传信息的参数，根据显示的布局确定参数
     */
    private void setUploadInformationParameter(Map<String, String> params) {
        if (params == null) {
            return;
        }

        // Each key is sent only when its row is visible. Confirmation fields, including the
        // template "5" second account entry, are compared in verify but never sent.
        if (isViewVisible(accountLayout)) {
            params.put("name", gameAccount.getText().toString());
        }
        if (isViewVisible(passwordLayout)) {
            params.put("password", gamePassword.getText().toString());
        }
        if (isViewVisible(payPasswordLayout)) {
            params.put("paypwd", payPassword.getText().toString());
        }
        if (isViewVisible(servernameLayout)) {
            params.put("ser", serverName.getText().toString());
        }
        if (isViewVisible(roleLayout)) {
            params.put("role_name", roleName.getText().toString());
        }
        if (isViewVisible(levelLayout)) {
            params.put("levels", roleLevel.getText().toString());
        }
        if (isViewVisible(roleIdLayout)) {
            params.put("role_id", roleId.getText().toString());
        }
        if (isViewVisible(qqLayout)) {
            params.put("qq", qq.getText().toString());
        }
        if (isViewVisible(telephoneLayout)) {
            params.put("phone", telephone.getText().toString());
        }
    }

    /**
     * 上传账户信息,获取上传后的状态
     */
    private void requestUploadInformation() {
        // The base parameters match the load request, but template is read again from the intent
        // rather than from the stored field.
        Map<String, String> params = new HashMap<>();
        params.put("auth", UserInfo.getInstance().getAuth());
        params.put("tasks_id", getIntent().getStringExtra("tasks_id"));
        params.put("tasks_flow_id", getIntent().getStringExtra("tasks_flow_id"));
        params.put("template", getIntent().getStringExtra("template"));

        //设备参数
        params.put("cdkey", ToolMobile.getCDKey(getActivity()));
        params.put("idkey", IDKeyUtils.getIDkey(getActivity()));
        //是否加密
        params.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);

        //设置上传的信息
        setUploadInformationParameter(params);

        ToolHttp.dopost(this, params, HttpUrl.getInstance().getUrl(1032), new IHttpRequest() {
            @Override
            public void onSucess(String t) {
                //响应中含有密码，不记录内容
                Log.i("json", "success");
                if (ToolJson.isResponseOK(t)) {

                    JSONObject resultObj = ToolJson.formatJSONObject(t);
                    JSONObject jsonObject = resultObj.optJSONObject("data");
                    if (jsonObject != null) {
                        // The indicator is updated from the reply, even though the activity
                        // finishes right after.
                        int status = jsonObject.optInt("status");
                        //成功后流程的显示
                        processStatus(status, jsonObject);
                    }
                    ToolDialog.ShowToast(getActivity(), ToolJson.getResponseMessage(t));

                    // RESULT_OK tells the calling screen that the submission went through.
                    setResult(RESULT_OK);//通知上一页面更新数据
                    finish();

                } else {
                    // On a rejected reply the screen stays open, so the user can correct the
                    // fields and resend once the three-second throttle has passed.
                    ToolDialog.ShowToast(getActivity(), ToolJson.getResponseMessage(t));
                }
            }

            @Override
            public void onError(String e) {
                // Network errors only show a toast; the entered values are kept.
                ToolDialog.ShowToast(getActivity(), e);
            }
        });
    }

    /**
     * 改变EditText的HintTextColor为红色显示
     */
    private void changeHintColorRed(EditText editText) {
        // A hint shows only in an empty field, which is the only case where this is called; the
        // hint stays red after the field is filled.
        editText.setHintTextColor(Color.RED);
    }

    /**
     * 改变EditText的TextColor为红色显示
     */
    private void changeTextColorRed(EditText editText) {
        // Used for mismatches; the field's watcher turns the text black again as soon as its
        // content changes to something non-empty.
        editText.setTextColor(Color.RED);
    }

    /**
     * 改变EditText的TextColor为黑色显示
     */
    private void changeTextColorBlack(EditText editText) {
        editText.setTextColor(Color.BLACK);
    }

    private void disableEditText() {
        // Disabling the fields stops editing, and hiding the clear icons stops them from being
        // emptied by tapping.
        gameAccount.setEnabled(false);
        gamePassword.setEnabled(false);
        gameConfirmPassword.setEnabled(false);
        payPassword.setEnabled(false);
        confirmPayPassword.setEnabled(false);

        serverName.setEnabled(false);
        roleName.setEnabled(false);
        roleLevel.setEnabled(false);
        roleId.setEnabled(false);

        jdbConfirmAccount.setEnabled(false);
        qq.setEnabled(false);
        telephone.setEnabled(false);

        //禁用所有的清除按钮，让按钮不显示
        clearGameAccount.setVisibility(View.GONE);
        // The icons must be hidden after the form is filled; the setText calls in
        // partLayoutShowOrHide would otherwise have made them visible.
        clearGamePassword.setVisibility(View.GONE);
        clearGameConfirmPassword.setVisibility(View.GONE);
        clearPayPassword.setVisibility(View.GONE);
        clearConfirmPayPassword.setVisibility(View.GONE);
        clearServerName.setVisibility(View.GONE);
        clearRoleName.setVisibility(View.GONE);
        clearRoleLevel.setVisibility(View.GONE);
        clearRoleId.setVisibility(View.GONE);
        clearJdbConfirmAccout.setVisibility(View.GONE);
        clearQQ.setVisibility(View.GONE);
        clearTelephone.setVisibility(View.GONE);

        // Without the bottom bar, verify can no longer be triggered.
        bottomLayout.setVisibility(View.GONE);//提交按钮不显示
    }

    /**
     * 清除文本框的TextContent内容，每一个EditText都有清除按钮的功能
     *
     * @param clearView 可以清除内容的view，一般是 ImageView
     */
    private void clearEditTextContent(final EditText editText, final ImageView clearView) {
        // The icon starts hidden and appears only when the watcher sees text, including text set
        // in code.
        clearView.setVisibility(View.GONE);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: pasting "123" into an empty field shows the icon and resets a red
                // mismatch colour; deleting back to empty hides it.
                if (s.length() > 0) {
                    clearView.setVisibility(View.VISIBLE);
                    changeTextColorBlack(editText);
                } else {
                    clearView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting null empties the field, which fires onTextChanged with length 0 and
                // hides this icon.
                editText.setText(null);
            }
        });
    }
}
