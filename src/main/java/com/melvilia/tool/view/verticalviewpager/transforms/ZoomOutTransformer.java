/*
 * Page transformer that stacks pages vertically. Each page ends up shifted by width times
 * -position on X, which cancels the pager's horizontal slide, and by position times height on Y.
 * Pages from 0 to 1 fade out as position grows, pages strictly between -1 and 0 shrink and fade,
 * and any other position is fully transparent.
 */
package com.melvilia.tool.view.verticalviewpager.transforms;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 层叠效果
 *
 */
public class ZoomOutTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.9f;

    @Override
    public void transformPage(View view, float position) {
        int pageHeight = view.getWidth();
        int pageWidth = view.getHeight();

        float alpha = 0;
        if (0 <= position && position <= 1) {
            alpha = 1 - position;
        } else if (-1 < position && position < 0) {
            // Scale never drops below 0.9: position -0.05 gives 0.95 and alpha 0.95, while -0.5
            // gives 0.9 and alpha 0.5.
            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
            float verticalMargin = pageWidth * (1 - scaleFactor) / 2;
            float horizontalMargin = pageHeight * (1 - scaleFactor) / 2;
            if (position < 0) {
                view.setTranslationX(horizontalMargin - verticalMargin / 2);
            } else {
                view.setTranslationX(-horizontalMargin + verticalMargin / 2);
            }
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
            alpha = (position + 1);
        }
        view.setAlpha(alpha);
        view.setTranslationX(view.getWidth() * -position);
        float yPosition = position * view.getHeight();
        view.setTranslationY(yPosition);


    }
}
