// Stand-in for the CM mini-game SDK: the game centre has no games here, so the list stays empty and nothing starts.
package com.cmcm.cmgame.view;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/** The floating view shown over a running game; with no game running it is never shown. */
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

    public void setScreenCallback(ScreenEventCallback callback) {
        screenCallback = callback;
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
