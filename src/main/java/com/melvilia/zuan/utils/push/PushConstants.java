/*
 * Integer codes naming the push channel a token came from, plus one shared static flag.
 */
package com.melvilia.zuan.utils.push;

public class PushConstants {

    public static final int PUSH_TYPE_XG = 0;
    public static final int PUSH_TYPE_XM = 1;
    public static final int PUSH_TYPE_MZ = 2;
    public static final int PUSH_TYPE_HW = 3;

    public static boolean isMainFinishing = true;
}
