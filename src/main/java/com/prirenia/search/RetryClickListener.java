/*
 * Retry tap handler: hides the error panel, then if LocationSource reports a connection reloads
 * the saved search URL and runs the post-search step, otherwise shows the panel again.
 */
package com.prirenia.search;

import android.view.View;

import com.prirenia.util.network.LocationSource;

class  RetryClickListener implements View.OnClickListener {

	final SearchResult  result;

	RetryClickListener(SearchResult  result) {
		this.result = result;

	}

	@Override
	public void onClick(View v) {
		result.errorPanel.setVisibility(View.GONE);//关闭失败引导页面
		if (LocationSource.isConnected(result)) {
			result.resultPanel.setVisibility(View.VISIBLE);// 显示WebView页面
			result.webView.loadUrl(result.searchUrl); //刷新落地页
			SearchResult.afterSearch(result, result.searchWord);
		} else {
			//网络不可用，不刷新落地页
			result.errorPanel.setVisibility(View.VISIBLE);
		}
	}
}
