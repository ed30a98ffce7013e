/*
 * Lets a signed-in user enter an invitation code and claim a reward. initView wires the views: a
 * text watcher groups typed characters into blocks of three separated by spaces and shows a clear
 * button while there is text, and tapping the award view calls requestAwards. requestAwards strips
 * the spaces and posts the code with the user's auth token. On a successful response it refreshes
 * the balance, opens ShouTuSuccessActivity, stores the code in UserInfo, returns RESULT_OK and
 * closes.
 */
package com.melvilia.zuan.module.me.shoutucode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.ToolJson;
import com.melvilia.tool.configure.Constants;
import com.melvilia.tool.download.manager.TitleBarManager;
import com.melvilia.tool.getappinfo.ToolsSystem;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.BaseActivity;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.utils.HttpUrl;
import com.melvilia.zuan.utils.money.ToolUpdateMoney;

import java.util.HashMap;
import java.util.Map;

public class InviteCodeActivity extends BaseActivity {
    private EditText shouTuCode;
    private TextView getAwardTxv;
    private Button deleteBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android rejects window feature requests once content has been set, so this must run
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_invite_code);
        initView();
        ToolsSystem.changeTitleBarColor(this, getResources().getColor(R.color.tool_blue));
    }

    private void initView() {
        TitleBarManager.newInstance(getActivity()).setTitle("邀请码").setBack();
        deleteBtn = (Button) findViewById(R.id.delete_btn);
        shouTuCode = (EditText) findViewById(R.id.input_shou_tu_code_edittext);

        getAwardTxv = (TextView) findViewById(R.id.get_awards_textview);
        getAwardTxv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestAwards();
            }
        });
        // Hidden at first because the field starts empty; onTextChanged shows it again once text
        // exists.
        deleteBtn.setVisibility(View.GONE);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text also runs the watcher, which sees length zero and hides the
                // button as well.
                shouTuCode.setText(null);
                deleteBtn.setVisibility(View.GONE);
            }
        });
        shouTuCode.addTextChangedListener(textWatcher);
        shouTuCode.setHint(Html.fromHtml("填写邀请码获得<font color='#ff9900'>2元</font>现金"));

        // Optional HTML tips from the starting intent; without them the explanation section is
        // hidden instead.
        String invitation_tips = getIntent().getStringExtra("invitation_tips");
        if (!TextUtils.isEmpty(invitation_tips)) {
            ((TextView) findViewById(R.id.tv_tips))
                    .setText(Html.fromHtml(invitation_tips));
        } else {
            findViewById(R.id.tv_shuoming).setVisibility(View.GONE);
        }
    }

    /**
     * @description 发送邀请码
     */
    private void requestAwards() {
        // Appending to an empty string turns the Editable into a String.
        final String requestCode = shouTuCode.getText() + "";
        if (TextUtils.isEmpty(requestCode)) {
            ToolDialog.ShowToast(getActivity(), "邀请码不能为空");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("auth", UserInfo.getInstance().getAuth());
        // The spaces were inserted by the watcher for display only, so they are removed before
        // sending.
        map.put("invite", requestCode.replace(" ",""));
        map.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);

        ToolHttp.dopost(this, map, HttpUrl.getInstance().getUrl(1023), new IHttpRequest() {
            @Override
            public void onSucess(String s) {
                Log.i("json", "onSucess = " + s);
                if (ToolJson.isResponseOK(s)) {
                    ToolUpdateMoney.getMoney(null);
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ShouTuSuccessActivity.class);
                    startActivity(intent);
                    UserInfo.getInstance().setInvite(requestCode);
                    // Reports acceptance to a caller that started this screen for a result.
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    ToolDialog.ShowToast(getActivity(), ToolJson.getResponseMessage(s));
                }
            }

            @Override
            public void onError(String s) {
                // Shows whatever message can be read from the failed response text.
                ToolDialog.ShowToast(getActivity(), ToolJson.getResponseMessage(s));
            }
        });
    }

    /**
     * Reformats input into groups of three characters separated by single spaces, so typing
     * abcdefg yields "abc def g". For each edit the callbacks run before, on, then after, and they
     * share state through the fields below.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        private char[] tempChar;
        // Text lengths before and after the edit; when they are equal, reformatting is skipped.
        int beforeTextLength = 0;
        int onTextLength = 0;
        // Set in onTextChanged when afterTextChanged must reformat. It is still true during the
        // setText inside afterTextChanged, which keeps that nested pass from reformatting again.
        boolean isChanged = false;
        // Cursor position, adjusted for inserted spaces and then clamped to the text.
        int location = 0;
        // Copy of the new text: cleared in beforeTextChanged, filled in onTextChanged, then
        // rebuilt in afterTextChanged.
        private StringBuffer buffer = new StringBuffer();
        // Number of spaces in the text before the edit, compared later with the spaces after
        // regrouping.
        int konggeNumberB = 0;

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            onTextLength = s.length();
            if (onTextLength > 0) {
                deleteBtn.setVisibility(View.VISIBLE);
            } else {
                deleteBtn.setVisibility(View.GONE);
            }
            buffer.append(s.toString());
            // Skips edits that keep the length, texts of three or fewer characters, which need no
            // space, and the nested call from setText. In each case the flag is cleared, so
            // afterTextChanged does nothing.
            if (onTextLength == beforeTextLength || onTextLength <= 3
                    || isChanged) {
                isChanged = false;
                return;
            }
            isChanged = true;

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            beforeTextLength = s.length();
            if (buffer.length() > 0) {
                buffer.delete(0, buffer.length());
            }
            konggeNumberB = 0;
            for (int i = 0; i < s.length(); i++) {
                if (s.charAt(i) == ' ') {
                    konggeNumberB++;

                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

            try {
                if (isChanged) {
                    location = shouTuCode.getSelectionEnd();
                    int index = 0;
                    // Index advances only when nothing was deleted, so runs of adjacent spaces are
                    // all removed.
                    while (index < buffer.length()) {
                        if (buffer.charAt(index) == ' ') {
                            buffer.deleteCharAt(index);
                        } else {
                            index++;
                        }
                    }

                    index = 0;
                    int konggeNumberC = 0;
                    // Inserting wherever index % 4 == 3 puts a space after every three characters,
                    // and index++ then steps over it. For abcdefg, an insert at 3 gives "abc
                    // defg", then an insert at 7 gives "abc def g". No trailing space appears,
                    // because inserts happen only before an existing character.
                    while (index < buffer.length()) {
                        if (index % 4 == 3) {
                            buffer.insert(index, ' ');
                            konggeNumberC++;
                        }

                        index++;
                    }
                    // Moves the cursor past spaces newly added before it. Typing d after abc: the
                    // old text had 0 spaces and "abc d" has 1, so the cursor moves from 4 to 5.
                    if (konggeNumberC > konggeNumberB) {
                        location += (konggeNumberC - konggeNumberB);
                    }

                    tempChar = new char[buffer.length()];
                    buffer.getChars(0, buffer.length(), tempChar, 0);
                    String str = buffer.toString();
                    if (location > str.length()) {
                        location = str.length();
                    } else if (location < 0) {
                        location = 0;
                    }

                    // Re-enters the watcher; isChanged is still true, so that nested pass returns
                    // early.
                    shouTuCode.setText(str);
                    Editable etable = shouTuCode.getText();
                    Selection.setSelection(etable, location);
                    isChanged = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
}
