/*
 * A SQLite table of statistics events behind one shared helper built on the application context.
 * The static onEvent methods fill unused fields with "" and insert a row stamped with the creation
 * time in seconds. getAll returns the whole table as JSON strings ordered by _id. deleteUpTo
 * removes rows up to a given id. ToolTJ reads with getAll and, after an OK upload, deletes with
 * deleteUpTo.
 */
package com.melvilia.tool.gettongji;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 本地统计事件库, 事件先存在这里, 由 ToolTJ.doPost 统一上传
 */
public class ToolTJDB extends SQLiteOpenHelper {

    static final String TABLE = "tongji";
    /**
     * Created once under the class lock. The application context means no Activity is held.
     */
    private static ToolTJDB instance;

    private ToolTJDB(Context context) {
        super(context.getApplicationContext(), "tongji.db", null, 1);
    }

    static synchronized ToolTJDB getInstance(Context context) {
        if (instance == null) instance = new ToolTJDB(context);
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT never reuses a deleted id, so deleting by an upper id bound cannot remove
        // a newer row that was given an old id.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, tag TEXT, uid TEXT,"
                + " taskid TEXT, starttime TEXT, endtime TEXT, created INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static void onEventTag(Context context, String tag, String uid) {
        save(context, tag, uid, "", "", "");
    }

    public static void onEventTaskTag(Context context, String tag, String uid, String taskid) {
        save(context, tag, uid, taskid, "", "");
    }

    public static void onEventTaskTime(Context context, String tag, String uid, String starttime, String endtime) {
        save(context, tag, uid, "", starttime, endtime);
    }

    public static void onEventTaskTime(Context context, String tag, String uid, String starttime, String endtime, String taskid) {
        save(context, tag, uid, taskid, starttime, endtime);
    }

    private static void save(Context context, String tag, String uid, String taskid, String starttime, String endtime) {
        // With a null context the event is dropped without any error.
        if (context == null) return;
        ContentValues values = new ContentValues();
        values.put("tag", tag);
        values.put("uid", uid);
        values.put("taskid", taskid);
        values.put("starttime", starttime);
        values.put("endtime", endtime);
        // Seconds, not milliseconds: 12,345 ms stores 12.
        values.put("created", System.currentTimeMillis() / 1000);
        // The first getWritableDatabase call creates the file and runs onCreate.
        getInstance(context).getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * 全部未上传的事件; 每项的 _id 用于上传成功后删除
     */
    synchronized JSONArray getAll() {
        JSONArray array = new JSONArray();
        // Ordered by _id, which ToolTJ relies on when it takes the last element as the highest id.
        Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                JSONObject item = new JSONObject();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // Every column, _id and created included, is read as a string. A NULL column
                    // makes put remove that key, so the key is absent from the item.
                    item.put(cursor.getColumnName(i), cursor.getString(i));
                }
                array.put(item);
            }
        } catch (Exception e) {
            // On an error, the rows already read are still returned.
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return array;
    }

    synchronized void deleteUpTo(long lastId) {
        // The id is passed as a bound string argument, and SQLite compares it numerically against
        // the integer _id column.
        getWritableDatabase().delete(TABLE, "_id <= ?", new String[]{String.valueOf(lastId)});
    }
}
