/*
 * Plays a random slide-in animation on an ad view. getAnimation builds a fresh set of animations,
 * sized from the view's layout params, on each call, and startMiniAdAnimation picks one of them by
 * key.
 */
package com.melvilia.zuan;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AnimationType {
    public static final int MINI_RANDOM = -2;

    private static Map getAnimation(View bt_ad){
        // The pivot and offsets are read from the layout params, so they equal the view's pixel
        // size only when explicit sizes are set there.
        float pivotX = bt_ad.getLayoutParams().width / 2.0f;
        float pivotY = bt_ad.getLayoutParams().height / 2.0f;
        Map map =new HashMap();
        map.put("1",new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, pivotX, pivotY));
        map.put("5",new AlphaAnimation(0.0f, 1.0f));
        map.put("6",new TranslateAnimation(bt_ad.getLayoutParams().width, 0.0f, 0, 0.0f));
        map.put("7",new TranslateAnimation(-bt_ad.getLayoutParams().width, 0.0f, 0, 0.0f));
        return map;
    }
    protected void startMiniAdAnimation(int type, View bt_ad) {
        if (type == MINI_RANDOM) {
            Map map = getAnimation(bt_ad);
            List<Integer> alist = new ArrayList<Integer>();
            alist.add(6);
            alist.add(7);
            Random r = new Random();
            if (alist.size() != 0) {
                // nextInt(2) returns 0 or 1, which selects key "6" (enter from one width to the
                // right) or "7" (enter from one width to the left).
                int sel = r.nextInt(alist.size() - 0);
                final Animation anim = (Animation) map.get(String.valueOf(alist.get(sel)));
                anim.setDuration(2000);
                anim.setInterpolator(new DecelerateInterpolator());
                bt_ad.startAnimation(anim);
            }
        }
    }
}
