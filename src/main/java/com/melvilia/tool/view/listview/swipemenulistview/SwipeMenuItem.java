/*
 * Plain holder for one menu button's background drawable, icon resource id and width, which
 * SwipeMenuListView reads when it builds a row.
 */
package com.melvilia.tool.view.listview.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 侧滑菜单中的一项
 */
public class SwipeMenuItem {
    private Context mContext;
    private Drawable background;
    /**
     * Icon resource id; 0 means no image is set on the button.
     */
    private int icon;
    /**
     * Button width in pixels; the row's menu width is the sum of these, so a width of 0 adds
     * nothing and shows nothing.
     */
    private int width;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getIcon() {
        return icon;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }
}
