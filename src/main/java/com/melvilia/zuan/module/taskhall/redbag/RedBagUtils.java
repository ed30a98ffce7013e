/*
 * Shows a dialog where a logged-in user can claim a red packet either by entering a code or by
 * taking the plain one, then posts the claim to the server. showPop builds the dialog and stores
 * the Activity, the dialog and the text field on the instance, and onClick and both request
 * methods read them later. Each claim path checks the login state first and otherwise offers to
 * open ActLogin. On a successful response it updates UserInfo, refreshes the balance through
 * ToolUpdateMoney and closes the dialog. Every dismissal runs destory, which drops the stored
 * references.
 */
package com.melvilia.zuan.module.taskhall.redbag;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.ToolJson;
import com.melvilia.tool.configure.Constants;
import com.melvilia.tool.download.activity.AboutActivity;
import com.melvilia.tool.download.manager.SPManager;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.AppMelvilia;
import com.melvilia.zuan.module.me.login.login.ActLogin;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.utils.Config;
import com.melvilia.zuan.utils.HttpUrl;
import com.melvilia.zuan.utils.money.ToolUpdateMoney;

import java.util.HashMap;
import java.util.Map;

/**
 * One instance holds one dialog at a time, and showPop has to run before any click or request
 * because those read context, et_yaoqingma and yaoqingma from the instance.
 */
public class RedBagUtils implements View.OnClickListener {

    /**
     * Set by showPop and cleared to null by destory; both request methods pass it to ToolHttp, and
     * the login prompts pass it to ToolDialog.
     */
    private Activity context;
    private Dialog dialog;
    private EditText et_yaoqingma;
    /**
     * Captured on the tv_ok_1 click and read again in the success callback of requestAwards, which
     * stores it on UserInfo.
     */
    private String yaoqingma;

    public void showPop(Activity context) {
        this.context = context;
        // The dialog is shown before setContentView so its window is in place; the custom layout
        // then replaces the default AlertDialog content.
        dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        Window window = dialog.getWindow();

        View view = LayoutInflater.from(context).inflate(R.layout.act_get_redpackage, null);
        window.setContentView(view);
        // 对话框大小
        WindowManager.LayoutParams attributes = window.getAttributes();
        // The width is 90% of the screen width, so a 1080 px wide screen gives 972 px; the height
        // keeps the window's existing value.
        attributes.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.9);

        window.setAttributes(attributes);
        // 解决dialog与EditText无法获取焦点，并防止虚拟软键盘被遮住
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        et_yaoqingma = (EditText) view.findViewById(R.id.et_yaoqingma);
        TextView tvOk1 = (TextView) view.findViewById(R.id.tv_ok_1);
        TextView tvOk2 = (TextView) view.findViewById(R.id.tv_ok_2);
        View layoutQq = view.findViewById(R.id.layout_qq);
        TextView tvQqNum = (TextView) view.findViewById(R.id.qq_group_num);

        // The stored group number is shown as read, and tapping layout_qq tries to join that
        // group.
        String qqGroupNum = SPManager.getQQGroupNum(context);
        tvQqNum.setText(qqGroupNum);

        tvOk1.setOnClickListener(this);
        tvOk2.setOnClickListener(this);
        layoutQq.setOnClickListener(this);

