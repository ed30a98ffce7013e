// Stand-in for the Tencent QQ open SDK (QQ sign-in and share): no QQ client here, so each call reports an error to its listener.
package com.tencent.connect.common;

public class Constants {
    public static final int REQUEST_LOGIN = 11101;
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;
}
