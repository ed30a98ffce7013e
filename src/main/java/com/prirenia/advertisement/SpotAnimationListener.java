/*
 * Keeps the spot ad's close container out of the way while its animation runs, and restores it
 * afterwards only in full-screen mode.
 */
package com.prirenia.advertisement;

import android.view.View;
import android.view.animation.Animation;

/** 插屏展开动画结束后，全屏模式显示关闭按钮。 */
class SpotAnimationListener implements Animation.AnimationListener {
	final AdSpotManager manager;

	SpotAnimationListener(AdSpotManager manager) {
		this.manager = manager;
	}

	public void onAnimationEnd(Animation animation) {
		if (manager.isFullScreen) {
			manager.closeContainer.setVisibility(View.VISIBLE);
		}
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationStart(Animation animation) {
		// Set to GONE at the start, so in windowed mode it stays hidden after the animation ends
		// as well.
		manager.closeContainer.setVisibility(View.GONE);
	}
}
