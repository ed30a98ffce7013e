/*
 * Base activity that logs each lifecycle step under the runtime class name and reports page start
 * and end, plus resume and pause, to MobclickAgent. It stamps whole seconds at resume and stop.
 * Its view helpers toggle shared loading, error and refresh views found by fixed ids and skip any
 * view the current layout lacks.
 */
package com.melvilia.zuan.base;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.melvilia.tool.ToolData;
import com.melvilia.tool.log.LD;
import com.melvilia.tool.view.listview.XListView;
import com.melvilia.zuan.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

/**
 * 基类Activiyt
 *
 */
public class BaseActivity extends Activity {
    /**
     * Whole seconds since the epoch, truncated by dividing milliseconds by 1000, so 12999 ms
     * becomes 12; start is set in onResume and end in onStop.
     */
    public long event_starttime, event_endtime;
    /**
     * Set to this in onCreate; setActivity can replace what getActivity returns.
     */
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        LD.i("xxx", "onCreate:" + getClass().getName());
    }

    @Override
    protected void onStart() {
        LD.i("xxx", "onStart:" + getClass().getName());
        super.onStart();
    }

    @Override
    protected void onStop() {
        LD.i("xxx", "onStop:" + getClass().getName());
        event_endtime = System.currentTimeMillis() / 1000;
        super.onStop();
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void onResume() {
        super.onResume();
        LD.i("xxx", "onResume:" + getClass().getName());
        // The page name is the runtime subclass name, matching the onPageEnd call in onPause so
        // the two pair up.
        MobclickAgent.onPageStart(getClass().getName());
        MobclickAgent.onResume(this);
        event_starttime = System.currentTimeMillis() / 1000;
    }

    @Override
    protected void onPause() {
        super.onPause();
        LD.i("xxx", "onPause:" + getClass().getName());
        Log.d("MtaSDK", "onPause");
        MobclickAgent.onPageEnd(getClass().getName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LD.i("xxx", "onDestroy:" + getClass().getName());
    }

    /**
     * Ends both the refresh and load-more states. The timestamp uses "HH", the 24-hour clock, so
     * 15:30 shows as 15:30.
     */
    public void onLoadComplete(XListView xListView) {
        if (xListView != null) {
            xListView.stopRefresh();
            xListView.stopLoadMore();
            xListView.setRefreshTime(ToolData.getFormatTime(new Date().getTime(), "yyyy-MM-dd HH:mm:ss"));
        }
    }

    /**
     * Passes View.VISIBLE, INVISIBLE or GONE straight to the R.id.layout_error view.
     */
    public void showOrHideErrorPage(int visibility) {
        View layout = findViewById(R.id.layout_error);
        if (layout != null) {
            layout.setVisibility(visibility);
        }
    }

    public void showOrHideLoadPage(int visibility) {
        View layout = findViewById(R.id.layout_loading);
        if (layout != null) {
            layout.setVisibility(visibility);
        }
    }

    /**
     * Shows the refresh view and forwards clicks to the listener; a null listener leaves the view
     * visible, but clicks then do nothing. Each call replaces the previous click listener.
     */
    public void refresh(final View.OnClickListener onClickListener) {
        View view = findViewById(R.id.refresh);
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
        TextView textView = (TextView) findViewById(R.id.tv_tips);
        if (textView != null) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(msg);
        }
    }

    public void setRefreshText(String content) {
        // R.id.refresh must be a TextView here, since the lookup is cast before the null check.
        TextView view = (TextView) findViewById(R.id.refresh);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            view.setText(content);
        }
    }

    public void showloadingPage() {
        showOrHideErrorPage(View.GONE);
        showOrHideLoadPage(View.VISIBLE);
    }

    public void showSuccessPage() {
        showOrHideErrorPage(View.GONE);
        showOrHideLoadPage(View.GONE);
    }

    /**
     * Together with showloadingPage and showSuccessPage, at most one of the error and loading
     * views is visible after any of these calls.
     */
    public void showErrorPage() {
        showOrHideErrorPage(View.VISIBLE);
        showOrHideLoadPage(View.GONE);
    }
}
