/*
 * An image that pulses gently while it is on screen: the animation starts when the view is
 * attached to a window and is cleared when it is detached.
 */
package com.melvilia.tool.view.loadingview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

/**
 * 显示时轻轻跳动、提示可点击的图片(如领取红包)
 */
public class LoadingImageView extends ImageView {
    public LoadingImageView(Context context) {
        super(context);
    }

    public LoadingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Scales up to 110% and back around the view's centre, 600 ms each way, repeating forever
        // by reversing.
        ScaleAnimation animation = new ScaleAnimation(1f, 1.1f, 1f, 1.1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(600);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        startAnimation(animation);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the endless animation once the view leaves the window; it starts again on the next
        // attach.
        clearAnimation();
        super.onDetachedFromWindow();
    }
}
