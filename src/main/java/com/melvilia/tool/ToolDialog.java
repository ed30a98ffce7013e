/*
 * Static helpers that show a short custom toast and a family of custom-styled dialogs: a loading
 * spinner, text, email and phone input, list selection, one-button and two-button messages, and an
 * app update prompt. Nearly every dialog builder follows one sequence: dismiss whatever the shared
 * static dialog holds, return if the Activity is null or finishing, inflate a layout, wire its
 * buttons, then store the new Dialog in that shared field and show it. Because the field is a
 * single slot, showing any of these dialogs closes the one before it, and each button handler
 * dismisses whatever the slot holds at the moment of the click. Toasts are posted to the main
 * looper, and each new one cancels the previous one. The update prompt is the exception: it keeps
 * its own local Dialog and hands off to installing or downloading the package.
 */
package com.melvilia.tool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvilia.tool.download.DownloadManager;
import com.melvilia.tool.download.mode.UpdateInfo;
import com.melvilia.tool.download.service.DownloadService;
import com.melvilia.tool.download.utils.PackageUtils;
import com.melvilia.tool.view.DownloadDialog;
import com.melvilia.tool.view.EmailAutoCompleteTextView;

/**
 * 对话框管理类
 */
@SuppressLint("NewApi")
public class ToolDialog {

    /**
     * The one dialog slot shared by all builders except showAppVersionCheckDialog. It is null
     * until the first dialog is shown, and it keeps pointing at a dismissed dialog until the next
     * builder replaces it.
     */
    private static Dialog dialogCreate;

    /**
     * 吐司
     *
     */
    private static Toast toast;

    /**
     * Bound to the main looper. Toasts are built and shown on the UI thread, whatever thread calls
     * ShowToast.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 隐藏对话框
     */
    public static void dismissDialog() {
        // Before any dialog has been shown the field is null and dismiss() throws a
        // NullPointerException. That exception is swallowed here, as is any other exception
        // dismiss() throws, so this method is callable at any time.
        try {
            dialogCreate.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Returns at once without posting anything if context is null or text is null or empty.
     * Otherwise the work runs later on the main thread, and the context stays referenced until
     * then.
     */
    public static void ShowToast(final Context context, final String text) {
        if (context == null || TextUtils.isEmpty(text)) return;
        final String txt = text;
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Cancelling the previous toast makes rapid calls replace one another instead
                    // of queuing up one after another.
                    if (toast != null)
                        toast.cancel();

                    LayoutInflater mInflater = LayoutInflater.from(context);
                    View mView = mInflater.inflate(R.layout.tool_toast_alert_common, null);
                    TextView t = (TextView) mView.findViewById(R.id.toast_text);
                    t.setText(txt);
                    toast = new Toast(context);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    // Centers the toast, and the positive y offset taken from
                    // Tools.dip2px(context, 120) shifts it down from the middle of the screen.
                    toast.setGravity(Gravity.CENTER, 0, Tools.dip2px(context, 120));
                    toast.setView(mView);
                    toast.show();
                    // Fades the custom view from 0.1 to full alpha over 1 ms; fillAfter keeps the
                    // view at full opacity after the animation ends.
                    Animation animation = new AlphaAnimation(0.1f, 1.0f);
                    animation.setDuration(1);
                    animation.setFillAfter(true);
                    mView.startAnimation(animation);
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 显示加载对话框
     *
     * @param context
     * @param str
     */
    public static void showLoadingDialog(final Activity context, final String str) {
        // The previous dialog is closed before the finishing check, so it closes even when no new
        // dialog ends up shown.
        ToolDialog.dismissDialog();
        if (context == null || context.isFinishing()) {
            return;
        }
        try {
            // Inflated with a null root; the layout params are supplied later at setContentView
            // instead.
            View contentView = LayoutInflater.from(context).inflate(
                    R.layout.tool_dialog_loading, null);
            LinearLayout dialogView = (LinearLayout) contentView
                    .findViewById(R.id.dialog_view);
            ImageView img = (ImageView) contentView
                    .findViewById(R.id.img);
            TextView tipTextView = (TextView) contentView
                    .findViewById(R.id.tipTextView);
            Animation rotateAnimation = AnimationUtils.loadAnimation(context,
                    R.anim.loading_animation);
            // The rotation is started before show(), so the spinner is already moving when the
            // dialog appears.
            img.startAnimation(rotateAnimation); // 给imageView添加动画
            tipTextView.setText(str); // 设置加载信息

            // Stored in the shared slot so dismissDialog or the next builder can close it. No
            // button is wired here, so apart from the default back-key cancel, only those calls
            // close it.
            dialogCreate = new Dialog(context, R.style.Theme_ToolCustomDialog);
            dialogCreate.setContentView(contentView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            dialogCreate.show();

        } catch (Exception e) {
            // On failure the shared slot may still hold the previous, already dismissed dialog.
            e.printStackTrace();
        }
    }

    /**
     * 显示输入对话框
     *
     * @param context
     * @param title
     * @param onlickListener
     */
    public static void showEditTextDialog(final Activity context, String title,
                                          final IDialogOkOnlickListener onlickListener, final int type,
                                          final String tishi) {
        ToolDialog.dismissDialog();
        if (context == null || context.isFinishing()) {
            return;
        }
        try {
            View dialogView = LayoutInflater.from(context).inflate(
                    R.layout.dialog_edit, null);
            LinearLayout dialogLayout = (LinearLayout) dialogView
                    .findViewById(R.id.dialog_view);
            final EditText et = (EditText) dialogView.findViewById(R.id.et_msm);
            // Here title pre-fills the field as editable text, unlike the email dialog, which uses
            // it as a hint.
            et.setText(title);
            Button ok = (Button) dialogView.findViewById(R.id.btn_ok);
            Button no = (Button) dialogView.findViewById(R.id.btn_no);
            ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String account = et.getText().toString();
                    // Empty input keeps the dialog open and toasts tishi. If tishi is null or
                    // empty, ShowToast does nothing, so nothing visible happens.
                    if (TextUtils.isEmpty(account)) {
                        ToolDialog.ShowToast(context,tishi);
                    } else {
                        // The dialog is dismissed before the callback runs, so if the listener
                        // shows another dialog, that dialog replaces the slot and stays open.
                        // Reversing the order would close the listener's new dialog instead.
                        ToolDialog.dialogCreate.dismiss();
                        // The entered text reaches the caller through the clicked button's tag;
                        // the listener reads it with v.getTag().
                        v.setTag(account);
                        if (onlickListener != null)
                            onlickListener.onclick(v);
                    }

                }
            });
            no.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ToolDialog.dialogCreate.dismiss();

                }
            });

