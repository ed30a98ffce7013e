// Stand-in for the Sina Weibo SDK (share and sign-in): no Weibo client here, so every request fails and is called back.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}
