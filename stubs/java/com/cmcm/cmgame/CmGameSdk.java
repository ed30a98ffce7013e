// Stand-in for the CM mini-game SDK: the game centre has no games here, so the list stays empty and nothing starts.
package com.cmcm.cmgame;

import android.app.Application;

import com.cmcm.cmgame.gamedata.CmGameAppInfo;
import com.cmcm.cmgame.view.CmGameTopView;

public class CmGameSdk {
    private static CmGameAppInfo appInfo;
    private static IImageLoader imageLoader;
    private static IAppCallback gameClickCallback;
    private static IGamePlayTimeCallback gamePlayTimeCallback;
    private static IGameAdCallback gameAdCallback;
    private static CmGameTopView moveView;

    public static void initCmGameSdk(Application application, CmGameAppInfo info, IImageLoader loader, boolean debug) {
        appInfo = info;
        imageLoader = loader;
    }

    public static void initCmGameAccount() {
    }

    /** No game is held. */
    public static boolean hasGame(String gameId) {
        return false;
    }

    /** An unknown game does not start, so no callback follows. */
    public static void startH5Game(String gameId) {
    }

    public static void setGameClickCallback(IAppCallback callback) {
        gameClickCallback = callback;
    }

    public static void removeGameClickCallback() {
        gameClickCallback = null;
    }

    public static void setGamePlayTimeCallback(IGamePlayTimeCallback callback) {
        gamePlayTimeCallback = callback;
    }

    public static void removeGamePlayTimeCallback() {
        gamePlayTimeCallback = null;
    }

    public static void removeGameAdCallback() {
        gameAdCallback = null;
    }

    public static void setMoveView(CmGameTopView view) {
        moveView = view;
    }
}
