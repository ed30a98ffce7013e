/*
 * Draws a two-state toggle by hand. onDraw paints a rounded track that fills the view, in one
 * color when checked and another when not. A white circular thumb, inset by a tenth of the height,
 * sits at the right end when checked and at the left end otherwise. Clicks toggle the checked
 * state through CompoundButton. onMeasure only supplies a default size of 50x28 dp.
 */
package com.melvilia.tool.view.switchbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 开关按钮:点击切换选中状态,开为蓝色、关为灰色
 */
public class SwitchButton extends CompoundButton {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();

    public SwitchButton(Context context) {
        super(context);
        init();
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setClickable(true);
        setButtonDrawable(null);
        setBackgroundDrawable(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize returns the dp default when the spec is UNSPECIFIED, caps it at the limit
        // under AT_MOST, and takes the parent's size under EXACTLY; at density 2 the default is
        // 100x56 px.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight(), w = getWidth();
        float pad = h / 10;
        rect.set(0, 0, w, h);
        paint.setColor(isChecked() ? Color.parseColor("#1E90FF") : Color.parseColor("#CCCCCC"));
        canvas.drawRoundRect(rect, h / 2, h / 2, paint);
        paint.setColor(Color.WHITE);
        float r = h / 2 - pad;
        // Thumb centre x: with w=100 and h=56, pad is 5.6 and r is 22.4, so checked puts the
        // centre at 72 and unchecked at 28, leaving a 5.6 px gap at either end.
        float cx = isChecked() ? w - pad - r : pad + r;
        canvas.drawCircle(cx, h / 2, r, paint);
    }
}
