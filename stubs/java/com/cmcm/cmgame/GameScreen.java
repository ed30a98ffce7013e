// Stand-in for the CM mini-game SDK: its game server can't be had, so the games it holds are those the setting
// cmgame.games lists ("id:name,id:name"); a game is a plain screen that reports touches, an ad and its play time.
package com.cmcm.cmgame;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cmcm.cmgame.view.CmGameTopView;

/**
 * A running game, full screen over the game list: touches on it go to the floating view's screen callback, its ad
 * banner reports being shown (action 1) and clicked (action 2), and closing it reports the seconds played.
 */
class GameScreen extends Dialog {
    static final int AD_BANNER = 1, AD_SHOWN = 1, AD_CLICKED = 2;

    GameScreen(Activity host, final String gameId, final String gameName) {
        super(host, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        final FrameLayout root = new FrameLayout(host);
        TextView game = new TextView(host);
        game.setText(gameName);
        game.setTextColor(Color.WHITE);
        game.setGravity(Gravity.CENTER);
        game.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CmGameTopView top = CmGameSdk.moveView;
                if (top != null && top.getScreenCallback() != null) top.getScreenCallback().onScreenTouch(event);
                return true;
            }
        });
        root.addView(game, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView ad = new TextView(host);
        ad.setText("广告");
        ad.setBackgroundColor(Color.LTGRAY);
        ad.setGravity(Gravity.CENTER);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CmGameSdk.gameAdCallback != null) CmGameSdk.gameAdCallback.onGameAdAction(gameId, AD_BANNER, AD_CLICKED);
            }
        });
        root.addView(ad, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 120, Gravity.TOP));
        final CmGameTopView top = CmGameSdk.moveView;
        if (top != null && top.isNeedShowAfterGameShow()) {
            if (top.getView().getParent() != null) ((ViewGroup) top.getView().getParent()).removeView(top.getView());
            root.addView(top.getView());
        }
        setContentView(root);
        final long opened = SystemClock.elapsedRealtime();
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (CmGameSdk.gameAdCallback != null) CmGameSdk.gameAdCallback.onGameAdAction(gameId, AD_BANNER, AD_SHOWN);
                if (top != null && top.getScreenCallback() != null && top.getView().getParent() == root) {
                    top.getScreenCallback().onViewVisible();
                }
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (top != null) root.removeView(top.getView());
                if (CmGameSdk.gamePlayTimeCallback != null) {
                    CmGameSdk.gamePlayTimeCallback.gamePlayTimeCallback(gameName, (int) ((SystemClock.elapsedRealtime() - opened) / 1000));
                }
            }
        });
    }
}
