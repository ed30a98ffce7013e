/*
 * Fragment counterpart of BaseActivity. It stamps whole seconds at resume and stop and reports
 * page start and end to MobclickAgent, without the session resume and pause calls. Every view
 * helper searches rootView, which this class never assigns, so a subclass must set it; until then
 * every helper returns without doing anything.
 */
package com.melvilia.zuan.base;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.melvilia.tool.ToolData;
import com.melvilia.tool.view.listview.XListView;
import com.melvilia.zuan.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

/**
 * 基类fragment
 *
 */
public class BaseFragment extends Fragment {


    public long event_starttime, event_endtime;
    /**
     * Must be set by the subclass to its inflated layout; every helper returns early while it is
     * null.
     */
    public View rootView;

    @Override
    public void onStop() {
        event_endtime = System.currentTimeMillis() / 1000;
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // onPageEnd uses the same runtime class name as onPageStart in onResume.
        MobclickAgent.onPageEnd(getClass().getName());
    }

    @Override
    public void onResume() {
        // Stamped before super.onResume, whereas BaseActivity stamps after it; both use whole
        // seconds.
        event_starttime = System.currentTimeMillis() / 1000;
        super.onResume();
        MobclickAgent.onPageStart(getClass().getName());
    }

    public void showOrHideErrorPage(int visibility) {
        if (rootView == null) {
            return;
        }
        View layout = rootView.findViewById(R.id.layout_error);
        if (layout != null) {
            layout.setVisibility(visibility);
        }
    }

    public void showOrHideLoadPage(int visibility) {
        if (rootView == null) {
            return;
        }
        View layout = rootView.findViewById(R.id.layout_loading);
        if (layout != null) {
            layout.setVisibility(visibility);
        }
    }

    /**
     * Same as BaseActivity.refresh, but a no-op when rootView is null or lacks R.id.refresh.
     */
    public void refresh(final View.OnClickListener onClickListener) {
        if (rootView == null) {
            return;
        }
        View view = rootView.findViewById(R.id.refresh);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickListener != null) {
                        onClickListener.onClick(v);
                    }
                }
            });
        }
    }

    public void setErrorTips(String msg) {
        if (rootView == null) {
            return;
        }
        TextView textView = (TextView) rootView.findViewById(R.id.tv_tips);
        if (textView != null) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(msg);
        }
    }


    public void setRefreshText(String content) {
        if (rootView == null) {
            return;
        }
        // R.id.refresh must be a TextView inside rootView, since the cast happens before the null
        // check.
        TextView view = (TextView) rootView.findViewById(R.id.refresh);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            view.setText(content);
        }
    }

    /**
     * Same behavior as BaseActivity.onLoadComplete, including the 24-hour "HH" format.
     */
    public void onLoadComplete(XListView xListView) {
        if (xListView != null) {
            xListView.stopRefresh();
            xListView.stopLoadMore();
            xListView.setRefreshTime(ToolData.getFormatTime(new Date().getTime(), "yyyy-MM-dd HH:mm:ss"));
        }
    }

    public void showLoadingPage() {
        showOrHideErrorPage(View.GONE);
        showOrHideLoadPage(View.VISIBLE);
    }

    /**
     * Hides both the error and loading views; it has the same effect as
     * BaseActivity.showSuccessPage despite the different name.
     */
    public void hideSuccessPage() {
        showOrHideErrorPage(View.GONE);
        showOrHideLoadPage(View.GONE);
    }

    /**
     * showLoadingPage, hideSuccessPage and this method each leave at most one of the two views
     * visible.
     */
    public void showErrorPage() {
        showOrHideErrorPage(View.VISIBLE);
        showOrHideLoadPage(View.GONE);
    }
}
