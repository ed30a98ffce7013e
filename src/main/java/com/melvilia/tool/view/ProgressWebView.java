/*
 * A WebView that shows a loading bar at the top of its visible area. Its own WebChromeClient feeds
 * the bar's progress and hides it once loading reaches 100.
 */
package com.melvilia.tool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.melvilia.tool.R;

public class ProgressWebView extends WebView {
    private ProgressBar progressbar;
    private View viewPb;
    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPb = LayoutInflater.from(context).inflate(R.layout.layout_progress, null);
        // WebView extends AbsoluteLayout, so the bar is placed by x and y, starting at 0, 0 with
        // full width.
        AbsoluteLayout.LayoutParams alp = new AbsoluteLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0);
        viewPb.setLayoutParams(alp);
        progressbar = (ProgressBar) viewPb.findViewById(R.id.pb);
        progressbar.setMax(100);
        addView(viewPb);
        setWebChromeClient(new WebChromeClient());
    }
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Moves the bar to the new scroll offset so it stays at the top of the visible area
        // instead of scrolling away with the page.
        AbsoluteLayout.LayoutParams alp = (AbsoluteLayout.LayoutParams)viewPb.getLayoutParams();
        alp.x = l;
        alp.y = t;
        viewPb.setLayoutParams(alp);
        super.onScrollChanged(l, t, oldl, oldt);
    }
    public class WebChromeClient extends android.webkit.WebChromeClient{
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Log.i("xx","newProgress:"+newProgress);
            // At 100 the bar is hidden; any lower value shows it again, as when a new page begins
            // loading.
            if(newProgress>=100){
                viewPb.setVisibility(GONE);
            }else{
                viewPb.setVisibility(VISIBLE);
                progressbar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }
}
