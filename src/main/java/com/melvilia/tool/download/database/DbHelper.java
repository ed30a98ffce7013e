/*
 * Opens the game.db SQLite file at schema version 5 and creates both the AppInfo and uploadInfo
 * tables from the DDL strings held by AppInfoDbHelper and UploadInfoDbHelper. Both helpers share
 * one lazily built instance through newInstance.
 */
package com.melvilia.tool.download.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "game.db";
    private static final int DATABASE_VERSION = 5;
    /**
     * The name and version arguments are ignored; the class constants are always used.
     */
    private DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                     int version) {
        super(context, DATABASE_NAME, factory, DATABASE_VERSION);
    }

    private DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(AppInfoDbHelper.SQL_APPINFO);
        db.execSQL(UploadInfoDbHelper.SQL_APPINFO);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops both tables before recreating them, so all stored download and
        // upload rows are lost.
        db.execSQL("DROP TABLE IF EXISTS AppInfo");
        db.execSQL("DROP TABLE IF EXISTS uploadInfo");
        onCreate(db);
    }

    public static DbHelper instanceDbHelper;

    public static DbHelper newInstance(Context context) {
        if (instanceDbHelper == null) {
            instanceDbHelper = new DbHelper(context);
        }
        return instanceDbHelper;
    }
}
