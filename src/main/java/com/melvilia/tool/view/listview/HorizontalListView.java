/*
 * Shows every adapter item in one horizontal row and lets the user drag it sideways and tap items.
 * Touches go to the children first and then to a gesture detector. The detector's scroll callback
 * changes the shared offset mOffsetX and requests a layout, and onLayout then places all children
 * left to right, starting at minus that offset. Data changes and a new adapter clear the children,
 * so the next layout rebuilds one child per adapter item; this keeps each child index equal to its
 * adapter position for the tap handler.
 */
package com.melvilia.tool.view.listview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向滚动的列表
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter mAdapter;
    /**
     * Horizontal scroll position in pixels; scrollByX keeps it between 0 and the content width
     * minus the view width.
     */
    private int mOffsetX = 0;
    private GestureDetector mGesture;

    private DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            reset();
        }

        @Override
        public void onInvalidated() {
            reset();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true for the down event makes the detector keep reporting the scroll
                // and tap that follow it.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous x minus the current x, so a drag to the left gives a
                // positive value and moves the content left.
                scrollByX((int) distanceX);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Rect rect = new Rect();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.getHitRect(rect);
                    if (rect.contains((int) e.getX(), (int) e.getY())) {
                        // Child index i doubles as the adapter position because onLayout creates
                        // exactly one child per item, in order.
                        performItemClick(child, i, mAdapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private void reset() {
        // Dropping the children makes the child count differ from the adapter count, which forces
        // onLayout to rebuild them.
        removeAllViewsInLayout();
        requestLayout();
    }

    private void scrollByX(int dx) {
        // Children start at minus the offset, so adding the offset to the last child's right edge
        // gives the full content width: for three 100 px children at offset 50, the last right
        // edge is 250, which gives 300.
        int contentWidth = getChildCount() == 0 ? 0 : getChildAt(getChildCount() - 1).getRight() + mOffsetX;
        // With a 200 px wide view the largest offset is then 100; content narrower than the view
        // gives 0, so it does not scroll.
        int max = Math.max(0, contentWidth - getWidth());
        mOffsetX = Math.max(0, Math.min(max, mOffsetX + dx));
        requestLayout();
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        // A new adapter starts scrolled back to the left edge.
        mOffsetX = 0;
        reset();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAdapter == null) {
            return;
        }
        // Children are recreated, without reusing old views, only when their count no longer
        // matches the adapter.
        if (getChildCount() != mAdapter.getCount()) {
            removeAllViewsInLayout();
            for (int i = 0; i < mAdapter.getCount(); i++) {
                View child = mAdapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    // Items without their own layout params take their natural width and the full
                    // row height.
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                addViewInLayout(child, -1, params, true);
            }
        }
        int x = -mOffsetX;
        int height = bottom - top;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each child may be at most as wide as this view and as tall as the row, and is placed
            // at the top edge at its measured size.
            child.measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children get the event first, and the detector sees every event even when a child
        // consumed it, so a drag that starts on a clickable child still scrolls the row.
        boolean handled = super.dispatchTouchEvent(ev);
        return mGesture.onTouchEvent(ev) || handled;
    }
}
