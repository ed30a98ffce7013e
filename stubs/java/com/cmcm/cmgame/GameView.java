// Stand-in for the CM mini-game SDK: its game server can't be had, so the games it holds are those the setting
// cmgame.games lists ("id:name,id:name"); a game is a plain screen that reports touches, an ad and its play time.
package com.cmcm.cmgame;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;

/** The game list: one row per game held; a tap reports the game to the click callback and opens it. */
public class GameView extends LinearLayout {
    public GameView(Context context) {
        super(context);
    }

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void inflate(Activity activity) {
        CmGameSdk.host = activity;
        setOrientation(VERTICAL);
        removeAllViews();
        for (final Map.Entry<String, String> game : CmGameSdk.games().entrySet()) {
            TextView row = new TextView(activity);
            row.setText(game.getValue());
            row.setTextSize(16);
            row.setPadding(32, 32, 32, 32);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CmGameSdk.gameClickCallback != null) {
                        CmGameSdk.gameClickCallback.gameClickCallback(game.getValue(), game.getKey());
                    }
                    CmGameSdk.startH5Game(game.getKey());
                }
            });
            addView(row);
        }
    }
}
