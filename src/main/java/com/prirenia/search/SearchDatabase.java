/*
 * Keeps recommended words and past searches in one SQLite connection, opened at construction and
 * held until close. Search rows pass through a frequency flag: saveSearch writes 0 or 1,
 * promoteSearches turns 0 into 1, getPendingSearches reads the 0 rows, and cleanupSearches deletes
 * 1 rows and flags 0 rows as deleted. Recommendations are replaced by calling clearRecommends and
 * then saveRecommends.
 */
package com.prirenia.search;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SearchDatabase { 
	

	private SQLiteDatabase db;
	private SearchDatabaseHelper dbHelper;

	public SearchDatabase(Context context) {
		
		dbHelper = new SearchDatabaseHelper(context);
		db = dbHelper.getWritableDatabase();
	}


	private void insertSearch(SearchRecord record) {
		db.beginTransaction();
		try {
			// Values are positional, so they must follow the table's column order: null first,
			// then the word, its frequency, a literal 0 and the time.
			db.execSQL("INSERT INTO search VALUES(null, ?, ?,0, ?)", new Object[] {
					record.getSearchInfo(), record.getFrequency(), record.getLastTime() });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * The table name is joined into the SQL text as given, and the caller owns the returned cursor
	 * and must close it.
	 */
	public Cursor queryTable(String tableName) {
		Cursor cursor = db.rawQuery("SELECT * FROM " + tableName, null);
		return cursor;
	}

	public List<RecommendWord> getRecommends() {
		List<RecommendWord> result = new ArrayList<RecommendWord>();
		Cursor c = queryTable("recommend");
		while (c.moveToNext()) {
			RecommendWord w = new RecommendWord();
			w.setWord(c.getString(c.getColumnIndex("word")));
			w.setSearchCount(c.getInt(c.getColumnIndex("srchs")));
			w.setUpdateTime(c.getString(c.getColumnIndex("updatetime")));

			result.add(w);
		}
		c.close();
		return result;
	}

	public void saveSearch(String searchWord,int insertTimes){
		SearchRecord sr = new SearchRecord();
		sr.setSearchInfo(searchWord);
		// The pattern gives local time to the millisecond followed by a numeric zone offset such
		// as +0800, stored as text.
		SimpleDateFormat sdf = new  SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZ");
		sr.setLastTime(sdf.format(new Date(System.currentTimeMillis())));
		sr.setFrequency(insertTimes);
		insertSearch(sr);
	}
	
	public void saveRecommends(List<RecommendWord> words) {

		db.beginTransaction();
		try {
			for (RecommendWord word : words) {

				db.execSQL("INSERT INTO recommend VALUES(null, ?, ?, ?)",
						new Object[] { word.getWord(), word.getSearchCount(), word.getUpdateTime() });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void clearRecommends() {
		db.execSQL("DELETE FROM recommend");
	}

	public void cleanupSearches() {
		// Deletes rows already at frequency 1, then marks frequency 0 rows with isdelete = 1 so
		// getRecentSearches skips them; the two statements run outside a transaction.
		db.execSQL("DELETE FROM search WHERE frequency = 1");
		db.execSQL("update search set isdelete = 1 where frequency = 0");
	}

	public void promoteSearches() {
		db.beginTransaction();
		try {
			// Afterwards getPendingSearches returns an empty list until saveSearch writes another
			// 0 row.
			db.execSQL("update search set frequency = 1 where frequency = 0");

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public List<SearchRecord> getPendingSearches() {
		List<SearchRecord> result = new ArrayList<SearchRecord>();

		Cursor cursor = db.rawQuery(
				"SELECT * FROM search WHERE frequency = 0", null);

		/** searchinfo，frequency, lasttime */
		while (cursor.moveToNext()) {
			SearchRecord sr = new SearchRecord();
			sr.setId(cursor.getInt(cursor.getColumnIndex("_id")));
			sr.setSearchInfo(cursor.getString(cursor.getColumnIndex("searchinfo")));
			sr.setFrequency(cursor.getInt(cursor.getColumnIndex("frequency")));
			sr.setLastTime(cursor.getString(cursor.getColumnIndex("lasttime")));
			result.add(sr);
		}

		cursor.close();

		return result;
	}

	public List<SearchRecord> getRecentSearches() {
		List<SearchRecord> result = new ArrayList<SearchRecord>();

		Cursor cursor = db.rawQuery(
				"SELECT * FROM search WHERE  isdelete = 0", null);
		
		boolean ishas = false;
		while (cursor.moveToNext()) {
			SearchRecord sr = new SearchRecord();
            ishas = false;
			// A linear scan keeps only the first row of each word, compared ignoring case, so
			// "Cat" after "cat" is skipped; the cost grows with the square of the row count.
			for(int i=0;i<result.size();i++){
				if(cursor.getString(cursor.getColumnIndex("searchinfo")).equalsIgnoreCase(result.get(i).getSearchInfo())){
					ishas = true;
					break;
				}
			}
			if(ishas == false){
				sr.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				sr.setSearchInfo(cursor.getString(cursor.getColumnIndex("searchinfo")));
				sr.setFrequency(cursor.getInt(cursor.getColumnIndex("frequency")));
				sr.setLastTime(cursor.getString(cursor.getColumnIndex("lasttime")));
				result.add(sr);
			}	
		}
	    
		cursor.close();
		List<SearchRecord> result1 = new ArrayList<SearchRecord>();
		//如果要输出所有的历史依然可以用result
		if (result.isEmpty()){
			return result1;
		}else{//只输出最近的8条历史
			// Eight or fewer distinct words come back in query order; with more, the last eight
			// come back reversed, so ten words give items 10 down to 3.
			if(result.size()<=8){
				return result;
			}else{
				for(int i=1;i<=8;i++){
					result1.add(result.get(result.size()-i));
				}
				return result1;
			}	
		}
	}

	public void close() {
		db.close();
	}

}
