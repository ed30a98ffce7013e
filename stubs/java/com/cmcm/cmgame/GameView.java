// Stand-in for the CM mini-game SDK: the game centre has no games here, so the list stays empty and nothing starts.
package com.cmcm.cmgame;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The game list; it lists the games the SDK holds, and here it holds none. */
public class GameView extends FrameLayout {
    public GameView(Context context) {
        super(context);
    }

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void inflate(Activity activity) {
        removeAllViews();
    }
}
