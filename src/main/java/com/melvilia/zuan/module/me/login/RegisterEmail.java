/*
 * Fragment that collects an email, nickname, password and gender and submits them to create an
 * account. Three text watchers and the two gender taps set the four flags in bIsOk, and each
 * change goes through initButtonBack, which keeps the submit button unclickable until all four are
 * true. A nickname can be fetched from the server to prefill its field, either through load() or
 * the refresh icon. On a successful submit the returned data is stored in UserInfo and an invite
 * code from the channel may be redeemed. Every branch after that opens ActSelectHead and finishes
 * the host activity.
 */
package com.melvilia.zuan.module.me.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.ToolJson;
import com.melvilia.tool.Tools;
import com.melvilia.tool.channel.ChannelUtil;
import com.melvilia.tool.configure.Constants;
import com.melvilia.tool.getmobileinfo.IDKeyUtils;
import com.melvilia.tool.getmobileinfo.ToolMobile;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.tool.log.LD;
import com.melvilia.tool.view.EmailAutoCompleteTextView;
import com.melvilia.tool.view.EyeImageView;
import com.melvilia.zuan.R;
import com.melvilia.zuan.module.me.login.login.ActPerson;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.module.me.signin.ToolSign;
import com.melvilia.zuan.utils.HttpUrl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("InflateParams")
public class RegisterEmail extends Fragment {

    /**
     * Public fields; etNicheng is also read by load() to decide whether a server nickname is
     * needed.
     */
    public EditText etNicheng, etPassword;
    private View root;
    private ImageView imgMale, imgFamale;
    private Button btnOK;
    private EyeImageView imgEye;
    /**
     * Stays empty until a gender layout is tapped, and the submit handler rejects an empty value.
     */
    private String gender = "";
    private EmailAutoCompleteTextView etUser;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LD.i("RegisterEmail.onCreateView:" + this.isVisible());
        // Inflating with a null parent is what the InflateParams suppression covers; the root's
        // layout_* attributes are not resolved against container.
        root = inflater.inflate(R.layout.fragment_register_email, null);
        initView();
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Fetches a nickname only when the field is empty, so text the user typed or a name fetched
     * earlier is not overwritten.
     */
    public void load() {
        LD.i("RegisterEmail.onResume:" + this.isVisible());
        if (TextUtils.isEmpty(etNicheng.getText().toString()))
            loadNicheng();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("xx", "onDestroy");
    }

    /**
     * 邮箱、昵称、密码、性别是否已有效输入
     */
    private boolean[] bIsOk = {false, false, false, false};

    private void initView() {
        imgEye = root.findViewById(R.id.img_passowrd_eye);
        etPassword = root.findViewById(R.id.et_password);
        imgEye.setOnClickListener(onclickImageEye);
        // Sets the starting state that each eye tap flips through changeType.
        imgEye.setType(1);
        // Adds a separate watcher that only shows or hides the clear icon; the validity watchers
        // added below on the same fields run alongside it.
        addTextClear(R.id.et_user, R.id.img_delete_use);
        addTextClear(R.id.et_password, R.id.img_delete_password);
        btnOK = root.findViewById(R.id.btn_ok);
        btnOK.setOnClickListener(onclickBtnOK);
        // setOnClickListener makes a view clickable, so this call must come after it to leave the
        // button disabled while all flags start false.
        initButtonBack();

        etUser = root.findViewById(R.id.et_user);
        etNicheng = root.findViewById(R.id.et_nichen);
        etPassword = root.findViewById(R.id.et_password);
        root.findViewById(R.id.img_get_nicheng).setOnClickListener(onclickimg_get_nicheng);
        imgMale = root.findViewById(R.id.img_male);
        imgFamale = root.findViewById(R.id.img_female);
        root.findViewById(R.id.layout_male).setOnClickListener(onclicklayout_male);
        root.findViewById(R.id.layout_female).setOnClickListener(onclicklayout_female);
        etUser.addTextChangedListener(watcherEmail);
        etNicheng.addTextChangedListener(watcherNicheng);
        etPassword.addTextChangedListener(watcherPassword);

    }


