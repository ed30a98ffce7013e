/*
 * A TextView that shrinks while pressed and lets only a release inside its bounds reach the normal
 * click handling.
 */
package com.melvilia.tool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

public class TouchView extends TextView {

    ScaleAnimation scale;

    public TouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Being long-clickable makes the view receive the rest of the gesture after the down.
        setLongClickable(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                shrinkThis();
                break;
            case MotionEvent.ACTION_UP:
                recoverThis();
                Float left_ = getLeft() * 1.0f;
                Float top_ = getTop() * 1.0f;
                Float right_ = getRight() * 1.0f;
                Float bottom_ = getBottom() * 1.0f;
                Float x_ = event.getX() + getLeft();
                Float y_ = event.getY() + getTop();
                recoverThis();
                // Compares the touch position, in parent coordinates, with the view's position in
                // its parent. A release outside them skips super, so no click fires.
                if (x_ < left_ || x_ > right_ || y_ < top_ || y_ > bottom_) {
                    return false;
                } else {
                    return super.onTouchEvent(event);
                }
            case MotionEvent.ACTION_CANCEL:
                recoverThis();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves are consumed here, so super sees the down, the cancel and only an up that
                // lands inside the bounds.
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void shrinkThis() {
        if (null == scale) {
            // The animation is built once on the first press, so its pivot stays at the center of
            // the view's size at that moment. It scales to 90% over 200 ms and, with fill after,
            // stays shrunk until cleared.
            scale = new ScaleAnimation(1, 0.9f, 1, 0.9f, getWidth() / 2, getHeight() / 2);
            scale.setDuration(200);
            scale.setFillEnabled(true);
            scale.setFillAfter(true);
            setAnimation(scale);
        }
        startAnimation(scale);
    }

    private void recoverThis() {
        if (null != scale) {
            scale.cancel();
        }
        // Cancelling and clearing the animation returns the text to full size at once.
        clearAnimation();
    }

}
