/*
 * Extends the pull-to-refresh list so that the header row of the current section is drawn fixed at
 * the top while the list scrolls. After the normal drawing, dispatchDraw asks the adapter,
 * unwrapped from any header/footer wrapper, which view types are section headers. It then finds
 * the nearest header at or above the first visible item, measures it and draws it over the list,
 * pushing it up as the next header arrives. A SwipeRefreshLayout listener set here turns off the
 * list's own pull-to-refresh and is called whenever more items are loaded.
 */
package com.melvilia.tool.view.listview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

/**
 * 分组标题固定在顶部的列表,带加载更多
 */
public class PinnedSectionListView extends XListView {
    /**
     * Called from onLoadMore, in addition to the parent class's listener.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener;
    private boolean shadowVisible = true;
    private GradientDrawable shadowDrawable;
    /**
     * The last drawn pinned header and its adapter position; the view is passed back as the
     * convert view while the same section stays pinned.
     */
    private View pinnedView;
    private int pinnedPosition = -1;

    public PinnedSectionListView(Context context) {
        super(context);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setmEnablePullLoad(boolean mEnablePullLoad) {
        setPullLoadEnable(mEnablePullLoad);
    }

    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
        // Refreshing is left to the outside layout, so the built-in pull header is turned off.
        setPullRefreshEnable(false);
    }

    public void setShadowVisible(boolean visible) {
        shadowVisible = visible;
        invalidate();
    }

    @Override
    protected void onLoadMore() {
        // Runs the parent class's listener first, then this one.
        super.onLoadMore();
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
    }

    private PinnedSectionListAdapter getPinnedAdapter() {
        ListAdapter adapter = getAdapter();
        // Adding header or footer views makes the list wrap the adapter, so the real adapter is
        // taken from inside the wrapper.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof PinnedSectionListAdapter ? (PinnedSectionListAdapter) adapter : null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        PinnedSectionListAdapter adapter = getPinnedAdapter();
        if (adapter == null || getChildCount() == 0) {
            return;
        }
        // 找到第一项之上最近的分组标题
        int first = getFirstVisiblePosition() - getHeaderViewsCount();
        if (first < 0 || first >= adapter.getCount()) {
            return;
        }
        int section = -1;
        // Walks backwards from the first visible item, so with headers at 0 and 10 and item 14 at
        // the top, section 10 is pinned.
        for (int i = first; i >= 0; i--) {
            if (adapter.isItemViewTypePinned(adapter.getItemViewType(i))) {
                section = i;
                break;
            }
        }
        if (section < 0) {
            return;
        }
        // 下一个分组标题顶上来时,固定标题随之上移
        int offset = 0;
        // The same view is passed back as convertView only while the same section is still pinned,
        // letting the adapter rebind it instead of creating a new one.
        View pinned = adapter.getView(section, section == pinnedPosition ? pinnedView : null, this);
        // It is measured at the list's inner width and its natural height, because it is drawn by
        // hand and never added as a child.
        int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        pinned.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        pinned.layout(0, 0, pinned.getMeasuredWidth(), pinned.getMeasuredHeight());
        pinnedView = pinned;
        pinnedPosition = section;
        // Child i maps to position first + i. The first later header whose top has moved above the
        // pinned header's bottom pushes it up: a 40 px header with the next one at top 25 gives
        // offset -15.
        for (int i = 1; i < getChildCount(); i++) {
            int pos = first + i;
            if (pos < adapter.getCount() && adapter.isItemViewTypePinned(adapter.getItemViewType(pos))) {
                int top = getChildAt(i).getTop();
                if (top < pinned.getMeasuredHeight()) {
                    offset = top - pinned.getMeasuredHeight();
                }
                break;
            }
        }
        canvas.save();
        // Drawing starts at the list's padding corner, shifted up by the push offset.
        canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
        pinned.draw(canvas);
        if (shadowVisible) {
            if (shadowDrawable == null) {
                shadowDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                        new int[]{Color.parseColor("#33000000"), Color.TRANSPARENT});
            }
            // The shadow is a 4 dp strip just below the pinned header that fades to transparent;
            // its gradient drawable is created once and then reused.
            int h = (int) (4 * getResources().getDisplayMetrics().density);
            shadowDrawable.setBounds(0, pinned.getMeasuredHeight(), pinned.getMeasuredWidth(), pinned.getMeasuredHeight() + h);
            shadowDrawable.draw(canvas);
        }
        canvas.restore();
    }

    /** 列表的adapter实现此接口,标出哪类条目是分组标题 */
    public interface PinnedSectionListAdapter extends ListAdapter {
        /**
         * Receives a view type from getItemViewType; returning true marks items of that type as
         * section headers.
         */
        boolean isItemViewTypePinned(int viewType);
    }
}
