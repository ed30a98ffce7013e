/*
 * An ImageView that shows a pressed image while a finger is down and a normal image otherwise;
 * both images are given as XML attributes.
 */
package com.melvilia.tool.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.melvilia.tool.R;

public class TouchImageView extends ImageView implements View.OnTouchListener {

    Integer item_normal;
    Integer item_normal_hover;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TouchImageView);
        item_normal = ta.getResourceId(R.styleable.TouchImageView_touch_normal, -1);
        item_normal_hover = ta.getResourceId(R.styleable.TouchImageView_touch_normal_hover, -1);
        ta.recycle();
        setImageResource(item_normal);
        // Being long-clickable makes onTouchEvent consume the down, so the later up or cancel also
        // arrives and restores the normal image.
        setLongClickable(true);
        setOnTouchListener(this);
    }



    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int eventaction = event.getAction();
        switch (eventaction) {
            case MotionEvent.ACTION_DOWN:
                setImageResource(item_normal_hover);
                break;

            case MotionEvent.ACTION_MOVE:
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setImageResource(item_normal);
                break;
        }
        // Returning false lets the view's own touch handling still run, so clicks and long clicks
        // work as usual.
        return false;
    }


}
