/*
 * Keeps the view that a page belongs to and starts one PageLoadTask per load call, passing this
 * loader and the URL.
 */
package com.sydedor.AdPublisher.web;

import android.content.Context;
import android.webkit.WebView;

/**
 * 在后台取回页面 HTML，再交给页面监听显示。
 */
public class AdPageLoader {
	final PageView webView;

	public AdPageLoader(PageView webView) {
		this.webView = webView;
	}

	public void load(String url) {
		new PageLoadTask(this).execute(url);
	}

	/**
	 * showLoading toggles a loading message, and onResult receives the fetched HTML with its URL.
	 */
	public interface PageListener {
		void showLoading(boolean show, String msg);

		void onResult(String url, String html);
	}

	public static class PageView extends WebView {
		public PageListener listener;

		public PageView(Context context) {
			super(context);
		}
	}
}
