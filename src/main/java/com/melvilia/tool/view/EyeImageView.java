/*
 * Holds a show/hide type and keeps setSelected in step with it, while changeType flips between the
 * two values.
 */
package com.melvilia.tool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 密码框的"眼睛":type 0 隐藏密码, 1 显示密码;选中状态跟随type,供选择器图片切换
 */
public class EyeImageView extends ImageView {
    private int type = 0;

    public EyeImageView(Context context) {
        super(context);
    }

    public EyeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
        // Any value other than 1 leaves the view unselected.
        setSelected(type == 1);
    }

    public void changeType() {
        // Any type other than 0, not just 1, flips to 0.
        setType(type == 0 ? 1 : 0);
    }
}
