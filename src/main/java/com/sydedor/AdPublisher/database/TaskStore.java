/*
 * Persists AdTask objects and per-package install states in a SQLite database opened through
 * AdDatabaseHelper, behind one lazily created shared instance. Each app_info row holds a task id,
 * the encoded task JSON in info and the encoded period JSON in period. insertTaskInfo and
 * updateTaskInfo write info, updatePeriod writes period, and getTaskList decodes both through
 * AdTask.parseTask. install_status rows record a status per package, where 1 means installed and 2
 * means not installed.
 */
package com.sydedor.AdPublisher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONObject;

import com.sydedor.AdPublisher.utils.DeviceUtils;

public class TaskStore {
	private static TaskStore instance;
	
	protected SQLiteDatabase database;
	protected Context context;

	/**
	 * Keeps the application context, so the shared instance does not hold the component that first
	 * asked for it.
	 */
	private TaskStore(Context c) {
		this.context = c.getApplicationContext();
	}
	
	public static TaskStore getInstance(Context c) {
		if (instance == null) {
			instance = new TaskStore(c);
		}
		
		return instance;
	}
	
	/**
	 * Reopens the database when it was never opened or has since been closed, so callers can use
	 * the returned handle directly.
	 */
	public SQLiteDatabase getDatabase() {
		if (database == null || !database.isOpen()) {
			AdDatabaseHelper helper = new AdDatabaseHelper(this.context);
			database = helper.getWritableDatabase();
		}

		return database;
	}
	
	
	private long insertInstallStatus(String adAppId, String pkgName, int status) {
		if (TextUtils.isEmpty(adAppId))
			return -1;
		
		SQLiteDatabase database = getDatabase();
		
		ContentValues values = new ContentValues();
		values.put("ad_app_id", adAppId);
		values.put("package_name", pkgName);
		values.put("status", status);
		// SQLite replace deletes any row that conflicts on a unique constraint, then inserts; it
		// returns the new row id, or -1 on error.
		return database.replace("install_status", null, values);
	}
	
	/**
	 * The three task write methods call this first and return -1 unless the task id, request id
	 * and package name are all non-empty.
	 */
	private boolean isTaskValid(AdTask task) {
		if (task == null)
			return false;
		
		String taskId = task.getTaskId();
		if (TextUtils.isEmpty(taskId))
			return false;
		
		String requestTaskId = task.getRequestTaskId();
		if (TextUtils.isEmpty(requestTaskId))
			return false;
		
		String pkgName = task.getPackageName();
		if (TextUtils.isEmpty(pkgName))
			return false;
		
		return true;
	}
	
	public int updateTaskInfo(AdTask task) {
		if (!this.isTaskValid(task))
			return -1;
		
		JSONObject json = task.toJson();
		if (json == null)
			return -1;
		
		String jsonText = DeviceUtils.encodeText(json.toString());
		
		SQLiteDatabase database = getDatabase();
		
		ContentValues values = new ContentValues();
		values.put("task_id", task.getTaskId());
		values.put("info", jsonText);
		
		// Only changes an existing row; returns 0 if the task was never inserted.
		int rows = database.update("app_info", values, "task_id=?", new String[]{task.getTaskId()});
		return rows;
	}
	
	public int deleteTaskInfo(String taskId) {
		SQLiteDatabase database = getDatabase();
		int rows = database.delete("app_info", "task_id=?", new String[]{taskId});
		return rows;
	}
	
	public int updateInstallStatus(String pkgName, boolean bInstall) {
		SQLiteDatabase database = getDatabase();
		
		ContentValues values = new ContentValues();
		//Status 1 means installed, 2 means not installed.
		values.put("status", bInstall ? 1 : 2);

		int rows = database.update("install_status", values, "package_name=?", new String[]{pkgName});
		return rows;
	}
	
