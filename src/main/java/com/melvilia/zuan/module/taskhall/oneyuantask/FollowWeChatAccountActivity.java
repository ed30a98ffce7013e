/*
 * Screen that guides the user to follow an official account in an external messaging app and then
 * submit a verification code. Tapping the account row copies the account name to the clipboard and
 * launches the app by package name. The QR row saves a bundled image and opens the app's launcher
 * activity, and the follow button just launches the app. Confirm sends the auth token and the
 * typed code through ToolHttp.doget, then closes the screen on an OK response or shows the
 * server's message.
 */
package com.melvilia.zuan.module.taskhall.oneyuantask;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.download.manager.TitleBarManager;
import com.melvilia.tool.download.utils.CommonUtils;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.tool.json.JSONUtils;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.BaseActivity;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.utils.HttpUrl;

import java.util.HashMap;
import java.util.Map;

/**
 * 关注公众号
 */
public class FollowWeChatAccountActivity extends BaseActivity {

    private View wxWechatAccountLayout;
    private View saveWechatQuickCodeLayout;
    private TextView followTv;
    private TextView confirmTv;
    private EditText verifyET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.one_yuan_follow_wechat_account_layout);
        initView();
    }

    /**
     * The new-task flag lets callers start this screen from a non-Activity Context.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, FollowWeChatAccountActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void initView() {
        TitleBarManager.newInstance(getActivity()).setStatusBarColor().setBack().setTitle("关注公众号");
        followTv = findViewById(R.id.follow_tv);
        confirmTv = findViewById(R.id.confirm_tv);
        wxWechatAccountLayout =  findViewById(R.id.wx_official_account_layout);
        saveWechatQuickCodeLayout = findViewById(R.id.save_wechat_quick_code_layout);
        verifyET = findViewById(R.id.verify_et);

        wxWechatAccountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The copied text is the account name, which the toast tells the user to paste
                // into the app's search.
                CommonUtils.copyClipboardWithText(getActivity(), "SAMPLEOFFICIAL");
                ToolDialog.ShowToast(getActivity(), "复制成功, 请直接粘贴，搜索该公众号");
                CommonUtils.startApp(getActivity(), "com.tencent.mm");
            }
        });

        saveWechatQuickCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bundled QR image is decoded on every tap and passed to saveBitmap with a
                // fixed file name.
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.one_yuan_follow_wechat_account_qc);
                CommonUtils.saveBitmap(getActivity(), bitmap, "sampleofficial.png");
                ToolDialog.ShowToast(getActivity(), "保存图片成功！用微信扫一扫，从相册选取二维码");
                // The image is saved before the app is opened, so the user can pick it from the
                // album when scanning.
                openWeixinToQECode(getActivity());
            }
        });

        followTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.startApp(getActivity(), "com.tencent.mm");
            }
        });

        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestConfirm();
            }
        });
    }

    private void requestConfirm() {
        String code = verifyET.getText().toString();
        // Empty input stops here with a toast and sends no request; whitespace-only input is not
        // empty and is sent.
        if(TextUtils.isEmpty(code)) {
            ToolDialog.ShowToast(getActivity(), "请输入验证码");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("auth", UserInfo.getInstance().getAuth());
        map.put("verif", code);
        ToolHttp.doget(map, HttpUrl.getInstance().getUrl(1100), new IHttpRequest() {
            @Override
            public void onSucess(String result) {
                // On an OK response the screen finishes without returning a result; any other
                // response shows the message taken from the JSON.
                if (JSONUtils.isResponseOK(result)) {
                    finish();
                } else {
                    ToolDialog.ShowToast(getActivity(), JSONUtils.getMessage(result));
                }
            }

            @Override
            public void onError(String errorMsg) {
                // Transport errors are shown to the user as the raw message text.
                ToolDialog.ShowToast(getActivity(), errorMsg);
            }
        });
    }

    /**
     * Targets the app's launcher activity by explicit component name. If that activity cannot be
     * started, startActivity throws and the catch ends the method without any feedback.
     */
    public void openWeixinToQECode(Context mContext) {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI"));
            intent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
            intent.setFlags(268435456);
            intent.setAction("android.intent.action.VIEW");
            mContext.startActivity(intent);
        } catch (Exception e) {
        }

    }

}
