// Stand-in for the CM mini-game SDK: its game server can't be had, so the games it holds are those the setting
// cmgame.games lists ("id:name,id:name"); a game is a plain screen that reports touches, an ad and its play time.
package com.cmcm.cmgame.view;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/** The floating view shown over a running game, which passes the game's screen touches on to its callback. */
public class CmGameTopView {
    private final View view;
    private boolean moveEnable;
    private boolean needShowAfterGameShow;
    private ScreenEventCallback screenCallback;

    public CmGameTopView(View view, final CmViewClickCallback clickCallback) {
        this.view = view;
        if (clickCallback != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickCallback.onClick(v);
                }
            });
        }
    }

    public View getView() {
        return view;
    }

    public void setLayoutParams(FrameLayout.LayoutParams params) {
        view.setLayoutParams(params);
    }

    public void setMoveEnable(boolean enable) {
        moveEnable = enable;
    }

    public void setNeedShowAfterGameShow(boolean need) {
        needShowAfterGameShow = need;
    }

    public boolean isNeedShowAfterGameShow() {
        return needShowAfterGameShow;
    }

    public void setScreenCallback(ScreenEventCallback callback) {
        screenCallback = callback;
    }

    public ScreenEventCallback getScreenCallback() {
        return screenCallback;
    }

    public interface CmViewClickCallback {
        void onClick(View view);
    }

    public interface ScreenEventCallback {
        void onViewVisible();

        void onDrag(MotionEvent event);

        void onScreenTouch(MotionEvent event);
    }
}
