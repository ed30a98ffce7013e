/*
 * Draws three white dots whose size pulses on a 600 ms cycle, each dot 200 ms apart in phase. It
 * redraws itself every 50 ms while visible.
 */
package com.melvilia.tool.view.AVLoadingIndicatorView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * 加载中指示:三个依次跳动的圆点
 */
public class AVLoadingIndicatorView extends View {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AVLoadingIndicatorView(Context context) {
        super(context);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.WHITE);
        // The radius fits three dots across the width and one diameter in the height, e.g. 160x40
        // gives min(20, 20) = 20.
        float r = Math.min(getWidth() / 8f, getHeight() / 2f);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 3; i++) {
            float phase = ((t + i * 200) % 600) / 600f;
            // Scale rises from 0.5 at the start of a cycle to 1.0 at mid-cycle and falls back,
            // e.g. phase 0.5 gives 0.5 + 0.5 * sin(pi/2) = 1.0.
            float scale = 0.5f + 0.5f * (float) Math.abs(Math.sin(Math.PI * phase));
            // Dots sit at -2.6r, 0 and +2.6r from the centre, so neighbouring full-size dots keep
            // a 0.6r gap.
            canvas.drawCircle(getWidth() / 2f + (i - 1) * r * 2.6f, getHeight() / 2f, r * scale, paint);
        }
        // Rescheduling only while visible ends the redraw loop once the view is hidden.
        if (getVisibility() == VISIBLE) {
            postInvalidateDelayed(50);
        }
    }
}
