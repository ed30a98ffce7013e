/*
 * Turns each row into a horizontal strip of the item view with menu buttons to its right, and lets
 * the user drag a row left to reveal the buttons. setAdapter wraps the given adapter in
 * MenuAdapter, which puts each item view into a RowLayout and builds a fresh SwipeMenu for it
 * through the menu creator. onTouchEvent decides when a horizontal drag becomes a swipe, scrolls
 * the touched row, and snaps it open or shut on release. It remembers one open row at a time and
 * closes it when another row is touched.
 */
package com.melvilia.tool.view.listview.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * 左滑显示菜单的ListView
 */
public class SwipeMenuListView extends ListView {
    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private OnSwipeListener mOnSwipeListener;

    /**
     * Touch state for the current gesture: where it began, whether it became a swipe, the touched
     * adapter position and row, and the row's scroll when the swipe began.
     */
    private float mDownX, mDownY;
    private boolean mSwiping;
    private int mTouchPosition = -1;
    private RowLayout mTouchRow;
    /**
     * Row left open after the last swipe; touching a different row closes it.
     */
    private RowLayout mOpenRow;
    /**
     * Scaled touch slop, the smallest movement in pixels that counts as a drag.
     */
    private int mTouchSlop;
    private int mStartScrollX;

    public SwipeMenuListView(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        mOnSwipeListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Every adapter is wrapped, so the list only ever sees RowLayout views.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSwiping = false;
                // pointToPosition gives an adapter position, and subtracting the first visible
                // position gives the child index; outside any row the position is invalid,
                // getChildAt returns null and no row is tracked.
                mTouchPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
                View v = getChildAt(mTouchPosition - getFirstVisiblePosition());
                mTouchRow = v instanceof RowLayout ? (RowLayout) v : null;
                // Touching elsewhere closes the open row at once; touching the open row itself
                // leaves it open so it can be dragged shut.
                if (mOpenRow != null && mOpenRow != mTouchRow) {
                    mOpenRow.close();
                    mOpenRow = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                // A swipe starts only after the finger moves past the slop horizontally and
                // further horizontally than vertically, so vertical list scrolling still works.
                if (!mSwiping && mTouchRow != null && Math.abs(dx) > mTouchSlop
                        && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    mSwiping = true;
                    // Starting from the row's current scroll lets an already open row be dragged
                    // closed.
                    mStartScrollX = mTouchRow.getScrollX();
                    if (mOnSwipeListener != null) {
                        mOnSwipeListener.onSwipeStart(mTouchPosition);
                    }
                }
                if (mSwiping) {
                    // Dragging left gives a negative dx and increases the scroll: from 0, an 80 px
                    // drag left scrolls 80 px, clamped by swipe to the menu width. Returning true
                    // keeps the list from scrolling.
                    mTouchRow.swipe(mStartScrollX - dx);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    mSwiping = false;
                    // settle reports whether the row snapped open; only then is it remembered as
                    // the open row.
                    if (mTouchRow.settle()) {
                        mOpenRow = mTouchRow;
                    }
                    if (mOnSwipeListener != null) {
                        mOnSwipeListener.onSwipeEnd(mTouchPosition);
                    }
                    // The list gets a cancel instead of the up, so the touch does not end as a row
                    // click.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(ev);
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** 一行:内容加右侧菜单 */
    class RowLayout extends LinearLayout {
        private int menuWidth;
        /**
         * The item view currently in this row, handed back to the wrapped adapter as its convert
         * view.
         */
        View content;

        RowLayout(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
        }

        void bind(final int position, View contentView, SwipeMenu menu) {
            // A reused row drops its old views and scroll, so it starts closed.
            removeAllViews();
            scrollTo(0, 0);
            content = contentView;
            // The item view is as wide as the list, so the menu buttons start off screen to its
            // right.
            addView(contentView, new LayoutParams(getWidthForContent(), LayoutParams.WRAP_CONTENT));
            menuWidth = 0;
            for (int i = 0; menu != null && i < menu.getMenuItems().size(); i++) {
                SwipeMenuItem item = menu.getMenuItems().get(i);
                ImageView iv = new ImageView(getContext());
                iv.setScaleType(ImageView.ScaleType.CENTER);
                if (item.getIcon() != 0) {
                    iv.setImageResource(item.getIcon());
                }
                iv.setBackgroundDrawable(item.getBackground());
                final int index = i;
                final SwipeMenu m = menu;
                // A button tap closes the row before telling the listener which row position and
                // which menu index were chosen.
                iv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        close();
                        if (mOnMenuItemClickListener != null) {
                            mOnMenuItemClickListener.onMenuItemClick(position, m, index);
                        }
                    }
                });
                addView(iv, new LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
                // The summed width is how far the row can scroll.
                menuWidth += item.getWidth();
            }
        }

        private int getWidthForContent() {
            // Before the list has been measured its width is 0, so the screen width is used
            // instead.
            int w = SwipeMenuListView.this.getWidth() - getPaddingLeft() - getPaddingRight();
            return w > 0 ? w : getResources().getDisplayMetrics().widthPixels;
        }

        void swipe(float x) {
            // x is clamped to 0..menuWidth, so the row can neither scroll right of its start nor
            // past the last button.
            scrollTo((int) Math.max(0, Math.min(menuWidth, x)), 0);
        }

        boolean settle() {
            // Snaps open only past half the menu width: with a 200 px menu, a scroll of 101 opens
            // and 100 closes.
            boolean open = getScrollX() > menuWidth / 2;
            scrollTo(open ? menuWidth : 0, 0);
            return open;
        }

        void close() {
            scrollTo(0, 0);
        }
    }

    class MenuAdapter implements WrapperListAdapter {
        private ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A RowLayout handed back by the list is reused; otherwise a new one is made.
            RowLayout row = convertView instanceof RowLayout ? (RowLayout) convertView : new RowLayout(getContext());
            // The row's old item view goes back to the wrapped adapter as convertView, so that
            // adapter's own view reuse still works.
            View content = mAdapter.getView(position, row.content, parent);
            // A view can have only one parent, and the returned view may still sit in a row, so it
            // is detached before bind adds it.
            if (content.getParent() instanceof ViewGroup) {
                ((ViewGroup) content.getParent()).removeView(content);
            }
            // A new menu is built on every getView call; without a creator it stays empty, the
            // menu width is 0 and the row cannot open.
            SwipeMenu menu = new SwipeMenu(getContext());
            if (mMenuCreator != null) {
                mMenuCreator.create(menu);
            }
            row.bind(position, content, menu);
            return row;
        }

        @Override
        public int getViewTypeCount() {
            // The remaining methods pass straight through to the wrapped adapter, so counts, ids
            // and view types stay the same.
            return mAdapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }

    public interface OnMenuItemClickListener {
        /**
         * Called after the row closes, with the row position, the row's menu and the tapped
         * button's index.
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        /**
         * Called with the touched position when a drag turns into a swipe, and again when that
         * swipe ends.
         */
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }
}
