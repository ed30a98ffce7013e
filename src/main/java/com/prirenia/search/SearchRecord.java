/*
 * Mutable bean for one search history row: the search text, how often it was searched, and its
 * last time as text.
 */
package com.prirenia.search;

/** 一条搜索历史 */
public class SearchRecord {
	/**
	 * The row's _id, which SearchHistoryAdapter also returns as the item id.
	 */
	private int id;
	private String searchInfo;
	private int frequency;
	private String lastTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSearchInfo() {
		return searchInfo;
	}

	public void setSearchInfo(String searchInfo) {
		this.searchInfo = searchInfo;
	}

	public int getFrequency() {
		return frequency;
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}

	public String getLastTime() {
		return lastTime;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}
}
