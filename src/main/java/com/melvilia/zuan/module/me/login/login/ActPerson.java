/*
 * Shows the signed-in user's profile and lets the user edit it: avatar, nickname, gender,
 * birthday, the love and education values, invite code, email, phone, QQ and WeChat bindings, plus
 * sign-out. Every row is first painted from the UserInfo singleton. Each edit posts to the server
 * through ToolHttp, and only a success response writes the new value back to both the view and
 * UserInfo, which keeps the two in step. Phone binding is a chain: input dialog, server request,
 * confirmation dialog, the SMS activity under request code 1, the profile update, then an invite
 * lookup and award request. QQ and WeChat binding go through ThirdPlatform, whose outcome returns
 * via the IPlatFormListener and ILoginView callbacks. The EventBus subscription, held between
 * onStart and onStop, lets avatar upload events refresh the image.
 */
package com.melvilia.zuan.module.me.login.login;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melvilia.tool.StringUtils;
import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.ToolImages;
import com.melvilia.tool.ToolJson;
import com.melvilia.tool.Tools;
import com.melvilia.tool.channel.ChannelUtil;
import com.melvilia.tool.configure.Constants;
import com.melvilia.tool.dialog.UserInfoDialog;
import com.melvilia.tool.download.utils.DialogUtils;
import com.melvilia.tool.encrypt.Encrpty_MD5;
import com.melvilia.tool.getappinfo.ToolsSystem;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.OkRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.tool.json.JSONUtils;
import com.melvilia.tool.stat.EventUtils;
import com.melvilia.tool.stat.UmengUtils;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.BaseActivity;
import com.melvilia.zuan.base.TabHomeActivity;
import com.melvilia.zuan.module.me.login.ActChangePassword;
import com.melvilia.zuan.module.me.login.ActSelectHead;
import com.melvilia.zuan.module.me.login.BindPhoneActivity;
import com.melvilia.zuan.module.me.login.login.bean.EBUploadAvadar;
import com.melvilia.zuan.module.me.login.login.bean.ILoginView;
import com.melvilia.zuan.module.me.login.login.bean.LoginUtils;
import com.melvilia.zuan.module.me.login.login.third.IPlatFormListener;
import com.melvilia.zuan.module.me.login.login.third.ThirdPlatform;
import com.melvilia.zuan.module.me.login.login.third.ThirdUser;
import com.melvilia.zuan.module.me.login.msn.ActMSMMob;
import com.melvilia.zuan.module.me.login.utils.QuickRegisterUtils;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.utils.HttpUrl;
import com.melvilia.zuan.utils.PageJumpUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.tauth.Tencent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class ActPerson extends BaseActivity implements OnClickListener, IPlatFormListener, ILoginView {
    private TextView tvNicheng;
    private TextView tvMale;
    private TextView tvPhone;
    private TextView tvEmail;
    /*第三方绑定*/
    TextView wechatTips;
    /**
     * Gender picker built by showMaleDialog; kept in a field so the list's item listener can
     * dismiss it.
     */
    private Dialog dialogCreate;
    private ImageView imgMale, imgIcon;
    /**
     * Built lazily by initListMale on the first gender dialog, with "男" at position 0 and "女" at
     * position 1; the clicked position indexes into it.
     */
    private List<Map<String, Object>> listMales;

    /**
     * Set only when a QQ or WeChat bind starts; onActivityResult checks it first so QQ results
     * reach the Tencent SDK.
     */
    private ThirdPlatform platform;
    private ScrollView scrollView;
    /**
     * Visible only while a phone number is bound, as decided in initeMailAndPhone.
     */
    private TextView unbindTips;

    /**
     * operType is assigned 0 for nickname, 1 for email, 2 for phone and 3 for gender; index keeps
     * the chosen gender row so the asynchronous success callback can read its name and icon.
     */
    private int operType = 0, index;
    /**
     * Values in flight between a dialog and its server callback; mobile also travels into the SMS
     * activity and into the request-code-1 profile update.
     */
    private String nickName, email, mobile;
    private String loginresult;
    TextView tv_wechat;
    /**
     * Starts as the stored login type, where "0" keeps the change-password button visible. A bind
     * overwrites it with the QQ or WeChat type, which is then sent as logintype and mixed into
     * userkey.
     */
    private String loginType = "0";

    /**
     * Rows for the birthday, education and love values, filled from UserInfo by initBirthday and
     * updated by the matching request methods.
     */
    private TextView birthday, education, loveValue;
    private View ageLayout, loveLayout, educationLayout;

    /**
     * Order matters here: loginType must be read before initView, which uses it to hide the
     * password button, and initTitle must find unbindTips before initeMailAndPhone toggles it.
     * requestWXNickname is asynchronous and paints the WeChat row whenever its response arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login_person);
        // Extras may be absent when the screen is opened through launch, so loginresult then stays
        // null.
        loginType = UserInfo.getInstance().getLoginType();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            loginresult = bundle.getString("loginresult");
        }
        initTitle();
        initView();
        initTitleImage();
        initMaleAndFemale();
        initeMailAndPhone();
        initBirthday();
        requestWXNickname();
        initeLayoutQQ();
        ToolsSystem.changeTitleBarColor(this, getResources().getColor(R.color.tool_blue));
        requestWXNickname();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so avatar events are delivered only while the
        // screen is started.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread because of ThreadMode.MAIN, so initTitleImage can reload the avatar
     * and touch the view directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EBUploadAvadar eb) {
        Log.i("xx", "收到消息了");
        initTitleImage();
    }

    /**
     * Sets the fixed title and a back arrow that goes through the custom onBackPressed, and hides
     * both right-side title controls.
     */
    private void initTitle() {
        ((TextView) findViewById(R.id.title_text)).setText("个人信息");
        ImageView back = (ImageView) findViewById(R.id.title_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.title_right_img).setVisibility(View.INVISIBLE);
        findViewById(R.id.title_right_text).setVisibility(View.GONE);

        unbindTips = (TextView) findViewById(R.id.unbind_tips);
    }

    /**
     * Binds every profile row and attaches its click handler. Nickname and invite code are filled
     * here; the other rows are painted by the init methods that onCreate calls next.
     */
    private void initView() {
        tvMale = (TextView) findViewById(R.id.tv_male);
        imgMale = (ImageView) findViewById(R.id.img_male);
        tvNicheng = (TextView) findViewById(R.id.tv_nicheng);
        imgIcon = (ImageView) findViewById(R.id.img_icon);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);

        tv_wechat = (TextView) findViewById(R.id.tv_wechat);
        wechatTips = (TextView) findViewById(R.id.wechat_tips);

        tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvEmail = (TextView) findViewById(R.id.tv_email);

        ageLayout = findViewById(R.id.age_layout);
        loveLayout = findViewById(R.id.love_layout);
        educationLayout = findViewById(R.id.education_layout);

        birthday = (TextView) findViewById(R.id.birthday);
        education = (TextView) findViewById(R.id.education);
        loveValue = (TextView) findViewById(R.id.love);

        findViewById(R.id.layout_icon).setOnClickListener(oclickListenerlayout_icon);
        findViewById(R.id.layout_nichen).setOnClickListener(oclickListenerlayout_nichen);
        findViewById(R.id.layout_male).setOnClickListener(oclickListenerlayout_male);
        findViewById(R.id.layout_yaoqingma).setOnClickListener(oclickListenerlayout_yaoqingma);
        findViewById(R.id.layout_wechat).setOnClickListener(this);
        View btnModifyPassword = findViewById(R.id.btn_changepassword);
        btnModifyPassword.setOnClickListener(oclickListenerbtn_changepassword);
        // Password change is offered only for login type "0"; any other type hides the button.
        if (!loginType.equals("0")) {
            btnModifyPassword.setVisibility(View.GONE);
        }

        findViewById(R.id.btn_signout).setOnClickListener(oclickListenerbtn_signout);
        tvNicheng.setText(UserInfo.getInstance().getNickname());
        TextView tvYaoqingma = (TextView) findViewById(R.id.tv_yaoqingma);
        tvYaoqingma.setText(UserInfo.getInstance().getExpand());

        /* age layout */
        ageLayout.setOnClickListener(new OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View arg0) {
                showDatePickerDialog();
            }

        });

        /* loveLayout */
        loveLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                UserInfoDialog dialog = new UserInfoDialog(getActivity(), R.style.Theme_ToolCustomDialog);
                dialog.setShowType(0);
                dialog.setName(UserInfo.getInstance().getLove());
                dialog.show();

                dialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestLove(String.valueOf(view.getTag()));
                    }
                });
            }
        });
        /* educationLayout */
        educationLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                UserInfoDialog dialog = new UserInfoDialog(getActivity(), R.style.Theme_ToolCustomDialog);
                dialog.setShowType(1);
                dialog.setName(UserInfo.getInstance().getEducation());
                dialog.show();

                dialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestEducation(String.valueOf(view.getTag()));
                    }
                });
            }
        });
    }

    /**
     * Copies the three stored values into their rows; it runs once at creation, and later changes
     * update the rows from their request callbacks.
     */
    private void initBirthday() {
        birthday.setText(UserInfo.getInstance().getBirthday());
        loveValue.setText(UserInfo.getInstance().getLove());
        education.setText(UserInfo.getInstance().getEducation());
    }


    /**
     * Parses the stored birthday with pattern yyyy-MM-dd into the shared calendar, so "1990-05-17"
     * opens the picker on year 1990, month index 4, day 17. If parsing throws, for example on an
     * empty value, the calendar keeps what it held: the creation time on first use, or the last
     * date picked.
     */
    @SuppressWarnings("deprecation")
    private void showDatePickerDialog() {
        String b = UserInfo.getInstance().getBirthday();
        SimpleDateFormat sdf = new SimpleDateFormat();
        sdf.applyPattern("yyyy-MM-dd");
        try {
            java.util.Date date = sdf.parse(b);
            calendar.setTime(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        new DatePickerDialog(getActivity(), dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show();
    }



    /**
     * Shared across picker openings, so it remembers the last date chosen.
     */
    Calendar calendar = Calendar.getInstance();
    String dateSet;
    /**
     * Lets only one birthday update run at a time; requestBirthday resets it on every path it can
     * end on.
     */
    boolean isRequestOver = true;
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int mothofyear, int dayofmonth) {
            if (isRequestOver) {
                isRequestOver = false;
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, mothofyear);
                calendar.set(Calendar.DAY_OF_MONTH, dayofmonth);
                // Month is zero-based, hence the +1, and no zero padding is applied: picking 5
                // March 1990 gives "1990-3-5". The parse pattern in showDatePickerDialog still
                // reads this form.
                final String date = year + "-" + (mothofyear + 1) + "-" + dayofmonth;
                requestBirthday(date);
            }
        }

    };

    /**
     * Sends only a changed birthday. Equality with the stored string ends early and also frees the
     * isRequestOver flag. The request carries auth, the date and the RSA encrypt marker, and the
     * row and UserInfo change only on an OK response.
     */
    private void requestBirthday(final String birthday) {
        if (birthday.equals(UserInfo.getInstance().getBirthday())) {
            isRequestOver = true;
            return;
        }
        Map<String, String> maps = new HashMap<>();
        maps.put("auth", UserInfo.getInstance().getAuth());
        maps.put("birthday", birthday);
        maps.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);
        // Uses the same URL id as the love, education, nickname, email, phone and gender updates;
        // only the field placed in the map differs.
        ToolHttp.dopost(this, maps, HttpUrl.getInstance().getUrl(1019), new IHttpRequest() {

            @Override
            public void onSucess(String response) {
                if (ToolJson.isResponseOK(response)) {
                    // The loading dialog is dismissed here only on the OK branch.
                    ToolDialog.dismissDialog();
                    ToolDialog.ShowToast(getApplicationContext(), "添加年龄成功");
                    ActPerson.this.birthday.setText(birthday);
                    UserInfo.getInstance().setBirthday(birthday);
                } else {
                    ToolDialog.ShowToast(getApplicationContext(), ToolJson.getResponseMessage(response));
                }
                isRequestOver = true;
            }

            @Override
            public void onError(String message) {
                ToolDialog.ShowToast(ActPerson.this, message);
                isRequestOver = true;
            }

        });
    }

    /**
     * Skips the request only when the value is non-empty and equal to the stored one, so an empty
     * value is always sent.
     */
    private void requestLove(final String love) {
        if (!TextUtils.isEmpty(love) && love.equals(UserInfo.getInstance().getLove())) {
            return;
        }
        Map<String, String> maps = new HashMap<>();
        maps.put("auth", UserInfo.getInstance().getAuth());
        maps.put("love", love);
        maps.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);
        ToolHttp.dopost(this, maps, HttpUrl.getInstance().getUrl(1019), new IHttpRequest() {

            @Override
            public void onSucess(String response) {
                if (ToolJson.isResponseOK(response)) {
                    ToolDialog.dismissDialog();
                    ToolDialog.ShowToast(getApplicationContext(), "添加情感成功");
                    loveValue.setText(love);
                    UserInfo.getInstance().setLove(love);
                } else {
                    ToolDialog.ShowToast(getApplicationContext(), ToolJson.getResponseMessage(response));
                }
            }

            @Override
            public void onError(String message) {
                ToolDialog.ShowToast(ActPerson.this, message);
            }

        });
    }

    /**
     * Skips the request when the picked education equals the stored one, and otherwise posts it
     * like the other profile fields.
     */
    private void requestEducation(final String education) {
        if (education.equals(UserInfo.getInstance().getEducation())) {
            return;
        }
        Map<String, String> maps = new HashMap<>();
        maps.put("auth", UserInfo.getInstance().getAuth());
        maps.put("education", education);
        maps.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);
        ToolHttp.dopost(this, maps, HttpUrl.getInstance().getUrl(1019), new IHttpRequest() {

            @Override
            public void onSucess(String response) {
                if (ToolJson.isResponseOK(response)) {
                    ToolDialog.dismissDialog();
                    ToolDialog.ShowToast(getApplicationContext(), "添加教育信息成功");
                    ActPerson.this.education.setText(education);
                    UserInfo.getInstance().setEducation(education);
                } else {
                    ToolDialog.ShowToast(getApplicationContext(), ToolJson.getResponseMessage(response));
                }
            }

            @Override
            public void onError(String message) {
                ToolDialog.ShowToast(ActPerson.this, message);
            }

        });
    }

    /**
     * Posts only auth and the encrypt marker. On success it clears the stored WeChat id; status
     * "4" shows the server message in a one-button dialog, and any other failure shows a toast.
     */
    private void requestUnbindWechat() {
        Map<String, String> maps = new HashMap<>();
        maps.put("auth", UserInfo.getInstance().getAuth());
        maps.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);

        ToolHttp.dopost(this, maps, HttpUrl.getInstance().getUrl(1080), new IHttpRequest() {

            @Override
            public void onSucess(String response) {
                if (ToolJson.isResponseOK(response)) {
                    ToolDialog.dismissDialog();
                    ToolDialog.ShowToast(getApplicationContext(), "解绑微信成功");
                    // Cleared before the delayed repaint so initeLayoutWX takes its unbound
                    // branch.
                    UserInfo.getInstance().setWx_id("");
                    wechatTips.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            initeLayoutWX("");
                        }
                    }, 100);
                } else if ("4".equals(JSONUtils.getStatus(response))) {
                    ToolDialog.showOneBtnDialog(JSONUtils.getMessage(response), getActivity(), "我知道了", null);
                } else {
                    ToolDialog.ShowToast(getApplicationContext(), ToolJson.getResponseMessage(response));
                }

            }

            @Override
            public void onError(String message) {
                ToolDialog.ShowToast(ActPerson.this, message);
            }

        });
    }

    /**
     * GET request whose "data" field is read as the WeChat nickname. Every failure path repaints
     * with an empty nickname, so the row still reflects bound or unbound from the stored WeChat
     * id.
     */
    private void requestWXNickname() {
        Map<String, String> maps = new HashMap<>();
        maps.put("auth", UserInfo.getInstance().getAuth());

        ToolHttp.doget(maps, HttpUrl.getInstance().getUrl(1099), new IHttpRequest() {

            @Override
            public void onSucess(String response) {
                if (ToolJson.isResponseOK(response)) {
                    JSONObject object = JSONUtils.formatJSONObject(response);
                    String wxNickname = object.optString("data");
                    initeLayoutWX(wxNickname);
                } else {
                    initeLayoutWX("");
                }
            }

            @Override
            public void onError(String message) {
                initeLayoutWX("");
            }

        });
    }

    /**
     * The stored gender string is parsed to an int: 1 shows 男 with the boy icon, 2 shows 女 with
     * the girl icon, and any other value shows 未知 with a transparent image.
     */
    private void initMaleAndFemale() {
        int male = StringUtils.praseToInt(UserInfo.getInstance().getGender());
        if (male == 1) {
            tvMale.setText("男");
            imgMale.setImageResource(R.drawable.icon_pop_boy);
        } else if (male == 2) {
            tvMale.setText("女");
            imgMale.setImageResource(R.drawable.icon_pop_girl);
        } else {
            tvMale.setText("未知");
            imgMale.setImageResource(R.color.tool_touming);
        }
    }

    /**
     * Reached only from sign-out for login type "5" accounts that have a phone or WeChat bound. It
     * offers a new account, which clears the session and opens login, or a return to the
     * device-registered account through quick registration.
     */
    private Dialog showExchangeDialog() {

        View exchangeAccountView =
                LayoutInflater.from(getActivity()).inflate(R.layout.dialog_exchange_account_layout, null);
        final Dialog dialog;
        dialog = new Dialog(getActivity(), R.style.Theme_ToolCustomDialog);
        dialog.setContentView(exchangeAccountView);

        TextView newAccount = (TextView) exchangeAccountView.findViewById(R.id.new_account);
        TextView systemAccount = (TextView) exchangeAccountView.findViewById(R.id.system_account);

        // 注册新账号
        newAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                UserInfo.getInstance().clear();
                UmengUtils.onProfileSignOff();
                ActLogin.startLogin(getActivity());
            }
        });

        // 切换到原来的设备号的账号
        systemAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The session is cleared before quick registration starts, so it is gone even if
                // registration then fails.
                UserInfo.getInstance().clear();
                UmengUtils.onProfileSignOff();
                ToolDialog.showLoadingDialog(getActivity(), "请求中...");
                QuickRegisterUtils.quickRegister(getActivity(), new IHttpRequest() {
                    @Override
                    public void onSucess(String response) {
                        // The exchange dialog closes only when a response arrives; on a network
                        // error it stays open for another try.
                        dialog.dismiss();
                        ToolDialog.dismissDialog();
                        if (ToolJson.isResponseOK(response)) {
                            // Opens the home screen with argument 1 once the quick-registered
                            // account is active.
                            PageJumpUtils.gotoTabHomeActivity(getActivity(), 1);
                        } else {
                            ToolDialog.ShowToast(getActivity(), ToolJson.getResponseMessage(response));
                        }
                    }

                    @Override
                    public void onError(String message) {
                        ToolDialog.dismissDialog();
                        ToolDialog.ShowToast(getActivity(), ToolJson.getResponseMessage(message));
                    }
                });
            }
        });

        dialog.show();
        return dialog;
    }

    /**
     * A phone counts as bound when Tools.getPhoneString yields non-empty text. Runs again after
     * email or phone changes and after BindPhoneActivity returns, re-reading UserInfo and
     * re-attaching the same listeners each time.
     */
    private void initeMailAndPhone() {
        mobile = UserInfo.getInstance().getMobile();
        findViewById(R.id.layout_phone).setOnClickListener(this);
        if (TextUtils.isEmpty(Tools.getPhoneString(mobile))) {
            tvPhone.setText("点击绑定");
            tvPhone.setTextColor(getResources().getColor(R.color.tool_blue));
            unbindTips.setVisibility(View.GONE);
        } else {
            tvPhone.setText(Tools.getPhoneString(mobile));
            tvPhone.setTextColor(getResources().getColor(R.color.tool_gray_dark));
            unbindTips.setVisibility(View.VISIBLE);
        }
        email = UserInfo.getInstance().getEmail();
        findViewById(R.id.layout_email).setOnClickListener(this);
        if (TextUtils.isEmpty(email)) {
            tvEmail.setText("点击绑定");
            tvEmail.setTextColor(getResources().getColor(R.color.tool_blue));
        } else {
            tvEmail.setText(email);
            tvEmail.setTextColor(getResources().getColor(R.color.tool_gray_dark));
        }
    }

    /**
     * Bound state comes only from the stored WeChat id; the nickname just adds text to the bound
     * label, and an empty nickname gives plain "已绑定".
     */
    private void initeLayoutWX(String wxNickname) {
        if (TextUtils.isEmpty(UserInfo.getInstance().getWx_id())) {
            wechatTips.setText("未绑定");
            tv_wechat.setText("点击绑定");
            tv_wechat.setTextColor(getResources().getColor(R.color.tool_blue));
        } else {
            if (!TextUtils.isEmpty(wxNickname)) {
                wechatTips.setText("昵称：" + wxNickname + "(已绑定)");
            } else {
                wechatTips.setText("已绑定");
            }

            tv_wechat.setText("点击解绑");
            tv_wechat.setTextColor(getResources().getColor(R.color.tool_blue));

        }

    }

    /**
     * QQ row shows only bound or unbound, based on whether a QQ id is stored.
     */
    private void initeLayoutQQ() {
        findViewById(R.id.layout_qq).setOnClickListener(this);
        TextView tv_qq = (TextView) findViewById(R.id.tv_qq);
        if (TextUtils.isEmpty(UserInfo.getInstance().getQq_id())) {
            tv_qq.setText("点击绑定");
            tv_qq.setTextColor(getResources().getColor(R.color.tool_blue));
        } else {
            tv_qq.setText("已绑定");
            tv_qq.setTextColor(getResources().getColor(R.color.tool_gray_dark));
        }
    }

    /**
     * Unless the launching intent carries from=1, brings TabHomeActivity forward with
     * FLAG_ACTIVITY_REORDER_TO_FRONT, which reuses an instance already in the task, and then
     * finishes this screen.
     */
    @Override
    public void onBackPressed() {
        if (getIntent().getIntExtra("from", 0) != 1) {
            Intent mainIntent = new Intent(getApplicationContext(), TabHomeActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(mainIntent);
        }
        finish();
    }

    /**
     * QQ login results are forwarded before the resultCode check, because the Tencent SDK needs
     * cancelled results too. After that, only RESULT_OK is handled: code 0 is the avatar picker, 1
     * the SMS verification and 2 BindPhoneActivity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (platform != null && platform.isForQQLogin()) {
            Tencent.onActivityResultData(requestCode, resultCode, data, platform.uiListener);
            return;
        }

        if (resultCode != RESULT_OK) {
            return;
        }
        Map<String, String> maps;
        switch (requestCode) {
            case 0:
                Log.i("xx","User.getInstance().getAvatar():" + UserInfo.getInstance().getAvatar());
                // Both caches are cleared so loadImage downloads again instead of returning a
                // cached bitmap for the same avatar URL.
                ImageLoader.getInstance().clearMemoryCache();
                ImageLoader.getInstance().clearDiskCache();
                initTitleImage();
                break;
            case 1:

                // The mobile field was set by onlickListenerChangePhone before the SMS screen
                // opened, and it is sent here as username.
                operType = 2;
                maps = new HashMap<>();
                maps.put("auth", UserInfo.getInstance().getAuth());
                maps.put("username", mobile);
                maps.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);
                ToolHttp.dopost(this, maps, HttpUrl.getInstance().getUrl(1019), new IHttpRequest() {

                    @Override
                    public void onSucess(String response) {
                        try {
                            Map<String, Object> map = ToolJson.getMapByJson(response);
                            // A missing status or message key throws, and the catch turns that
                            // into the generic service error toast.
                            if (Integer.valueOf(map.get(Constants.RESULT_STATUS).toString()) == 0) {
                                ToolDialog.dismissDialog();
                                ToolDialog.ShowToast(ActPerson.this, "绑定手机号成功");
                                UserInfo.getInstance().setMobile(mobile);
                                initeMailAndPhone();
                                // Once a phone is bound, the invite lookup by phone number can
                                // run.
                                getInvite();
                            } else {
                                ToolDialog.ShowToast(ActPerson.this, map.get(Constants.RESULT_MESSAGE).toString());
                            }
                        } catch (Exception e) {
                            ToolDialog.ShowToast(ActPerson.this, OkRequest.error_service);
                        }
                    }

                    @Override
                    public void onError(String message) {
                        ToolDialog.ShowToast(ActPerson.this, message);
                    }

                });
                break;
            case 2:
                initeMailAndPhone();
                break;
            default:
                break;
        }
    }

    /**
     * Runs only while no invite is stored, meaning empty or "0". It asks the server for an invite
     * linked to the phone number and, if a usable one comes back, forwards it to requestAwards.
     * All failures are silent.
     */
    private void getInvite() {
        if (TextUtils.isEmpty(UserInfo.getInstance().getInvite()) || UserInfo.getInstance().getInvite().equals("0")) {
            Map<String, String> maps = new HashMap<>();
            maps.put("tel", UserInfo.getInstance().getMobile());

            ToolHttp.doHtml(this, maps, HttpUrl.getInstance().getUrl(1051), new IHttpRequest() {
                @Override
                public void onSucess(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int status = jsonObject.optInt("status");
                        if (status == 0) {
                            // If "data" is absent, the resulting NullPointerException is caught
                            // and only logged.
                            String invite = jsonObject.optJSONObject("data").optString("invite");
                            if (!TextUtils.isEmpty(invite) && !invite.equals("0")) {
                                // 请求绑定邀请
                                requestAwards(invite);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String message) {

                }
            });
        }
    }

    /**
     * Sends the invite only when the channel yields a non-empty getYQM value. A status-0 reply
     * stores the invite, which stops getInvite from repeating the lookup.
     */
    private void requestAwards(final String invite) {
        if (!TextUtils.isEmpty(ChannelUtil.getYQM(getApplicationContext()))) {
            Map<String, String> maps = new HashMap<>();
            maps.put("auth", UserInfo.getInstance().getAuth());
            maps.put("invite", invite);
            maps.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);

            ToolHttp.dopost(getActivity() , maps, HttpUrl.getInstance().getUrl(1023), new IHttpRequest() {

                @Override
                public void onSucess(String response) {
                    try {
                        JSONObject result = new JSONObject(response);
                        int status = result.optInt("status");
                        if (status == 0) {
                            // 请求成功
                            UserInfo.getInstance().setInvite(invite);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String error) {

                }
            });
        }
    }

    /**
     * Loads the current avatar URL and sets a circular copy of the bitmap; a failed or cancelled
     * load leaves the existing image in place.
     */
    private void initTitleImage() {
        ImageLoader.getInstance().loadImage(UserInfo.getInstance().getAvatar(), new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String arg0, View arg1) {
            }

            @Override
            public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

            }

            @Override
            public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                Bitmap bm = ToolImages.createCircleImage(arg2);
                imgIcon.setImageBitmap(bm);
            }

            @Override
            public void onLoadingCancelled(String arg0, View arg1) {

            }
        });
    }

    /**
     * Request code 0 routes the result to the avatar branch of onActivityResult.
     */
    OnClickListener oclickListenerlayout_icon = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            Intent intent = new Intent(getApplicationContext(), ActSelectHead.class);
            intent.putExtra("changeicon", true);
            startActivityForResult(intent, 0);
        }
    };

    /**
     * Copies the invite code to the clipboard and confirms with a toast.
     */
    OnClickListener oclickListenerlayout_yaoqingma = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            Tools.copy(getApplicationContext(),  UserInfo.getInstance().getExpand());
            ToolDialog.ShowToast(getApplicationContext(), "已复制邀请码");
        }
    };

    /**
     * Seeds the edit dialog with the nickname currently shown.
     */
    OnClickListener oclickListenerlayout_nichen = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            ToolDialog.showEditTextDialog(ActPerson.this, tvNicheng.getText().toString(),
                    onlickListenerChangeNicheng, 12, "请输入昵称");
        }
    };

    /**
     * The dialog hands the entered text back through the clicked view's tag; nickName holds it
     * until the response decides whether the row and UserInfo change.
     */
    ToolDialog.IDialogOkOnlickListener onlickListenerChangeNicheng = new ToolDialog.IDialogOkOnlickListener() {
        @Override
        public void onclick(View arg0) {
            operType = 0;
            nickName = arg0.getTag().toString();
            Map<String, String> map = new HashMap<>();
            map.put("auth", UserInfo.getInstance().getAuth());
            map.put("nickname", nickName);
            map.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);
            ToolHttp.dopost(ActPerson.this, map, HttpUrl.getInstance().getUrl(1019), new IHttpRequest() {

                @Override
                public void onSucess(String response) {
                    try {
                        Map<String, Object> map = ToolJson.getMapByJson(response);
                        if (Integer.valueOf(map.get(Constants.RESULT_STATUS).toString()) == 0) {
                            ToolDialog.dismissDialog();
                            ToolDialog.ShowToast(ActPerson.this, "修改昵称成功");
                            tvNicheng.setText(nickName);
                            UserInfo.getInstance().setNickname(nickName);
                        } else {
                            ToolDialog.ShowToast(ActPerson.this, map.get(Constants.RESULT_MESSAGE).toString());
                        }
                    } catch (Exception e) {
                        ToolDialog.ShowToast(ActPerson.this, OkRequest.error_service);
                    }
                }

                @Override
                public void onError(String message) {
                    ToolDialog.ShowToast(ActPerson.this, message);
                }

            });
        }
    };

    /**
     * Rejects empty or malformed addresses with a toast and otherwise asks for confirmation. The
     * bold span starts at offset 11, the length of the question "您确定要绑定此邮箱吗?", so the blank lines
     * and the address are bold.
     */
    ToolDialog.IDialogOkOnlickListener onlickListenerChangeEmail = new ToolDialog.IDialogOkOnlickListener() {
        @Override
        public void onclick(View arg0) {
            email = arg0.getTag().toString();
            if (TextUtils.isEmpty(email)) {
                ToolDialog.ShowToast(getApplicationContext(), "请输入邮箱地址");
                return;
            } else if (!Tools.checkMail(email)) {
                ToolDialog.ShowToast(getApplicationContext(), "邮箱地址输入不正确");
                return;
            }
            SpannableString spannableString = new SpannableString("您确定要绑定此邮箱吗?\n\n  " + email);
            StyleSpan span = new StyleSpan(Typeface.BOLD);// 粗体

            spannableString.setSpan(span, 11, spannableString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            ToolDialog.showTwoBtnDialog(spannableString, ActPerson.this, "确认邮箱", onlickListenerChangeEmailOK);
        }
    };

    /**
     * Sends the confirmed email as username; on status 0 it stores it and repaints the email and
     * phone rows.
     */
    ToolDialog.IDialogOkOnlickListener onlickListenerChangeEmailOK = new ToolDialog.IDialogOkOnlickListener() {
        @Override
        public void onclick(View arg0) {
            operType = 1;
            Map<String, String> map = new HashMap<>();
            map.put("auth", UserInfo.getInstance().getAuth());
            map.put("username", email);
            map.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);
            ToolHttp.dopost(ActPerson.this, map, HttpUrl.getInstance().getUrl(1019), new IHttpRequest() {

                @Override
                public void onSucess(String response) {
                    try {
                        Map<String, Object> map = ToolJson.getMapByJson(response);
                        if (Integer.valueOf(map.get(Constants.RESULT_STATUS).toString()) == 0) {
                            ToolDialog.dismissDialog();
                            ToolDialog.ShowToast(ActPerson.this, "绑定邮箱成功");
                            UserInfo.getInstance().setEmail(email);
                            initeMailAndPhone();
                        } else {
                            ToolDialog.ShowToast(ActPerson.this, map.get(Constants.RESULT_MESSAGE).toString());
                        }
                    } catch (Exception e) {
                        ToolDialog.ShowToast(ActPerson.this, OkRequest.error_service);
                    }
                }

                @Override
                public void onError(String message) {
                    ToolDialog.ShowToast(ActPerson.this, message);
                }

            });
        }
    };

    /**
     * Keeps the entered number in mobile and posts it to the phone-check URL. Whatever body
     * reaches onSucess leads to the confirmation dialog, which reads the number back.
     */
    ToolDialog.IDialogOkOnlickListener onlickListenerChangePhone = new ToolDialog.IDialogOkOnlickListener() {
        @Override
        public void onclick(View arg0) {
            mobile = arg0.getTag().toString();
            ToolDialog.dismissDialog();

            Map<String, String> map = new HashMap<>();
            map.put("mobile", mobile);
            map.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);
            ToolHttp.dopost(ActPerson.this, map, HttpUrl.getInstance().getUrl(1022), new IHttpRequest() {

                @Override
                public void onSucess(String response) {
                    try {
                        String msg = "我们将发送验证码短信到这个号码\n\n+86 " + Tools.getPhoneString(mobile);

                        SpannableString spannableString = new SpannableString(msg);
                        StyleSpan span = new StyleSpan(Typeface.BOLD);// 粗体

                        // Offset 17 is the 15-character sentence plus the two newlines, so the
                        // bold span covers "+86 " and the formatted number.
                        spannableString.setSpan(span, 17, spannableString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        ToolDialog.showTwoBtnDialog(spannableString, ActPerson.this, "确认手机号码",
                                onclickSendmsg);
                    } catch (Exception e) {
                        ToolDialog.ShowToast(ActPerson.this, OkRequest.error_service);
                    }
                }

                @Override
                public void onError(String message) {
                    ToolDialog.ShowToast(ActPerson.this, message);
                }

            });

        }
    };

    /**
     * Opens the SMS verification screen with the number and type 1 under request code 1, whose OK
     * result makes onActivityResult save the phone.
     */
    ToolDialog.IDialogOkOnlickListener onclickSendmsg = new ToolDialog.IDialogOkOnlickListener() {
        @Override
        public void onclick(View arg0) {
            ToolDialog.dismissDialog();
            ToolDialog.dismissDialog();
            Intent intent = new Intent();
            intent.putExtra("phone", mobile);
            intent.putExtra("type", 1);
            intent.setClass(ActPerson.this, ActMSMMob.class);
            ActPerson.this.startActivityForResult(intent, 1);
        }
    };

    /**
     * The row's name decides the code sent, "男" giving "1" and anything else "2". Choosing the
     * gender already stored ends with a toast and sends nothing.
     */
    OnItemClickListener listenerChangeMale = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            dialogCreate.dismiss();
            String gender;
            if (listMales.get(position).get("name").toString().equals("男"))
                gender = "1";
            else
                gender = "2";
            if (gender.equals(UserInfo.getInstance().getGender())) {
                ToolDialog.ShowToast(getApplicationContext(), "性别相同，无需修改");
                return;
            }
            operType = 3;
            index = position;
            Map<String, String> map = new HashMap<>();
            map.put("auth", UserInfo.getInstance().getAuth());
            map.put("gender", gender);
            map.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);
            ToolHttp.dopost(ActPerson.this, map, HttpUrl.getInstance().getUrl(1019), new IHttpRequest() {

                @Override
                public void onSucess(String response) {
                    ToolDialog.dismissDialog();
                    if (!ToolJson.isResponseOK(response)) {
                        ToolDialog.ShowToast(getApplicationContext(), ToolJson.getResponseMessage(response));
                        return;
                    }
                    ToolDialog.ShowToast(getApplicationContext(), "修改性别成功");
                    // Guard before reading listMales back by the saved index.
                    if (listMales == null || listMales.size() == 0)
                        return;
                    Map<String, Object> map = listMales.get(index);
                    tvMale.setText(map.get("name").toString());
                    // The icon was stored as a boxed resource id, so it is recovered through
                    // toString and Integer.valueOf.
                    imgMale.setImageResource(Integer.valueOf(map.get("icon").toString()));
                    String male = map.get("name").toString().equals("男") ? "1" : "2";
                    UserInfo.getInstance().setGender(male);
                }

                @Override
                public void onError(String message) {
                    ToolDialog.ShowToast(ActPerson.this, message);
                }

            });

        }
    };

    OnClickListener oclickListenerlayout_male = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            showMaleDialog();
        }
    };

    /**
     * A new dialog and adapter are made on every tap, and dialogCreate always points to the latest
     * one.
     */
    private void showMaleDialog() {
        if (listMales == null)
            initListMale();
        View view = LayoutInflater.from(this).inflate(R.layout.tool_dialog_select, null);
        ListView list = (ListView) view.findViewById(R.id.list);
        list.setAdapter(new MaleAdapter(listMales));
        list.setOnItemClickListener(listenerChangeMale);
        dialogCreate = new Dialog(this, R.style.Theme_ToolCustomDialog);
        dialogCreate.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        dialogCreate.show();
    }

    /**
     * Adapter over the gender maps: each row shows the "name" and "icon" entries and keeps its map
     * as the view tag; recycled views are reused.
     */
    class MaleAdapter extends BaseAdapter {
        private List<Map<String, Object>> list;

        public MaleAdapter(List<Map<String, Object>> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int arg0) {
            return list.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            TextView text;
            ImageView img;
            if (arg1 == null) {
                arg1 = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_list_simple, null);
            }
            text = (TextView) arg1.findViewById(R.id.text1);
            img = (ImageView) arg1.findViewById(R.id.imageView1);
            Map<String, Object> map = list.get(arg0);
            text.setText(map.get("name").toString());
            img.setImageResource(Integer.valueOf(map.get("icon").toString()));
            arg1.setTag(map);
            return arg1;
        }

    }

    /**
     * Entry order sets the positions the item listener receives: 0 for 男 and 1 for 女.
     */
    private void initListMale() {
        listMales = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        map.put("name", "男");
        map.put("icon", R.drawable.icon_pop_boy);
        listMales.add(map);
        map = new HashMap<>();
        map.put("name", "女");
        map.put("icon", R.drawable.icon_pop_girl);
        listMales.add(map);
    }

    /**
     * Opens the password change screen; the button is hidden unless the login type is "0".
     */
    OnClickListener oclickListenerbtn_changepassword = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            Intent intent = new Intent(getApplication(), ActChangePassword.class);
            ActPerson.this.startActivity(intent);
        }
    };

    OnClickListener oclickListenerbtn_signout = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            // Login type "5" marks a temporary device account, as the inline note says. With
            // neither phone nor WeChat bound it warns that the account can only be reached again
            // by quick login before signing out. Otherwise it offers the exchange dialog.
            if ("5".equals(UserInfo.getInstance().getLoginType())) {
                // 临时用户
                if (TextUtils.isEmpty(UserInfo.getInstance().getMobile())
                        && TextUtils.isEmpty(UserInfo.getInstance().getWx_id())) {
                    ToolDialog.showTwoBtnDialog(Html.fromHtml("亲，你当前使用的是手机设备注册的临时账户，退出后可以通过“快速登录”返回当前账户。" +
                                    " <br><br>  " +
                                    "如果更换设备，请需要先绑定手机号或者微信，这样才能登录当前账户。"),
                            ActPerson.this.getActivity(), "温馨提示", "确 定", "取 消",
                            new ToolDialog.IDialogOkOnlickListener() {
                                @Override
                                public void onclick(View view) {
                                    UserInfo.getInstance().clear();
                                    UmengUtils.onProfileSignOff();
                                    ActLogin.startLogin(getActivity());
                                }
                            }, null);
                } else {
                    showExchangeDialog();
                }
            } else {
                ToolDialog.IDialogOkOnlickListener listener = new ToolDialog.IDialogOkOnlickListener() {
                    @Override
                    public void onclick(View arg0) {
                        String logintype = UserInfo.getInstance().getLoginType();
                        if (logintype.equals("1")) {
                        } else if (logintype.equals("2")) {
                        }
                        // Every confirmed sign-out clears UserInfo, signs out the analytics
                        // profile and opens the login screen.
                        UserInfo.getInstance().clear();
                        UmengUtils.onProfileSignOff();
                        ActLogin.startLogin(getActivity());
                    }
                };

                ToolDialog.showTwoBtnDialog("您确定要退出登录吗？", ActPerson.this, listener);
            }
        }
    };

    /**
     * Handles the rows that use the activity as listener. Email and phone rows either start a
     * binding or act on the existing value. The QQ and WeChat rows start a third-party login when
     * nothing is bound.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_email:
                email = UserInfo.getInstance().getEmail();
                if (TextUtils.isEmpty(email)) {
                    ToolDialog.showEmailEditTextDialog(this, "输入邮箱地址", onlickListenerChangeEmail);
                    EventUtils.onEvent(getActivity(), "personal_info_bind_email");
                } else {
                    Tools.copy(getApplicationContext(), email);
                    ToolDialog.ShowToast(getApplicationContext(), "已复制邮箱");
                }
                break;
            case R.id.layout_phone:
                mobile = UserInfo.getInstance().getMobile();
                // Phone bound state uses the same getPhoneString test as initeMailAndPhone, so the
                // row text and this branch agree.
                if (TextUtils.isEmpty(Tools.getPhoneString(mobile))) {
                    ToolDialog.showPhoneEditTextDialog(this, onlickListenerChangePhone);
                    EventUtils.onEvent(getActivity(), "personal_info_bind_telephone");
                } else {
                    // 解绑手机
                    Intent intent = new Intent();
                    intent.putExtra("telephone", mobile);
                    intent.setClass(getActivity(), BindPhoneActivity.class);
                    // Request code 2 makes onActivityResult repaint the email and phone rows when
                    // BindPhoneActivity returns OK.
                    startActivityForResult(intent, 2);
                    EventUtils.onEvent(getActivity(), "personal_info_unbind_telephone");
                }
                break;
            case R.id.layout_qq:
                if (TextUtils.isEmpty(UserInfo.getInstance().getQq_id())) {
                    ToolDialog.showLoadingDialog(this, "正在转入第三方登录...");
                    loginType = ThirdPlatform.TYPE_QQ;
                    isThirdLogin = true;
                    // The platform is created fresh for each attempt and must be given this
                    // listener before doLogin, or the callbacks below would not arrive.
                    platform = ThirdPlatform.getPlatFram(ThirdPlatform.NAME_QQ);
                    platform.setiPlatFormListener(this);
                    platform.doLogin(this);
                    EventUtils.onEvent(getActivity(), "personal_info_bind_qq");
                } else {
                    ToolDialog.ShowToast(getApplicationContext(), "QQ账号已绑定");
                }
                break;
            case R.id.layout_wechat:
                if (TextUtils.isEmpty(UserInfo.getInstance().getWx_id())) {
                    ToolDialog.showLoadingDialog(this, "正在转入第三方登录...");
                    loginType = ThirdPlatform.TYPE_WX;
                    isThirdLogin = true;
                    platform = ThirdPlatform.getPlatFram(ThirdPlatform.NAME_WX);
                    platform.setiPlatFormListener(this);
                    platform.doLogin(this);
                    EventUtils.onEvent(getActivity(), "personal_info_bind_wechat");
                } else {
                    // A bound WeChat account is only unbound after the user confirms in this
                    // dialog.
                    DialogUtils.showDialog(getActivity(), "解除微信绑定，将不能进行微信提现，是否解绑？", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            requestUnbindWechat();
                        }
                    }, null);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Code "11" shows the server's HTML message with a switch-login choice that opens ActLogin
     * under request code 100, which has no case of its own in onActivityResult. Other errors show
     * the message, or the generic service error when the message is empty.
     */
    @Override
    public void onLoiginEroor(String code, String msg) {
        if ("11".equals(code)) {
            ToolDialog.showTwoBtnDialog(Html.fromHtml(msg), getActivity(), "温馨提示",
                    "切换登录", "取 消", new ToolDialog.IDialogOkOnlickListener() {
                        @Override
                        public void onclick(View view) {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), ActLogin.class);
                            intent.putExtra("loginresult", "true");
                            getActivity().startActivityForResult(intent, 100);
                        }
                    }, null);
        } else if (TextUtils.isEmpty(msg)) {
            ToolDialog.ShowToast(getApplicationContext(), OkRequest.error_service);
        } else {
            ToolDialog.ShowToast(getApplicationContext(), msg);
        }
    }

    @Override
    public void onLoginSucess() {

    }

    /**
     * Repaints the WeChat and QQ rows on the UI thread after a bind finishes, skipping the work
     * once the activity is finishing.
     */
    @Override
    public void onSucessDoFinish() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    requestWXNickname();
                    initeLayoutQQ();
                }
            });
        }
    }

    private boolean isThirdLogin = false;

    /**
     * The platform is released first on every path. A null user counts as a failed bind; otherwise
     * the third-party profile is posted with appid "2" and userkey, the MD5 of the user id joined
     * with loginType, and LoginUtils reports back through the ILoginView methods.
     */
    @Override
    public void onSucessLogin(ThirdUser thirdUser) {
        // 第三方登录成功

        if (platform != null) {
            platform.destoryPlatform();
        }

        if (thirdUser == null) {
            ToolDialog.dismissDialog();
            ToolDialog.ShowToast(this, "绑定失败！");
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("auth", UserInfo.getInstance().getAuth());
            params.put("userid", thirdUser.userid);
            params.put("nickname", thirdUser.nickname);
            params.put("avatar", thirdUser.avatar);
            params.put("gender", thirdUser.gender);
            params.put("appid", "2");
            params.put("logintype", loginType);
            params.put("userkey", Encrpty_MD5.getMd5(thirdUser.userid + loginType));
            params.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);
            LoginUtils.doLogin(this, params, this, loginType);
        }
    }

    /**
     * Cancel and error both release the platform and close the loading dialog opened when the bind
     * started.
     */
    @Override
    public void onCancleLogin() {
        if (platform != null) {
            platform.destoryPlatform();
        }
        ToolDialog.dismissDialog();
        ToolDialog.ShowToast(getApplicationContext(), "取消绑定");
    }

    @Override
    public void onError() {
        if (platform != null) {
            platform.destoryPlatform();
        }
        ToolDialog.dismissDialog();
        ToolDialog.ShowToast(getApplicationContext(), "绑定失败");
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a non-activity context. No "from"
     * extra is set, so pressing back then brings up TabHomeActivity.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, ActPerson.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
