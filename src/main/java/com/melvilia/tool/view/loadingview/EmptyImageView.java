/*
 * ImageView that, from each of its three constructors, sets its background to one of three
 * drawables chosen at random.
 */
package com.melvilia.tool.view.loadingview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melvilia.tool.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class EmptyImageView extends ImageView {

    public EmptyImageView(Context context) {
        super(context);
        init();
    }

    public EmptyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EmptyImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Already filled when init runs, because field initializers execute right after super() in
     * each constructor; keys 0 to 2 match the nextInt(3) range in init.
     */
    Map<Integer, Integer> map = new HashMap<Integer, Integer>() {
        {
            put(0, R.drawable.empty1);
            put(1, R.drawable.empty2);
            put(2, R.drawable.empty3);
        }
    };

    private void init() {
        Random random = new Random();
        // nextInt(3) yields 0, 1 or 2, so a draw of 1 shows empty2.
        setBackgroundResource(map.get(random.nextInt(3)));
    }
}
