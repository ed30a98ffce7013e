/*
 * Runs the screen that moves a logged-in user's account from the current phone number to a new
 * one. On start it shows the masked old number and asks the server for prompt text; the reply sets
 * `canSendSMS` and greys out or enables both buttons. Tapping send validates the new number and
 * asks for confirmation. It then checks with the server that the number is unique and requests an
 * SMS, storing the returned code and starting a 90-second countdown. Submitting compares the typed
 * code with the stored one before the rebind request, which updates `UserInfo` and finishes with
 * `RESULT_OK`.
 */
package com.melvilia.zuan.module.me.login;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.ToolJson;
import com.melvilia.tool.Tools;
import com.melvilia.tool.configure.Constants;
import com.melvilia.tool.download.manager.TitleBarManager;
import com.melvilia.tool.download.utils.DialogUtils;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.tool.json.JSONUtils;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.BaseActivity;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.utils.HttpUrl;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 绑定手机界面
 */

public class BindPhoneActivity extends BaseActivity {
    private TextView sendVerificationCode;
    private EditText inputVerificationCode;
    private EditText inputNewTelephone;
    private TextView oldTelephoneTV;
    private Button commit;
    /**
     * New number with spaces removed, set in `showTipsDialog` and reused by the confirm callback
     * and by `resumeBindTelephone`.
     */
    private String phoneNum;
    /**
     * Code returned by the SMS request; it stays null until a send succeeds.
     */
    private String responseVerifyCode;
    /**
     * Current number taken from the launching intent's "telephone" extra.
     */
    private String oldTelephoneNum;

    private TimeCount timeCount;
    private boolean isSending = false;    //是否正在发送短信验证码
    private boolean canSendSMS = true;    //是否可以发送短信
    private String tipsStr = "";    //请求的时候提示文字
    private View tipsLayout;
    private TextView tips;

