/*
 * Runs a single full-screen popup ad. getInstance stores the caller's context in a static field,
 * creates the manager once and rebuilds its view tree on every call. showFullScreen loads the HTML
 * cached in the "WebView" preferences, starts the cache thread, creates the PopupWindow and posts
 * delayed runnables chosen by a timestamp kept in the "formatStr" preferences. requestAd posts an
 * ad-type-3 request through ScreenAdRequest, or starts a location lookup that reports to handler.
 * Package classes such as ScreenAdHandler, the listeners and the runnables receive this manager
 * and work on its package-visible fields.
 */
package com.prirenia.advertisement;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.prirenia.api.ApiUrlProvider;
import com.prirenia.beans.AdInfo;
import com.prirenia.startmanager.AdManager;
import com.prirenia.util.LocationResolver;
import com.prirenia.util.Logger;
import com.prirenia.util.WebViewFactory;
import com.prirenia.util.information.AppConfig2;
import com.prirenia.util.information.RequestBuilder;
import com.prirenia.util.network.LocationSource;
import com.prirenia.util.view.AssetDrawables;
import com.prirenia.util.view.DensityUtil2;
import com.prirenia.util.view.ScreenInfo;

import java.io.File;
import java.io.FileInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AdScreenManager extends Activity {
	static Context appContext;
	private static AdScreenManager instance;

	PopupWindow popupWindow;
	ImageView closeButton;
	WebView webView;
	int screenWidth;
	int screenHeight;
	/**
	 * True after requestAd has started a location lookup. While it stays true, requestAd keeps the
	 * current adConfig instead of rebuilding it.
	 */
	private boolean fetchingFromServer;
	private ScreenInfo screenMetrics;
	Handler handler;
	private AdJsBridge adBridge;
	FrameLayout rootLayout;
	private RelativeLayout contentLayout;
	RelativeLayout closeContainer;
	private int defaultHeight = 39;
	boolean fullScreenMode;
	boolean shown;
	/**
	 * Package-visible so other classes in the package can fill it while fetchingFromServer is
	 * true.
	 */
	String adConfig = "";

	/**
	 * Private, so getInstance is the only way to get a manager. The handler binds to the looper of
	 * the first caller's thread.
	 */
	private AdScreenManager() {
		screenMetrics = null;
		screenWidth = 0;
		screenHeight = 0;
		rootLayout = null;
		contentLayout = null;
		popupWindow = null;
		webView = null;
		closeButton = null;
		closeContainer = null;
		adBridge = null;
		fullScreenMode = false;
		shown = false;
		handler = new Handler(new ScreenAdHandler(this));
	}

	/**
	 * Each call creates a new WebView and bridge; the bridge gets rootLayout as its container.
	 * contentLayout must already exist, which getInstance ensures through setupLayout.
	 */
	final void loadWebAd(final int width, final int height, String did) {
		webView = WebViewFactory.createWebView(appContext);
		adBridge = new AdJsBridge(appContext, webView, rootLayout);
		adBridge.setDId(did);
		webView.addJavascriptInterface(adBridge, "AdJSInterface");
		webView.setOnKeyListener(new ScreenKeyListener(this));
		RelativeLayout.LayoutParams webParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		webParam.addRule(RelativeLayout.BELOW, 1);
		contentLayout.addView(webView, webParam);
	}

	/**
	 * Both times go through the same seconds-precision pattern, so the difference is in whole
	 * seconds. A stored time 59 min 59 s ago gives 3599000 ms and returns false, while 60 minutes
	 * gives 3600000 ms and returns true. In the true case the stored time is also reset to now. A
	 * null value or one that fails to parse returns false.
	 */
	private boolean isExpired(final String data) {
		if (data != null) {
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			try {
				long cacheTime = Long.valueOf(format.parse(data).getTime());
				String dateStr = format.format(new Date());
				long currentTime = Long.valueOf(format.parse(dateStr).getTime());
				long diff = currentTime - cacheTime;
				if (diff >= 3600000) {
					String dateStr1 = getData("yyyyMMddHHmmss");
					setConfig(appContext, "formatStr", "key", dateStr1);
					return true;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Ad type 3 is passed to RequestBuilder. Otherwise this follows the banner flow, but the flag
	 * is cleared only after a request is posted.
	 */
	final void requestAd() {
		if (!LocationSource.isNetworkAvailable(appContext)) {
            return;
		}
		if (!fetchingFromServer)
			adConfig = RequestBuilder.buildRequestJson(appContext, "", 3, 1);
		if (adConfig != null && adConfig.length() != 0) {
			if (AppConfig2.enabled) {
				Logger.info("第一步" + adConfig);
				ScreenAdRequest loadAdAsyncTask = new ScreenAdRequest(this, AdInfo.class, "POST");
				loadAdAsyncTask.execute(adConfig, new ApiUrlProvider(false).getUrl() + "?ts="
						+ System.currentTimeMillis());
                fetchingFromServer = false;
			}
		} else {
			LocationResolver resolver = new LocationResolver(appContext, handler);
			resolver.locate();
            fetchingFromServer = true;
		}
	}

	/**
	 * The view tree is rebuilt from scratch: a root FrameLayout that starts GONE, a content layout
	 * for the WebView, and a close container on top. The close container is added with
	 * MATCH_PARENT params that replace its 25 dp size, so the 25 dp button sits at the screen's
	 * top-right.
	 */
	private void setupLayout() {
		int orientation;
		orientation = appContext.getResources().getConfiguration().orientation; // 获取屏幕方向
		if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
			orientation = appContext.getResources().getConfiguration().orientation;
		}
		screenMetrics = new ScreenInfo(appContext);
		screenWidth = screenMetrics.getWidth();
		screenHeight = screenMetrics.getHeight();

		rootLayout = new FrameLayout(appContext);
		rootLayout.setVisibility(View.GONE);
		FrameLayout.LayoutParams rootParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		rootLayout.setLayoutParams(rootParam);

		contentLayout = new RelativeLayout(appContext);
		RelativeLayout.LayoutParams contentParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		contentLayout.setLayoutParams(contentParam);

		closeButton = new ImageView(appContext);
		closeButton.setImageDrawable(AssetDrawables.loadDrawable(appContext.getApplicationContext(),"ad_close_1.png"));
		closeButton.setOnClickListener(new ScreenCloseListener(this));

		RelativeLayout.LayoutParams closeButtonParam = new RelativeLayout.LayoutParams(
				DensityUtil2.dpToPx(appContext, 25),
				DensityUtil2.dpToPx(appContext, 25));
		closeButtonParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		closeButtonParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		closeContainer = new RelativeLayout(appContext);
		closeContainer.setLayoutParams(new RelativeLayout.LayoutParams(DensityUtil2.dpToPx(appContext, 25),DensityUtil2.dpToPx(appContext, 25)));
		closeContainer.setVisibility(View.VISIBLE);
		closeContainer.addView(closeButton, closeButtonParam);
		RelativeLayout.LayoutParams contentLayoutParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rootLayout.addView(contentLayout, contentLayoutParam);
		rootLayout.addView(closeContainer, contentLayoutParam);

		AnimationSet animationSet = new AnimationSet(true);
		// The content slides in from one full width to the left and 20% of its height above,
		// accelerating over 600 ms. At the same time it fades in over 500 ms and grows from 80% to
		// full size over 400 ms.
		TranslateAnimation move = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f,Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, -0.2f,Animation.RELATIVE_TO_SELF, 0.0f);
		move.setDuration(600);
		animationSet.setInterpolator(new AccelerateInterpolator());
		animationSet.addAnimation(move);
		AlphaAnimation alpha = new AlphaAnimation(0, 1.0f);
		alpha.setDuration(500);
		animationSet.addAnimation(alpha);
		ScaleAnimation scale = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		scale.setDuration(400);
		animationSet.addAnimation(scale);
		contentLayout.startAnimation(animationSet);
		animationSet.setAnimationListener(new SlideInAnimationListener(this));
	}

	/**
	 * Each call starts a new thread running AdResponse with this manager.
	 */
	final void fetchAdInBackground() {
		final Thread t = new Thread(new AdResponse(this));
		t.start();
	}

	private void preloadCache() {
		// Each call starts a new thread running FetchRunnable.
		final Thread t = new Thread(new FetchRunnable(this));
		t.start();
	}

	/**
	 * Reads the file "webcache" in the app cache directory as a bitmap. Any exception, such as a
	 * missing file, is logged and gives null, and the stream is always closed.
	 */
	static Bitmap readCachedBitmap() {
		Bitmap bitmap = null;
		FileInputStream fis = null;
		try {
			File cacheFile = new File(appContext.getCacheDir() + "/webcache");
			fis = new FileInputStream(cacheFile);
			bitmap = BitmapFactory.decodeStream(fis);
		} catch (Exception e) {
			Logger.error("缓存未找到");
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception ignored) {
				}
			}
		}
		return bitmap;
	}

	/**
	 * "First" is returned when the key is missing, and showFullScreen treats that as a first run.
	 */
	public static String getConfig(String formatStr, String key) {
		SharedPreferences sharePre = appContext.getSharedPreferences(formatStr, MODE_PRIVATE);
		return sharePre.getString(key, "First");
	}

	public static String getData(String formatStr) {
		SimpleDateFormat sformat = new SimpleDateFormat(formatStr);
		String dateStr = sformat.format(new Date());
		Logger.info("时间" + dateStr);
		return dateStr;
	}

	/**
	 * The static context is replaced on every call and setupLayout runs again, so views from an
	 * earlier call are dropped from the manager.
	 */
	public static AdScreenManager getInstance(Context context) {
		appContext = context;
		AdManager.Initialize(appContext);
		if (instance == null) {
			instance = new AdScreenManager();
		}
		instance.setupLayout();
		return instance;
	}

	/**
	 * With a null context nothing is stored and value comes straight back. apply writes to disk in
	 * the background but updates the in-memory copy at once, so the read back returns value.
	 */
	public static String setConfig(Context context, String formatStr, String key, String value) {
		if (context == null)
			return value;
		SharedPreferences sharePre = context.getSharedPreferences(formatStr,MODE_PRIVATE);
		sharePre.edit().putString(key, value).apply();
		Logger.info("时间" + sharePre);
		return sharePre.getString(key, value);
	}

	/**
	 * Any exception from dismiss is logged rather than thrown.
	 */
	public void close() {
		if (popupWindow != null) {
			try {
				popupWindow.dismiss();
			} catch (Exception e) {
				Logger.error("关闭popupWindow错误");
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		appContext.unregisterReceiver(DownloadReceiverHelper.downloadReceiver);
	}

	/**
	 * Must run on a thread with a Looper, since it creates Handlers with no arguments. If no HTML
	 * has been cached, the "cache" key reads as "isFirst" and nothing is loaded yet. Exactly one
	 * of three runnables is chosen: the first-run one, the expired one, or the portrait one when
	 * the timestamp is recent. PopupDelayRunnable is posted every time.
	 */
	public void showFullScreen(boolean isFullScreen, boolean isLandscape) {
		shown = true;
		fullScreenMode = isFullScreen;
		SharedPreferences pre = appContext.getSharedPreferences("WebView",MODE_PRIVATE);
		String first = "isFirst";
		String cache = pre.getString("cache", first);
		if (!cache.equals("isFirst")) {
			// The stored ad id defaults to "0"; the width and height passed here come from
			// setupLayout.
			loadWebAd(screenWidth, screenHeight, pre.getString("Did", "0"));
			rootLayout.setVisibility(View.VISIBLE);
			Logger.info("缓存：" + pre.getString("cache", "isFirst"));
			webView.loadData(pre.getString("cache", "isFirst"), "text/html","utf-8");
		}

		preloadCache();

		// The popup is only created here; showing it is left to the delayed runnables.
		popupWindow = new PopupWindow(rootLayout, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		Logger.info(getConfig("formatStr", "key") + "时间");
		Handler handler;
		// 初次运行
		if (getConfig("formatStr", "key").equals("First")) {
			// On the first run the current time is stored as the start of the one-hour window.
			String dateStr = getData("yyyyMMddHHmmss");
			setConfig(appContext, "formatStr", "key", dateStr);
			handler = new Handler();
			handler.postDelayed(new FirstRunRunnable(this), 1000);
		}
		// 过期
		else if (isExpired(getConfig("formatStr", "key"))) {
			handler = new Handler();
			handler.postDelayed(new CacheExpiredRunnable(this), 1000);
		}
		else if (!isLandscape) {
			handler = new Handler();
			handler.postDelayed(new ShowAfterDelayRunnable(this), 1000);
		}
		new Handler().postDelayed(new PopupDelayRunnable(this), 1000);
	}

}
