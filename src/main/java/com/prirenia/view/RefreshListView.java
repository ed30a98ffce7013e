package com.prirenia.view;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 下拉刷新、上拉加载的列表：在顶部下拉超过 60dp 为主动作（刷新），滚到底部为次动作（加载更多）。
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {
	private WallActionListener listener;
	private float downY = -1;

	public RefreshListView(Context context) {
		super(context);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(WallActionListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_UP:
			float pull = ev.getY() - downY;
			if (downY >= 0 && listener != null
					&& pull > 60 * getResources().getDisplayMetrics().density) {
				listener.onPrimaryAction();
			}
			downY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && listener != null && getCount() > 0
				&& getLastVisiblePosition() == getCount() - 1 && getFirstVisiblePosition() > 0) {
			listener.onSecondaryAction();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
