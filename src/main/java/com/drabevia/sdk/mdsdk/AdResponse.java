/*
 * Immutable holder for one HTTP reply: the body text, the headers and the status code.
 */
package com.drabevia.sdk.mdsdk;

import java.util.Map;

public final class AdResponse {
    private final String body;
    private final Map headers;
    private final int code;

    public AdResponse(String body, Map headers, int code) {
        this.body = body;
        this.headers = headers;
        this.code = code;
    }

    public String getBody() {
        return body;
    }

    public int getCode() {
        return code;
    }
}
