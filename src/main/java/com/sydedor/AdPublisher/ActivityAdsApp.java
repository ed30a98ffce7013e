/*
 * Hosts the offer-wall web page: a title bar, a loading or retry text, and a WebView with
 * JSInterface exposed to the page. AdPageLoader fetches the offers URL and reports back through
 * PageListener. showLoading toggles the text, and onResult either shows a retry prompt or puts the
 * HTML into the WebView. The handler given to JSInterface goes back on 1, shows a toast on 2 and
 * hides the title bar on 3. Without an AppConnect instance, the screen closes at once.
 */
package com.sydedor.AdPublisher;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydedor.AdPublisher.utils.JSInterface;
import com.sydedor.AdPublisher.web.AdPageLoader;

/**
 * 积分墙任务列表页：WebView 显示服务器页面，页面经 JSInterface 调用本地功能。
 */
public class ActivityAdsApp extends Activity implements AdPageLoader.PageListener {
	/**
	 * Action of the sign-in broadcast; the receiver is registered for this action only.
	 */
	static final String ACTION_SIGN_IN = "com.sydedor.AdPublish.ActivityAdsApp";

	private LinearLayout titleBar;
	private TextView loadingView;
	private AdPageLoader.PageView webView;
	private AdPageLoader loader;
	private String offersUrl;

	/**
	 * Created during construction on the UI thread, so its messages run there and may touch views.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				goBack();
				break;
			case 2:
				// String.valueOf turns a null obj into the text "null" instead of throwing.
				Toast.makeText(ActivityAdsApp.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
				break;
			case 3:
				titleBar.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	// 页面签到成功后的广播
	private final BroadcastReceiver signInReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Missing extras show as 0.0 and null, since the amount defaults to 0 and
			// getStringExtra returns null.
			Toast.makeText(context, "签到成功，获得" + intent.getFloatExtra("receive_amount", 0)
					+ intent.getStringExtra("currency_name"), Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 12 dp converted to pixels and truncated, for example 18 at density 1.5.
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);

		titleBar = new LinearLayout(this);
		titleBar.setBackgroundColor(Color.rgb(255, 120, 0));
		titleBar.setGravity(Gravity.CENTER_VERTICAL);
		TextView back = new TextView(this);
		back.setText("返回");
		back.setTextColor(Color.WHITE);
		back.setPadding(pad, pad, pad, pad);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.addView(back);
		TextView title = new TextView(this);
		title.setText("赚取积分");
		title.setTextColor(Color.WHITE);
		titleBar.addView(title);
		root.addView(titleBar);

		loadingView = new TextView(this);
		loadingView.setGravity(Gravity.CENTER);
		loadingView.setPadding(pad, pad, pad, pad);
		loadingView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the text reloads the same offersUrl, which is how the failure prompt set
				// in onResult retries.
				loader.load(offersUrl);
			}
		});
		root.addView(loadingView);

		webView = new AdPageLoader.PageView(this);
		// JavaScript must be on for the page to call the JSInterface object registered next under
		// that name.
		webView.getSettings().setJavaScriptEnabled(true);
		JSInterface jsInterface = new JSInterface(this);
		jsInterface.setHandler(handler);
		webView.addJavascriptInterface(jsInterface, "JSInterface");
		webView.listener = this;
		root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);

		IntentFilter filter = new IntentFilter(ACTION_SIGN_IN);
		// API 33 and later accept an export flag; RECEIVER_NOT_EXPORTED limits the receiver to
		// broadcasts from this app.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(signInReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(signInReceiver, filter);
		}

		// The no-argument getInstance only returns what getInstance(config) stored. With none, the
		// screen closes before any load, and the receiver registered above is still removed in
		// onDestroy.
		AppConnect connect = AppConnect.getInstance();
		if (connect == null) {
			finish();
			return;
		}
		offersUrl = connect.getOffersUrl(this);
		loader = new AdPageLoader(webView);
		loader.load(offersUrl);
	}

	@Override
	public void showLoading(boolean show, String msg) {
		// The text is set only when showing, so hiding keeps the last message.
		loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
		if (show) {
			loadingView.setText(msg);
		}
	}

	@Override
	public void onResult(String url, String html) {
		// A null html means the load failed; the text becomes a visible retry prompt and the
		// WebView keeps what it already showed.
		if (html == null) {
			loadingView.setVisibility(View.VISIBLE);
			loadingView.setText("加载失败，点击重试");
			return;
		}
		// Passing url as the base URL makes relative links in the HTML resolve against the page's
		// own address.
		webView.loadDataWithBaseURL(url, html, "text/html", "utf-8", url);
	}

	private void goBack() {
		// Back walks the WebView history first and leaves only when there is none.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			// Returning true consumes the key, so default back handling does not also close the
			// activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(signInReceiver);
		super.onDestroy();
	}
}
