/*
 * Mutable bean for one recommended word. It mirrors the recommend table's word, srchs and
 * updatetime columns, with the time kept as text.
 */
package com.prirenia.search;

/** 推荐词：词、搜索次数、更新时间 */
public class RecommendWord {
	private String word;
	/**
	 * Number of times the word was searched, matching the srchs column.
	 */
	private int searchCount;
	private String updateTime;

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

	public int getSearchCount() {
		return searchCount;
	}

	public void setSearchCount(int searchCount) {
		this.searchCount = searchCount;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
}