	/**
	 * An installed status is never downgraded. A status other than 1 becomes 1 when any existing
	 * row for the package already holds 1. Example: with a row (pkg, 1) stored, a call with status
	 * 2 stores 1. Query errors are ignored, and the status is then kept as given.
	 */
	public long recordInstallStatus(String adAppId, String pkgName, int status) {
		if (TextUtils.isEmpty(adAppId))
			return -1;
		
		SQLiteDatabase database = this.getDatabase();
		
		if (status != 1) {
			Cursor cursor = null;
			try {
				cursor = database.query("install_status", null, "package_name=?", new String[]{pkgName}, null, null, null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						int installStatus = cursor.getInt(cursor.getColumnIndex("status"));
						if (installStatus == 1) {
							status = 1;
							break;
						}
					}
				}
			} catch (Exception e) {
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		
		return this.insertInstallStatus(adAppId, pkgName, status);
	}
	
	/**
	 * Rows that have no task id after decoding are deleted during the scan. Any exception ends the
	 * scan, and the tasks gathered so far are returned.
	 */
	public ArrayList getTaskList() {
		SQLiteDatabase database = this.getDatabase();

		Cursor cursor = null;
		ArrayList items = new ArrayList();

		try {
			cursor = database.query("app_info", null, null, null, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					AdTask task = new AdTask();
					String jsonInfo = cursor.getString(cursor.getColumnIndex("info"));
					String jsonPeriod = cursor.getString(cursor.getColumnIndex("period"));
					// The boolean result of parseTask is ignored; the task id check below decides
					// whether the row is kept.
					task.parseTask(DeviceUtils.decodeText(jsonInfo), DeviceUtils.decodeText(jsonPeriod));
					
					String taskId = task.getTaskId();
					if (!TextUtils.isEmpty(taskId)) {
						items.add(task);
					} else {
						deleteTaskInfo(cursor.getString(cursor.getColumnIndex("task_id")));
					}
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return items;
	}

	/**
	 * Removes the rows marked not installed and returns how many were removed.
	 */
	public int deleteFailedInstalls() {
		SQLiteDatabase database = getDatabase();
		int rows = database.delete("install_status", "status=?", new String[]{ String.valueOf(2) });
		return rows;
	}
	
	/**
	 * Writes only the period column and leaves info untouched; returns 0 if no row exists yet.
	 */
	public int updatePeriod(AdTask task) {
		if (!this.isTaskValid(task))
			return -1;
		
		JSONObject json = task.periodToJson();
		if (json == null)
			return -1;
		
		String jsonText = DeviceUtils.encodeText(json.toString());
		
		SQLiteDatabase database = getDatabase();
		
		ContentValues values = new ContentValues();
		values.put("task_id", task.getTaskId());
		values.put("period", jsonText);
		
		int rows = database.update("app_info", values, "task_id=?", new String[]{task.getTaskId()});
		return rows;
	}
	
	public long insertTaskInfo(AdTask task) {
		if (!isTaskValid(task))
			return -1;
		
		JSONObject json = task.toJson();
		if (json == null)
			return -1;
		
		String jsonText = DeviceUtils.encodeText(json.toString());
		
		SQLiteDatabase database = getDatabase();
		
		ContentValues values = new ContentValues();
		values.put("task_id", task.getTaskId());
		values.put("info", jsonText);
		// Unlike updateTaskInfo, this uses replace, so it creates the row when none exists.
		return database.replace("app_info", null, values);
	}
	
	/**
	 * Returns the package names with status 1. Any error ends the scan, and the names gathered so
	 * far are returned.
	 */
	public ArrayList getInstalledPackages() {
		SQLiteDatabase database = this.getDatabase();

		Cursor cursor = null;
		ArrayList items = new ArrayList();

		try {
			cursor = database.query("install_status", null, "status=?", new String[]{ String.valueOf(1) }, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String pkgName = cursor.getString(cursor.getColumnIndex("package_name"));
					items.add(pkgName);
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return items;
	}
}
