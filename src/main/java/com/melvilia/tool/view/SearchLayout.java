/*
 * A RelativeLayout with no added behavior, giving only the constructor used when inflating from
 * XML.
 */
package com.melvilia.tool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SearchLayout extends RelativeLayout {
    public SearchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
