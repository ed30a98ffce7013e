// Stand-in for the CM mini-game SDK: the game centre has no games here, so the list stays empty and nothing starts.
package com.cmcm.cmgame;

public interface IGamePlayTimeCallback {
    void gamePlayTimeCallback(String gameId, int playTimeInSeconds);
}
