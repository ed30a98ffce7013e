/*
 * Shows one custom two-button notice dialog at a time, held in a single static field.
 * showTwoBtnDialog first dismisses any dialog still held, then inflates the layout, fills the
 * title and message, and wires three click targets: the text line, the OK button and the No
 * button. Each click dismisses the dialog before calling the listener, so a listener that opens a
 * new dialog from its callback does not close that new one. dismissDialog clears the shared field
 * in every case, even when dismiss throws.
 */
package com.melvilia.tool.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melvilia.tool.R;

/**
 * 两个按钮加一行"不再提示"文字的对话框(公告弹窗)
 */
public class TextTwoDialog {
    /**
     * The only dialog this class tracks; it is replaced on each show and set to null by
     * dismissDialog.
     */
    private static Dialog dialogCreate;

    public static void showTwoBtnDialog(String intro, final Activity context, String title, String okText,
                                        String noText, final IDialogTextOnlickListener onlickListener) {
        // Dismissing happens before the activity check, so a call with a null or finishing
        // activity still closes the previous dialog and shows nothing new.
        dismissDialog();
        if (context == null || context.isFinishing()) {
            return;
        }
        // Inflated with a null parent; the title falls back to a fixed default when it is null or
        // empty.
        View dialogView = LayoutInflater.from(context).inflate(R.layout.tool2_dialog_text_twobtn, null);
        ((TextView) dialogView.findViewById(R.id.tv_title)).setText(TextUtils.isEmpty(title) ? "温馨提示" : title);
        ((TextView) dialogView.findViewById(R.id.tv_msm)).setText(intro);
        Button ok = (Button) dialogView.findViewById(R.id.btn_ok);
        Button no = (Button) dialogView.findViewById(R.id.btn_no);
        // A null or empty label leaves the layout's own button text in place.
        if (!TextUtils.isEmpty(okText)) ok.setText(okText);
        if (!TextUtils.isEmpty(noText)) no.setText(noText);
        dialogView.findViewById(R.id.tv_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                if (onlickListener != null) onlickListener.onTextclick(v);
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                if (onlickListener != null) onlickListener.onOkclick(v);
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                if (onlickListener != null) onlickListener.onNoclick(v);
            }
        });
        // Created only after every listener is wired, and stored in the static field so
        // dismissDialog can reach it.
        dialogCreate = new Dialog(context, R.style.Theme_ToolCustomDialog);
        dialogCreate.setContentView(dialogView);
        dialogCreate.show();
    }

    /**
     * Any exception from dismiss is caught and printed, and the field is set to null afterwards
     * either way.
     */
    public static void dismissDialog() {
        try {
            if (dialogCreate != null && dialogCreate.isShowing()) {
                dialogCreate.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialogCreate = null;
    }

    /**
     * Callbacks run after the dialog has been dismissed; with a null listener a click only closes
     * the dialog.
     */
    public interface IDialogTextOnlickListener {
        /** 点击"不再提示" */
        void onTextclick(View v);

        void onOkclick(View v);

        void onNoclick(View v);
    }
}
