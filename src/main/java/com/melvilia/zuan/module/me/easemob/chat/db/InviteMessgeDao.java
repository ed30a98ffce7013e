/*
 * Deletes invite messages by sender from a local SQLite table, through one shared
 * SQLiteOpenHelper. The helper is a process-wide singleton built from the application context. Its
 * onCreate creates the table the first time the database file is opened.
 */
package com.melvilia.zuan.module.me.easemob.chat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 好友邀请消息(本地库),删除会话时一并删除该用户的邀请消息
 */
public class InviteMessgeDao {
    public static final String TABLE_NAME = "new_friends_msgs";
    public static final String COLUMN_NAME_ID = "id";
    public static final String COLUMN_NAME_FROM = "username";
    public static final String COLUMN_NAME_REASON = "reason";
    public static final String COLUMN_NAME_STATUS = "status";
    public static final String COLUMN_NAME_TIME = "time";

    private final DbOpenHelper helper;

    public InviteMessgeDao(Context context) {
        // The application context keeps the static helper from holding on to the caller's
        // activity.
        helper = DbOpenHelper.getInstance(context.getApplicationContext());
    }

    /**
     * 删除某人发来的邀请消息
     */
    public void deleteMessage(String from) {
        // getWritableDatabase opens the database and, on first use, creates the file and runs
        // onCreate.
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db.isOpen()) {
            // The sender is passed as a bound argument, so quotes in the name are matched
            // literally; if no row matches, nothing is deleted.
            db.delete(TABLE_NAME, COLUMN_NAME_FROM + " = ?", new String[]{from});
        }
    }

    static class DbOpenHelper extends SQLiteOpenHelper {
        private static DbOpenHelper instance;

        private DbOpenHelper(Context context) {
            super(context, "easemob_chat.db", null, 1);
        }

        static synchronized DbOpenHelper getInstance(Context context) {
            if (instance == null) {
                instance = new DbOpenHelper(context);
            }
            return instance;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // id autoincrements so each stored invite gets its own key; username is the column
            // that deleteMessage matches on.
            db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_NAME_FROM + " TEXT, " + COLUMN_NAME_REASON + " TEXT, " + COLUMN_NAME_STATUS + " INTEGER, "
                    + COLUMN_NAME_TIME + " TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