    /**
     * Each tap requests a new name and replaces whatever the nickname field holds.
     */
    View.OnClickListener onclickimg_get_nicheng = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadNicheng();
        }
    };
    View.OnClickListener onclicklayout_male = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            imgMale.setImageResource(R.drawable.male_boy_1);
            imgFamale.setImageResource(R.drawable.male_girl);
            // Swaps both icons so only the chosen one is highlighted; there is no way back to "no
            // gender".
            gender = "男";
            bIsOk[3] = true;
            initButtonBack();
        }
    };
    View.OnClickListener onclicklayout_female = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            imgFamale.setImageResource(R.drawable.male_girl_1);
            imgMale.setImageResource(R.drawable.male_boy);
            gender = "女";
            bIsOk[3] = true;
            initButtonBack();
        }
    };
    View.OnClickListener onclickImageEye = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EyeImageView eyeImageView = (EyeImageView) v;
            // The toggle happens before getType, so the value read is the new state: 0 masks the
            // password and any other value shows it as plain text.
            imgEye.changeType();
            int type = eyeImageView.getType();
            if (type == 0) {
                etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                etPassword.setInputType(InputType.TYPE_CLASS_TEXT);
            }
            // Changing the input type moves the cursor, so it is put back at the end; an empty
            // field is skipped.
            String input = etPassword.getText().toString();
            if (!TextUtils.isEmpty(input)) {
                etPassword.setSelection(input.length());
            }
        }
    };
    View.OnClickListener onclickBtnOK = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Checked in order: empty email, empty nickname, empty gender, email format, then
            // checkPswd, which also rejects an empty password. The first failure shows a toast and
            // sends nothing. This re-check uses the text at click time, not the watcher flags.
            final String username = etUser.getText().toString(), nicheng = etNicheng.getText().toString(),
                    pawssowrd = etPassword.getText().toString();
            if (TextUtils.isEmpty(username)) {
                ToolDialog.ShowToast(getActivity(), "请输入邮箱");
            } else if (TextUtils.isEmpty(nicheng)) {
                ToolDialog.ShowToast(getActivity(), "请输入昵称");
            } else if (TextUtils.isEmpty(gender)) {
                ToolDialog.ShowToast(getActivity(), "请选择性别");
            } else if (!Tools.checkMail(username)) {
                ToolDialog.ShowToast(getActivity(), "请输入正确邮箱地址");
            } else if (!Tools.checkPswd(pawssowrd)) {
                ToolDialog.ShowToast(getActivity(), "请输入6~12密码");
            } else {
                Map<String, String> param = new HashMap<>();
                param.put("email", username);
                param.put("nickname", nicheng);
                param.put("password", pawssowrd);
                // "男" is sent as "1" and any other non-empty value as "2".
                param.put("gender", gender.equals("男") ? "1" : "2");

                param.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);

                param.put("idkey", IDKeyUtils.getIDkey(getActivity()));
                ToolHttp.dopost(getActivity(), param, HttpUrl.getInstance().getUrl(1007), new IHttpRequest() {
                    @Override
                    public void onSucess(String result) {
                        try {
                            Map map = ToolJson.getMapByJson(result);
                            // The status is read as a string, trimmed and parsed; a missing or
                            // non-numeric status throws and ends in the catch with the busy toast.
                            int flag = Integer.valueOf(map.get(Constants.RESULT_STATUS).toString().trim());
                            if (flag == 0) {
                                ToolDialog.ShowToast(getActivity(), "注册成功");
                                Map data = (Map) map.get("data");
                                // initUser must run first, because getUid below and getAuth inside
                                // requestAwards read the user it stores.
                                UserInfo.getInstance().initUser(data);
                                ToolSign.syncSignNotice();
                                ToolMobile.uploadMobileInfoInThread(getActivity(), UserInfo.getInstance().getUid());
                                requestAwards();
                            } else {
                                // A non-zero status shows the server's own message and keeps the
                                // form open.
                                ToolDialog.ShowToast(getActivity(), map.get(Constants.RESULT_MESSAGE).toString());
                            }
                        } catch (Exception e) {
                            ToolDialog.ShowToast(getActivity(), "服务器忙，请稍后再试...");
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        ToolDialog.ShowToast(getActivity(), "服务器忙，请稍后再试...");
                    }
                });


            }
        }
    };

    //注册完成后，获取奖励信息，获取完成后跳转至选择头像界面
    private void requestAwards() {
        // The "YQM" prefix is stripped. For example, "YQM123" becomes "123" and is sent as the
        // invite, while an empty code or "0" goes straight to head selection with no request.
        String yqm = ChannelUtil.getYQM(getActivity());
        if (!TextUtils.isEmpty(yqm))
            yqm = yqm.replace("YQM", "");
        if (TextUtils.isEmpty(yqm) || yqm.equals("0")) {
            startSelectHead();
            return;
        }
        yqm = yqm.replace("YQM", "");
        final String fyqm = yqm;
        Map<String, String> param = new HashMap<String, String>();
        param.put("auth", UserInfo.getInstance().getAuth());
        param.put("invite", yqm);
        param.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);
        ToolHttp.dopost(getActivity(), param, HttpUrl.getInstance().getUrl(1023), new IHttpRequest() {
            @Override
            public void onSucess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // The invite is stored only when the server reports status 0; the finally
                    // block navigates on success, failure or a parse exception.
                    if (json.optInt("status") == 0) {
                        UserInfo.getInstance().setInvite(fyqm);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    startSelectHead();
                }

            }

            @Override
            public void onError(String msg) {
                startSelectHead();
            }
        });
    }

    //跳转至选择头像界面
    private void startSelectHead() {
        // The isRegister extra marks the launch as coming from sign-up, and finishing the host
        // means back does not return to this form.
        Intent intent = new Intent(getActivity(), ActSelectHead.class);
        intent.putExtra("isRegister", true);
        startActivity(intent);
        getActivity().finish();
    }

    TextWatcher watcherNicheng = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // A nickname counts as valid as soon as it is non-empty; no format check is applied.
            String input = s.toString();
            if (!TextUtils.isEmpty(input)) {
                bIsOk[1] = true;
            } else {
                bIsOk[1] = false;
            }
            initButtonBack();
        }
    };
    TextWatcher watcherPassword = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String input = s.toString();
            // The password flag needs checkPswd to pass, not just non-empty text.
            if (!TextUtils.isEmpty(input) && Tools.checkPswd(input)) {
                bIsOk[2] = true;
            } else {
                bIsOk[2] = false;
            }
            initButtonBack();
        }
    };
    TextWatcher watcherEmail = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String input = s.toString();
            // The email flag needs checkMail to pass, so a partly typed address keeps the button
            // disabled.
            if (!TextUtils.isEmpty(input) && Tools.checkMail(input)) {
                bIsOk[0] = true;
            } else {
                bIsOk[0] = false;
            }
            initButtonBack();
        }
    };

    /**
     * 所有输入项都有效时才让btnOK能够点击
     */
    private void initButtonBack() {
        // Stops at the first false flag. For example, {true, true, true, false} disables the
        // button until a gender is picked.
        boolean flag = true;
        for (int i = 0; i < bIsOk.length; i++) {
            if (!bIsOk[i]) {
                flag = false;
                break;
            }
        }
        if (flag) {
            btnOK.setBackgroundResource(R.drawable.tool_pressbg_blue_bluedark_circle);
            btnOK.setClickable(true);
        } else {
            btnOK.setBackgroundResource(R.drawable.btn_bg_unclick);
            btnOK.setClickable(false);
        }
    }

    /**
     * 添加用户名和密码 删除文本按钮
     *
     * @param idEdittext
     * @param idImage
     */
    private void addTextClear(int idEdittext, int idImage) {
        // Both views are looked up from root, so this must only run after onCreateView has
        // inflated it.
        final EditText et = root.findViewById(idEdittext);
        final ImageView img = root.findViewById(idImage);
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String input = s.toString();
                if (TextUtils.isEmpty(input)) {
                    // INVISIBLE keeps the icon's space, so the field's width does not change as
                    // text appears or disappears.
                    img.setVisibility(View.INVISIBLE);
                } else {
                    img.setVisibility(View.VISIBLE);
                }
            }
        });
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires every watcher on the field, so its validity flag and the OK
                // button update as well.
                et.setText("");
            }
        });
    }

    public void loadNicheng() {
        // The request is sent with an empty parameter map.
        Map<String, String> param = new HashMap<String, String>();
        ToolHttp.dopost(getActivity(), param, HttpUrl.getInstance().getUrl(1008), new IHttpRequest() {
            @Override
            public void onSucess(String result) {
                try {
                    Map map = ToolJson.getMapByJson(result);
                    int flag = Integer.valueOf(map.get(Constants.RESULT_STATUS).toString().trim());
                    if (flag == 0) {
                        // Only the first entry of the data list is used; an empty list throws and
                        // ends in the catch with the busy toast.
                        List list = (List) map.get("data");
                        Map map1 = (Map) list.get(0);
                        String nicheng = map1.get("name").toString();
                        etNicheng.setText(nicheng);
                        // Puts the cursor after the inserted name so the user can edit from the
                        // end.
                        etNicheng.setSelection(nicheng.length());
                    } else {
                        ToolDialog.ShowToast(getActivity(), map.get(Constants.RESULT_MESSAGE).toString());
                    }
                } catch (Exception e) {
                    ToolDialog.ShowToast(getActivity(), "服务器忙，请稍后再试...");
                }
            }

            @Override
            public void onError(String msg) {
                ToolDialog.ShowToast(getActivity(), "服务器忙，请稍后再试...");
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 0 is handled. It opens ActPerson, forwards "imageurl" when a result
        // Intent exists, and finishes the host; other codes are ignored.
        switch (requestCode) {
            case 0:
                Intent intent = new Intent(getActivity(), ActPerson.class);
                if (data != null) {
                    intent.putExtra("imageurl", data.getStringExtra("imageurl"));
                }
                startActivity(intent);
                getActivity().finish();
                break;
        }
    }
}
