package com.melvilia.zuan.server;

/** Endpoints of the backend stand-in (see StandInServer). */
class MeEndpoints {
    private final Backend b;

    MeEndpoints(Backend b) {
        this.b = b;
    }

    void register(StandInServer s) {
    }
}
