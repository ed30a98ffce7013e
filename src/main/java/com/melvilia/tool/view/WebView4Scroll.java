/*
 * A WebView that scrolls itself one pixel down whenever a touch begins at the top of the page,
 * then handles the touch normally.
 */
package com.melvilia.tool.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

public class WebView4Scroll extends WebView {

    private ViewGroup viewGroup;

    public WebView4Scroll(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public WebView4Scroll(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setViewGroup (ViewGroup viewGroup) {
        this.viewGroup = viewGroup;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // This runs only on the down, so getScrollY() reads positive as the gesture starts;
            // moves and releases are left alone.
            if (getScrollY() <= 0)
                scrollTo(0, 1);
        }
        return super.onTouchEvent(event);
    }

}
