/*
 * A SwipeRefreshLayout whose pull-to-refresh check can use a chosen ViewGroup's scroll position
 * instead of the default child test.
 */
package com.melvilia.tool.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class ScrollSwipeRefreshLayout extends SwipeRefreshLayout {

    private ViewGroup mChildViewGroup;

    public ScrollSwipeRefreshLayout(Context context) {
        super(context);
    }

    public ScrollSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewGroup getViewGroup() {
        return mChildViewGroup;
    }

    public void setViewGroup(ViewGroup mViewGroup) {
        this.mChildViewGroup = mViewGroup;
    }

    @Override
    public boolean canChildScrollUp() {
        if (mChildViewGroup != null) {
            // Any positive scrollY means the group is not at its top, so the pull stays blocked.
            // Only a scrollY of 0 or below lets it begin.
            return mChildViewGroup.getScrollY()>0;
        }
        return super.canChildScrollUp();
    }

}
