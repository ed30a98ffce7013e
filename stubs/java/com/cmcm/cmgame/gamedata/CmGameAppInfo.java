// Stand-in for the CM mini-game SDK: the game centre has no games here, so the list stays empty and nothing starts.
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
