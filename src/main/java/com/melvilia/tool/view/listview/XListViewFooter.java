/*
 * A footer row with one centred grey line of text whose wording follows a state code set by
 * XListView: normal, ready, loading or no more. setState stores the code so getState can report it
 * back, and any code other than the three special ones shows the normal text.
 */
package com.melvilia.tool.view.listview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 列表底部"加载更多"
 */
public class XListViewFooter extends LinearLayout {
    /**
     * Values passed to setState; XListView compares getState with STATE_NO_MORE to stop automatic
     * loading.
     */
    public final static int STATE_NORMAL = 0;
    public final static int STATE_READY = 1;
    public final static int STATE_LOADING = 2;
    public final static int STATE_NO_MORE = 3;

    private TextView hintView;
    private int state = STATE_NORMAL;

    public XListViewFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        hintView = new TextView(context);
        hintView.setTextColor(Color.GRAY);
        hintView.setGravity(Gravity.CENTER);
        // 12 dp of vertical padding, converted to pixels with the screen density.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        hintView.setPadding(0, pad, 0, pad);
        addView(hintView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Sets the initial text, which the field's default value alone would not do.
        setState(STATE_NORMAL);
    }

    public void setState(int state) {
        this.state = state;
        switch (state) {
            case STATE_READY:
                hintView.setText("松开载入更多");
                break;
            case STATE_LOADING:
                hintView.setText("正在加载...");
                break;
            case STATE_NO_MORE:
                hintView.setText("没有更多数据");
                break;
            default:
                hintView.setText("查看更多");
                break;
        }
    }

    public int getState() {
        return state;
    }
}
