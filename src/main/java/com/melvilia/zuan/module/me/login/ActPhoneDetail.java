/*
 * Second step of phone registration: it takes the phone number from the launching intent,
 * pre-fills a nickname fetched from the server, and collects a password and gender before posting
 * the registration. On success the returned data becomes the current UserInfo user. An invite code
 * is then looked up, first from the server by mobile and then from the install channel, and
 * submitted if one is found. Each callback path of that chain ends in startSelectHead, which opens
 * ActSelectHead and finishes this screen. The gender field is written by the two gender-layout
 * listeners and read by the OK listener.
 */
package com.melvilia.zuan.module.me.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.ToolJson;
import com.melvilia.tool.Tools;
import com.melvilia.tool.channel.ChannelUtil;
import com.melvilia.tool.configure.Constants;
import com.melvilia.tool.getappinfo.ToolsSystem;
import com.melvilia.tool.getmobileinfo.IDKeyUtils;
import com.melvilia.tool.getmobileinfo.ToolMobile;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.tool.view.EyeImageView;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.BaseActivity;
import com.melvilia.zuan.module.me.login.login.ActPerson;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.module.me.signin.ToolSign;
import com.melvilia.zuan.utils.HttpUrl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ActPhoneDetail extends BaseActivity {
    private EyeImageView imgEye;
    private EditText etNicheng;
    private EditText etPassword;
    private Button btnOK;
    /**
     * Set from the "phone" intent extra in initDate and sent as "mobile" in the registration post.
     */
    private String phone;
    /**
     * Empty means no gender picked yet, and the OK listener refuses to submit in that state; only
     * the layout listeners set it, to "男" or "女".
     */
    private String gender = "";
    private ImageView imgFamale;
    private ImageView imgMale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login_phone_detail);
        initTitle();
        initView();
        // Runs after initView because loadNicheng's callback writes into etNicheng, which must
        // already be looked up.
        initDate();
        ToolsSystem.changeTitleBarColor(this, getResources().getColor(R.color.tool_blue));
    }

    private void initTitle() {
        TextView title_text = ((TextView) findViewById(R.id.title_text));
        title_text.setText("手机号注册");
        ImageView imgBack = (ImageView) findViewById(R.id.title_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.title_right_img).setVisibility(View.INVISIBLE);
        findViewById(R.id.title_right_text).setVisibility(View.GONE);
    }

    private void initDate() {
        phone = getIntent().getStringExtra("phone");
        loadNicheng();
    }


    View.OnClickListener OnClickListenerImageEye = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The click view and the imgEye field are the same object, since this listener is
            // attached only to imgEye.
            EyeImageView imgEye = (EyeImageView) view;
            ActPhoneDetail.this.imgEye.changeType();
            // After the toggle, type 0 masks the password and any other type shows it as plain
            // text.
            if (imgEye.getType() == 0) {
                etPassword.setInputType(
                        InputType.TYPE_TEXT_VARIATION_PASSWORD |
                                InputType.TYPE_CLASS_TEXT);
            } else {
                etPassword.setInputType(InputType.TYPE_CLASS_TEXT);
            }
            String text = etPassword.getText().toString();
            if (!TextUtils.isEmpty(text)) {
                // Moves the cursor back to the end of the existing text after the input type is
                // replaced, so further typing appends.
                etPassword.setSelection(text.length());
            }
        }
    };

    private void initView() {
        imgEye = (EyeImageView) findViewById(R.id.img_passowrd_eye);
        imgEye.setType(1);
        etPassword = (EditText) findViewById(R.id.et_password);
        imgEye.setOnClickListener(OnClickListenerImageEye);
        // The delete icon next to the password shows only while the field has text.
        addTextClear(R.id.et_password, R.id.img_delete_password);
        findViewById(R.id.img_get_nicheng).setOnClickListener(OnClickListenerimg_get_nicheng);
        btnOK = ((Button) findViewById(R.id.btn_ok));
        btnOK.setOnClickListener(OnClickListenerbtnOK);
        etNicheng = ((EditText) findViewById(R.id.et_nichen));
        etPassword = (EditText) findViewById(R.id.et_password);
        imgMale = ((ImageView) findViewById(R.id.img_male));
        imgFamale = ((ImageView) findViewById(R.id.img_female));
        findViewById(R.id.layout_male).setOnClickListener(onclicklayout_male);
        findViewById(R.id.layout_female).setOnClickListener(onclicklayout_female);
    }

    View.OnClickListener OnClickListenerimg_get_nicheng = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            loadNicheng();
        }
    };
    View.OnClickListener OnClickListenerbtnOK = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final String password = etPassword.getText().toString();
            final String nickname = etNicheng.getText().toString();
            // Checks run in order (nickname, password, gender); the first failure shows its toast
            // and nothing is posted.
            if (TextUtils.isEmpty(nickname)) {
                ToolDialog.ShowToast(getApplicationContext(), "请输入昵称");
                return;
            }
            // Tools.checkPswd decides validity; the toast tells the user 6 to 12 characters.
            if (!Tools.checkPswd(password)) {
                ToolDialog.ShowToast(getApplicationContext(), "请输入6~12密码");
                return;
            }
            if (TextUtils.isEmpty(gender)) {
                ToolDialog.ShowToast(getApplicationContext(), "请选择性别");
                return;
            }
            Map<String, String> map = new HashMap<>();
            map.put("mobile", phone);
            map.put("password", password);
            map.put("nickname", nickname);
            // Gender is non-empty by this point, so "男" maps to "1" and the only other value, "女",
            // maps to "2".
            map.put("gender", gender.equals("男") ? "1" : "2");
            map.put("idkey", IDKeyUtils.getIDkey(getActivity()));
            map.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);
            // The registration endpoint is looked up by key 1007, and the form is sent together
            // with the Constants.ENCRYPT entry.
            ToolHttp.dopost(ActPhoneDetail.this, map, HttpUrl.getInstance().getUrl(1007), new IHttpRequest() {
                @Override
                public void onSucess(String json) {
                    try {
                        Map map1 = ToolJson.getMapByJson(json);
                        // A missing status key or a non-numeric value throws, and the catch below
                        // reports it as a busy-server toast.
                        int status = Integer.valueOf(map1.get(Constants.RESULT_STATUS).toString().trim());
                        if (status == 0) {
                            ToolDialog.ShowToast(ActPhoneDetail.this, "注册成功");
                            Map map2 = (Map) map1.get("data");
                            // initUser must come first: the uid upload and getInvite both read the
                            // mobile and uid from UserInfo.
                            UserInfo.getInstance().initUser(map2);
                            ToolSign.syncSignNotice();
                            ToolMobile.uploadMobileInfoInThread(getApplicationContext(), UserInfo.getInstance().getUid());
                            ActPhoneDetail.this.getInvite();
                        } else {
                            ToolDialog.ShowToast(getApplicationContext(), map1.get(Constants.RESULT_MESSAGE).toString());
                        }
                    } catch (Exception e) {
                        ToolDialog.ShowToast(getApplicationContext(), "服务器忙，请稍后再试...");
                    }
                }

                @Override
                public void onError(String error) {
                    ToolDialog.ShowToast(ActPhoneDetail.this, error);
                }
            });

        }
    };

    /**
     * Asks the server for an invite code tied to the newly registered mobile and passes whatever
     * it gets to requestAwards.
     */
    private void getInvite() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("tel", UserInfo.getInstance().getMobile());
        ToolHttp.doHtml(this, map, HttpUrl.getInstance().getUrl(1051), new IHttpRequest() {
            @Override
            public void onSucess(String data) {
                // Stays "" unless status is 0 and data holds an invite; a missing data object
                // throws and is caught, and finally still hands "" on.
                String invite = "";
                try {
                    JSONObject json = new JSONObject(data);
                    if (json.optInt("status") == 0) {
                        invite = json.optJSONObject("data").optString("invite");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    requestAwards(invite);
                }
            }

            public void onError(String msg) {
                // A failed lookup is treated like no invite, so registration still continues to
                // head selection.
                requestAwards("");
            }
        });
    }

    /**
     * Falls back to the install channel's code when the server gave "" or "0". For example, a
     * channel value of "YQM123" becomes "123" after every "YQM" is stripped, and that value is
     * posted to endpoint 1023. If the channel has no code either, the post is skipped and head
     * selection opens directly.
     */
    private void requestAwards(String invite_) {
        String invite = invite_;
        if (TextUtils.isEmpty(invite) || invite.equals("0")) {
            invite = ChannelUtil.getYQM(getApplicationContext());
            if (!TextUtils.isEmpty(invite)) {
                invite = invite.replace("YQM", "");
            }
        }
        if (TextUtils.isEmpty(invite) || invite.equals("0")) {
            startSelectHead();
        } else {
            Map<String, String> map = new HashMap<String, String>();
            map.put("auth", UserInfo.getInstance().getAuth());
            map.put("invite", invite);
            map.put("mobile", UserInfo.getInstance().getMobile());
            map.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);

            // Copied into a final local because invite is reassigned above and the anonymous
            // callback needs a fixed value.
            final String yqm = invite;
            ToolHttp.dopost(getActivity(), map, HttpUrl.getInstance().getUrl(1023), new IHttpRequest() {
                @Override
                public void onSucess(String data) {
                    try {
                        JSONObject json = new JSONObject(data);
                        if (json.optInt("status") == 0) {
                            // The code is recorded locally only when the server accepts it; the
                            // finally block moves on either way.
                            UserInfo.getInstance().setInvite(yqm);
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
    }

    /**
     * Passes isRegister = true to ActSelectHead and finishes this activity, so Back from the next
     * screen does not return to the registration form.
     */
    private void startSelectHead() {
        Intent intent = new Intent(getActivity(), ActSelectHead.class);
        intent.putExtra("isRegister", true);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Clicking the icon empties the field, which fires afterTextChanged and hides the icon again.
     */
    private void addTextClear(int editTextId, int imgId) {
        final EditText et = ((EditText) findViewById(editTextId));
        final ImageView img = ((ImageView) findViewById(imgId));
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable.toString())) {
                    img.setVisibility(View.INVISIBLE);
                } else {
                    img.setVisibility(View.VISIBLE);
                }
            }
        });
        img.setOnClickListener(new View.OnClickListener() {
                                   @Override
                                   public void onClick(View view) {
                                       et.setText("");
                                   }
                               }

        );
    }


    /**
     * Posts an empty form to endpoint 1008 and uses the "name" of the first entry in the data
     * list. An empty list throws, which is caught and shown as the busy-server toast. Each call,
     * including one from the refresh icon, overwrites whatever nickname the user typed.
     */
    private void loadNicheng() {
        Map<String, String> map = new HashMap();
        ToolHttp.dopost(this, map, HttpUrl.getInstance().getUrl(1008), new IHttpRequest() {
            @Override
            public void onSucess(String json) {
                try {
                    Map map1 = ToolJson.getMapByJson(json);
                    int status = Integer.valueOf(map1.get(Constants.RESULT_STATUS).toString().trim());
                    if (status == 0) {
                        List<Map> list = (List<Map>) map1.get("data");
                        Map map2 = list.get(0);
                        String nicheng = map2.get("name").toString();
                        etNicheng.setText(nicheng);
                        etNicheng.setSelection(nicheng.length());
                    } else {
                        ToolDialog.ShowToast(getApplicationContext(), map1.get(Constants.RESULT_MESSAGE).toString());
                    }
                } catch (Exception e) {
                    ToolDialog.ShowToast(getApplicationContext(), "服务器忙，请稍后再试...");
                }
            }

            @Override
            public void onError(String error) {
                ToolDialog.ShowToast(ActPhoneDetail.this, error);
            }
        });
    }

    /**
     * Marks male as selected by giving it the "_1" drawable and resetting the female icon; the
     * female listener mirrors this.
     */
    View.OnClickListener onclicklayout_male = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            gender = "男";
            imgMale.setImageResource(R.drawable.male_boy_1);
            imgFamale.setImageResource(R.drawable.male_girl);
        }
    };
    View.OnClickListener onclicklayout_female = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            imgFamale.setImageResource(R.drawable.male_girl_1);
            imgMale.setImageResource(R.drawable.male_boy);
            gender = "女";
        }
    };

    /**
     * Only request code 0 is handled: it opens ActPerson, forwards an "imageurl" extra when result
     * data exists, and finishes; other codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:
                Intent intent = new Intent(getApplicationContext(), ActPerson.class);
                if (data != null) {
                    String imageurl = data.getStringExtra("imageurl");
                    intent.putExtra("imageurl", imageurl);

                }
                startActivity(intent);
                finish();
                break;
        }
    }
}
