/*
 * All three callbacks do nothing by default; the class is abstract, so it has to be subclassed
 * before use.
 */
package com.melvilia.zuan.utils.view;

import android.view.animation.Animation;

/**
 * 只需重写用到的回调
 */
public abstract class SimpleAnimationListener implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
