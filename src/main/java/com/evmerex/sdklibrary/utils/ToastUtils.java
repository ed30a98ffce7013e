/*
 * One-call helper that shows a message as a short toast on the given context.
 */
package com.evmerex.sdklibrary.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
