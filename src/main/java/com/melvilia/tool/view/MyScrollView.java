/*
 * Fades a given top view in as the content scrolls. The view is fully opaque after maxDistance
 * pixels.
 */
package com.melvilia.tool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 滚动时渐显顶部标题栏的ScrollView
 */
public class MyScrollView extends ScrollView {
    private View topView;
    private float maxDistance = 150;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTopView(View topView) {
        this.topView = topView;
        if (topView != null) {
            // Applies the current scroll position at once, so the view starts at the right alpha
            // even if already scrolled.
            topView.setAlpha(Math.min(1f, getScrollY() / maxDistance));
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (topView != null) {
            // Alpha is t / 150, capped at 1, e.g. 75 px gives 0.5 and 300 px gives 1.
            topView.setAlpha(Math.min(1f, t / maxDistance));
        }
    }
}
