/*
 * Adds no behavior: its three constructors pass the context, attributes and default style
 * unchanged to the list view it extends, so layouts can refer to it under this package.
 */
package com.melvilia.zuan.module.me.easemob.chat.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 师徒联系人列表:分组标题固定在顶部,可加载更多(即工具库的 PinnedSectionListView,
 * PinnedSectionListAdapter 也沿用它的)
 */
public class PinnedSectionListView extends com.melvilia.tool.view.listview.PinnedSectionListView {

    public PinnedSectionListView(Context context) {
        super(context);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
