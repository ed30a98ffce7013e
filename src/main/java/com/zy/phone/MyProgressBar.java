/*
 * Progress bar that draws its progress as a bold black percentage centered over the bar. Each
 * setProgress call rebuilds the text from the bar's maximum and requests a redraw. onDraw then
 * paints the text on top of the standard bar.
 */
package com.zy.phone;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class MyProgressBar extends ProgressBar {
    String text;
    Paint mPaint;
    

    public MyProgressBar(Context context) {
        super(context);
        initText();
    }

    public MyProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initText();
    }

    public MyProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initText();
    } 

    @Override
    public synchronized void setProgress(int progress) {
        // The text is computed from the raw argument, before the superclass clamps it to the bar's
        // range. With max 100, setProgress(150) shows 150% while the bar stays full.
        setText(progress);
        super.setProgress(progress);
    } 

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect rect = new Rect();
    	mPaint.getTextBounds(this.text, 0, this.text.length(), rect);
        // getTextBounds measures from the baseline, so the top is negative. With height 40 and
        // bounds top -12, bottom 0, centerY is -6 and the baseline lands at y 26, which centers
        // the glyphs vertically.
        int x = (getWidth() / 2) - rect.centerX();
        int y = (getHeight() / 2) - rect.centerY();
        canvas.drawText(this.text, x, y, this.mPaint);
    }
    
    private void initText(){
    	this.mPaint = new Paint();
    	this.mPaint.setColor(Color.BLACK);
    	this.mPaint.setFakeBoldText(true);
    	// The size is in pixels, so the text looks smaller on denser screens.
    	this.mPaint.setTextSize(16);
    }

    public void updateProgress(int progress) {
        setProgress(progress);
    }

    public void setText(int progress) {
        // Integer math: progress 37 with max 200 gives 3700 / 200 = 18, shown as 18%. A max of 0
        // would throw ArithmeticException.
        int i = (progress * 100) / this.getMax();
        this.text = i + "%";
        this.invalidate();
    }

}
