/*
 * Dispatches messages for the search screen by their what code on the handler's thread. Some codes
 * fill adapters and size lists from a posted list or from SearchDatabase, and others write to the
 * database. Codes 1007 and 1008 save the current search word with frequency 1 or 0, and 666
 * promotes pending searches. Returning false lets the owning Handler's own handleMessage run as
 * well.
 */
package com.prirenia.search;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.List;

class SearchResultHandler implements Handler.Callback {

	final SearchResult result;

	SearchResultHandler(SearchResult result) {
		this.result = result;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1005:
			Toast.makeText(result.getApplicationContext(), "请求网络数据失败！",
					Toast.LENGTH_SHORT).show();
			break;
		case 520:
			result.suggestions = (List<SearchRecord>) msg.obj;
			SearchHistoryAdapter adapter1 = new SearchHistoryAdapter(
					result.getApplicationContext(),
					result.suggestions);
			result.suggestionList.setAdapter(adapter1);
			result.loadingSuggestions = false;
			break;
		case 1006:
			/*显示并缓存收到的推荐词列表*/
			result.recommendWords = (List<RecommendWord>) msg.obj;
			RecommendAdapter adapter = new RecommendAdapter(
					result.getApplicationContext(),
					result.recommendWords);
			// One 70-pixel row per pair of words, rounding up, plus 20: 7 words give
			// 70*4+20 = 300.
			result.recommendGrid.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					70 * ((result.recommendWords.size() + 1) / 2) + 20));
			result.recommendGrid.setAdapter(adapter);

			// Clearing first makes the stored list a replacement rather than an addition, so code
			// 1314 later reloads exactly these words.
			result.database.clearRecommends();
			result.database.saveRecommends(result.recommendWords);
			break;
		case 888:
			/*从历史记录表里加载最近的历史纪录*/
			result.recentSearches = result.database.getRecentSearches();
			SearchHistoryAdapter adapter2 = new SearchHistoryAdapter(
					result.getApplicationContext(),
					result.recentSearches);
			result.historyList.setAdapter(adapter2);
			result.historyPanel.setVisibility(View.VISIBLE);
			// The height is 80 pixels per history row plus 10, so eight rows give 650.
			result.historyList.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					80 * result.recentSearches.size() + 10));
			break;
		case 1314:
			/*加载推荐词列表 */
			result.recommendWords = result.database.getRecommends();
			RecommendAdapter adapter3 = new RecommendAdapter(
					result.getApplicationContext(),
					result.recommendWords);
			result.recommendGrid.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					70 * ((result.recommendWords.size() + 1) / 2) + 20));
			result.recommendGrid.setAdapter(adapter3);
			break;
		case 666:
			/*修改是否可查询的标志位，使没有被删除的都可以查询显示历史。*/
			result.database.promoteSearches();
			break;
		case 1008:
			result.database.saveSearch(result.searchWord, 0);
			break;
		case 1007:
			result.database.saveSearch(result.searchWord, 1);
			break;
		default:
			break;
		}

		return false;
	}
}
