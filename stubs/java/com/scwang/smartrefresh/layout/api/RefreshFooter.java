// Stand-in for SmartRefreshLayout (pull to refresh): a small working layout that wraps its content, pulls down to refresh and up to load more.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshFooter {
    View getView();

    /** Shows one of the SmartRefreshLayout.STATE_ values. */
    void onStateChanged(int state);
}
