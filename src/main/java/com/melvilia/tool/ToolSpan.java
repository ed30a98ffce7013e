package com.melvilia.tool;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

/**
 * Attaches a color span or an absolute pixel-size span to a range of a SpannableString in place,
 * and returns the same object so calls can be chained.
 */
public class ToolSpan {

    /**
     * 给start到end之间的文字设置前景色
     */
    public static SpannableString addForeColorSpan(SpannableString spannableString, int start, int end, int color) {
        // EXCLUSIVE_EXCLUSIVE means text inserted later at either edge does not take the span; end
        // is exclusive.
        spannableString.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * 给start到end之间的文字设置字号(px)
     */
    public static SpannableString addFontSpan(SpannableString spannableString, int start, int end, int size) {
        spannableString.setSpan(new AbsoluteSizeSpan(size), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
