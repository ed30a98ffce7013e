/*
 * Saves and reads the user's uid in the private SharedPreferences file weapp, under the key uid.
 */
package com.evmerex.sdklibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class UidStore {

    public static void saveUid(Context context, String uid){
        SharedPreferences preferences = context.getSharedPreferences("weapp", Context.MODE_PRIVATE);
        // commit writes synchronously, so the value is on disk before SdkConfig.setUid returns.
        preferences.edit().putString("uid", uid).commit();
    }

    public static String getUid(Context context){
        SharedPreferences preferences = context.getSharedPreferences("weapp", Context.MODE_PRIVATE);
        // Returns null when no uid has been saved yet.
        return preferences.getString("uid", null);
    }

}
