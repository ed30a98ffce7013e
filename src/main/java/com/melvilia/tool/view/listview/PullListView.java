/*
 * Adds to a ListView the same load-more footer as the grid, with two additions. A load also needs
 * the last touch gesture to have moved more than 20 pixels vertically; onTouchEvent records this
 * in isCanRefresh. onScroll also fades an outside view, set through setScrollView, from
 * transparent to opaque as the first row scrolls up by up to 150 pixels.
 */
package com.melvilia.tool.view.listview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullListView extends ListView implements AbsListView.OnScrollListener {

	// 添加的footer布局
	private XListViewFooter mFooterView;

	// 刷新动作回调接口
	private SwipeRefreshLayout.OnRefreshListener onRefreshListener;

	// 防止多次加载的标志
	private boolean mPullLoading = false;

	// 是否允许加载更多
	private boolean mEnablePullLoad = true;

	public boolean ismEnablePullLoad() {
		return mEnablePullLoad;
	}

	public void setmEnablePullLoad(boolean mEnablePullLoad) {
		this.mEnablePullLoad = mEnablePullLoad;
	}

	// 标识是否已经设置footerView
	private boolean mIsFooterReady = false;

	/**
	 * This is set again on every finger release and keeps its value until the next one, so a tap
	 * clears it.
	 */
	private boolean isCanRefresh = false;

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mFooterView = new XListViewFooter(context);
		mFooterView.setClickable(false);
		setOnScrollListener(this);
	}

	public PullListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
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
	 * 停止刷新，恢复布局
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

	private View view;
	private float  max_width=150;
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
		 // Before any rows are laid out there is no first child to measure, so the alpha is left
		 // unchanged.
		 View c = view.getChildAt(0);
	        if (c == null) {
	            return;
	        }
	        
	        if (null != this.view) {
	            // Once the first row is off screen, its top offset no longer shows the scroll
	            // distance, so the view is simply made fully opaque.
	            if (firstVisibleItem >= 1) {
	                this.view.setAlpha(1);
	                return;
	            }

	        }

	        // 根据第一项的滚动距离计算透明度
	        int scrollY =-c.getTop()+view.getPaddingTop();
	        // scrollY is how far the first row has moved above the top padding; with max_width
	        // 150, a scrollY of 75 gives alpha 0.5. Past 150 the view is fully opaque.
	        if (null!=this.view) {
	            if (scrollY <= max_width) {
	                float alpha = (float) scrollY
	                        / max_width;
	                this.view.setAlpha(alpha);
	            } else {
	                this.view.setAlpha(1);
	            }
	        }

	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (!mEnablePullLoad)
			return;

		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE)
		{
			// Both checks must hold: reaching the bottom through a short tap-like gesture does not
			// load.
			if (view.getLastVisiblePosition() == view.getCount() - 1 && isCanRefresh)
			{
				if (!mPullLoading) {
					mPullLoading = true;

					mFooterView.setState(2);

					if (onRefreshListener != null)
						onRefreshListener.onRefresh();
				}
			}

		}
	}

	  public View getView() {
	        return view;
	    }

	    /**
	     * Passing null throws when setAlpha is called; the view starts transparent until the first
	     * scroll event.
	     */
	    public void setScrollView(View view) {
	        this.view = view;
	        this.view.setAlpha(0);
	    }


	/**
	 * 自定义的下拉刷新接口
	 */
	public interface onRefreshListener {
		void OnRefresh();
	}


	/**
	 * Raw screen coordinates are used, so the distance does not change if the list itself moves
	 * during the gesture.
	 */
	int startY=0;
	int endPoY=0;

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction())
		{

			case MotionEvent.ACTION_DOWN:
				startY = (int) ev.getRawY();
				break;
			case MotionEvent.ACTION_UP:
				endPoY = (int) ev.getRawY();
				// For example, down at 400 and up at 370 gives 30, which is more than 20, so a
				// load is allowed; up at 390 gives 10, so it is not.
				if (Math.abs(startY - endPoY) > 20) {
					isCanRefresh = true;
				} else
					isCanRefresh = false;
				break;

		}
		// Every event still goes to ListView, so normal scrolling and clicks keep working.
		return super.onTouchEvent(ev);
	}

}