            dialogCreate = new Dialog(context, R.style.Theme_ToolCustomDialog);
            dialogCreate.setContentView(dialogView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            dialogCreate.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示输入对话框
     *
     * @param context
     * @param title
     * @param onlickListener
     */
    public static void showEmailEditTextDialog(final Activity context, String title,
                                               final IDialogOkOnlickListener onlickListener) {
        ToolDialog.dismissDialog();
        if (context == null || context.isFinishing()) {
            return;
        }
        try {
            View dialogView = LayoutInflater.from(context).inflate(
                    R.layout.dialog_edit_email, null);
            LinearLayout dialogLayout = (LinearLayout) dialogView
                    .findViewById(R.id.dialog_view);
            final EmailAutoCompleteTextView et = (EmailAutoCompleteTextView) dialogView.findViewById(R.id.et_msm);
            // The title argument appears only as the hint, so the field starts empty.
            et.setHint(title);
            Button ok = (Button) dialogView.findViewById(R.id.btn_ok);
            Button no = (Button) dialogView.findViewById(R.id.btn_no);
            ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String account = et.getText().toString();
                    // Tools.checkMail decides validity. A rejected address shows a toast and
                    // leaves the dialog open for correction.
                    boolean checkMail = Tools.checkMail(account);
                    if (!checkMail) {
                        ToolDialog.ShowToast(context, "请输入正确的邮箱地址");
                    } else {
                        // On success this handler does not dismiss the dialog. It stays open until
                        // the Cancel button, dismissDialog, or the next builder closes it.
                        v.setTag(account);
                        if (onlickListener != null)
                            onlickListener.onclick(v);
                    }


                }
            });
            no.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ToolDialog.dialogCreate.dismiss();

                }
            });

            dialogCreate = new Dialog(context, R.style.Theme_ToolCustomDialog);
            dialogCreate.setContentView(dialogView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            dialogCreate.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示手机号码输入对话框
     *
     * @param context
     * @param onlickListener
     */
    public static void showPhoneEditTextDialog(final Activity context,
                                               final IDialogOkOnlickListener onlickListener) {
        ToolDialog.dismissDialog();
        if (context == null || context.isFinishing()) {
            return;
        }
        try {
            View dialogView = LayoutInflater.from(context).inflate(
                    R.layout.dialog_edit, null);
            LinearLayout dialogLayout = (LinearLayout) dialogView
                    .findViewById(R.id.dialog_view);
            final EditText et = (EditText) dialogView.findViewById(R.id.et_msm);
            final Button ok = (Button) dialogView.findViewById(R.id.btn_ok);
            Button no = (Button) dialogView.findViewById(R.id.btn_no);
            // Restricts the keyboard to digits. Length and format are enforced by the watcher
            // below and again on click.
            et.setInputType(InputType.TYPE_CLASS_NUMBER);
            et.addTextChangedListener(new TextWatcher() {


                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                }


                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }


                public void afterTextChanged(Editable s) {

                    String mobilephone = s.toString();
                    // Under 11 characters the OK button is made unclickable; for example, 10 typed
                    // digits disable it.
                    if (TextUtils.isEmpty(mobilephone) || mobilephone.length() < 11) {
                        ok.setTextColor(Color.WHITE);
                        ok.setClickable(false);
                    } else {
                        // Extra characters are cut back to the first 11; for example, 12 typed
                        // digits become the first 11 digits of that input. The setText call fires
                        // this watcher again with the 11-character text, and that nested call
                        // validates it. The outer call then validates the same 11 characters a
                        // second time.
                        if (mobilephone.length() > 11) {
                            mobilephone = mobilephone.substring(0, 11);
                            et.setText(mobilephone);
                            // Moves the cursor to the end, since replacing the text with setText
                            // would otherwise leave it at the start.
                            et.setSelection(mobilephone.length());
                        }
                        // Tools.checkPhone decides whether OK becomes clickable. A failing number
                        // toasts again on every edit that leaves 11 or more characters.
                        boolean checkPhone = Tools.checkPhone(mobilephone);
                        if (!checkPhone) {
                            ToolDialog.ShowToast(context,
                                    "电话号码输入不正确");
                            ok.setTextColor(Color.WHITE);
                            ok.setClickable(false);
                        } else {
                            ok.setTextColor(Color.WHITE);
                            ok.setClickable(true);
                        }
                    }

                }
            });
            // Setting the hint does not change the text, so the watcher has not yet run at this
            // point.
            et.setHint("输入手机号码");
            // setOnClickListener makes a view clickable, so before the first edit OK can be
            // pressed with an empty field. The empty and format checks inside the handler cover
            // that case.
            ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    String phoneStr = et.getText().toString();
                    // The tag is set before validation, so it holds the typed text even when the
                    // input is rejected.
                    v.setTag(phoneStr);
                    if (TextUtils.isEmpty(phoneStr)) {
                        ToolDialog.ShowToast(context, "请输入手机号码");
                    } else if (!Tools.checkPhone(phoneStr)) {
                        ToolDialog.ShowToast(context, "手机号码输入不正确");
                    } else {
                        // A valid number is passed on without dismissing the dialog; the caller or
                        // Cancel must close it.
                        if (onlickListener != null)
                            onlickListener.onclick(v);
                    }

                }
            });
            no.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ToolDialog.dialogCreate.dismiss();

                }
            });

            dialogCreate = new Dialog(context, R.style.Theme_ToolCustomDialog);
            dialogCreate.setContentView(dialogView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            dialogCreate.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示对话框
     *
     * @param list
     * @param context
     * @param onItemClickListener
     */
    public static void showSelectDialog(final String[] list,
                                        final Activity context, final AdapterView.OnItemClickListener onItemClickListener) {
        ToolDialog.dismissDialog();
        if (context == null || context.isFinishing()) {
            return;
        }
        try {

            final View dialogView = LayoutInflater.from(context).inflate(
                    R.layout.tool_dialog_select, null);
            ListView listView = (ListView) dialogView.findViewById(R.id.list);
            // Each string in list fills the text1 view of one tool_item_text_1 row, in array
            // order.
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                    context, R.layout.tool_item_text_1, R.id.text1, list);
            listView.setAdapter(arrayAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    // The dialog closes before the caller is told, so a dialog opened by the
                    // callback is not dismissed right afterwards.
                    ToolDialog.dismissDialog();
                    if (onItemClickListener != null)
                        onItemClickListener.onItemClick(parent, dialogView,
                                position, id);
                }
            });

            dialogCreate = new Dialog(context, R.style.Theme_ToolCustomDialog);
            dialogCreate.setContentView(dialogView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            dialogCreate.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showOneBtnDialog(String msg, Activity context, String btnText,
                                        final IDialogOkOnlickListener onlickListener) {
        // Wraps the plain text in a SpannableString and delegates to the Activity overload,
        // discarding the Dialog it returns.
        showOneBtnDialog(new SpannableString(msg), context, btnText, onlickListener);
    }

    /**
     * 显示对话框
     *
     * @param context
     * @param onlickListener
     */
    public static Dialog showOneBtnDialog(SpannableString msg, final Activity context, String btnText,
                                          final IDialogOkOnlickListener onlickListener) {
        // Returns null when the Activity is null or finishing. Otherwise it returns the shared
        // slot, which after an exception thrown before the new dialog is stored is still the
        // previous, already dismissed dialog.
        ToolDialog.dismissDialog();
        if (context == null || context.isFinishing()) {
            return null;
        }
        try {

            View dialogView = LayoutInflater.from(context).inflate(
                    R.layout.tool_dialog_msg_onebtn, null);

            LinearLayout dialogLayout = (LinearLayout) dialogView
                    .findViewById(R.id.dialog_view);
            TextView titleContent = (TextView) dialogView
                    .findViewById(R.id.tv_msm);
            titleContent.setText(msg);

            Button ok = (Button) dialogView.findViewById(R.id.btn_ok);
            // When btnText is null or empty, the label defined in the layout stays in place.
            if (!TextUtils.isEmpty(btnText)) ok.setText(btnText);
            if (!TextUtils.isEmpty(btnText)) ok.setText(btnText);
            ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the callback, so a dialog the listener opens
                    // survives.
                    ToolDialog.dialogCreate.dismiss();
                    if (onlickListener != null)
                        onlickListener.onclick(v);
                }
            });
            dialogCreate = new Dialog(context, R.style.Theme_ToolCustomDialog);
            dialogCreate.setContentView(dialogLayout, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            dialogCreate.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialogCreate;
    }

    /**
     * 显示对话框
     *
     * @param msg
     * @param context
     * @param onlickListener
     */
    public static Dialog showOneBtnDialogCenter(String msg, final Activity context, String btnText,
                                                final IDialogOkOnlickListener onlickListener) {
        ToolDialog.dismissDialog();
        if (context == null || context.isFinishing()) {
            return null;
        }
        try {

            View dialogView = LayoutInflater.from(context).inflate(
                    R.layout.tool_dialog_msg_onebtn, null);

            LinearLayout dialogLayout = (LinearLayout) dialogView
                    .findViewById(R.id.dialog_view);
            TextView titleContent = (TextView) dialogView
                    .findViewById(R.id.tv_msm);
            // msg is parsed as HTML, so tags in it are rendered as formatting rather than shown as
            // text.
            titleContent.setText(Html.fromHtml(msg));
            // Centers the message text both horizontally and vertically inside its view, unlike
            // the other one-button variant.
            titleContent.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            Button ok = (Button) dialogView.findViewById(R.id.btn_ok);
            if (!TextUtils.isEmpty(btnText)) ok.setText(btnText);
            if (!TextUtils.isEmpty(btnText)) ok.setText(btnText);
            ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ToolDialog.dialogCreate.dismiss();
                    if (onlickListener != null)
                        onlickListener.onclick(v);
                }
            });
            dialogCreate = new Dialog(context, R.style.Theme_ToolCustomDialog);
            dialogCreate.setContentView(dialogLayout, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            dialogCreate.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialogCreate;
    }

    /**
     * 显示对话框
     *
     * @param msg
     * @param context
     * @param onlickListener
     */
    public static void showOneBtnDialogNoCancle(Spanned msg, final Activity context, String title, String btnText,
                                                final IDialogOkOnlickListener onlickListener) {
        ToolDialog.dismissDialog();
        if (context == null || context.isFinishing()) {
            return;
        }
        try {

            View dialogView = LayoutInflater.from(context).inflate(
                    R.layout.tool_dialog_msg_onebtn, null);

            LinearLayout dialogLayout = (LinearLayout) dialogView
                    .findViewById(R.id.dialog_view);
            TextView tvTitle = (TextView) dialogView
                    .findViewById(R.id.tv_title);
            // This variant fills tv_title from the title argument; the other one-button variants
            // leave the layout's default title text.
            tvTitle.setText(title);
            TextView titleContent = (TextView) dialogView
                    .findViewById(R.id.tv_msm);
            titleContent.setText(msg);

            Button ok = (Button) dialogView.findViewById(R.id.btn_ok);
            if (!TextUtils.isEmpty(btnText)) ok.setText(btnText);
            if (!TextUtils.isEmpty(btnText)) ok.setText(btnText);
            ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ToolDialog.dialogCreate.dismiss();
                    if (onlickListener != null)
                        onlickListener.onclick(v);
                }
            });
            dialogCreate = new Dialog(context, R.style.Theme_ToolCustomDialog);
            dialogCreate.setContentView(dialogLayout, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            // With both outside touch and the back key disabled, only the OK button,
            // dismissDialog, or another builder can close this dialog.
            dialogCreate.setCanceledOnTouchOutside(false);
            dialogCreate.setCancelable(false);
            dialogCreate.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示对话框
     *
     * @param msg
     * @param context
     * @param onlickListener
     */
    public static void showOneBtnDialog(SpannableString msg, Service context, String btnText,
                                        final IDialogOkOnlickListener onlickListener) {
        // There is no finishing check here because a Service has no isFinishing. Inflation and the
        // dialog both use the service context.
        ToolDialog.dismissDialog();
        try {

            View dialogView = LayoutInflater.from(context).inflate(
                    R.layout.tool_dialog_msg_onebtn, null);

            LinearLayout dialogLayout = (LinearLayout) dialogView
                    .findViewById(R.id.dialog_view);
            TextView titleContent = (TextView) dialogView
                    .findViewById(R.id.tv_msm);
            titleContent.setText(msg);

            Button ok = (Button) dialogView.findViewById(R.id.btn_ok);
            if (!TextUtils.isEmpty(btnText)) ok.setText(btnText);
            if (!TextUtils.isEmpty(btnText)) ok.setText(btnText);
            ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ToolDialog.dialogCreate.dismiss();
                    if (onlickListener != null)
                        onlickListener.onclick(v);
                }
            });
            dialogCreate = new Dialog(context, R.style.Theme_ToolCustomDialog);
            dialogCreate.setContentView(dialogLayout, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            // A service has no window of its own, so the dialog shows as an overlay window, which
            // needs the overlay permission.
            dialogCreate.getWindow().setType(Build.VERSION.SDK_INT >= 26
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE);
            dialogCreate.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showTwoBtnDialog(String msg, final Activity context,
                                        final IDialogOkOnlickListener onlickListener) {
        // Fills in the default title "温馨提示" and the button labels "确定" and "取消".
        showTwoBtnDialog(new SpannableString(msg), context, "温馨提示", "确定", "取消", onlickListener);
    }

    public static void showTwoBtnDialog(SpannableString msg, final Activity context,
                                        final String title, final IDialogOkOnlickListener onlickListener) {
        // The empty strings fail the TextUtils.isEmpty checks further down, so both buttons keep
        // the labels defined in the layout.
        showTwoBtnDialog(msg, context, title, "", "", onlickListener);
    }

    public static void showTwoBtnDialog(String msg, final Activity context, String title,
                                        String okText, String noText, final IDialogOkOnlickListener onlickListener) {
        showTwoBtnDialog(new SpannableString(msg), context, title, okText, noText, onlickListener);
    }

    /**
     * 显示对话框
     *
     * @param string
     * @param context
     * @param onlickListener
     */
    public static void showTwoBtnDialog(SpannableString string, final Activity context, String title,
                                        String okText, String noText, final IDialogOkOnlickListener onlickListener) {
        ToolDialog.dismissDialog();
        if (context == null || context.isFinishing()) {
            return;
        }
        try {

            View dialogView = LayoutInflater.from(context).inflate(
                    R.layout.tool_dialog_msg_twobtn, null);
            TextView titleContent1 = (TextView) dialogView
                    .findViewById(R.id.tv_title);
            // A null or empty title falls back to "温馨提示".
            titleContent1.setText(TextUtils.isEmpty(title) ? "温馨提示" : title);
            LinearLayout dialogLayout = (LinearLayout) dialogView
                    .findViewById(R.id.dialog_view);
            TextView titleContent = (TextView) dialogView
                    .findViewById(R.id.tv_msm);
            titleContent.setText(string);

            Button ok = (Button) dialogView.findViewById(R.id.btn_ok);
            if (!TextUtils.isEmpty(okText)) ok.setText(okText);

            Button no = (Button) dialogView.findViewById(R.id.btn_no);
            if (!TextUtils.isEmpty(okText)) ok.setText(okText);
            if (!TextUtils.isEmpty(noText)) no.setText(noText);

            ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The dialog is dismissed first, then the listener runs, so a dialog the
                    // listener shows is left open.
                    ToolDialog.dialogCreate.dismiss();
                    if (onlickListener != null)
                        onlickListener.onclick(v);
                }
            });
            no.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Cancel only closes the dialog; no callback is reported for it in this
                    // overload.
                    ToolDialog.dialogCreate.dismiss();
                }
            });

            dialogCreate = new Dialog(context, R.style.Theme_ToolCustomDialog);
            dialogCreate.setContentView(dialogLayout, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            dialogCreate.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示对话框
     *
     * @param msg
     * @param context
     * @param okText
     * @param noText
     * @param okListener
     * @param noListener
     */
    public static void showTwoBtnDialog(final Activity context, String msg, String okText,
                                        String noText, final IDialogOkOnlickListener okListener, final IDialogNOonlickListener noListener) {
        ToolDialog.dismissDialog();
        if (context == null || context.isFinishing()) {
            return;
        }
        try {

            View dialogView = LayoutInflater.from(context).inflate(
                    R.layout.tool_dialog_msg_twobtn, null);
            TextView title = (TextView) dialogView
                    .findViewById(R.id.tv_title);
            // This overload always uses the fixed title and ignores nothing passed for it, since
            // no title parameter exists.
            title.setText("温馨提示");
            LinearLayout dialogLayout = (LinearLayout) dialogView
                    .findViewById(R.id.dialog_view);
            TextView titleContent = (TextView) dialogView
                    .findViewById(R.id.tv_msm);
            // msg is treated as HTML markup, like showTwoBtnDialogHtmlString, rather than as plain
            // or spanned text.
            titleContent.setText(Html.fromHtml(msg));
            Button ok = (Button) dialogView.findViewById(R.id.btn_ok);
            if (!TextUtils.isEmpty(okText)) ok.setText(okText);

            Button no = (Button) dialogView.findViewById(R.id.btn_no);
            if (!TextUtils.isEmpty(okText)) ok.setText(okText);
            if (!TextUtils.isEmpty(noText)) no.setText(noText);

            ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ToolDialog.dialogCreate.dismiss();
                    if (okListener != null)
                        okListener.onclick(v);

                }
            });
            no.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ToolDialog.dialogCreate.dismiss();
                    // Unlike the other two-button overloads, Cancel reports to its own listener
                    // after the dialog closes.
                    if (noListener != null)
                        noListener.onclick(v);

                }
            });

            dialogCreate = new Dialog(context, R.style.Theme_ToolCustomDialog);
            dialogCreate.setContentView(dialogLayout, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            dialogCreate.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示对话框
     *
     * @param msg
     * @param context
     * @param okText
     * @param noText
     * @param onlickListener
     */
    public static void showTwoBtnDialogHtmlString(String msg, final Activity context, String title,
                                                  String okText, String noText, final IDialogOkOnlickListener onlickListener) {
        ToolDialog.dismissDialog();
        if (context == null || context.isFinishing()) {
            return;
        }
        try {
            View dialogView = LayoutInflater.from(context).inflate(
                    R.layout.tool_dialog_msg_twobtn, null);
            TextView titleContent1 = (TextView) dialogView
                    .findViewById(R.id.tv_title);
            titleContent1.setText(TextUtils.isEmpty(title) ? "温馨提示" : title);
            LinearLayout dialogLayout = (LinearLayout) dialogView
                    .findViewById(R.id.dialog_view);
            TextView titleContent = (TextView) dialogView
                    .findViewById(R.id.tv_msm);
            // HTML in msg is rendered through Html.fromHtml. Apart from that, this behaves like
            // the SpannableString two-button overload.
            titleContent.setText(Html.fromHtml(msg));

            Button ok = (Button) dialogView.findViewById(R.id.btn_ok);
            if (!TextUtils.isEmpty(okText)) ok.setText(okText);

            Button no = (Button) dialogView.findViewById(R.id.btn_no);
            if (!TextUtils.isEmpty(okText)) ok.setText(okText);
            if (!TextUtils.isEmpty(noText)) no.setText(noText);

            ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ToolDialog.dialogCreate.dismiss();
                    if (onlickListener != null)
                        onlickListener.onclick(v);
                }
            });
            no.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ToolDialog.dialogCreate.dismiss();
                }
            });

            dialogCreate = new Dialog(context, R.style.Theme_ToolCustomDialog);
            dialogCreate.setContentView(dialogLayout, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            dialogCreate.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示对话框
     *
     * @param msg
     * @param context
     * @param okText
     * @param noText
     * @param onlickListenerOk
     * @param onlickListenerNo
     */
    @SuppressLint("NewApi")
    public static void showTwoBtnDialog(Spanned msg, final Activity context, String title,
                                        String okText, String noText,
                                        final IDialogOkOnlickListener onlickListenerOk, final IDialogOkOnlickListener onlickListenerNo) {
        ToolDialog.dismissDialog();
        if (context == null || context.isFinishing()) {
            return;
        }
        try {
            View dialogView = LayoutInflater.from(context).inflate(
                    R.layout.tool_dialog_msg_twobtn, null);
            TextView titleContent1 = (TextView) dialogView
                    .findViewById(R.id.tv_title);
            titleContent1.setText(TextUtils.isEmpty(title) ? "温馨提示" : title);
            LinearLayout dialogLayout = (LinearLayout) dialogView
                    .findViewById(R.id.dialog_view);
            TextView titleContent = (TextView) dialogView
                    .findViewById(R.id.tv_msm);
            // msg is already a Spanned, so any styling it carries is shown as given.
            titleContent.setText(msg);

            Button ok = (Button) dialogView.findViewById(R.id.btn_ok);
            if (!TextUtils.isEmpty(okText)) ok.setText(okText);

            Button no = (Button) dialogView.findViewById(R.id.btn_no);
            if (!TextUtils.isEmpty(okText)) ok.setText(okText);
            if (!TextUtils.isEmpty(noText)) no.setText(noText);

            ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ToolDialog.dialogCreate.dismiss();
                    if (onlickListenerOk != null)
                        onlickListenerOk.onclick(v);
                }
            });
            no.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ToolDialog.dialogCreate.dismiss();
                    // Both buttons take the same listener interface here; callers tell them apart
                    // by which listener was called.
                    if (onlickListenerNo != null)
                        onlickListenerNo.onclick(v);
                }
            });

            dialogCreate = new Dialog(context, R.style.Theme_ToolCustomDialog);
            dialogCreate.setContentView(dialogLayout, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            dialogCreate.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示对话框
     *
     * @param context
     * @param updateInfo
     */
    @SuppressLint("NewApi")
    public static void showAppVersionCheckDialog(final Activity context,
                                                 final UpdateInfo updateInfo) {
        // A null updateInfo returns before the Activity check. This builder never touches the
        // shared slot, so a dialog held there stays open and dismissDialog cannot close this one.
        if (updateInfo == null) return;
        if (context == null || context.isFinishing()) {
            return;
        }
        try {
            // Builds the expected package file name from the version name with the ".apk" suffix.
            // The same name is used both for the existence check and for installing.
            final String str = DownloadManager.getMelviliaFullName(context, updateInfo.getVersionName(), ".apk");
            String msg = updateInfo.getContent();
            View dialogView = LayoutInflater.from(context).inflate(
                    R.layout.tool_dialog_msg_twobtn, null);
            TextView title = (TextView) dialogView
                    .findViewById(R.id.tv_title);
            // Evaluated once while the dialog is built. The OK handler branches on this snapshot
            // even if the file appears or disappears later.
            final boolean exists = DownloadService.isApkExists(context, updateInfo, str);
            if (exists)
                title.setText(Html.fromHtml("检查更新<font color='#ff6600'>(完全免流量哦!)</font>"));
            else
                title.setText("检查更新");
            LinearLayout dialogLayout = (LinearLayout) dialogView
                    .findViewById(R.id.dialog_view);
            TextView titleContent = (TextView) dialogView
                    .findViewById(R.id.tv_msm);
            titleContent.setText(msg);
            Button ok = (Button) dialogView.findViewById(R.id.btn_ok);
            ok.setText("立即体验");
            Button no = (Button) dialogView.findViewById(R.id.btn_no);
            no.setText("取消");
            final Dialog dialogCreateAppVersion = new Dialog(context, R.style.Theme_ToolCustomDialog);

            // A remind value of 1 hides Cancel and blocks both back-key and outside-touch
            // cancelling, so OK is the only way forward. Any other value, such as 0 or 2, keeps
            // Cancel and allows cancelling.
            if (updateInfo.getRemind() == 1) {
                no.setVisibility(View.GONE);
                dialogCreateAppVersion.setCanceledOnTouchOutside(false);
                dialogCreateAppVersion.setCancelable(false);
            } else {
                no.setVisibility(View.VISIBLE);
                dialogCreateAppVersion.setCanceledOnTouchOutside(true);
                dialogCreateAppVersion.setCancelable(true);
            }

            dialogCreateAppVersion.setContentView(dialogLayout, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));

            ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only a remind value of 0 closes the prompt on OK. With 1 (and also with any
                    // other value) it stays on screen behind the installer or the download dialog.
                    if (updateInfo.getRemind() == 0) dialogCreateAppVersion.dismiss();
                    if (exists) {
                        // Recomputes the file name with the same arguments that produced str, then
                        // passes it to PackageUtils.installNormal2.
                        PackageUtils.installNormal2(context, DownloadManager.getMelviliaFullName(context, updateInfo.getVersionName(), ".apk"));
                    } else {
                        // Each press builds and shows a new DownloadDialog and starts downloading
                        // updateInfo through it.
                        DownloadDialog downloadDialog = new DownloadDialog(context, R.style.Theme_ToolCustomDialog);
                        downloadDialog.show();
                        downloadDialog.download(updateInfo);
                    }
                }
            });
            no.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialogCreateAppVersion.dismiss();
                    // This runs only when the Cancel button is pressed, which cannot happen when
                    // remind is 1. Closing the dialog with the back key or an outside touch does
                    // not reach this line.
                    DownloadService.startService(context, "SILENCE_START");
                }
            });
            dialogCreateAppVersion.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 对话框监听接口
     */
    public interface IEmailIsOk {
        public void onclick(boolean isOk);
    }

    /**
     * 对话框监听接口
     */
    public interface IDialogNOonlickListener {
        /**
         * Called by the Cancel button of the Activity-first showTwoBtnDialog overload, after the
         * dialog has closed.
         */
        public void onclick(View view);
    }

    /**
     * 返利平台对话框监听接口
     */
    public interface IDialogFanliOnlickListener {
        public void onCopyMima(View view);

        public void onCopyZhanghao(View view);

        public void onOkclick(View view);
    }

    /**
     * 对话框监听接口
     */
    public interface IDialogOkOnlickListener {
        /**
         * Receives the clicked button. In the text, email and phone input dialogs, that button's
         * tag carries the entered string.
         */
        public void onclick(View view);
    }

}
