/*
 * Opens or creates the local SQLite file that holds search history and recommended words, at
 * schema version 1.
 */
package com.prirenia.search;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 搜索历史表 search(_id, searchinfo, frequency, isdelete, lasttime) 与推荐词表
 * recommend(_id, word, srchs, updatetime)。列的顺序就是 SearchDatabase 插入的顺序。
 */
class SearchDatabaseHelper extends SQLiteOpenHelper {
	SearchDatabaseHelper(Context context) {
		// Raising this version number runs onUpgrade, which currently changes nothing.
		super(context, "prirenia_search.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS makes each statement a no-op when its table already exists. Rows inserted
		// without isdelete get 0.
		db.execSQL("CREATE TABLE IF NOT EXISTS search (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "searchinfo TEXT, frequency INTEGER, isdelete INTEGER DEFAULT 0, lasttime TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS recommend (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "word TEXT, srchs INTEGER, updatetime TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
