/*
 * Closes the tip activity when the finger lifts from a touch.
 */
package com.drabevia.sdk.mdsdk;

import android.view.MotionEvent;
import android.view.View;

/**
 * 点一下提示页即关闭，回到设置页。
 */
final class TipTouchListener implements View.OnTouchListener {
    private final TipActivity activity;

    TipTouchListener(TipActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            activity.finish();
        }
        // Consuming every event, the first down included, is what lets this view receive the up
        // event, and nothing underneath gets the touches.
        return true;
    }
}
