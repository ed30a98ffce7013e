/*
 * A TextView that always reports itself focused, so text behaviors that need focus, such as
 * marquee scrolling, run without it.
 */
package com.melvilia.tool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class EllipsizeTextView extends TextView {
    public EllipsizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isFocused() {
        return true; //使该属性总是返回true，让文本始终视为获得焦点
    }
}
