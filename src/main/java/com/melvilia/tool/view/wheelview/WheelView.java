/*
 * Vertical picker built on a ScrollView. setItems pads the list with offset blank rows on each
 * side and adds one fixed-height TextView per row. onMeasure makes the view exactly 2*offset+1
 * rows tall, so the middle row marks the selection. While scrolling, onScrollChanged recolors the
 * row nearest the middle and restarts a 100 ms timer. When scrolling pauses, scrollerTask snaps to
 * the nearest row, and onSelectedChanged clamps the index, stores it and tells the listener.
 * Indices given to callers count real items only; offset is added back when reading items.
 */
package com.melvilia.tool.view.wheelview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器:中间一行为选中项,上下各显示 offset 行
 */
public class WheelView extends ScrollView {
    private LinearLayout views;
    private List<String> items = new ArrayList<>();
    /**
     * Number of blank rows above and below the real items; it must be set before setItems, which
     * applies the padding, and before layout.
     */
    private int offset = 1;
    /**
     * Row height in pixels (40 dp times density); scroll offsets turn into indices by dividing by
     * it, so scrollY 130 with 120 px rows rounds to index 1.
     */
    private int itemHeight;
    private int selectedIndex;
    private OnWheelViewListener onWheelViewListener;

    private Runnable scrollerTask = new Runnable() {
        @Override
        public void run() {
            // 滚动停下后对齐到最近的一项
            int index = Math.round(getScrollY() / (float) itemHeight);
            // Because offset blank rows sit above the first item, scrollY divided by itemHeight is
            // already the index of the real item in the middle row; scrollY 0 centres item 0.
            smoothScrollTo(0, index * itemHeight);
            onSelectedChanged(index);
        }
    };

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setVerticalScrollBarEnabled(false);
        views = new LinearLayout(context);
        views.setOrientation(LinearLayout.VERTICAL);
        addView(views);
        itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setItems(List<String> list) {
        items.clear();
        for (int i = 0; i < offset; i++) {
            items.add("");
        }
        items.addAll(list);
        for (int i = 0; i < offset; i++) {
            items.add("");
        }
        views.removeAllViews();
        for (String item : items) {
            TextView tv = new TextView(getContext());
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(18);
            tv.setText(item);
            views.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        }
        // Highlights the first real item but leaves selectedIndex and the scroll position as they
        // were.
        refreshItemView(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is forced to exactly 2*offset+1 rows whatever the parent asks, e.g. 360 px for
        // offset 1 and 120 px rows; width follows the parent's spec.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
    }

    public void setSeletion(final int position) {
        selectedIndex = position;
        refreshItemView(position);
        // scrollTo is posted so it runs after the pending layout has given the rows their height.
        // selectedIndex is set first, so the scroll callback that follows finds no change and does
        // not fire the listener.
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, position * itemHeight);
            }
        });
    }

    public int getSeletedIndex() {
        return selectedIndex;
    }

    public String getSeletedItem() {
        // selectedIndex counts real items, so adding offset skips the leading blanks; with offset
        // 1, index 0 reads items[1].
        return items.get(selectedIndex + offset);
    }

    private void refreshItemView(int index) {
        for (int i = 0; i < views.getChildCount(); i++) {
            TextView tv = (TextView) views.getChildAt(i);
            tv.setTextColor(i == index + offset ? Color.parseColor("#0288ce") : Color.parseColor("#bbbbbb"));
        }
    }

    private void onSelectedChanged(int index) {
        // count is the number of real items; with an empty list it is 0, and the clamp still
        // yields 0.
        int count = items.size() - offset * 2;
        index = Math.max(0, Math.min(count - 1, index));
        refreshItemView(index);
        if (index != selectedIndex) {
            selectedIndex = index;
            if (onWheelViewListener != null) {
                onWheelViewListener.onSelected(index, items.get(index + offset));
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        refreshItemView(Math.round(t / (float) itemHeight));
        // Removing the task before posting it again turns the timer into a debounce: scrollerTask
        // runs only after 100 ms with no scroll change. Its own smoothScrollTo causes further
        // scroll changes, which re-arm the timer until the snap settles.
        removeCallbacks(scrollerTask);
        postDelayed(scrollerTask, 100);
    }

    public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
        this.onWheelViewListener = onWheelViewListener;
    }

    /** 选中项变化的回调 */
    public static class OnWheelViewListener {
        public void onSelected(int selectedIndex, String item) {
        }
    }
}
