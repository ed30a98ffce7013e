/*
 * Holds the context and the ordered menu items for one swipe row; the list's menu creator is
 * handed a new one for each row, and RowLayout reads its items to build the buttons.
 */
package com.melvilia.tool.view.listview.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 侧滑菜单,由SwipeMenuCreator填充菜单项
 */
public class SwipeMenu {
    private Context mContext;
    private List<SwipeMenuItem> mItems = new ArrayList<>();

    public SwipeMenu(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    /**
     * Returns the list itself, so items added later also show up in it.
     */
    public List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }
}
