/*
 * Advances one page per interval on a main-thread Handler and pauses while a finger is down.
 * startAutoScroll posts scrollTask, which moves one page and reposts itself while isAutoScroll is
 * true. stopAutoScroll clears the flag and any pending post. dispatchTouchEvent pauses on
 * touch-down and resumes on release only when the touch itself caused the pause.
 */
package com.melvilia.tool.view.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自动轮播的ViewPager,触摸时暂停
 */
public class AutoScrollViewPager extends ViewPager {
    /** 到最后一页时:0 不动, 1 回到第一页 */
    public static final int SLIDE_BORDER_MODE_NONE = 0;
    public static final int SLIDE_BORDER_MODE_CYCLE = 1;

    private long interval = 1500;
    private int slideBorderMode = SLIDE_BORDER_MODE_NONE;
    private boolean isAutoScroll = false;
    private boolean stopByTouch = false;
    /**
     * The main looper makes scrollOnce and setCurrentItem run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            scrollOnce();
            // The flag is checked after scrolling, so a stop between posts ends the loop.
            if (isAutoScroll) {
                handler.postDelayed(this, interval);
            }
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setSlideBorderMode(int slideBorderMode) {
        this.slideBorderMode = slideBorderMode;
    }

    public void startAutoScroll() {
        isAutoScroll = true;
        // Removing first keeps a second start from running two loops at once.
        handler.removeCallbacks(scrollTask);
        handler.postDelayed(scrollTask, interval);
    }

    public void stopAutoScroll() {
        isAutoScroll = false;
        handler.removeCallbacks(scrollTask);
    }

    void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        // With zero or one page there is nothing to move to, though scrollTask still reposts
        // itself.
        if (count <= 1) {
            return;
        }
        int next = getCurrentItem() + 1;
        // At the last page, CYCLE jumps to page 0 without animation and NONE stays put, e.g. 3
        // pages on page 2 gives next = 3.
        if (next >= count) {
            if (slideBorderMode == SLIDE_BORDER_MODE_CYCLE) {
                setCurrentItem(0, false);
            }
            return;
        }
        setCurrentItem(next, true);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && isAutoScroll) {
            // stopByTouch records that this touch paused scrolling, so release resumes only then
            // and not after an explicit stopAutoScroll.
            stopByTouch = true;
            stopAutoScroll();
        } else if ((ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) && stopByTouch) {
            stopByTouch = false;
            startAutoScroll();
        }
        return super.dispatchTouchEvent(ev);
    }
}
