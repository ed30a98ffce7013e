/*
 * Shows a "spot" ad in a PopupWindow centred on the host activity. getInstance stores the caller's
 * context statically, creates the manager once, records screen density and rebuilds the view tree
 * each call. showSpot marks the spot visible, sets ad type 4 and starts SpotFetchRunnable on a new
 * thread, while requestAd posts a request for the current adSpotType through SpotAdRequest or
 * starts a location lookup. loadWebSpot builds the WebView and sizes the popup from the
 * orientation and the given width or height.
 */
package com.prirenia.advertisement;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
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

public class AdSpotManager extends Activity
{
	static Context appContext;
	private static AdSpotManager instance;
	private static float screenDensity;
	PopupWindow spotPopup;
	ImageView closeButton;
	WebView webView;
	private RelativeLayout adLayout;
	FrameLayout rootLayout;
	RelativeLayout closeContainer;
	private ScreenInfo screenMetrics;
	private int screenWidth;
	private int screenHeight;
	private int titleBarHeight;
	private int defaultSpotHeight;
	private boolean fetchingFromServer;
	private AdJsBridge adBridge;
	boolean isFullScreen;
	boolean spotVisible;
	/**
	 * Sent to RequestBuilder as the ad type; it is 0 until showSpot sets it to 4.
	 */
	int adSpotType;
	Handler handler;
	String adConfig = "";

	private AdSpotManager()
	{
		spotPopup = null;
		closeButton = null;
		webView = null;
		adLayout = null;
		rootLayout = null;
		closeContainer = null;
		screenMetrics = null;
		screenWidth = 0;
		screenHeight = 0;
		titleBarHeight = 0;
		defaultSpotHeight = 39;
		adBridge = null;
		isFullScreen = false;
		spotVisible = false;
		adSpotType = 0;
		// The SpotAdHandler callback receives location results on the looper of the first caller's
		// thread.
		handler = new Handler(new SpotAdHandler(this));
	}

