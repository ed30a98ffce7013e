// Stand-in for the CM mini-game SDK: its game server can't be had, so the games it holds are those the setting
// cmgame.games lists ("id:name,id:name"); a game is a plain screen that reports touches, an ad and its play time.
package com.cmcm.cmgame;

public interface IGamePlayTimeCallback {
    void gamePlayTimeCallback(String gameId, int playTimeInSeconds);
}
