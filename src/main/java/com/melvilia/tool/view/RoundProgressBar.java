/*
 * Draws a grey ring with an orange arc clockwise from the top for progress/max, and the whole
 * percentage as text in the centre. setMax and setProgress are synchronized and use
 * postInvalidate, so they can be called from a worker thread.
 */
package com.melvilia.tool.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条(图片上传进度),中间显示百分比
 */
public class RoundProgressBar extends View {
    private int max = 100;
    private int progress;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();

    public RoundProgressBar(Context context) {
        super(context);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public synchronized void setMax(int max) {
        this.max = max;
        postInvalidate();
    }

    public synchronized void setProgress(int progress) {
        // Values above the current max are capped at max.
        this.progress = Math.min(progress, max);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = 3 * getResources().getDisplayMetrics().density;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // The radius keeps a stroke width of margin inside the smaller half-dimension, so the ring
        // isn't cut at the edges.
        float r = Math.min(cx, cy) - stroke;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setColor(Color.parseColor("#FF8800"));
        oval.set(cx - r, cy - r, cx + r, cy + r);
        // progress * 100L is long math, so large values can't overflow int. A max of 0 or less
        // shows 0%. e.g. 37 of 200 gives 3700 / 200 = 18%.
        int percent = max <= 0 ? 0 : (int) (progress * 100L / max);
        // -90 degrees starts the arc at the top. The sweep uses the rounded-down percent, so 18%
        // sweeps 64.8 degrees.
        canvas.drawArc(oval, -90, 360f * percent / 100, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        paint.setTextSize(r / 2);
        paint.setTextAlign(Paint.Align.CENTER);
        // Dropping the baseline by r / 6 centres the text around the middle.
        canvas.drawText(percent + "%", cx, cy + r / 6, paint);
    }
}
