/*
 * Search screen built entirely in code. A search box, a suggestion list, a history and
 * recommendation panel, a result web view and an offline panel are stacked vertically; the
 * suggestion, result and error parts start hidden. Typing filters recent searches by prefix and
 * passes the matches to the handler as message 520. onCreate also starts a thread that loads
 * configuration and queues messages 888 and 1314. afterSearch records the word and sends 1008. md5
 * and httpGetRequest are static helpers.
 */
package com.prirenia.search;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prirenia.util.Logger;
import com.prirenia.util.network.NetworkRequest;

import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索页：搜索框、输入时的历史联想、搜索历史与推荐词、结果网页、无网络时的引导。
 * 搜索过的词记入 SearchDatabase。
 */
public class SearchResult extends Activity {
	EditText searchInput;
	View focusView;
	ListView suggestionList;
	LinearLayout historyPanel;
	ListView historyList;
	GridView recommendGrid;
	LinearLayout resultPanel;
	WebView webView;
	LinearLayout errorPanel;
	String searchUrl = "";
	String searchWord = "";
	List<SearchRecord> suggestions;
	List<SearchRecord> recentSearches;
	List<RecommendWord> recommendWords = new ArrayList<RecommendWord>();
	/**
	 * Gate for the text watcher. While it is true, typing only hides the suggestions. The first
	 * suggestion pass sets it, and afterSearch clears it.
	 */
	boolean loadingSuggestions = false;
	SearchDatabase database;
	/**
	 * Created with the activity on the main thread, so SearchResultHandler handles every message
	 * code sent from here on that thread.
	 */
	Handler handler = new Handler(new SearchResultHandler(this));

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or requestWindowFeature throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		database = new SearchDatabase(this);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		searchInput = new EditText(this);
		searchInput.setHint("搜索");
		searchInput.setSingleLine();
		searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchInput.setOnEditorActionListener(new SearchEditorActionListener(this));
		searchInput.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			// 联想：以输入开头的历史词
			public void afterTextChanged(Editable s) {
				String typed = s.toString().trim();
				// Empty or whitespace-only input hides the list. So does any input while an
				// earlier pass is still marked.
				if (loadingSuggestions || typed.length() == 0) {
					suggestionList.setVisibility(View.GONE);
					return;
				}
				loadingSuggestions = true;
				List<SearchRecord> matches = new ArrayList<SearchRecord>();
				for (SearchRecord r : database.getRecentSearches()) {
					// The match is case-sensitive and prefix-only. For example, typed "an" matches
					// "android" but not "Android" or "bank".
					if (r.getSearchInfo().startsWith(typed)) {
						matches.add(r);
					}
				}
				suggestionList.setVisibility(matches.isEmpty() ? View.GONE : View.VISIBLE);
				// The match list, built fresh on each pass, travels as the message object with
				// code 520.
				handler.obtainMessage(520, matches).sendToTarget();
			}
		});
		focusView = searchInput;
		// -1 is MATCH_PARENT and -2 is WRAP_CONTENT.
		root.addView(searchInput, new LinearLayout.LayoutParams(-1, -2));

		suggestionList = new ListView(this);
		suggestionList.setVisibility(View.GONE);
		root.addView(suggestionList, new LinearLayout.LayoutParams(-1, -2));

		historyPanel = new LinearLayout(this);
		historyPanel.setOrientation(LinearLayout.VERTICAL);
		historyPanel.addView(label("搜索历史"));
		historyList = new ListView(this);
		historyPanel.addView(historyList, new LinearLayout.LayoutParams(-1, -2));
		historyPanel.addView(label("热门推荐"));
		recommendGrid = new GridView(this);
		// Two columns of recommended words. Tapping one goes to SuggestionClickListener.
		recommendGrid.setNumColumns(2);
		recommendGrid.setOnItemClickListener(new SuggestionClickListener(this));
		historyPanel.addView(recommendGrid, new LinearLayout.LayoutParams(-1, -2));
		root.addView(historyPanel, new LinearLayout.LayoutParams(-1, -2));

		resultPanel = new LinearLayout(this);
		resultPanel.setVisibility(View.GONE);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this web view instead of handing it
		// to a browser.
		webView.setWebViewClient(new WebViewClient());
		resultPanel.addView(webView, new LinearLayout.LayoutParams(-1, -1));
		root.addView(resultPanel, new LinearLayout.LayoutParams(-1, -1));

		errorPanel = new LinearLayout(this);
		errorPanel.setOrientation(LinearLayout.VERTICAL);
		errorPanel.setVisibility(View.GONE);
		errorPanel.addView(label("网络不可用，请检查网络设置"));
		Button retry = new Button(this);
		retry.setText("重新加载");
		retry.setOnClickListener(new RetryClickListener(this));
		errorPanel.addView(retry);
		Button wifi = new Button(this);
		wifi.setText("设置网络");
		wifi.setOnClickListener(new WifiSettingsClickListener(this));
		errorPanel.addView(wifi);
		root.addView(errorPanel, new LinearLayout.LayoutParams(-1, -1));

		setContentView(root);

		// The configuration loads on its own thread and gets only the application context, not the
		// activity.
		new Thread(new ServerConfigLoader(getApplicationContext())).start();
		// Queued after setContentView, so the handler processes 888 and then 1314 on the main
		// thread once onCreate returns.
		handler.sendEmptyMessage(888);
		handler.sendEmptyMessage(1314);
	}

	private TextView label(String text) {
		TextView view = new TextView(this);
		view.setText(text);
		view.setTextColor(Color.GRAY);
		view.setPadding(20, 10, 20, 10);
		return view;
	}

	@Override
	protected void onDestroy() {
		// Closed before super.onDestroy, so no database access may follow.
		database.close();
		super.onDestroy();
	}

	/** 搜索之后：记入搜索历史（1008，待上传）。 */
	static void afterSearch(SearchResult result, String word) {
		result.searchWord = word;
		result.loadingSuggestions = false;
		// Clearing the flag lets the next typing produce suggestions again.
		result.handler.sendEmptyMessage(1008);
	}

	/** 32 位小写 md5 */
	static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Each byte is masked to 0..255 and printed as two hex digits, so the 16-byte
				// digest gives 32 characters. For example, byte -1 becomes "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Any failure yields an empty string instead of an exception.
			return "";
		}
	}

	/** GET，返回回应体；失败时返回空串。 */
	public static String httpGetRequest(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			// A non-200 status, like a network error, returns an empty string.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			return NetworkRequest.readAll(conn.getInputStream());
		} catch (Exception e) {
			Logger.error("请求失败：" + e);
			return "";
		}
	}
}
