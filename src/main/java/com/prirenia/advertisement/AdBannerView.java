/*
 * Shows a banner ad inside a RelativeLayout: requestAd posts a JSON request built by
 * RequestBuilder through BannerAdRequest, and showAd puts the returned HTML into a WebView. When
 * the request JSON comes back empty, requestAd starts a LocationResolver that reports to this
 * view's handler instead. Attaching to a window registers the download receiver and starts a Timer
 * that schedules RefreshTask; detaching cancels the timer and unregisters the receiver. The
 * WebView is created once and reused, while the logo, the optional close button and the
 * fade-and-scale animation are applied on every showAd call.
 */
package com.prirenia.advertisement;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prirenia.api.ApiUrlProvider;
import com.prirenia.beans.AdInfo;
import com.prirenia.startmanager.AdManager;
import com.prirenia.util.AdSize;
import com.prirenia.util.LocationResolver;
import com.prirenia.util.Logger;
import com.prirenia.util.WebViewFactory;
import com.prirenia.util.information.AppConfig2;
import com.prirenia.util.information.RequestBuilder;
import com.prirenia.util.network.LocationSource;
import com.prirenia.util.view.AssetDrawables;
import com.prirenia.util.view.DensityUtil2;
import com.prirenia.util.view.ScreenInfo;
import com.prirenia.view.AdViewListener;

import java.util.Timer;

public class AdBannerView extends RelativeLayout {
	/**
	 * True after requestAd has started a location lookup; reset to false once a request has been
	 * posted.
	 */
	private boolean locating;
	private RelativeLayout.LayoutParams layoutParams = null;
	AdInfo adInfo;
	/**
	 * The BannerHandler callback receives LocationResolver results, and the Handler runs them on
	 * the looper of the thread that built this view.
	 */
	Handler handler = new Handler(new BannerHandler(this));
	protected AdViewListener listener = null;
	/**
	 * Timer period in milliseconds: 36000 ms means a RefreshTask run every 36 seconds after the
	 * first, immediate one.
	 */
	int refreshIntervalMs = 36000;
	WebView webView = null;
	int retryCount = 0;
	private ScreenInfo screenMetrics = null;
	private Timer refreshTimer = null;

	boolean refreshing = false;
	private String adContent = "";
	private ImageView iconView = null;
	Context context;
	private boolean showCloseButton;

	/**
	 * Either dimension coming back as -1 from AdSize means a fallback size. The width becomes the
	 * smaller screen side, and the height depends on that width: 1080 gives 180, 720 gives 100,
	 * and 480 gives 50 because 480 is not greater than 480.
	 */
	public AdBannerView(final Context context, final AdSize size, final boolean close_btn) {
		super(context);
		this.context = context;
		this.showCloseButton = close_btn;
		AdManager.Initialize(context);

		screenMetrics = new ScreenInfo(context);
		int width = size.reSizeWidth(context);
		int height = size.reSizeHeight(context);
		if (width == -1 || height == -1) {
			width = screenMetrics.getWidth();
			int w2 = screenMetrics.getHeight();
			if (width > w2)
				width = w2;
			height = 50;
			if (width > 800)
				height = 180;
			else if (width > 480)
				height = 100;
		}
		// These params are kept and used when showAd first adds the WebView.
		layoutParams = new RelativeLayout.LayoutParams(width, height);
	}

