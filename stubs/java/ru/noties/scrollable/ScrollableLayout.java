// Stand-in for ru.noties.scrollable: a small working layout whose header scrolls away before the inner list scrolls.
package ru.noties.scrollable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Stacks its children from the top, each at its own height (as a ScrollView does), and scrolls them by up to
 * getMaxScrollY(), the part that does not fit. When there are two or more children and the last one's height is
 * match_parent, that one gets the layout's height less the height of the child before it, so that child stays at
 * the top once the ones above have scrolled away. A drag up scrolls this layout until the maximum, then the inner
 * list; a drag down scrolls the inner list while the delegate says it can, then this layout. The rest of a fling
 * past the maximum is handed to the OnFlingOverListener.
 */
public class ScrollableLayout extends ViewGroup {
    private final List<OnScrollChangedListener> scrollListeners = new ArrayList<OnScrollChangedListener>();
    private final OverScroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private CanScrollVerticallyDelegate canScrollVerticallyDelegate;
    private OnFlingOverListener onFlingOverListener;
    private VelocityTracker velocityTracker;
    private int maxScrollY;
    private float downY;
    private float lastY;
    private boolean dragging;

    public ScrollableLayout(Context context) {
        this(context, null);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setCanScrollVerticallyDelegate(CanScrollVerticallyDelegate delegate) {
        this.canScrollVerticallyDelegate = delegate;
    }

    public void setOnFlingOverListener(OnFlingOverListener listener) {
        this.onFlingOverListener = listener;
    }

    public void addOnScrollChangedListener(OnScrollChangedListener listener) {
        if (listener != null && !scrollListeners.contains(listener)) {
            scrollListeners.add(listener);
        }
    }

    public int getMaxScrollY() {
        return maxScrollY;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        int count = getChildCount();
        int free = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int total = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = child.getLayoutParams();
            int childWidth = getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(), lp.width);
            int childHeight;
            if (i == count - 1 && count >= 2 && lp.height == LayoutParams.MATCH_PARENT) {
                View sticky = getChildAt(i - 1);
                int stickyHeight = sticky.getVisibility() == GONE ? 0 : sticky.getMeasuredHeight();
                childHeight = MeasureSpec.makeMeasureSpec(Math.max(innerHeight - stickyHeight, 0), MeasureSpec.EXACTLY);
            } else if (lp.height >= 0) {
                childHeight = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
            } else {
                childHeight = free;
            }
            child.measure(childWidth, childHeight);
            total += child.getMeasuredHeight();
        }
        setMeasuredDimension(width, height);
        maxScrollY = Math.max(total - innerHeight, 0);
        if (getScrollY() > maxScrollY) {
            scrollTo(0, maxScrollY);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.layout(getPaddingLeft(), top, getPaddingLeft() + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            top += child.getMeasuredHeight();
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(0, Math.max(0, Math.min(y, maxScrollY)));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        for (OnScrollChangedListener listener : new ArrayList<OnScrollChangedListener>(scrollListeners)) {
            listener.onScrollChanged(t, oldt, maxScrollY);
        }
    }

    @Override
    public boolean canScrollVertically(int direction) {
        if (direction < 0) {
            return getScrollY() > 0 || innerCanScroll(-1);
        }
        return getScrollY() < maxScrollY || innerCanScroll(1);
    }

    private boolean innerCanScroll(int direction) {
        return canScrollVerticallyDelegate != null && canScrollVerticallyDelegate.canScrollVertically(direction);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                dragging = false;
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                trackVelocity(ev, true);
                break;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev, false);
                float dy = downY - ev.getY();
                if (!dragging && Math.abs(dy) > touchSlop && shouldScrollSelf(dy > 0 ? 1 : -1)) {
                    dragging = true;
                    lastY = ev.getY();
                }
                break;
            default:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackVelocity(ev, ev.getActionMasked() == MotionEvent.ACTION_DOWN);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(downY - ev.getY()) > touchSlop) {
                    dragging = true;
                    lastY = ev.getY();
                }
                if (dragging) {
                    scrollBy(0, (int) (lastY - ev.getY()));
                    lastY = ev.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging && velocityTracker != null) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocity = (int) -velocityTracker.getYVelocity();
                    if (Math.abs(velocity) > minFlingVelocity) {
                        fling(velocity);
                    }
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    /** direction 1 scrolls the content up (finger moving up), -1 down. */
    private boolean shouldScrollSelf(int direction) {
        if (direction > 0) {
            return getScrollY() < maxScrollY;
        }
        return getScrollY() > 0 && !innerCanScroll(-1);
    }

    private void fling(int velocity) {
        scroller.fling(0, getScrollY(), 0, velocity, 0, 0, 0, Integer.MAX_VALUE / 2);
        int finalY = scroller.getFinalY();
        if (velocity > 0 && finalY > maxScrollY) {
            int rest = finalY - maxScrollY;
            long duration = scroller.getDuration();
            scroller.abortAnimation();
            scroller.startScroll(0, getScrollY(), 0, maxScrollY - getScrollY());
            if (onFlingOverListener != null) {
                onFlingOverListener.onFlingOver(rest, duration);
            }
        } else if (velocity < 0) {
            scroller.abortAnimation();
            scroller.fling(0, getScrollY(), 0, velocity, 0, 0, 0, maxScrollY);
        }
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    private void trackVelocity(MotionEvent ev, boolean reset) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else if (reset) {
            velocityTracker.clear();
        }
        velocityTracker.addMovement(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        super.onDetachedFromWindow();
    }
}
