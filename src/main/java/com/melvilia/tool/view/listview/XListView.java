/*
 * Adds pull-to-refresh and load-more to ListView, using a text header row and an XListViewFooter.
 * Touch handling tracks how far the user drags down while the first row is visible, shows hint
 * text in the header, and calls startRefresh when the finger is released past 60 dp. The list
 * listens to its own scroll events and calls startLoadMore when scrolling stops with the last row
 * visible, or when the footer is tapped. Both paths notify IXListViewListener, and the caller ends
 * them with stopRefresh or stopLoadMore; the in-progress flags block repeated starts and block
 * loading while a refresh runs.
 */
package com.melvilia.tool.view.listview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的ListView
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * The header stays in the list even while hidden, so it always counts as one header view.
     */
    private TextView mHeaderView;
    private XListViewFooter mFooterView;
    private IXListViewListener mListViewListener;
    private OnScrollListener mScrollListener;

    /**
     * The enable flags decide whether gestures may start an action; the matching in-progress flags
     * mark a running action until stopRefresh or stopLoadMore clears them.
     */
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;
    private boolean mEnablePullLoad = true;
    private boolean mPullLoading = false;
    /**
     * Makes sure the footer is added only once, even if setAdapter is called repeatedly.
     */
    private boolean mIsFooterReady = false;
    private String mRefreshTime;

    /**
     * Raw y of the previous touch event, or -1 when no gesture is being tracked; mPullDistance is
     * the total downward drag in pixels and never drops below 0.
     */
    private float mLastY = -1;
    private float mPullDistance = 0;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // The list listens to its own scroll events; any outside listener is kept apart by the
        // overridden setOnScrollListener and called from here.
        super.setOnScrollListener(this);
        mHeaderView = new TextView(context);
        mHeaderView.setGravity(Gravity.CENTER);
        mHeaderView.setTextColor(Color.GRAY);
        mHeaderView.setVisibility(View.GONE);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        mHeaderView.setPadding(0, pad, 0, pad);
        // Added as not selectable, so the header cannot be clicked or selected as a row.
        addHeaderView(mHeaderView, null, false);
        mFooterView = new XListViewFooter(context);
        // Tapping the footer loads more; the footer itself is attached later, in setAdapter.
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // 确保footerView在设置adapter前添加进去
        if (!mIsFooterReady) {
            mIsFooterReady = true;
            addFooterView(mFooterView);
        }
        super.setAdapter(adapter);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!enable) {
            mHeaderView.setVisibility(View.GONE);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        // Disabling hides the footer and removes its tap action; enabling clears any load in
        // progress, shows the footer in its normal state and restores the tap action.
        if (!enable) {
            mFooterView.setVisibility(View.GONE);
            mFooterView.setOnClickListener(null);
        } else {
            mPullLoading = false;
            mFooterView.setVisibility(View.VISIBLE);
            mFooterView.setState(XListViewFooter.STATE_NORMAL);
            mFooterView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        }
    }

    public boolean isPullLoadEnable() {
        return mEnablePullLoad;
    }

    /** 停止刷新 */
    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
        }
        // The header is hidden even when no refresh was marked as running.
        mHeaderView.setVisibility(View.GONE);
    }

    /** 停止加载更多 */
    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            // A no-more state set while loading is kept rather than reset to normal.
            if (mFooterView.getState() != XListViewFooter.STATE_NO_MORE) {
                mFooterView.setState(XListViewFooter.STATE_NORMAL);
            }
        }
    }

    public void setRefreshTime(String time) {
        mRefreshTime = time;
    }

    /** 底部显示"没有更多数据" */
    public void setHintViewText() {
        // Shows the footer again in case loading was disabled; it stays in this state until
        // startRefresh or setPullLoadEnable(true) resets it.
        mFooterView.setVisibility(View.VISIBLE);
        mFooterView.setState(XListViewFooter.STATE_NO_MORE);
    }

    public void setHintViewBackgroundColor(int color) {
        mFooterView.setBackgroundColor(color);
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Does not replace the list's own listener; the given one is called from
        // onScrollStateChanged and onScroll.
        mScrollListener = l;
    }

    private void startLoadMore() {
        // Loading more is refused while it is disabled, while a load is already running, or while
        // a refresh runs.
        if (!mEnablePullLoad || mPullLoading || mPullRefreshing) {
            return;
        }
        mPullLoading = true;
        mFooterView.setState(XListViewFooter.STATE_LOADING);
        // Subclasses can override onLoadMore to add behaviour; by this point the footer already
        // shows the loading text.
        onLoadMore();
    }

    /** 加载更多时回调 */
    protected void onLoadMore() {
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    private void startRefresh() {
        if (mPullRefreshing) {
            return;
        }
        mPullRefreshing = true;
        mHeaderView.setVisibility(View.VISIBLE);
        // The last update time, when set, is shown on a second line.
        mHeaderView.setText(mRefreshTime == null ? "正在刷新..." : "正在刷新...\n上次更新:" + mRefreshTime);
        // A refresh reloads the data, so a no-more footer goes back to normal.
        if (mFooterView.getState() == XListViewFooter.STATE_NO_MORE) {
            mFooterView.setState(XListViewFooter.STATE_NORMAL);
        }
        if (mListViewListener != null) {
            mListViewListener.onRefresh();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture resets the drag total; raw screen y is used for the deltas.
                mLastY = ev.getRawY();
                mPullDistance = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // A move without a recorded down starts tracking here, which gives a zero delta.
                if (mLastY == -1) {
                    mLastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The drag only counts while refresh is enabled, none is running and the first row
                // is visible; dragging back up lowers the total, but never below 0.
                if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0) {
                    mPullDistance = Math.max(0, mPullDistance + deltaY);
                    if (mPullDistance > 0) {
                        mHeaderView.setVisibility(View.VISIBLE);
                        // The threshold is 60 dp; at density 2 that is 120 px, so a 130 px drag
                        // shows the release text.
                        mHeaderView.setText(mPullDistance > (int) (60 * getResources().getDisplayMetrics().density) ? "松开刷新数据" : "下拉刷新");
                    }
                }
                break;
            default:
                // Up, cancel and any other action end the gesture: past the threshold a refresh
                // starts, otherwise the header is hidden.
                mLastY = -1;
                if (mEnablePullRefresh && !mPullRefreshing) {
                    if (mPullDistance > (int) (60 * getResources().getDisplayMetrics().density)) {
                        startRefresh();
                    } else {
                        mHeaderView.setVisibility(View.GONE);
                    }
                }
                mPullDistance = 0;
                break;
        }
        // The list still handles every event itself, so normal scrolling goes on during a pull.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header and the footer, so this matches when the footer row is
        // visible after scrolling stops; nothing loads while the footer shows no more data.
        if (scrollState == SCROLL_STATE_IDLE && getCount() > 0
                && getLastVisiblePosition() == getCount() - 1
                && mFooterView.getState() != XListViewFooter.STATE_NO_MORE) {
            startLoadMore();
        }
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            // Listeners that also implement OnXScrollListener get an extra call with this list on
            // every scroll.
            if (mScrollListener instanceof OnXScrollListener) {
                ((OnXScrollListener) mScrollListener).onXScrolling(this);
            }
        }
    }

    /** 滚动时回调 */
    public interface OnXScrollListener extends OnScrollListener {
        /**
         * Receives this list each time onScroll is passed on.
         */
        void onXScrolling(View view);
    }

    /** 刷新与加载更多的回调 */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
