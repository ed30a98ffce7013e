/*
 * Logs to Android logcat only while MelviliaTool.isShowLog is true, splitting long messages into
 * pieces of 3000 characters. The one-argument forms use the tag "xx".
 */
package com.melvilia.tool.log;

import android.util.Log;

import com.melvilia.tool.MelviliaTool;

public class LD{

	/**
	 * No flag check here; the two-argument method it calls does the check.
	 */
	public static void i(String msg) {
		i("xx",msg);
	}

	public static void i(String Tag, String msg) {
		if(!MelviliaTool.isShowLog){
			return;
		}
        // Any exception, for example from a null msg, is swallowed, so logging never throws to the
        // caller.
        try {
            // Splitting keeps each entry under logcat's per-entry length limit; for example, a
            // 7000-character message is logged as pieces of 3000, 3000 and 1000 characters.
            if (msg.length() > 3000) {
                Log.i(Tag, msg.substring(0, 3000));
                msg = msg.substring(3000);
                while (msg.length() > 3000) {
                    Log.i(Tag, msg.substring(0, 3000));
                    msg = msg.substring(3000);
                }
                Log.i(Tag, msg);
            } else {
                Log.i(Tag, msg);
            }
        } catch (Exception e) {

        }

	}

    public static void e(String msg) {
        if(!MelviliaTool.isShowLog){
            return;
        }
	    e("xx",msg);
    }

    /**
     * error错误日志
     */
    public static void e(String Tag, String msg) {
        if(!MelviliaTool.isShowLog){
            return;
        }
        // Same gate and chunking as i, at error level.
        try {
            if (msg.length() > 3000) {
                Log.e(Tag, msg.substring(0, 3000));
                msg = msg.substring(3000);
                while (msg.length() > 3000) {
                    Log.e(Tag, msg.substring(0, 3000));
                    msg = msg.substring(3000);
                }
                Log.e(Tag, msg);
            } else {
                Log.e(Tag, msg);
            }
        } catch (Exception e) {

        }
    }

    /**
     * debug 调试日志
     */
    public static void d(String msg) {
        if(!MelviliaTool.isShowLog){
            return;
        }
        d("xx",msg);
    }

    /**
     * debug 调试日志
     */
    public static void d(String Tag, String msg) {
        if(!MelviliaTool.isShowLog){
            return;
        }
        // Same gate and chunking as i, at debug level.
        try {
            if (msg.length() > 3000) {
                Log.d(Tag, msg.substring(0, 3000));
                msg = msg.substring(3000);
                while (msg.length() > 3000) {
                    Log.d(Tag, msg.substring(0, 3000));
                    msg = msg.substring(3000);
                }
                Log.d(Tag, msg);
            } else {
                Log.d(Tag, msg);
            }
        } catch (Exception e) {

        }
    }
}
