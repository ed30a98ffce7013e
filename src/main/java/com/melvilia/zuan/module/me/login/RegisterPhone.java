/*
 * Fragment that takes a phone number, has the server check it, and after the user confirms it in a
 * dialog hands it to ActMSMMob. The text watcher enables the OK button only at exactly 11
 * characters. The click handler validates with checkPhone and posts the number. On status 0 it
 * shows a confirmation dialog whose listener reads the phone field saved at click time.
 */
package com.melvilia.zuan.module.me.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.ToolJson;
import com.melvilia.tool.Tools;
import com.melvilia.tool.configure.Constants;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.tool.log.LD;
import com.melvilia.zuan.R;
import com.melvilia.zuan.module.me.login.msn.ActMSMMob;
import com.melvilia.zuan.utils.HttpUrl;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("InflateParams")
public class RegisterPhone extends Fragment {
    private View root;
    private ImageView imgDelete;
    private EditText etPhone;
    private Button btnOk;
    /**
     * Written by the OK click and read later by the dialog listener, so the dialog always uses the
     * number as it was when OK was pressed.
     */
    private String phone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LD.i("RegisterPhone.onCreateView:" + this.isVisible());
        root = inflater.inflate(R.layout.fragment_register_phone, null);
        initView();
        return root;
    }

    private void initView() {
        imgDelete = root.findViewById(R.id.img_delete_phone);
        imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires the watcher, which hides this icon and disables OK again.
                etPhone.setText("");
            }
        });
        btnOk = root.findViewById(R.id.btn_ok);
        // Starts disabled because the field is empty; the watcher changes this as text is typed.
        btnOk.setBackgroundResource(R.drawable.btn_bg_unclick);
        btnOk.setClickable(false);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Re-validated at click time with checkPhone, beyond the length-only check in the
                // watcher.
                phone = etPhone.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    ToolDialog.ShowToast(getActivity(), "请输入电话号码");

                } else if (!Tools.checkPhone(phone)) {
                    ToolDialog.ShowToast(getActivity(), "电话号码输入不正确");
                } else {
                    ToolDialog.dismissDialog();
                    Map<String, String> param = new HashMap<String, String>();
                    param.put("mobile", phone);
                    param.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);
                    ToolHttp.dopost(getActivity(), param, HttpUrl.getInstance().getUrl(1022), new IHttpRequest() {
                        @Override
                        public void onSucess(String string) {
                            try {
                                Map result = ToolJson.getMapByJson(string);
                                int flag = Integer.valueOf(result.get(Constants.RESULT_STATUS).toString().trim());
                                if (flag == 0) {
                                    // Uses the number formatted by getPhoneString after a "+86"
                                    // prefix.
                                    String s = "我们将发送验证码短信到这个号码\n\n  +86 " + Tools.getPhoneString(phone);
                                    SpannableString builder = new SpannableString(s);
                                    // The 15-character prompt plus two newlines puts index 17 at
                                    // the start of the "  +86" line, so the bold span runs from
                                    // there to the end.
                                    builder.setSpan(new StyleSpan(Typeface.BOLD), 17, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                    // Confirming in this dialog runs the onclick listener below.
                                    ToolDialog.showTwoBtnDialog(builder, getActivity(), "确认手机号码", onclick);
                                } else {
                                    // A non-zero status shows the server's "message" text. A
                                    // missing status or message throws and ends in the catch
                                    // toast.
                                    ToolDialog.ShowToast(getActivity(), result.get("message").toString());
                                }
                            } catch (Exception e) {
                                ToolDialog.ShowToast(getActivity(), "服务器开小差了，请稍后再试...");
                            }

                        }

                        @Override
                        public void onError(String msg) {
                            // Network errors show the message passed to onError as it is.
                            ToolDialog.ShowToast(getActivity(), msg);
                        }
                    });


                }

            }
        });
        etPhone = root.findViewById(R.id.et_phone);
        etPhone.addTextChangedListener(watcher);
    }

    TextWatcher watcher = new TextWatcher() {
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
                imgDelete.setVisibility(View.INVISIBLE);
                btnOk.setBackgroundResource(R.drawable.btn_bg_unclick);
                btnOk.setClickable(false);
            } else {
                imgDelete.setVisibility(View.VISIBLE);
                // Only the length is tested here; content and format are left to checkPhone when
                // OK is tapped.
                if (input.length() == 11) {
                    btnOk.setBackgroundResource(R.drawable.tool_pressbg_blue_bluedark_circle);
                    btnOk.setClickable(true);
                } else {
                    btnOk.setBackgroundResource(R.drawable.btn_bg_unclick);
                    btnOk.setClickable(false);
                }
            }
        }
    };


    ToolDialog.IDialogOkOnlickListener onclick = new ToolDialog.IDialogOkOnlickListener() {
        @Override
        public void onclick(View v) {
            // Closes the dialog and opens ActMSMMob with the saved phone; the host activity is
            // left running.
            ToolDialog.dismissDialog();
            Intent intent = new Intent();
            intent.putExtra("phone", phone);
            intent.setClass(getActivity(), ActMSMMob.class);
            startActivity(intent);
        }
    };

}
