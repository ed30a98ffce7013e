package com.melvilia.zuan.server;

/** Endpoints of the backend stand-in (see StandInServer). */
class TaskEndpoints {
    private final Backend b;

    TaskEndpoints(Backend b) {
        this.b = b;
    }

    void register(StandInServer s) {
    }
}
