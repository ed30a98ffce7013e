// Stand-in for the CM mini-game SDK: its game server can't be had, so the games it holds are those the setting
// cmgame.games lists ("id:name,id:name"); a game is a plain screen that reports touches, an ad and its play time.
package com.cmcm.cmgame.gamedata;

public class CmGameAppInfo {
    private String appId;
    private String appHost;
    private TTInfo ttInfo;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppHost(String appHost) {
        this.appHost = appHost;
    }

    public void setTtInfo(TTInfo ttInfo) {
        this.ttInfo = ttInfo;
    }

    public static class TTInfo {
        private String rewardVideoId;
        private String fullVideoId;
        private String interId;
        private String loadingNativeId;

        public void setRewardVideoId(String id) {
            rewardVideoId = id;
        }

        public void setFullVideoId(String id) {
            fullVideoId = id;
        }

        public void setInterId(String id) {
            interId = id;
        }

        public void setLoadingNativeId(String id) {
            loadingNativeId = id;
        }
    }
}