	/**
	 * Unlike the sized constructor, this one leaves showCloseButton false and skips
	 * AdManager.Initialize; the WebView will fill the width and wrap its height.
	 */
	public AdBannerView(Context arg0) {
		super(arg0);
		this.context = arg0;
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * With no network it only logs and returns. A non-empty JSON is posted only while
	 * AppConfig2.enabled holds; a null or empty JSON starts a location lookup instead.
	 */
	final void requestAd() {
		if (!LocationSource.isNetworkAvailable(context)) {
			Logger.info("AdView.class", "----------->没有网络");
			return;
		}
		adContent = RequestBuilder.buildRequestJson(context, "", 0, 1);
		if (adContent != null && adContent.length() != 0) {
			if (AppConfig2.enabled) {
				Logger.info("第一步" + adContent);
				BannerAdRequest loadAdAsyncTask = new BannerAdRequest(this, AdInfo.class, "POST");
				// The ts query value is the current time in milliseconds, so each request URL is
				// distinct.
				loadAdAsyncTask.execute(adContent, new ApiUrlProvider(false).getUrl() + "?ts="
						+ System.currentTimeMillis());
				// This logged URL computes its own timestamp, so it can differ from the one
				// actually sent.
				Logger.info("获取任务列表：" + new ApiUrlProvider(false).getUrl() + "?ts=" + System.currentTimeMillis());
				locating = false;
			}
		} else {
				LocationResolver resolver = new LocationResolver(context, handler);
				resolver.locate();
				locating = true;
		}
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	final void showAd(Context context, String content, String did) {
		if (webView == null) {
			webView = WebViewFactory.createWebView(context);
			this.addView(webView, this.layoutParams);
			this.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);// 设置该容器中的控件显示在底部
			webView.setVisibility(View.VISIBLE);
		}
		Logger.info("展示：" + did);
		addLogo();
		if (showCloseButton) {
			addCloseButton();
		}
		loadAdContent(context, content, did);
	}

	/**
	 * A delay of 0 makes the first RefreshTask run immediately. An existing timer is reused, and
	 * only stopTimer clears it.
	 */
	private void startTimer() {
		Logger.debug("AdView.class", "------------------->startTimer=" + refreshIntervalMs);
		if (refreshTimer == null)
			refreshTimer = new Timer();
		refreshTimer.schedule(new RefreshTask(AdBannerView.this), 0, refreshIntervalMs);
	}

	/**
	 * The page fades from 30% to full opacity over 500 ms and scales from 90% to 100% about its
	 * centre over 300 ms. The whole set begins after 100 ms.
	 */
	private void loadAdContent(Context context, String content, String did) {
		AdJsBridge jsBridge = new AdJsBridge(context, webView, this);
		jsBridge.setDId(did);
		AnimationSet set = new AnimationSet(true);
		AlphaAnimation alpha = new AlphaAnimation(0.3f, 1.0f);
		alpha.setDuration(500);
		set.addAnimation(alpha);
		ScaleAnimation scale = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);// 当前View自己为轴心缩放
		scale.setDuration(300);
		set.setStartOffset(100);
		set.addAnimation(scale);
		webView.startAnimation(set);
		// The bridge is registered before loadData so the loaded page can reach it under the name
		// AdJSInterface.
		webView.addJavascriptInterface(jsBridge, "AdJSInterface");
		webView.loadData(content, "text/html", "utf-8");
		webView.reload();
	}

	/**
	 * A cancelled Timer cannot take new tasks, so it is set to null here and startTimer builds a
	 * fresh one after the view is attached again.
	 */
	final void stopTimer() {
		Logger.debug("AdView.class", "------------------->stopTimer");
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer.purge();
			refreshTimer = null;
		}

	}

	/**
	 * An 18 dp close icon pinned to the WebView's top-left corner. Clicks go to
	 * CloseClickListener, which holds this view.
	 */
	private void addCloseButton() {
		iconView = new ImageView(context);
		iconView.setImageDrawable(AssetDrawables.loadDrawable(context.getApplicationContext(),
				"ad_close_1.png"));
		iconView.setOnClickListener(new CloseClickListener(AdBannerView.this));
		LayoutParams icpParam = new RelativeLayout.LayoutParams(DensityUtil2.dpToPx(context, 18),
				DensityUtil2.dpToPx(context, 18));
		icpParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		icpParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		webView.addView(iconView, icpParam);
	}

	/**
	 * The logo wraps its content at the top-right of a wrapper layout. Because addView is given
	 * new params, the wrapper's 18 dp params are replaced by MATCH_PARENT, so the wrapper fills
	 * the WebView and the logo sits in its top-right corner.
	 */
	private void addLogo() {
		iconView = new ImageView(context);
		iconView.setImageDrawable(AssetDrawables.loadDrawable(context.getApplicationContext(),
				"lerdianlogo.png"));
		LayoutParams icpParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		icpParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		icpParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		RelativeLayout relativeLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams logoParam = new RelativeLayout.LayoutParams(DensityUtil2.dpToPx(context, 18),
				DensityUtil2.dpToPx(context, 18));
		relativeLayout.setLayoutParams(logoParam);
		relativeLayout.setVisibility(View.VISIBLE);
		relativeLayout.addView(iconView, icpParam);

		RelativeLayout.LayoutParams logoParam1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		webView.addView(relativeLayout, logoParam1);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		DownloadReceiverHelper.registerDownloadReceiver(context);
		Logger.info("AdView--------->", "onAttachedToWindow");
		startTimer();
	}

	@Override
	protected void onDetachedFromWindow() {
		// An IllegalArgumentException, such as unregistering a receiver that is not registered, is
		// swallowed. stopTimer runs first, so the timer is stopped even when unregistering fails.
		try {
			Logger.info("AdView--------->", "onDetachedFromWindow");
			stopTimer();
			super.onDetachedFromWindow();
			context.unregisterReceiver(DownloadReceiverHelper.downloadReceiver);
		} catch (IllegalArgumentException e) {
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, 0, 0, 0, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	// 设置ad监听
	public void setAdListener(AdViewListener adListener) {
		this.listener = adListener;
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
	}
}
