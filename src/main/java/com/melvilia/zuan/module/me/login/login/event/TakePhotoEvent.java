/*
 * Event carrying a photo path or path list plus an int code, with constants SUCCESS, START_CROP
 * and FAIL.
 */
package com.melvilia.zuan.module.me.login.login.event;

import java.util.ArrayList;

public class TakePhotoEvent {
    public static final int SUCCESS = 1;
    public static final int START_CROP = 2;
    public static final int FAIL = 3;

    public String photoPath;

    public ArrayList<String> pathList;

    public int code;
}