        // 设置监听
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Any dismissal, including back press, runs destory; its own dismiss call is
                // skipped there because isShowing is already false.
                destory();
            }
        });
    }

    /**
     * Can be called repeatedly: the null and isShowing check skips dismiss, and later calls only
     * reassign null.
     */
    public void destory() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        context = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ok_1:
                yaoqingma = et_yaoqingma.getText().toString();

                // Empty text shows a toast and leaves the dialog open, so only non-empty text
                // reaches the login check.
                if (TextUtils.isEmpty(yaoqingma)) {
                    ToolDialog.ShowToast(AppMelvilia.context, "邀请码不能为空");
                    return;
                }

                // Logged-in users post at once; others get a confirm dialog whose OK starts login
                // with request code 105 and closes this dialog.
                if (UserInfo.getInstance().isLogin()) {
                    // 领取特殊红包
                    requestAwards();
                } else {
                    // 去登录
                    ToolDialog.IDialogOkOnlickListener loginListener = new ToolDialog.IDialogOkOnlickListener() {
                        @Override
                        public void onclick(View v) {
                            ActLogin.startLoginForResult(context, 105);
                            destory();
                        }
                    };
                    ToolDialog.showTwoBtnDialog("需要登录才能领取红包，你确定现在登录吗？", context, loginListener);
                }
                break;
            case R.id.tv_ok_2:
                // The plain claim first asks the user to confirm that taking the 1-yuan packet
                // rules out the 2-yuan reward; the login check runs only after OK.
                ToolDialog.IDialogOkOnlickListener normalListener = new ToolDialog.IDialogOkOnlickListener() {
                    @Override
                    public void onclick(View v) {
                        if (UserInfo.getInstance().isLogin()) {
                            // 领取普通红包
                            requestAwardsNormal();
                        } else {
                            // 去登录
                            ToolDialog.IDialogOkOnlickListener loginListener = new ToolDialog.IDialogOkOnlickListener() {
                                @Override
                                public void onclick(View v) {
                                    ActLogin.startLoginForResult(context, 105);
                                    destory();
                                }
                            };
                            ToolDialog.showTwoBtnDialog("需要登录才能领取红包，你确定现在登录吗？", context, loginListener);
                        }
                    }
                };
                ToolDialog.showTwoBtnDialog("亲，领取了系统赠送的1元红包以后，将不能在领取2元红包奖励了喔！", context, normalListener);
                break;
            case R.id.layout_qq:
                // Any exception from joining the group is caught and ignored, so the dialog stays
                // as it was.
                try {
                    AboutActivity.joinQQGroup(context);
                } catch (Exception e) {
                }
                break;
        }
    }

    /**
     * 领取特殊红包
     */
    public void requestAwards() {
        // Sends the auth token, the entered code under "invite" and the RSA encrypt flag to the
        // URL looked up by id 1023.
        Map<String, String> map = new HashMap<String, String>();
        map.put("auth", UserInfo.getInstance().getAuth());
        map.put("invite", yaoqingma);
        map.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);

        ToolHttp.dopost(context, map, HttpUrl.getInstance().getUrl(1023), new IHttpRequest() {

            @Override
            public void onSucess(String str) {
                Log.i("json", "onSucess = " + str);
                // On success the code is saved to UserInfo, the balance is reloaded and the dialog
                // is closed; otherwise the server message is shown and the dialog stays open for
                // another try.
                if (ToolJson.isResponseOK(str)) {
                    ToolDialog.ShowToast(AppMelvilia.context, "领取红包成功");
                    UserInfo.getInstance().setInvite(yaoqingma);

                    // 更新钱
                    ToolUpdateMoney.getMoney(null);
                    destory();
                    return;
                }
                ToolDialog.ShowToast(AppMelvilia.context, ToolJson.getResponseMessage(str));
            }

            @Override
            public void onError(String str) {
                ToolDialog.ShowToast(AppMelvilia.context, str);
            }

        });
    }

    /**
     * 领取普通红包
     */
    public void requestAwardsNormal() {
        // Same flow as requestAwards but without a code, posted to a fixed path under
        // Config.BASE_URL_API.
        Map<String, String> map = new HashMap<String, String>();
        map.put("auth", UserInfo.getInstance().getAuth());
        map.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);
        ToolHttp.dopost(context, map, Config.BASE_URL_API + "post/userreward.html", new IHttpRequest() {
            @Override
            public void onSucess(String str) {
                Log.i("json", "onSucess = " + str);
                if (ToolJson.isResponseOK(str)) {
                    // 已领取
                    UserInfo.getInstance().setInvite("111111");
                    // 更新钱
                    ToolUpdateMoney.getMoney(null);
                    destory();
                    // The toast uses the application context, so it still shows after destory has
                    // cleared context.
                    ToolDialog.ShowToast(AppMelvilia.context, "领取红包成功~");
                    return;
                }

                ToolDialog.ShowToast(AppMelvilia.context, ToolJson.getResponseMessage(str));
            }

            @Override
            public void onError(String str) {
                ToolDialog.ShowToast(AppMelvilia.context, str);
            }
        });
    }

}
