/*
 * Stores download records in the AppInfo table of the shared DbHelper database, one row per appId.
 * A single instance is created lazily and reused, and each method opens the database through
 * dbHelper on every call. Writes go through insert or saveOrUpdate; saveOrUpdate first queries by
 * appId, then either patches the progress fields or falls back to a full insert. Reads either
 * refresh the progress fields of an AppInfo the caller already holds (findByAppId) or build new
 * AppInfo objects from every column (findAll).
 */
package com.melvilia.tool.download.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.melvilia.tool.download.mode.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class AppInfoDbHelper {
    public static final String TABLE_NAME = "AppInfo";
    /**
     * DbHelper.onCreate runs this DDL. The column names here must match the keys used in
     * ContentValues and getColumnIndex below, because getColumnIndex returns -1 for an unknown
     * name and reading column -1 throws.
     */
    public static final String SQL_APPINFO =
            " CREATE TABLE IF NOT EXISTS AppInfo ( appId VARCHAR(30) PRIMARY KEY, name VARCHAR(30), size VARCHAR(10), "
                    + "packageName VARCHAR(100), " + " imgUrl VARCHAR(200), " + " downloadUrl VARCHAR(200), "
                    + "downloadedLength long, downloadTotal long, btnStatus int default 0, logo160 VARCHAR(200), " + "logo VARCHAR(200));";

    /**
     * Created on the first newInstance call. The Context passed at that moment is the one kept,
     * and later Context arguments are ignored.
     */
    private static AppInfoDbHelper instance;

    private DbHelper dbHelper;

    private AppInfoDbHelper(Context context) {
        dbHelper = DbHelper.newInstance(context);
    }

    public static AppInfoDbHelper newInstance(Context context) {
        if (instance == null) {
            instance = new AppInfoDbHelper(context);
        }
        return instance;
    }

    /**
     * Writes all eleven columns from the given object. SQLiteDatabase.insert returns -1 instead of
     * throwing on a constraint conflict, so inserting an appId that already has a row leaves the
     * old row unchanged. Use saveOrUpdate when the row may already exist.
     */
    public void insert(AppInfo appInfo) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("appId", appInfo.getAppId());
        values.put("name", appInfo.getName());
        values.put("size", appInfo.getSize());
        values.put("imgUrl", appInfo.getImgUrl());
        values.put("packageName", appInfo.getPackageName());
        values.put("downloadUrl", appInfo.getDownloadUrl());
        values.put("downloadedLength", appInfo.getDownloadedLength());
        values.put("downloadTotal", appInfo.getDownloadTotal());
        values.put("btnStatus", appInfo.BTN_STATUS);
        values.put("logo", appInfo.getLogo());
        values.put("logo160", appInfo.getLogo160());
        db.insert(TABLE_NAME, null, values);
    }

    public void deleteByAppId(AppInfo appInfo) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // status is the number of rows removed, or 0 when no row had this appId; it is only
        // logged.
        int status = db.delete(TABLE_NAME, "appId=?", new String[]{appInfo.getAppId()});
        Log.i("json", "status = " + status);
    }

    /**
     * Issues one DELETE per element with no surrounding transaction, so an exception part way
     * through keeps the earlier deletions. An empty list deletes nothing.
     */
    public void deleteList(List<AppInfo> mList) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        for (AppInfo appInfo : mList) {
            db.delete(TABLE_NAME, "appId=?", new String[]{appInfo.getAppId()});
        }
    }

    public void deleteByPackageName(String packageName) {
        // A null or empty package name deletes nothing and never opens the database.
        if (!TextUtils.isEmpty(packageName)) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            int status = db.delete(TABLE_NAME, "packageName=?", new String[]{packageName});
            Log.i("json", "status = " + status);
        }
    }

    /**
     * Copies only downloadedLength, downloadTotal and btnStatus from the stored row into the
     * passed object and returns that same object. When no row matches, the object comes back
     * unchanged.
     */
    public AppInfo findByAppId(AppInfo appInfo) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, "appId=?", new String[]{appInfo.getAppId()}, null, null, null);
        if (cursor.moveToFirst()) {
            appInfo.setDownloadedLength(
                    cursor.getLong(cursor.getColumnIndex("downloadedLength")));
            appInfo.setDownloadTotal(cursor.getLong(cursor.getColumnIndex("downloadTotal")));
            appInfo.BTN_STATUS = cursor.getInt(cursor.getColumnIndex("btnStatus"));
        }
        cursor.close();
        return appInfo;
    }

    /**
     * select and args are passed straight to the query as the WHERE clause and its bindings, so a
     * null select returns every row. Each row becomes a new AppInfo with every column copied.
     */
    public List<AppInfo> findAll(String select, String args[]) {
        List<AppInfo> list = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, select, args, null, null, null);
        try {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                AppInfo appInfo = new AppInfo();
                appInfo.setAppId(cursor.getString(cursor.getColumnIndex("appId")));
                appInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
                appInfo.setSize(cursor.getString(cursor.getColumnIndex("size")));
                appInfo.setImgUrl(cursor.getString(cursor.getColumnIndex("imgUrl")));
                appInfo.setPackageName(cursor.getString(cursor.getColumnIndex("packageName")));
                appInfo.setDownloadUrl(cursor.getString(cursor.getColumnIndex("downloadUrl")));
                appInfo.setDownloadedLength(
                        cursor.getLong(cursor.getColumnIndex("downloadedLength")));
                appInfo.setDownloadTotal(cursor.getLong(cursor.getColumnIndex("downloadTotal")));
                appInfo.BTN_STATUS = cursor.getInt(cursor.getColumnIndex("btnStatus"));
                appInfo.setLogo(cursor.getString(cursor.getColumnIndex("logo")));
                appInfo.setLogo160(cursor.getString(cursor.getColumnIndex("logo160")));
                list.add(appInfo);
            }
        } catch (Exception e) {
            // Any error while reading ends the loop, and the rows read so far are still returned.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public void saveOrUpdate(AppInfo appInfo) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query(AppInfoDbHelper.TABLE_NAME, null, "appId=?",
                new String[]{appInfo.getAppId()}, null, null, null);
        // btnStatus is always overwritten. A length or total of 0 or less, or an empty
        // downloadUrl, keeps the stored value, and name, size, package and logos are never changed
        // here. Example: downloadedLength 0 with downloadTotal 5000 writes only btnStatus and
        // downloadTotal.
        if (cursor.getCount() > 0) {
            ContentValues values = new ContentValues();
            values.put("btnStatus", appInfo.BTN_STATUS);
            if (appInfo.getDownloadedLength() > 0)
                values.put("downloadedLength", appInfo.getDownloadedLength());
            if (appInfo.getDownloadTotal() > 0)
                values.put("downloadTotal", appInfo.getDownloadTotal());
            if (!TextUtils.isEmpty(appInfo.getDownloadUrl())) {
                values.put("downloadUrl", appInfo.getDownloadUrl());
            }
            db.update(AppInfoDbHelper.TABLE_NAME, values, "appId=?",
                    new String[]{appInfo.getAppId()});
            cursor.close();
        } else {
            // The cursor is closed before insert, which does its own database call.
            cursor.close();
            insert(appInfo);
        }
    }
}
