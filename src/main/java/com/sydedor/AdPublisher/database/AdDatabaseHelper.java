/*
 * Creates the SQLite database at version 1 with one table of cached tasks keyed by task id and one
 * table of install results.
 */
package com.sydedor.AdPublisher.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * app_info 存任务（info、period 为 DeviceUtils.encodeText 后的 JSON），install_status 存安装状态（1 成功，2 失败）。
 */
public class AdDatabaseHelper extends SQLiteOpenHelper {

	public AdDatabaseHelper(Context context) {
		// Passes no cursor factory. Raising the version runs onUpgrade, which leaves both tables
		// as they are.
		super(context, "sydedor_ads.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE app_info (task_id TEXT PRIMARY KEY, info TEXT, period TEXT)");
		// The composite key allows one status row per ad app id and package pair. A second plain
		// insert for the same pair violates the key.
		db.execSQL("CREATE TABLE install_status (ad_app_id TEXT, package_name TEXT, status INTEGER, PRIMARY KEY (ad_app_id, package_name))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