	/**
	 * Sizes for a 1080x1920 screen with a 72 px title bar: landscape with width 600 gives 600 x
	 * 1748, and landscape with width 0 gives 980 x 1748. Portrait with height 500 gives 980 x 500,
	 * and portrait with height 0 gives 980 x 1748. A negative size or any other orientation
	 * creates no popup and leaves spotPopup unchanged.
	 */
	final void loadWebSpot(final int width, final int height, String did)
	{
		webView = WebViewFactory.createWebView(appContext);
		// This local bridge is registered with the WebView under AdJSInterface; it receives
		// rootLayout as its container.
		AdJsBridge adBridge = new AdJsBridge(appContext, webView, rootLayout);
		adBridge.setDId(did);
		webView.addJavascriptInterface(adBridge, "AdJSInterface");
		webView.setOnKeyListener(new SpotKeyListener(this));
		RelativeLayout.LayoutParams webParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		webParam.addRule(RelativeLayout.BELOW, 1);
		adLayout.addView(webView, webParam);
		// The popup hangs on the host Activity's window; its own content has no window yet
		View parent = appContext instanceof Activity ? ((Activity) appContext).getWindow().getDecorView() : rootLayout;
		if ((appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) && (width > 0))
		{
			spotPopup = new PopupWindow(rootLayout, width, screenHeight - (titleBarHeight + 100));
			spotPopup.setFocusable(true);
			spotPopup.setOutsideTouchable(true);
			try
			{
				// The popup is centred 25 px below the middle. Failures such as a missing window
				// token are logged rather than thrown.
				spotPopup.showAtLocation(parent, Gravity.CENTER, 0,25);
				spotPopup.update();
			}
			catch (Exception e)
			{
                Logger.error("Activity错误");
			}
		} else if ((appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				&& (width == 0))
		{
			Logger.info("XXX", screenWidth + "--" + screenHeight);
			spotPopup = new PopupWindow(rootLayout, screenWidth - 100, screenHeight - (titleBarHeight + 100));
			spotPopup.setFocusable(true);
			spotPopup.setOutsideTouchable(true);
			try{
			spotPopup.showAtLocation(parent, Gravity.CENTER, 0,25);
			spotPopup.update();}
			catch (Exception e)
			{
                Logger.error("Activity错误");
			}

		}
		else if ((appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
				&& (height > 0))
		{
			Logger.info("XXX", screenWidth + "--" + screenHeight);
			spotPopup = new PopupWindow(rootLayout, screenWidth - 100, height);
			spotPopup.setFocusable(true);
			spotPopup.setOutsideTouchable(true);
			try
			{
				spotPopup.showAtLocation(parent, Gravity.CENTER, 0,25);
				spotPopup.update();
			}
			catch (Exception e)
			{
                Logger.error("Activity错误");
			}
		} 
			else if ((appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
				&& (height == 0))
		{
			Logger.info("XXX", screenWidth + "--" + screenHeight);
			spotPopup = new PopupWindow(rootLayout, screenWidth - 100, screenHeight - (titleBarHeight + 100));
			spotPopup.setFocusable(true);
			spotPopup.setOutsideTouchable(true);
			try
			{
				spotPopup.showAtLocation(parent, Gravity.CENTER, 0,25);
				spotPopup.update();
			}
			catch (Exception e)
			{
                Logger.error("Activity错误");
			}
		}

	}

	/**
	 * When a location lookup is pending, adConfig is kept rather than rebuilt; it is
	 * package-visible, so other package classes can set it.
	 */
	final void requestAd()
	{
		if (!LocationSource.isNetworkAvailable(appContext)) {
            return;
		}

		if (!fetchingFromServer)
			adConfig = RequestBuilder.buildRequestJson(appContext, "", adSpotType, 1);
		if (adConfig != null && adConfig.length() != 0) {
			if (AppConfig2.enabled) {
				SpotAdRequest loadAdAsyncTask = new SpotAdRequest(this, AdInfo.class, "POST");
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
	 * defaultSpotHeight is 39 in landscape and 57 in portrait. titleBarHeight is read here and
	 * later taken off the popup height in loadWebSpot.
	 */
	private void setupLayout() {
		if (appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			defaultSpotHeight = 39;
		} else if (appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			defaultSpotHeight = 57;
		}
		screenMetrics  = new ScreenInfo(appContext);
		screenWidth  = screenMetrics.getWidth();
		screenHeight = screenMetrics.getHeight();
		titleBarHeight = screenMetrics.getTitleBarHeight();

		rootLayout = new FrameLayout(appContext);
		rootLayout.setVisibility(View.GONE);
		FrameLayout.LayoutParams rootParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		rootLayout.setLayoutParams(rootParam);

		adLayout = new RelativeLayout(appContext);
		RelativeLayout.LayoutParams adParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		adLayout.setLayoutParams(adParam);

		closeButton = new ImageView(appContext);
		closeButton.setImageDrawable(AssetDrawables.loadDrawable(appContext.getApplicationContext(),"ad_close_1.png"));
		closeButton.setOnClickListener(new SpotCloseListener(this));
	
		RelativeLayout.LayoutParams closeButtonParam = new RelativeLayout.LayoutParams(DensityUtil2.dpToPx(appContext, 25),DensityUtil2.dpToPx(appContext, 25));
		closeButtonParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		closeButtonParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		closeContainer = new RelativeLayout(appContext);
		closeContainer.setLayoutParams(new RelativeLayout.LayoutParams(DensityUtil2.dpToPx(appContext, 25),DensityUtil2.dpToPx(appContext, 25)));
		// The close container starts GONE here. It is added with MATCH_PARENT params, so when
		// visible its 25 dp button sits at the top-right.
		closeContainer.setVisibility(View.GONE);
		closeContainer.addView(closeButton, closeButtonParam);

		RelativeLayout.LayoutParams rootviewParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		rootLayout.addView(adLayout, rootviewParam);
		rootLayout.addView(closeContainer, rootviewParam);

		AnimationSet animationSet = new AnimationSet(true);
		// The ad grows from nothing to full size about its centre, accelerating over 1000 ms,
		// while fading in over 800 ms.
		ScaleAnimation move = new ScaleAnimation(0.0f, 1, 0, 1,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		move.setDuration(1000);
		move.setInterpolator(new AccelerateInterpolator());
		animationSet.addAnimation(move);
		AlphaAnimation alpha = new AlphaAnimation(0, 1.0f);
		alpha.setDuration(800);
		animationSet.addAnimation(alpha);
		adLayout.startAnimation(animationSet);
		animationSet.setAnimationListener(new SpotAnimationListener(this));
	}

	void startFetchThread() {
		final Thread t = new Thread(new SpotFetchRunnable(this));
		t.start();
	}

	/**
	 * screenDensity is refreshed from each new context before the layout is rebuilt.
	 */
	public static AdSpotManager getInstance(Context context)
	{
		appContext = context;
		AdManager.Initialize(context);
		if (instance == null)
			instance = new AdSpotManager();
		screenDensity = context.getResources().getDisplayMetrics().density;
		instance.setupLayout();
		return instance;
	}

	public void close()
	{
		if (spotPopup != null)
			spotPopup.dismiss();
	}

	/**
	 * Only sets flags and starts the background fetch; no popup is built or shown here.
	 */
	public void showSpot(boolean fullScreen)
	{
		spotVisible = true;
		isFullScreen = fullScreen;
		adSpotType = 4;
		startFetchThread();
	}
}