    /**
     * The order matters: views must exist before `initDate` fills `oldTelephoneTV`, and
     * `oldTelephoneNum` must be set before `requestChangePhoneTips` sends it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_bind_phone_layout);
        initView();
        initDate();
        requestChangePhoneTips();
    }

    private void initView() {
        TitleBarManager.newInstance(getActivity()).setTitle("更换手机号").setStatusBarColor()
                .setBack(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
        inputNewTelephone = (EditText) findViewById(R.id.input_new_telephone_num);
        inputVerificationCode = (EditText) findViewById(R.id.input_verification_code);
        sendVerificationCode = (TextView) findViewById(R.id.send_verification_code);
        oldTelephoneTV = (TextView) findViewById(R.id.old_telephone_num);
        tipsLayout = findViewById(R.id.tips_layout);
        tips = (TextView) findViewById(R.id.tips);
        // Stays hidden until the tips request succeeds.
        tipsLayout.setVisibility(View.GONE);

        commit = (Button) findViewById(R.id.commit);

        sendVerificationCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // `canSendSMS` starts true, so sending works before the tips reply arrives and
                // after that request fails.
                if (canSendSMS) {
                    showTipsDialog();
                } else {
                    // `tipsStr` holds server HTML, so it is reduced to plain text for the toast.
                    ToolDialog.ShowToast(getApplicationContext(), Html.fromHtml(tipsStr).toString());
                }
            }
        });
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String vertifyCode = inputVerificationCode.getText().toString() + "";
                if (TextUtils.isEmpty(vertifyCode)) {
                    ToolDialog.ShowToast(getActivity(), "请输入短信验证码");
                } else {
                    // Before any successful send `responseVerifyCode` is null, so `equals` returns
                    // false and the user sees the wrong-code toast.
                    if (!vertifyCode.equals(responseVerifyCode)) {
                        ToolDialog.ShowToast(getActivity(), "请输入正确的短信验证码！");
                    } else {
                        resumeBindTelephone();
                    }
                }
            }
        });
        // Keeps the new number grouped as "3 4 4" while typing; `showTipsDialog` strips those
        // spaces again.
        inputNewTelephone.addTextChangedListener(new MyTextWatcher(inputNewTelephone));//设置文本变化监听类
    }

    protected void initDate() {
        oldTelephoneNum = getIntent().getStringExtra("telephone");
        // 90 seconds total with one tick per second.
        timeCount = new TimeCount(90 * 1000, 1 * 1000);
        oldTelephoneTV.setText(Tools.getPhoneString(oldTelephoneNum));
    }

    /**
     * Only a positive reply from this request leads to `sendMsmByService`, so an SMS is requested
     * only for a number the server accepts.
     */
    private void requestIsTelephoneUnique(final String phoneNum) {
        Map<String, String> parames = new HashMap<>();
        parames.put("mobile", phoneNum);
        parames.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);
        ToolHttp.dopost(getActivity(), parames, HttpUrl.getInstance().getUrl(1022), new IHttpRequest() {
            @Override
            public void onSucess(String result) {
                if (ToolJson.isResponseOK(result)) {
                    sendMsmByService(phoneNum);
                } else {
                    String mess = ToolJson.getResponseMessage(result);
                    ToolDialog.ShowToast(getActivity(), mess);
                }
            }

            @Override
            public void onError(String error) {
                ToolDialog.ShowToast(getActivity(), error);
            }
        });
    }

    private void showTipsDialog() {
        // Removes the spaces `MyTextWatcher` inserts, so "138 1234 5678" becomes "13812345678"
        // before the checks below.
        phoneNum = inputNewTelephone.getText().toString().replaceAll(" ", "");
        if (TextUtils.isEmpty(phoneNum)) {
            ToolDialog.ShowToast(getActivity(), "请输入新手机号码");
            return;
        } else if (phoneNum.equals(oldTelephoneNum)) {
            ToolDialog.ShowToast(getActivity(), "请输入不同的手机号码");
            return;
        } else if (!Tools.checkPhone(phoneNum)) {
            ToolDialog.ShowToast(getActivity(), "请输入正确的手机号码");
            return;
        }
        // The message is HTML, with the old number in red and the new one in blue; the null
        // argument gives the second button no listener.
        DialogUtils.showDialog(getActivity(), "亲，你是否已经确定将当前手机号码"
                + "<font color='red'>" + Tools.getPhoneString(oldTelephoneNum) + "</font>"
                + "更换为新的"
                + "<font color='#00baf1'>" + Tools.getPhoneString(phoneNum) + "</font>"
                + "的号码，更新成功以后之前的号码将不能再登录.", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the `phoneNum` field when the button is tapped, not a copy taken when the
                // dialog opened.
                requestIsTelephoneUnique(phoneNum);
            }
        }, null);
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so its callbacks no longer touch this activity's views after it is
        // destroyed.
        timeCount.cancel();
        super.onDestroy();
    }

    /**
     * 请求改绑
     */
    private void resumeBindTelephone() {
        // Sends both the old and new numbers with the session auth.
        Map<String, String> parames = new HashMap<>();
        parames.put("auth", UserInfo.getInstance().getAuth());
        parames.put("mobile", oldTelephoneNum);
        parames.put("newmobile", phoneNum);
        parames.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);
        ToolHttp.dopost(getActivity(), parames, HttpUrl.getInstance().getUrl(1074), new IHttpRequest() {
            @Override
            public void onSucess(String result) {
                if (ToolJson.isResponseOK(result)) {
                    // Updates the cached user mobile before returning `RESULT_OK`, so the caller
                    // can read the new number.
                    UserInfo.getInstance().setMobile(phoneNum);
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    String mess = ToolJson.getResponseMessage(result);
                    ToolDialog.ShowToast(getActivity(), mess);
                }
            }

            @Override
            public void onError(String error) {
                ToolDialog.ShowToast(getActivity(), error);
            }
        });
    }

    /**
     * 请求更换手机号的提示文字，并据此设置按钮状态
     */
    private void requestChangePhoneTips() {
        Map<String, String> parames = new HashMap<>();
        parames.put("auth", UserInfo.getInstance().getAuth());
        parames.put("mobile", oldTelephoneNum);
        parames.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);
        // The reply's "Prompt" field is stored even when the response code is not 1, so a blocked
        // send can still show the reason.
        ToolHttp.dopost(getActivity(), parames, HttpUrl.getInstance().getUrl(1074), new IHttpRequest() {
            @Override
            public void onSucess(String result) {
                JSONObject json = ToolJson.formatJSONObject(result);
                tipsStr = json.optString("Prompt");
                // Only code 1 enables the buttons; any other code disables submit, makes the send
                // button grey, and sets `canSendSMS` to false.
                if (ToolJson.getResponseCode(result) == 1) {
                    //处理按钮状态
                    commit.setBackgroundResource(R.drawable.tool_pressbg_blue_bluedark);
                    commit.setTextColor(getResources().getColor(R.color.white));
                    commit.setClickable(true);
                    canSendSMS = true;
                    sendVerificationCode.setBackgroundResource(R.drawable.tool_pressbg_blue_bluedark);
                    sendVerificationCode.setTextColor(getResources().getColor(R.color.white));
                    //展示提示数据
                    tips.setText(Html.fromHtml(tipsStr));
                } else {
                    commit.setTextColor(getResources().getColor(R.color.tool_black_light));
                    commit.setBackgroundResource(R.drawable.btn_6_gray);
                    commit.setClickable(false);
                    canSendSMS = false;
                    sendVerificationCode.setBackgroundResource(R.drawable.tool_pressbg_gray_graydark);
                    sendVerificationCode.setTextColor(getResources().getColor(R.color.tool_black_light));
                    tips.setText(Html.fromHtml(tipsStr));
                }
                //展示提示文字控件
                tipsLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(String error) {
                // On failure sending is allowed again and the tips area is hidden.
                canSendSMS = true;
                tipsLayout.setVisibility(View.GONE);//请求出错不展示此布局
                ToolDialog.ShowToast(getApplicationContext(), error);

            }
        });
    }

    /**
     * 向后台发送请求发送短信验证码
     */
    protected void sendMsmByService(final String phoneNum) {
        // Uses the number validated in `showTipsDialog`, passed in by the uniqueness check.
        HashMap<String, String> parames = new HashMap<String, String>();
        parames.put("mobile", phoneNum);
        parames.put("tpl", "2");// 短信模板id
        parames.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);
        ToolHttp.dopost(getActivity(), parames, HttpUrl.getInstance().getUrl(1058), new IHttpRequest() {
            @Override
            public void onSucess(String result) {
                if (ToolJson.isResponseOK(result)) {
                    // The countdown starts only after the server accepts the send; its ticks lock
                    // the number field and the send button.
                    timeCount.start();
                    JSONObject json = ToolJson.formatJSONObject(result);
                    // This code is what the submit handler compares the user's input against.
                    responseVerifyCode = json.optString("code");
                    ToolDialog.ShowToast(getActivity(), "请求成功，请稍后");
                } else {
                    ToolDialog.ShowToast(getActivity(), JSONUtils.getMessage(result));
                }
            }

            @Override
            public void onError(String error) {
                ToolDialog.ShowToast(getActivity(), error);
            }
        });
    }

    /**
     * Drives the resend cooldown. `onTick` disables the send button and the number field;
     * `onFinish` turns them back on and clears `isSending`.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            sendVerificationCode.setText("发送验证码");
            sendVerificationCode.setTextColor(getResources().getColor(R.color.tool_black_light));
            sendVerificationCode.setClickable(true);
            inputNewTelephone.setEnabled(true);
            isSending = false;
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // `isSending` is set here rather than at start, so it turns true with the first tick.
            isSending = true;
            sendVerificationCode.setClickable(false);
            inputNewTelephone.setEnabled(false);
            sendVerificationCode.setTextColor(getResources().getColor(R.color.tool_gray_dark));
            // Shows whole seconds left; for example, 89500 ms becomes "(89s)重发".
            sendVerificationCode.setText("(" + millisUntilFinished / 1000 + "s)重发");
        }
    }

    @Override
    public void onBackPressed() {
        // While the countdown runs, back opens a dialog; the listener passed there finishes the
        // activity and the other button's listener is null.
        if (isSending) {
            ToolDialog.showTwoBtnDialog(Html.fromHtml("亲，短信验证码正在发送中,是否继续等待"), getActivity(), "温馨提示", "是", "否", null, new ToolDialog.IDialogOkOnlickListener() {
                @Override
                public void onclick(View v) {
                    finish();
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 文本变化监听
     */
    public class MyTextWatcher implements TextWatcher {
        /**
         * Holds the field this watcher both reads and rewrites.
         */
        private EditText phoneNumberEditText;
        /**
         * `start` and `count` come from the latest `onTextChanged` call and are read in
         * `afterTextChanged` to place the cursor.
         */
        int start;
        int count;
        /**
         * Cursor position recorded just before each change, used to restore the cursor when the
         * length is unchanged.
         */
        int beforeSelectionStart;
        /**
         * Last formatted text; it lets `afterTextChanged` skip the change caused by its own
         * `setText`.
         */
        String tmp;

        public MyTextWatcher(EditText phoneNumberEditText) {
            this.phoneNumberEditText = phoneNumberEditText;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            System.out.println("onTextChanged ---- start = " + start
                    + " before = " + before + " count = "
                    + count + "  s= " + s);
            this.start = start;
            this.count = count;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            beforeSelectionStart = phoneNumberEditText.getSelectionStart();//获取当前光标位置，以便接下步对相应位置赋值
            System.out.println("beforeTextChanged getSelectionStart="
                    + phoneNumberEditText.getSelectionStart());
            System.out.println("beforeTextChanged ---- start = " + start
                    + " count = " + count + " after = " + after
                    + "  s= " + s);
        }

        @Override
        public void afterTextChanged(Editable s) {
            System.out.println("---afterTextChanged---");
            String str = s.toString();
            // Setting the formatted text triggers this watcher again; since that text equals
            // `tmp`, the call returns here and does not loop.
            if (tmp != null && tmp.equals(str))
                return;
            tmp = separateString(str, 3, 4, ' ');// 处理方式，三位数、四位数、用空格隔开
            // Text is only rewritten when formatting changed it; already well-formed input returns
            // without touching the field.
            if (!tmp.equals(str)) {
                phoneNumberEditText.setText(tmp);
                System.out.println("start = " + start + " s.length = "
                        + s.length() + " count = " + count);
                // Cursor placement below depends on `start` being 0 and on how the old length
                // compares with `count`.
                if (start != 0) {
                    return;
                } else {
                    // If the stored count is one more than the old length, the cursor moves to the
                    // end; if they are equal, the cursor saved before the change is restored.
                    if (s.length() == count - 1) {
                        phoneNumberEditText.setSelection(tmp.length());
                    } else if (s.length() == count) {
                        phoneNumberEditText.setSelection(beforeSelectionStart);
                    }
                }
            } else {
                return;
            }
        }

        /**
         * Puts the separator at indexes 3, 8, 13 and so on, and removes it from anywhere else. For
         * example, "13812345678" gets a space at 3, giving "138 12345678", then at 8, giving "138
         * 1234 5678".
         */
        private String separateString(String str, int mode1, int mode2,
                                      char kongge) {
            StringBuilder sb = new StringBuilder(str);
            int counter = 0;
            for (int i = 0; i < sb.length(); ++i) {
                // Target index is `counter*mode2 + mode1 + counter`. With 3 and 4 this gives 3, 8
                // and 13, since each group adds four digits plus one separator.
                if (i == counter * mode2 + mode1 + counter) {
                    if (kongge != sb.charAt(i)) {
                        sb.insert(i, kongge);
                    }
                    counter++;
                } else if (kongge == sb.charAt(i)) {
                    // A separator found at any other index is deleted and the scan restarts from
                    // index 0 with `counter` reset. For example, "13 8" becomes "138", and input
                    // of three digits or fewer gets no space.
                    sb.deleteCharAt(i);
                    counter = 0;
                    i = -1;
                }
            }
            String res = sb.toString();
            return res;
        }
    }
}
