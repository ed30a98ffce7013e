/*
 * A RecyclerView that takes over touch gestures moving more sideways than up or down, and keeps
 * its parents from taking them.
 */
package com.melvilia.tool.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class ScrollRecyclerView extends RecyclerView {

    private float lastY;
    private float lastX;

    public ScrollRecyclerView(Context context) {
        super(context);
    }

    public ScrollRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        boolean isSup = super.onInterceptTouchEvent(e);
        switch (e.getAction()){
            case MotionEvent.ACTION_DOWN:
                lastX = e.getX();
                // Gesture start, used to measure how far later moves travel.
                lastY = e.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                float slopX = Math.abs(e.getX() - lastX);
                float slopY = Math.abs(e.getY() - lastY);
                Log.i("json", "slopX = "+slopX+"  slopY = "+slopY);
                // Any move whose horizontal distance exceeds its vertical one is taken at once,
                // with no minimum distance. Moving 30 px sideways and 10 px down intercepts; 10
                // sideways and 30 down does not, and leaves the choice to super.
                if ((slopX>0||slopY>0)&&slopX>slopY){
                    requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
                // A release is never intercepted.
                isSup = false;
                break;
        }
        return isSup;
    }
}
