/*
 * Hides the screen ad's close container while the animation it listens to runs and, when that
 * animation ends, slides the container back in from the right.
 */
package com.prirenia.advertisement;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

class SlideInAnimationListener implements Animation.AnimationListener {

    final AdScreenManager manager;

    SlideInAnimationListener(AdScreenManager manager) {
        this.manager = manager;
    }

    public void onAnimationEnd(Animation animation) {
        // fromX 1.0 relative to self starts the container one of its own widths to the right and
        // moves it to 0 over 600 ms; Y does not move.
        TranslateAnimation slideIn = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        slideIn.setDuration(600L);
        manager.closeContainer.setAnimation(slideIn);
        manager.closeContainer.setVisibility(View.VISIBLE);
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
        manager.closeContainer.setVisibility(View.GONE);
    }
}
