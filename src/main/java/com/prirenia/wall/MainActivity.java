/*
 * Shows a paged list of recommended apps. onCreate builds the whole view tree in code and calls
 * requestAdList, which either starts AdCreativeListTask or, when no request JSON can be built,
 * starts a location lookup and waits for message 1001. Results come back through the handler to
 * AdCreativeListHandler, which stores adCreativeList and calls refreshAdList and setListVisible.
 * pageIndex, requestParams and localRequestPending are shared with that handler, and the list's
 * action listener drives further loads.
 */
package com.prirenia.wall;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirenia.api.ApiUrlProvider;
import com.prirenia.api.RestApiTask;
import com.prirenia.beans.AdCreative;
import com.prirenia.beans.AdCreativeList;
import com.prirenia.startmanager.AdManager;
import com.prirenia.util.LocationResolver;
import com.prirenia.util.Logger;
import com.prirenia.util.cache.BitmapLoader;
import com.prirenia.util.information.AppConfig2;
import com.prirenia.util.information.RequestBuilder;
import com.prirenia.util.network.LocationSource;
import com.prirenia.util.view.AssetDrawables;
import com.prirenia.util.view.DensityUtil2;
import com.prirenia.view.AdListAdapter;
import com.prirenia.view.RefreshListView;
import com.prirenia.view.ViewFactory;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {

    private LinearLayout rootLayout;

    /**
     * Hidden by setListVisible in both branches; RefreshClickListener shows it again before
     * retrying.
     */
    LinearLayout loadingLayout;

    /**
     * Holds the refresh and network-settings buttons and is shown whenever setListVisible(false)
     * runs.
     */
    LinearLayout retryLayout;

    private LinearLayout bottomBar;

    private RelativeLayout titleBar;

    private LinearLayout listFooter;

    private Button refreshButton;

    private Button networkSettingsButton;

    /**
     * Display height in pixels, read once in onCreate; refreshAdList compares the estimated total
     * row height against it.
     */
    private int screenHeight;

    RefreshListView listView;

    AdListAdapter adapter;

    /**
     * The list the adapter displays: cleared and refilled for page 1, and appended to for any
     * later page.
     */
    List<AdCreative> adCreatives = new ArrayList<AdCreative>();

    /**
     * Page 1 replaces the rows in refreshAdList, and any other value appends; requestAdList sends
     * this number in the request JSON.
     */
    int pageIndex = 1;

    /**
     * The most recent response stored by the handler; it can be null or empty, which the handler
     * checks before calling refreshAdList.
     */
    AdCreativeList adCreativeList = null;

    /**
     * Request JSON for the next list call. An empty or null value makes requestAdList start a
     * location lookup instead of sending.
     */
    String requestParams = "";

    /**
     * True while a location lookup started by requestAdList is outstanding; the handler's 1001
     * case then fills requestParams, and requestAdList sends them without rebuilding.
     */
    boolean localRequestPending = false;

    /**
     * Built during construction, so it binds to the thread that creates the activity, and messages
     * from the tasks are handled there by AdCreativeListHandler.
     */
    Handler handler = new Handler(new AdCreativeListHandler(this));

    /**
     * Builds the view tree top to bottom: the title bar, the loading panel, the retry panel with
     * two buttons, then the list and a separate bottom bar inside a frame.
     */
    private void initLayout() {
        this.rootLayout = ViewFactory.createRootLayout(this.getApplicationContext());

        this.titleBar = ViewFactory.createTitleBar(this.getApplicationContext());

        ImageView backButton = ViewFactory.createBackButton(this.getApplicationContext());
        // The ids 1 and 2 match the numbers passed to createDividerParams and
        // createTitleTextParams below.
        backButton.setId(1);
        backButton.setOnClickListener(new BackClickListener(this));

        RelativeLayout.LayoutParams layoutParams = ViewFactory.createBackButtonParams(this.getApplicationContext());
        this.titleBar.addView(backButton, layoutParams);

        View mbView = ViewFactory.createTitleDivider(this.getApplicationContext());
        mbView.setId(2);
        {
            RelativeLayout.LayoutParams layoutParams2 = ViewFactory.createDividerParams(this.getApplicationContext(), 1);
            this.titleBar.addView(mbView, layoutParams2);
        }

        TextView limitTextView = ViewFactory.createTitleText(this.getApplicationContext());
        {
            RelativeLayout.LayoutParams layoutParams2 = ViewFactory.createTitleTextParams(2);
            limitTextView.setText("应用推荐");
            this.titleBar.addView(limitTextView, layoutParams2);
        }

        this.rootLayout.addView(this.titleBar);

        this.loadingLayout = ViewFactory.createLoadingLayout(this.getApplicationContext());
        this.rootLayout.addView(this.loadingLayout);

        this.retryLayout = ViewFactory.createRetryLayout(this.getApplicationContext());

        this.refreshButton = ViewFactory.createButton(this.getApplicationContext(), "点击刷新");
        this.refreshButton.setOnClickListener(new RefreshClickListener(this));

        this.networkSettingsButton = ViewFactory.createButton(this.getApplicationContext(), "设置网络");
        this.networkSettingsButton.setOnClickListener(new NetworkSettingsClickListener(this));

        RelativeLayout.LayoutParams buttonLayoutParams = ViewFactory.createLayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, DensityUtil2.dipToPx(this.getApplicationContext(), 50.0F));
        this.retryLayout.addView(this.refreshButton, buttonLayoutParams);
        this.retryLayout.addView(this.networkSettingsButton, buttonLayoutParams);
        this.rootLayout.addView(this.retryLayout);

        this.listView = ViewFactory.createListView(this.getApplicationContext());
        // createBottomBar is called twice, so the list footer and the standalone bar are separate
        // view trees. Each call also overwrites the bottomBar field, which ends up holding the
        // second bar.
        this.listFooter = this.createBottomBar();
        this.listView.addFooterView(this.listFooter);
        LinearLayout linearLayout = this.createBottomBar();
        this.bottomBar = linearLayout;
        FrameLayout itemLayout = new FrameLayout(this);
        // -1 is MATCH_PARENT for both width and height.
        itemLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        itemLayout.addView(linearLayout);

        this.rootLayout.addView(this.listView, ViewFactory.createLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        this.rootLayout.addView(itemLayout);
    }

    /**
     * true hides the loading and retry panels, shows the list and refreshes an existing adapter.
     * false hides loading and shows retry, but leaves the list's own visibility unchanged.
     */
    final void setListVisible(boolean visible) {
        if (visible) {
            this.loadingLayout.setVisibility(View.GONE);
            this.retryLayout.setVisibility(View.GONE);
            this.listView.setVisibility(View.VISIBLE);

            if (this.adapter != null) {
                this.adapter.notifyDataSetChanged();
            }
        } else {
            this.loadingLayout.setVisibility(View.GONE);
            this.retryLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requires a non-empty adCreativeList, which the handler checks first, because row 0 is built
     * and measured to estimate the total list height. Page 1 gets a new adapter; later pages
     * append to the existing one.
     */
    final void refreshAdList() {
        String sizeInfo;
        if (this.pageIndex == 1) {
            this.adCreatives.clear();
            this.adCreatives.addAll(this.adCreativeList.getAdCreativeList());
            // A new adapter for each page-1 load, carrying the current request JSON and the
            // response's DId.
            this.adapter = new AdListAdapter(this, this.adCreatives, this.requestParams, this.adCreativeList.getDId());

            this.listView.setVisibility(View.VISIBLE);
            this.listView.setAdapter(adapter);


            if (this.adapter == null) {
                return;
            }
            // measure(0, 0) passes UNSPECIFIED for both dimensions, giving the row's natural
            // height. For example, 8 rows of 120 px make 960, against a 1280 px screen less a 96
            // px title and a 50 px status bar, which leaves 1134; since 960 < 1134, the footer is
            // hidden and the bottom bar shown.
            View item = this.adapter.getView(0, null, this.listView);
            item.measure(0, 0);
            int itemHeight = item.getMeasuredHeight();
            Logger.debug("高度：" + this.adapter.getCount() * item.getMeasuredHeight()
                    + "," + (this.screenHeight - this.titleBar.getHeight() - this.getStatusBarHeight()));
            // When the rows at least fill the space below the title and status bars, the bar
            // scrolls as the list footer; otherwise the footer is hidden and the fixed bottom bar
            // is shown.
            if (this.adapter.getCount() * item.getMeasuredHeight() >= this.screenHeight
                    - this.titleBar.getHeight() - this.getStatusBarHeight()) {
                this.listFooter.setVisibility(View.VISIBLE);
                sizeInfo = "大";
            } else {
                this.listFooter.setVisibility(View.GONE);
                this.bottomBar.setVisibility(View.VISIBLE);
                sizeInfo = "小";
            }
        } else {
            // Later pages append to the same list the adapter holds, so this path depends on an
            // adapter created by an earlier page-1 load.
            this.adCreatives.addAll(this.adCreativeList.getAdCreativeList());
            this.adapter.notifyDataSetChanged();

            if (this.adapter == null) {
                return;
            }
            View item = this.adapter.getView(0, null, this.listView);
            item.measure(0, 0);
            int itemHeight = item.getMeasuredHeight();
            Logger.debug("高度：" + this.adapter.getCount() * item.getMeasuredHeight()
                    + "," + (this.screenHeight - this.titleBar.getHeight() - this.getStatusBarHeight()));
            if (this.adapter.getCount() * item.getMeasuredHeight() >= this.screenHeight
                    - this.titleBar.getHeight() - this.getStatusBarHeight()) {
                this.listFooter.setVisibility(View.VISIBLE);
                sizeInfo = "大";
            } else {
                this.listFooter.setVisibility(View.GONE);
                this.bottomBar.setVisibility(View.VISIBLE);
                sizeInfo = "小";
            }
        }
        Logger.info(sizeInfo);
        // The item and refresh listeners are set again on every load, replacing the previous
        // instances.
        this.listView.setOnItemClickListener(new AdItemClickListener(this));

        this.listView.setOnRefreshListener(new ListRefreshListener(this));
        Logger.debug("listview高度：" + this.listView.getHeight() + ",height:" + this.screenHeight + "");
    }


    /**
     * Without a network connection, this shows the retry panel and sends nothing.
     */
    final void requestAdList() {
        if (!LocationSource.isNetworkAvailable(this)) {
            this.setListVisible(false);
            return;
        }

        // When the 1001 case has already filled requestParams, they are kept; otherwise the JSON
        // is rebuilt for the current page with an empty location.
        if (!this.localRequestPending)
            this.requestParams = RequestBuilder.buildRequestJson(this, "", 5, this.pageIndex);
        // An empty or null build result means the request cannot be formed yet. The lookup reports
        // to this activity's handler, and its 1001 case calls back into this method while
        // localRequestPending is true.
        if (this.requestParams == null || this.requestParams.length() == 0) {
            new LocationResolver(this, this.handler).locate();
            this.localRequestPending = true;
            return;
        }

        RestApiTask adFetchTask = new AdCreativeListTask(this, AdCreativeList.class, "POST");
        // The timestamp query parameter makes every request URL different.
        String requestTime = "?ts=" + System.currentTimeMillis();
        Logger.debug(this.requestParams);
        // Task arguments in order: the JSON body first, then the URL.
        adFetchTask.execute(new String[]{this.requestParams, new ApiUrlProvider(false).getAdListUrl() + requestTime});
        // Cleared after sending, so the next call rebuilds the JSON for the current pageIndex.
        this.localRequestPending = false;
    }


    /**
     * Builds a horizontal bar with a logo on the left and a feedback entry on the right. It
     * assigns the new bar to this.bottomBar as a side effect and returns the same view.
     */
    private LinearLayout createBottomBar() {

        this.bottomBar = new LinearLayout(this);
        this.bottomBar.setOrientation(LinearLayout.HORIZONTAL);
        this.bottomBar.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));

        LinearLayout leftLayout = new LinearLayout(this);

        leftLayout.setGravity(Gravity.CENTER_VERTICAL);
        leftLayout.setOrientation(LinearLayout.HORIZONTAL);

        RelativeLayout.LayoutParams leftLayoutLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // -1 is the value of RelativeLayout.TRUE.
        leftLayoutLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        this.bottomBar.addView(leftLayout, leftLayoutLP);

        ImageView logoView = new ImageView(this);
        logoView.setLayoutParams(new RelativeLayout.LayoutParams(DensityUtil2.dipToPx(this.getApplicationContext(), 80.0F),
                DensityUtil2.dipToPx(this.getApplicationContext(), 20.0F)));
        logoView.setImageDrawable(AssetDrawables.loadDrawable(this, "logo.png"));
        logoView.setPadding(5, 0, 0, 5);

        leftLayout.addView(logoView);

        LinearLayout rightLayout = new LinearLayout(this);
        rightLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        rightLayout.setOrientation(LinearLayout.HORIZONTAL);
        rightLayout.setPadding(0, 0, 10, 0);

        RelativeLayout.LayoutParams mianfeiLayoutparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                DensityUtil2.dipToPx(this.getApplicationContext(), 25.0F));
        mianfeiLayoutparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        this.bottomBar.addView(rightLayout, mianfeiLayoutparams);


        ImageView mianfeiImage = new ImageView(this);
        mianfeiImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        mianfeiImage.setImageDrawable(AssetDrawables.loadDrawable(this, "instructions.png"));

        TextView mianfeiTextView = new TextView(this);
        mianfeiTextView.setText(" 赚取说明  |  ");
        mianfeiTextView.setTextSize(14);

        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(DensityUtil2.dipToPx(this.getApplicationContext(), 60.0F),
                DensityUtil2.dipToPx(this.getApplicationContext(), 20.0F));
        textLayoutParams.gravity = Gravity.CENTER_VERTICAL;

        ImageView feedbackImage = new ImageView(this);
        feedbackImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        feedbackImage.setImageDrawable(AssetDrawables.loadDrawable(this, "feedback.png"));
        feedbackImage.setPadding(DensityUtil2.dipToPx(this.getApplicationContext(), 3.0F), 0, 0, 0);
        rightLayout.addView(feedbackImage);

        TextView feedbackTextView = new TextView(this);
        feedbackTextView.setText(" 用户反馈");
        feedbackTextView.setTextSize(14);
        feedbackTextView.setFocusable(true);
        // Only the text opens feedback; the icon next to it has no click listener.
        feedbackTextView.setOnClickListener(new FeedbackClickListener(this));

        LinearLayout.LayoutParams textLayoutParams2 = new LinearLayout.LayoutParams(DensityUtil2.dipToPx(this.getApplicationContext(), 60.0F),
                DensityUtil2.dipToPx(this.getApplicationContext(), 20.0F));
        textLayoutParams2.gravity = Gravity.CENTER_VERTICAL;
        rightLayout.addView(feedbackTextView, textLayoutParams2);

        this.bottomBar.setPadding(0, 0, 0, 0);
        this.bottomBar.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        return this.bottomBar;
    }

    /**
     * Reads status_bar_height by reflection on the internal dimen class and converts the resource
     * to pixels. On any exception it falls back to the top edge of the window's visible display
     * frame.
     */
    private int getStatusBarHeight() {
        int statusBarHeight = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
            Rect frame = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            statusBarHeight = frame.top;
        }
        return statusBarHeight;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, which follows below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        AdManager.Initialize(this);
        // The display height in pixels, taken through the older Display.getHeight call.
        this.screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        this.initLayout();

        this.setContentView(this.rootLayout);

        // Bitmap disk caching is switched on only when isSdCardMounted reports true.
        AppConfig2.diskCacheEnabled = BitmapLoader.isSdCardMounted();

        // The first load starts with pageIndex 1, so it builds a fresh adapter.
        requestAdList();
    }


}
