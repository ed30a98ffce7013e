/*
 * Handles a tap on a list item by running a search for the word at that position in
 * result.recommendWords. It fills the input, shows the result panel, and hides the history and
 * suggestion panels and the keyboard. It then loads the built search URL and calls afterSearch.
 */
package com.prirenia.search;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import com.prirenia.util.information.AppConfig2;
import com.prirenia.util.information.AppInfoProvider;

import java.net.URLEncoder;

class SuggestionClickListener implements AdapterView.OnItemClickListener {

	final SearchResult result;

	SuggestionClickListener(SearchResult result) {
		this.result = result;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		result.searchInput.setText(result.recommendWords.get(position).getWord());//赋值给搜索框
		result.searchWord = result.recommendWords.get(position).getWord();//赋值给操作词
		result.historyPanel.setVisibility(View.GONE);//关闭弹出页面
		result.resultPanel.setVisibility(View.VISIBLE);
		result.suggestionList.setVisibility(View.GONE);//关闭弹出页面

		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager) result
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(result.focusView.getWindowToken(), 0);

		// If URL-encoding fails, the word goes into the URL as typed, matching
		// SearchEditorActionListener.
		try {
			result.searchUrl = "http://m.baidu.com/s?from=" + AppConfig2.appCode
					+ "&word=" + URLEncoder.encode(result.searchWord, "utf8")
					+ "&uid="
					+ SearchResult.md5(AppInfoProvider.getInstance(
							result.getApplicationContext()).getAppKey());
		} catch (Exception e) {
			result.searchUrl = "http://m.baidu.com/s?from=" + AppConfig2.appCode
					+ "&word=" + result.searchWord + "&uid="
					+ SearchResult.md5(AppInfoProvider
							.getInstance(result.getApplicationContext()).getAppKey());
		}

		result.webView.loadUrl(result.searchUrl);

		SearchResult.afterSearch(result, result.searchWord);

	}
}
