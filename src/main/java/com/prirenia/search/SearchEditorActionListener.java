/*
 * Runs a search when the keyboard's search action fires. It reads the input, hides the suggestion
 * and history panels and the soft keyboard, and builds the search URL from the app code, the
 * encoded word and an MD5 of the app key. It then loads that URL in the WebView and calls
 * afterSearch.
 */
package com.prirenia.search;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.prirenia.util.information.AppConfig2;
import com.prirenia.util.information.AppInfoProvider;

import java.net.URLEncoder;

class SearchEditorActionListener implements TextView.OnEditorActionListener {

	final SearchResult result;

	SearchEditorActionListener(SearchResult result) {
		this.result = result;
	}

	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		switch (actionId) {
		case EditorInfo.IME_ACTION_SEARCH:
			// 去掉所有空格再判断
			if (result.searchInput.getText().toString().replaceAll(" ", "")
					.equals("")) {
				// Input made only of spaces leaves the action unhandled; only the space character
				// is stripped, so tabs or other whitespace count as text.
				return false;
			}

			result.searchWord = result.searchInput.getText().toString();
			// 按下搜索关闭联想条
			result.suggestionList.setVisibility(View.GONE);
			result.historyPanel.setVisibility(View.GONE);
			result.resultPanel.setVisibility(View.VISIBLE);

			// 隐藏软键盘
			InputMethodManager imm = (InputMethodManager) result
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(result.focusView.getWindowToken(), 0);

			// Encoding turns spaces and Chinese characters into percent escapes; if encoding
			// throws, the fallback puts the raw word in the URL.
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

			// Returning true marks the action as consumed, and any other action id falls through
			// to false.
			return true;
		}
		return false;
	}
}
