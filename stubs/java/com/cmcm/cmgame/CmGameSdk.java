// Stand-in for the CM mini-game SDK: its game server can't be had, so the games it holds are those the setting
// cmgame.games lists ("id:name,id:name"); a game is a plain screen that reports touches, an ad and its play time.
package com.cmcm.cmgame;

import android.app.Activity;
import android.app.Application;

import com.cmcm.cmgame.gamedata.CmGameAppInfo;
import com.cmcm.cmgame.view.CmGameTopView;

import java.util.LinkedHashMap;
import java.util.Map;

public class CmGameSdk {
    private static CmGameAppInfo appInfo;
    private static IImageLoader imageLoader;
    static IAppCallback gameClickCallback;
    static IGamePlayTimeCallback gamePlayTimeCallback;
    static IGameAdCallback gameAdCallback;
    static CmGameTopView moveView;
    /** The screen that last showed the game list; games open over it. */
    static Activity host;

    public static void initCmGameSdk(Application application, CmGameAppInfo info, IImageLoader loader, boolean debug) {
        appInfo = info;
        imageLoader = loader;
    }

    public static void initCmGameAccount() {
    }

    /** The games held, by id. */
    static Map<String, String> games() {
        Map<String, String> games = new LinkedHashMap<>();
        for (String game : System.getProperty("cmgame.games", "").split(",")) {
            int colon = game.indexOf(':');
            if (colon > 0) games.put(game.substring(0, colon).trim(), game.substring(colon + 1).trim());
        }
        return games;
    }

    public static boolean hasGame(String gameId) {
        return games().containsKey(gameId);
    }

    /** Opens a held game over the screen that shows the game list; an unknown one does not start. */
    public static void startH5Game(String gameId) {
        String name = games().get(gameId);
        if (name != null && host != null) {
            new GameScreen(host, gameId, name).show();
        }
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

    public static void setGameAdCallback(IGameAdCallback callback) {
        gameAdCallback = callback;
    }

    public static void removeGameAdCallback() {
        gameAdCallback = null;
    }

    public static void setMoveView(CmGameTopView view) {
        moveView = view;
    }
}
