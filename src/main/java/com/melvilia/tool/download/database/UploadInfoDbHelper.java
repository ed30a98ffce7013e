/*
 * Keeps install times, keyed by appId, that still have to be sent to the server, in the uploadInfo
 * table of the shared database. AppRequestManager writes a row through saveOrUpdate when an upload
 * fails and reads it back with getFistTimeById on the next attempt. It removes the row with
 * deleteByAppId once the server accepts the upload, and isUploadTimeFail reports whether such a
 * row exists.
 */
package com.melvilia.tool.download.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

public class UploadInfoDbHelper {
    public static final String TABLE_NAME = "uploadInfo";
    public static final String SQL_APPINFO =
            " CREATE TABLE IF NOT EXISTS uploadInfo (appId VARCHAR(100) PRIMARY KEY, installTime VARCHAR(100));";


    private static UploadInfoDbHelper instance;

    private DbHelper dbHelper;

    private UploadInfoDbHelper(Context context) {
        dbHelper = DbHelper.newInstance(context);
    }

    public static UploadInfoDbHelper newInstance(Context context) {
        if (instance == null) {
            instance = new UploadInfoDbHelper(context);
        }
        return instance;
    }

    /**
     * Chooses update or insert by first checking for an existing row, so one appId never gets two
     * rows. An empty key is reported as absent and goes to insert.
     */
    public void saveOrUpdate(String packageName, String installTime) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("installTime", installTime);
        if (isUploadTimeFail(packageName)) {
            db.update(TABLE_NAME, values, "appId=?", new String[]{packageName});
        } else {
            values.put("appId", packageName);
            db.insert(TABLE_NAME, null, values);
        }
    }

    public void deleteByAppId(String appId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int status = db.delete(TABLE_NAME, "appId=?", new String[]{appId});
        Log.i("json", "status = " + status);

    }


    /**
     * Returns true only when a row with this appId exists. A null or empty key returns false
     * without querying.
     */
    public boolean isUploadTimeFail(String packageName) {
        if (TextUtils.isEmpty(packageName)) return false;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, "appId=?", new String[]{packageName}, null, null, null);
        if (cursor.getCount() > 0) {
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }

    /**
     * Returns an empty string when no row matches or the query throws.
     */
    public String getFistTimeById(String packageName) {
        String installTime="";
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            Cursor cursor = db.query(TABLE_NAME, null, "appId=?", new String[]{packageName}, null, null, null);
            if (cursor.moveToFirst()) {
                installTime = cursor.getString(cursor.getColumnIndex("installTime"));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return installTime;
    }
}
