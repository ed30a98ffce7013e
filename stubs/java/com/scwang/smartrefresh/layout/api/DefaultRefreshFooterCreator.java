// Stand-in for SmartRefreshLayout (pull to refresh): a small working layout that wraps its content, pulls down to refresh and up to load more.
package com.scwang.smartrefresh.layout.api;

import android.content.Context;

public interface DefaultRefreshFooterCreator {
    RefreshFooter createRefreshFooter(Context context, RefreshLayout layout);
}
