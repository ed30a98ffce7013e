/*
 * Base activity for entering an SMS verification code. `onCreate` reads the "type" and "phone"
 * extras, builds the views, runs the subclass's `initDate` and `sendMsm`, then binds `SmsService`.
 * The service's listener writes any received code into the input. Subclasses report results
 * through four public methods, each posting a message code to a handler created on the activity's
 * thread, which updates the UI. A successful send starts a 60-second resend countdown. A
 * successful check either opens `ActPhoneDetail` or returns `RESULT_OK`, then finishes.
 * `onDestroy` unbinds the service and cancels the countdown.
 */
package com.melvilia.zuan.module.me.login.msn;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.Tools;
import com.melvilia.tool.configure.Constants;
import com.melvilia.tool.getappinfo.ToolsSystem;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.BaseActivity;
import com.melvilia.zuan.module.me.login.ActPhoneDetail;
import com.melvilia.zuan.module.me.login.msn.bean.IMessageListener;
import com.melvilia.zuan.module.me.login.msn.bean.SmsService;
import com.melvilia.zuan.utils.huanxin.HuanXinUtil;

/**
 * Subclasses supply sending and checking and must call exactly one of the four result methods
 * after each attempt.
 */
public abstract class BaseVerificationCode extends BaseActivity {


    private TextView tvPhone, tvAlarm;
    public EditText etMsm;
    private Button btnOk;
    public String phone;
    /**
     * Decides what a successful check does: 0 opens `ActPhoneDetail`, 1 returns `RESULT_OK`, and
     * any other value only finishes.
     */
    private int type = 0;
    public static final int TIME_OUT_ITEM = 60;
    /**
     * Seconds still shown in the countdown text, reset to `TIME_OUT_ITEM` whenever `startAlarm`
     * runs.
     */
    int timeOut = 0;
    private CountDownTimer timer;
    private Intent service;
    private TextView tv_tishi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_msm);
        type = getIntent().getIntExtra("type", 0);
        phone = getIntent().getStringExtra("phone");
        initTitle();
        initView();
        initDate();
        // `sendMsm` runs after `initView`, because result handling touches `tvAlarm` and the
        // dialogs.
        sendMsm();
        service = new Intent(this, SmsService.class);
        // `BIND_AUTO_CREATE` starts the service if needed; the binding is released in `onDestroy`.
        bindService(service, conn, Service.BIND_AUTO_CREATE);
        ToolsSystem.changeTitleBarColor(this, getResources().getColor(R.color.tool_blue));//状态栏 颜色适配
    }

    private void initTitle() {
        TextView title_text = (TextView) findViewById(R.id.title_text);
        title_text.setText("填写验证码");
        ImageView title_back = (ImageView) findViewById(R.id.title_back);
        title_back.setVisibility(View.VISIBLE);
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });

        findViewById(R.id.title_right_img).setVisibility(View.INVISIBLE);
        findViewById(R.id.title_right_text).setVisibility(View.GONE);
    }

    /**
     * 需要实现 ，发送验证码 与 提交验证码
     */

    protected abstract void sendMsm();

    protected abstract void sendMsmByService();

    protected abstract void submitVerificationCode();

    protected abstract void initDate();

    @Override
    protected void onDestroy() {
        // `unbindService` throws `IllegalArgumentException` if the connection is not bound; the
        // exception is swallowed so `super.onDestroy` still runs.
        try {
            unbindService(conn);
        } catch (Exception e) {

        }
        // Stops pending ticks from writing to views after the activity is gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    protected void startAlarm() {
        // Cancelling the previous timer keeps two countdowns from both decrementing `timeOut`
        // after a resend.
        if (timer != null) {
            timer.cancel();
        }
        timeOut = TIME_OUT_ITEM;
        // While counting down, the resend link cannot be tapped; `onFinish` re-enables it.
        tvAlarm.setClickable(false);
        // `CountDownTimer` ticks once immediately, so the post-decrement shows 60, then 59, and so
        // on. `onFinish` restores the link text whatever count was reached.
        timer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvAlarm.setText((timeOut--) + "秒后重新获取");
                tvAlarm.setTextColor(Color.BLACK);
            }

            @Override
            public void onFinish() {
                tvAlarm.setText("收不到验证码？");
                tvAlarm.setTextColor(getResources().getColor(R.color.tool_blue));
                tvAlarm.setClickable(true);

            }
        };
        timer.start();
    }

    private void initView() {
        phone = getIntent().getStringExtra("phone");
        initTextViewTishi();
        tvPhone = (TextView) findViewById(R.id.tv_title);
        tvPhone.setText(Tools.getPhoneString(phone));
        tvAlarm = (TextView) findViewById(R.id.tv_nomsm);
        etMsm = (EditText) findViewById(R.id.et_num);
        btnOk = (Button) findViewById(R.id.btn_ok);
        tvAlarm.setText("收不到验证码？");
        tvAlarm.setTextColor(getResources().getColor(R.color.tool_blue));

        tvAlarm.setClickable(true);
        tvAlarm.setOnClickListener(onclickResendMsm);
        btnOk.setOnClickListener(onclickJiaoYan);
        // The button stays disabled until the `TextWatcher` sees a code of the required length.
        btnOk.setClickable(false);

        etMsm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String code = s.toString();
                if (TextUtils.isEmpty(code)) {
                    TextPaint paint = etMsm.getPaint();
                    paint.setTypeface(Typeface.DEFAULT);
                } else {
                    TextPaint paint = etMsm.getPaint();
                    paint.setTypeface(Typeface.DEFAULT_BOLD);
                }
                // With a required length of 6, "12345" keeps the button disabled and "123456"
                // enables it. Deleting a character disables it again.
                if (!TextUtils.isEmpty(code) && code.length() == Constants.sms_length) {
                    btnOk.setBackgroundResource(R.drawable.tool_pressbg_blue_bluedark_circle);
                    btnOk.setClickable(true);
                } else {
                    btnOk.setBackgroundResource(R.drawable.btn_bg_unclick);
                    btnOk.setClickable(false);
                }
            }
        });
    }

    private void initTextViewTishi() {
        tv_tishi = (TextView) findViewById(R.id.tv_tishi);
        String str = "我们已经发送了验证码到你的手机";
        SpannableString buffer = new SpannableString(str);
        // Colours the characters at indexes 7 to 9; the end index of 10 is exclusive.
        buffer.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tool_green)), 7, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_tishi.setText(buffer);
    }

    // 处理验证码返回的逻辑...............................................................................................................................................................................................
    private ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i("xx", "onServiceConnected()");
            SmsService.MyBinder binder = (SmsService.MyBinder) service;
            // Setting text on `etMsm` fires the `TextWatcher`, so an auto-filled code of the right
            // length enables the submit button without typing.
            binder.getService1().setListener(new IMessageListener() {

                @Override
                public void onRecive(String code) {
                    etMsm.setText(code);
                    if (!TextUtils.isEmpty(code)) {
                        // Moves the cursor to the end of the filled code.
                        etMsm.setSelection(code.length());
                    }
                }

            });

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

            Log.i("xx", "onServiceDisconnected()");

        }
    };

    /**
     * Message codes: 0 means sending succeeded, 1 means sending failed, 2 means the code was
     * accepted and 3 means it was rejected. -1 carries a code in `msg.obj` for the input field.
     * Posting through this handler runs UI work on the thread that created the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String code;
            switch (msg.what) {
                case 0:
                    ToolDialog.dismissDialog();
                    ToolDialog.ShowToast(getApplicationContext(), "发送校验码成功");
                    startAlarm();
                    break;
                case 1:
                    ToolDialog.dismissDialog();
                    ToolDialog.ShowToast(getApplicationContext(), "发送校验码失败");
                    break;
                case 2:
                    ToolDialog.dismissDialog();
                    // `setResult` is called before `finish` so the caller receives `RESULT_OK`
                    // when type is 1.
                    if (type == 0) {
                        Intent i = new Intent(getApplicationContext(), ActPhoneDetail.class);
                        i.putExtra("phone", phone);
                        startActivity(i);
                    } else if (type == 1) {
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                    }
                    // `finish` runs on every accepted code, whatever the type.
                    finish();
                    break;
                case 3:
                    ToolDialog.dismissDialog();
                    ToolDialog.ShowToast(getApplicationContext(), "验证码不正确，请重新输入");
                    break;
                case -1:
                    code = msg.obj.toString();
                    // Like the service listener, this goes through the `TextWatcher`, which
                    // decides whether the button is enabled.
                    etMsm.setText(code);
                    break;
            }
        }
    };


    /**
     * These four methods only post a message, so a subclass can call them from a network callback
     * thread.
     */
    public void getVerficationCodeOk() {
        handler.sendEmptyMessage(0);
    }

    public void getVerficationCodeError() {
        handler.sendEmptyMessage(1);
    }

    public void SubmitVerficationCodeOK() {
        handler.sendEmptyMessage(2);
    }

    public void SubmitVerficationCodeERROR() {
        handler.sendEmptyMessage(3);
    }

    /**
     * Confirm action of the back dialog; it closes the screen without returning a result.
     */
    ToolDialog.IDialogOkOnlickListener onlickFinish = new ToolDialog.IDialogOkOnlickListener() {
        @Override
        public void onclick(View v) {
            finish();
        }
    };

    View.OnClickListener onclickResendMsm = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Position 0 of this list resends and position 1 opens customer support; see
            // `OnItemClickListener`.
            ToolDialog.showSelectDialog(new String[]{"重新获取验证码", "点击联系客服"},
                    BaseVerificationCode.this, OnItemClickListener);
        }
    };
    /**
     * 提交填写的验证码
     */
    View.OnClickListener onclickJiaoYan = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The button is clickable only when the input length matches `Constants.sms_length`,
            // so subclasses receive a full-length code.
            submitVerificationCode();

        }
    };

    AdapterView.OnItemClickListener OnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position == 0) {
                // Calls `sendMsmByService` directly instead of `sendMsm`, so anything `sendMsm`
                // does before it, such as a loading dialog, is skipped on resend.
                sendMsmByService();
            } else {
                HuanXinUtil.startKeFu(getActivity());
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Back goes through a confirmation dialog instead of closing immediately, since the SMS
        // may still be on its way.
        back();
    }

    /**
     * 返回时确认是否取消验证
     */
    private void back() {
        // Only the "restart" button carries `onlickFinish`; the other button leaves the screen
        // open so the user can keep waiting.
        ToolDialog.showTwoBtnDialog("短信验证码可能略有延迟，确定取消并重新开始吗？", this, "", "重新开始",
                "等待", onlickFinish);
    }
}
