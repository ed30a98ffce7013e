package com.melvilia.zuan.server;

import com.melvilia.zuan.utils.Config;

import java.io.IOException;

/**
 * For tests: the backend stand-in on a free port, started once per class loader and seeded afresh on each call.
 * It sets the system properties zuan.base_url/zuan.base_url_api that Config reads, and points an already loaded
 * Config at it too, through AppMelvilia.changeConfig where the app is up (Robolectric creates it before a test).
 */
public class TestBackend {

    private static StandInServer server;

    public static synchronized StandInServer start() throws IOException {
        if (server == null) {
            server = StandInServer.start(0);
        }
        server.reset();
        System.setProperty("zuan.base_url", server.baseUrl());
        System.setProperty("zuan.base_url_api", server.apiUrl());
        Config.BASE_URL_MARKET = Config.BASE_URL_TEST = Config.BASE_URL = server.baseUrl();
        Config.BASE_URL_API_MARKET = Config.BASE_URL_API_TEST = Config.BASE_URL_API = server.apiUrl();
        try {
            Class.forName("com.melvilia.zuan.base.AppMelvilia").getMethod("changeConfig").invoke(null);
        } catch (Exception | LinkageError e) {
            // the app is not up (or not built yet): Config alone points at the stand-in
        }
        return server;
    }
}
