/*
 * Static helpers that set a view's width or height in pixels, or in dp with visibility tied to the
 * height. A view without layout params gets a new ViewGroup.LayoutParams. Existing params are
 * changed in place and set again, which requests a new layout.
 */
package com.melvilia.zuan.utils;

import android.view.View;
import android.view.ViewGroup;

import com.melvilia.tool.Tools;

/**
 * 设置控件宽高和显示
 */
public class ViewUtils {

    public static void setViewWidth(View view, int width) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        params.width = width;
        view.setLayoutParams(params);
    }

    public static void setViewHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
        params.height = height;
        view.setLayoutParams(params);
    }

    /**
     * 高度(dp)为0时隐藏, 列表中被删除的条目用它收起
     */
    public static void setVisibility(View view, int heightDp) {
        // 0 dp gives 0 px and GONE. Any other value, such as 48, goes through dip2px and shows the
        // view.
        setViewHeight(view, Tools.dip2px(view.getContext(), heightDp));
        view.setVisibility(heightDp == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * 以给定的宽高(dp)显示
     */
    public static void setVisibility(View view, int widthDp, int heightDp) {
        // Width is set first, and the height call decides visibility, so width 0 alone does not
        // hide the view.
        setViewWidth(view, Tools.dip2px(view.getContext(), widthDp));
        setVisibility(view, heightDp);
    }
}
