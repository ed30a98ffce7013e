/*
 * Adds a load-more footer to a grid with header and footer support. The constructor builds the
 * footer and makes the grid its own scroll listener. setAdapter attaches the footer once, before
 * the adapter is set. When scrolling stops with the last position on screen, the footer is put
 * into state 2 and the stored listener's onRefresh is called. mPullLoading then blocks further
 * triggers until the caller calls stopLoadMore.
 */
package com.melvilia.tool.view.listview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.ListAdapter;

public class PullGridView extends GridViewWithHeaderAndFooter implements AbsListView.OnScrollListener {

	// 显示加载更多的布局
	private XListViewFooter mFooterView;

	// 标识是否已经设置footerView
	private boolean mIsFooterReady = false;

	/**
	 * This listener is called for load-more, not for pull-down refresh; when it is null, the
	 * footer still changes state but nothing is loaded.
	 */
	private SwipeRefreshLayout.OnRefreshListener onRefreshListener;

	// 防止多次加载的标志
	private boolean mPullLoading;

	// 是否允许加载更多
	private boolean mEnablePullLoad = true;

	public boolean ismEnablePullLoad() {
		return mEnablePullLoad;
	}

	public void setmEnablePullLoad(boolean mEnablePullLoad) {
		this.mEnablePullLoad = mEnablePullLoad;
	}

	public PullGridView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mFooterView = new XListViewFooter(context);

		setOnScrollListener(this);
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

	/**
	 * This does nothing when no load is pending, so calling it twice or before any load is
	 * harmless.
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setState(0);
		}
	}

	public SwipeRefreshLayout.OnRefreshListener getOnRefreshListener() {
		return onRefreshListener;
	}

	public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (!mEnablePullLoad)
			return;

		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE)
		{
			Log.i("xx", "view.getLastVisiblePosition() \uff0cview.getCount() :"+view.getLastVisiblePosition()+","+view.getCount());
			// The load fires only when no earlier load is still pending and the final position is
			// visible, so repeated idle states at the bottom trigger it once.
			if(!mPullLoading && view.getLastVisiblePosition() == view.getCount() - 1)
			{
				mPullLoading = true;

				mFooterView.setState(2);

				if (onRefreshListener != null)
					onRefreshListener.onRefresh();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
	}

	/**
	 * 自定义的下拉刷新接口
	 */
	public interface onRefreshListener {
		void OnRefresh();
	}

}
