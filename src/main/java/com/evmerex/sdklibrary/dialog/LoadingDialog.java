/*
 * Shows and hides one shared, non-cancelable spinner dialog with a custom transparent layout,
 * through static calls. Because the instance is static, repeated show calls reuse the same dialog
 * until dismiss clears it.
 */
package com.evmerex.sdklibrary.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.evmerex.sdklibrary.R;

public class LoadingDialog {

    static ProgressDialog dialog;

    public static void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public static void show(Context context) {
        // The context from the first call is kept for the dialog's life. Later calls with another
        // context reuse the old dialog until dismiss sets the field back to null.
        if (dialog == null) {
            dialog = new ProgressDialog(context);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
        // The layout, background, style and cancel flag are applied again on every call, even when
        // the dialog was already showing.
        dialog.setContentView(R.layout.custom_progressdialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(false);
    }
}
