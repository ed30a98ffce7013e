/*
 * Shows a modal user-agreement dialog that records the user's choice and can open the two
 * agreement texts. Back and outside taps do not close it, so it closes only through one of its two
 * choice buttons. Each button writes the choice under "agree_user_protocol" (false to refuse, true
 * to accept) and then dismisses. The two link labels each open an agreement page in
 * WebViewActivity and leave the dialog open.
 */
package com.melvilia.zuan.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melvilia.tool.download.manager.SPManager;
import com.melvilia.tool.view.activity.WebViewActivity;
import com.melvilia.zuan.R;

public class UserProtocolDialog extends Dialog {
    private TextView noAgreeTv;
    private TextView agreeTv;
    private TextView userServiceTv;
    private TextView userPrivateServiceTv;
    public Context context;

    public UserProtocolDialog(Activity act) {
        // Uses the app's DialogTheme style; the activity becomes the dialog's context.
        super(act, R.style.DialogTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Delegates to the no-argument overload so the layout and listeners are set up once, when
        // the framework creates the dialog.
        onCreate();
    }


    protected void onCreate() {
        setContentView(R.layout.dialog_user_protocal_layout);
        // With both cancel paths off, the only way out is a choice button, so a choice is always
        // saved before the dialog closes.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        noAgreeTv = (TextView) findViewById(R.id.not_agree_tv);
        agreeTv = (TextView) findViewById(R.id.agree_tv);
        userServiceTv = (TextView) findViewById(R.id.user_service_tv);
        userPrivateServiceTv = (TextView) findViewById(R.id.user_private_service_tv);

        noAgreeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refusal is stored as an explicit false, so later reads see a recorded choice
                // rather than no value.
                SPManager.saveValue(getContext(), "agree_user_protocol", false);
                dismiss();
            }
        });
        agreeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SPManager.saveValue(getContext(), "agree_user_protocol", true);
                dismiss();
            }
        });
        userServiceTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.launch(getContext(), "用户服务协议",
                        "http://api.site.example/help/user_agreement.html");
            }
        });
        userPrivateServiceTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.launch(getContext(), "用户隐私协议",
                        "http://api.site.example/help/privacy_agreement.html");
            }
        });
    }


}
