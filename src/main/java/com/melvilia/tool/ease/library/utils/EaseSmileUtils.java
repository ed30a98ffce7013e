/*
 * Wraps text in a plain Spannable without replacing any emoji; null becomes an empty Spannable, so
 * the result can go straight to setText.
 */
package com.melvilia.tool.ease.library.utils;

import android.content.Context;
import android.text.Spannable;

/**
 * 表情文字:没有表情图片时原样返回文字
 */
public class EaseSmileUtils {

    public static Spannable getSmiledText(Context context, CharSequence text) {
        return Spannable.Factory.getInstance().newSpannable(text == null ? "" : text);
    }
}
