/*
 * Animates its text counting from 0 up to a target set through the withNumber overloads. The
 * chosen overload decides whether frames show whole numbers or two decimals. Set the number,
 * duration and end listener first, then call start. Each start builds a new ValueAnimator from the
 * values current at that moment.
 */
package com.melvilia.tool.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * 数字滚动增加的TextView
 */
public class RiseNumberTextView extends TextView implements RiseNumberBase {
    private float number;
    private boolean isInt;
    private long duration = 1000;
    private EndListener mEndListener;

    public RiseNumberTextView(Context context) {
        super(context);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public RiseNumberTextView withNumber(float number) {
        this.number = number;
        // The overload sets the display format, and the last one called wins.
        isInt = false;
        return this;
    }

    @Override
    public RiseNumberTextView withNumber(int number) {
        this.number = number;
        isInt = true;
        return this;
    }

    @Override
    public RiseNumberTextView setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    @Override
    public void setOnEnd(EndListener callback) {
        mEndListener = callback;
    }

    @Override
    public void start() {
        // "0.00" always shows two decimals, e.g. 3.5 becomes "3.50".
        final DecimalFormat format = new DecimalFormat("0.00");
        // Counting always starts at 0, so a negative target counts down.
        ValueAnimator animator = ValueAnimator.ofFloat(0, number);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                // The int branch truncates each frame, e.g. 99.7 shows "99".
                setText(isInt ? String.valueOf((int) value) : format.format(value));
                // Only the final frame reaches fraction 1, so the listener fires on that last
                // frame of a run that isn't cut short.
                if (animation.getAnimatedFraction() >= 1 && mEndListener != null) {
                    mEndListener.onEndFinish();
                }
            }
        });
        animator.start();
    }

    /** 滚动结束回调 */
    public interface EndListener {
        void onEndFinish();
    }
}
