/*
 * Shows one offer-wall ad that arrives in the launching intent. It loads the ad's detail through
 * DiyOfferWallManager and fills the header views, a task list and a horizontal strip of
 * screenshots. onCreate reads the "ad" extra, builds the views and registers with PointsManager
 * and DiyOfferWallManager, and onDestroy removes both registrations. Each onResume and each
 * pull-to-refresh reloads the detail; a successful load stores appDetailObject and rebuilds
 * mTaskDescList before posting view updates through the static handler. Download and install
 * callbacks change the progress bar and button only for the ad whose id matches appDetailObject.
 */
package com.melvilia.zuan.module.taskhall.advert.youmi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvilia.tool.download.manager.TitleBarManager;
import com.melvilia.tool.image.ImageLoderConfigUtils;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.BaseActivity;
import com.melvilia.zuan.module.taskhall.advert.ActJifenRecodList;
import com.nostra13.universalimageloader.core.ImageLoader;

import ad.manager.os.PointsChangeNotify;
import ad.manager.os.PointsManager;
import ad.manager.os.df.AppDetailDataInterface;
import ad.manager.os.df.AppDetailObject;
import ad.manager.os.df.AppExtraTaskObject;
import ad.manager.os.df.AppExtraTaskObjectList;
import ad.manager.os.df.AppSummaryObject;
import ad.manager.os.df.DiyAppNotify;
import ad.manager.os.df.DiyOfferWallManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * @Description: 有米广告列表详情
 */
public class OfferWallAdDetailActivity extends BaseActivity implements View.OnClickListener, DiyAppNotify, PointsChangeNotify {
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ImageView appIcon;
    private TextView appName;
    private TextView appVersion;
    private TextView rewardCount;
    private TextView appSize;
    private TextView appDesc;
    private TextView appStyle;
    /**
     * Set in onCreate and again in each onResume; it picks the button label and decides whether
     * onClick tries the Google Play link first.
     */
    private boolean isPackageExist = false;
    private Button openOrDownloadBtn;
    private ProgressBar downlaodProgressBar;

    private ListView listView;
    private ListViewAdapter_TaskDesc lvAdapter;
    /**
     * Rebuilt in place by generateDestList: the main task comes first, then one entry per extra
     * task in SDK order.
     */
    private ArrayList<TaskDescObject> mTaskDescList;

    /**
     * The same list object is held by gvAdapter, so updateGridView clears and refills it rather
     * than replacing it.
     */
    private ArrayList<String> listUrl = new ArrayList<>();
    private GridView gridView;
    private GridViewAdapter gvAdapter;

    /**
     * Summary read from the intent; when onCreate does not finish early it is non-null for the
     * rest of the activity's life.
     */
    public AppSummaryObject appSumObject;
    /**
     * Stays null until the first successful detail load; onClick and every download or install
     * callback do nothing while it is null.
     */
    private AppDetailObject appDetailObject;

    private static final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        TitleBarManager.newInstance(getActivity()).setBack().setTitle("任务详情")
                .setStatusBarColor()
                .setRightTextWithListener("积分记录", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActJifenRecodList.launch(getActivity(), "youmi");
                    }});

        // Written by launch under the same key; a missing extra or one of another type makes the
        // activity finish without building views or registering.
        Serializable objSer = getIntent().getSerializableExtra("ad");
        if (objSer != null && (objSer instanceof AppSummaryObject)) {
            appSumObject = (AppSummaryObject) objSer;
            // Checked before initView because initView sets the first button label from this flag
            // and the summary's status.
            isPackageExist = Util.isPackageExist(this, appSumObject.getPackageName());

            initView();

            // These registrations are removed in onDestroy; while they are held, the download
            // callbacks below reach this screen.
            PointsManager.getInstance(this).registerNotify(this);
            DiyOfferWallManager.getInstance(this).registerListener(this);
            return;
        }
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        PointsManager.getInstance(this).unRegisterNotify(this);
        DiyOfferWallManager.getInstance(this).removeListener(this);
    }

    private void initView() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.sr_ad_detail);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // requestDetailData turns the spinner on itself; the success path and both failure
                // paths turn it off again inside their posted runnables.
                requestDetailData();
            }
        });
        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#ff00ddff"), Color.parseColor("#ff99cc00"), Color.parseColor("#ffffbb33"),
                Color.parseColor("#ffff4444"));

        appIcon = (ImageView) this.findViewById(R.id.iv_detailpage_appicon);
        appName = (TextView) this.findViewById(R.id.tv_detailpage_appname);
        appVersion = (TextView) this.findViewById(R.id.tv_detailpage_apppvn);
        appSize = (TextView) this.findViewById(R.id.tv_detailpage_appsize);
        appStyle = (TextView) this.findViewById(R.id.tv_detailpage_appstyle);
        appDesc = (TextView) this.findViewById(R.id.tv_detailpage_appdesc);
        rewardCount = (TextView) this.findViewById(R.id.tv_detailpage_rewards_count);

        downlaodProgressBar = (ProgressBar) findViewById(R.id.pb_download);
        downlaodProgressBar.setVisibility(View.GONE);

        openOrDownloadBtn = (Button) findViewById(R.id.btn_detailpage_open_or_install);
        // Hidden until updateView shows it, although its text is set from the summary status
        // straight away.
        openOrDownloadBtn.setVisibility(View.INVISIBLE);
        openOrDownloadBtn.setOnClickListener(this);

        updateOpenOrDownloadButtonStatus(appSumObject.getAdTaskStatus());

        gridView = (GridView) findViewById(R.id.detailpage_gridView);
        gvAdapter = new GridViewAdapter(this, listUrl);
        gridView.setAdapter(gvAdapter);

        listView = (ListView) findViewById(R.id.detailpage_listview);
        // Task rows only display progress, so the list ignores touches.
        listView.setEnabled(false);
        // Starts with no data; updateListView supplies the list after the first successful load.
        lvAdapter = new ListViewAdapter_TaskDesc(this, null);
        listView.setAdapter(lvAdapter);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The detail and the installed state are reloaded every time the screen returns to the
        // front, e.g. after the user comes back from installing or trying the app.
        isPackageExist = Util.isPackageExist(this, appSumObject.getPackageName());
        // Reloading here also covers the first load, because onResume follows onCreate.
        requestDetailData();
    }

    private void requestDetailData() {
        mSwipeRefreshLayout.setRefreshing(true);
        DiyOfferWallManager.getInstance(this).loadAppDetailData(appSumObject, new AppDetailDataInterface() {

            @Override
            public void onLoadAppDetailDataSuccess(Context context, AppDetailObject appDetailObj) {
                updateView(appDetailObj);
            }

            @Override
            public void onLoadAppDetailDataFailedWithErrorCode(int errorCode) {
                // The error code fills the %d placeholder when notifyRequestFailed formats the
                // message; for example, code 500 shows "错误代码 ： 500".
                notifyRequestFailed("请求错误，错误代码 ： %d， 请联系客服", errorCode);
            }

            @Override
            public void onLoadAppDetailDataFailed() {
                notifyRequestFailed("请求失败，请检查网络");
            }
        });

    }

    /**
     * String.format fills msg from args; with no args, as in the network-failure case, msg has no
     * placeholders and is shown unchanged.
     */
    private void notifyRequestFailed(final String msg, final Object... args) {
        // The view work is posted through handler rather than done directly in the SDK callback,
        // and is dropped once the screen is closing.
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                mSwipeRefreshLayout.setRefreshing(false);
                new AlertDialog.Builder(OfferWallAdDetailActivity.this).setTitle("请求失败")
                        .setMessage(String.format(msg, args)).create().show();

            }
        });
    }

    /**
     * Status 1 and 2 choose a label from isPackageExist alone; status 4 also checks for an open
     * extra task; any other status leaves the current text as it is.
     */
    private void updateOpenOrDownloadButtonStatus(int adStatus) {
        switch (adStatus) {
            case 1:
                openOrDownloadBtn.setEnabled(true);
                openOrDownloadBtn.setText(isPackageExist ? "任务未完成，打开体验" : "下载安装");
                break;
            case 2:
                openOrDownloadBtn.setEnabled(true);
                openOrDownloadBtn.setText(isPackageExist ? "任务已完成，打开" : "重新安装");
                break;
            case 4:
                openOrDownloadBtn.setEnabled(true);
                // an extra task with status 1 is still open
                boolean hasExtraTask = false;
                // Reads the extra tasks of the summary object, not of the loaded detail, even when
                // updateView calls this method.
                for (int i = 0; i < appSumObject.getExtraTaskList().size(); i++) {
                    if (1 == appSumObject.getExtraTaskList().get(i).getStatus()) {
                        hasExtraTask = true;
                        break;
                    }

                }
                // Example: installed with extra-task statuses [2, 1] gives "任务未完成，打开体验"; all 2
                // gives "任务等待中"; not installed gives "下载安装" whatever the extra tasks are.
                openOrDownloadBtn.setText(
                        isPackageExist ? (hasExtraTask ? "任务未完成，打开体验" : "任务等待中") : "下载安装");
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_detailpage_open_or_install:
                // A press before the detail has loaded does nothing.
                if(appDetailObject != null ){
                    if(!isPackageExist){
                        String googleUrl = appDetailObject.getGoogleAdDownloadUrl();
                        // A blank URL such as "   " trims to length 0, so the SDK download is used
                        // instead of Google Play.
                        if(googleUrl!=null && googleUrl.trim().length()>0){
                            Util.tryToOpenGooglePlayToDownload(this, googleUrl);
                            return;
                        }
                    }

                    // Reached when the app is installed, or when it is missing and no usable
                    // Google Play URL exists.
                    DiyOfferWallManager.getInstance(this).openOrDownloadApp(this, appDetailObject);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Runs on the thread that delivers the SDK's success callback, before the view work is posted;
     * the posted runnable then reads mTaskDescList.
     */
    private void generateDestList() {
        if (mTaskDescList == null)
            mTaskDescList = new ArrayList<TaskDescObject>();
        mTaskDescList.clear();

        // The main task's status is folded to three values: detail status 2 or 4 becomes 2, status
        // 1 stays 1, and anything else becomes 0. For example, status 4 becomes 2, while extra
        // tasks keep their own raw status.
        int status = 0;
        if (2 == appDetailObject.getAdTaskStatus()
                || 4 == appDetailObject.getAdTaskStatus()) {
            status = 2;
        } else if (1 == appDetailObject.getAdTaskStatus()) {
            status = 1;
        }


        TaskDescObject mainTaskObj = new TaskDescObject(status, appDetailObject.getTaskSteps(), appDetailObject.getPoints());
        mTaskDescList.add(mainTaskObj);


        AppExtraTaskObjectList destList = appDetailObject.getExtraTaskList();
        if (destList != null && destList.size() > 0) {
            for (int i = 0; i < destList.size(); i++) {
                AppExtraTaskObject destObj = destList.get(i);
                TaskDescObject desc = new TaskDescObject(destObj.getStatus(), destObj.getAdText(), destObj.getPoints());
                mTaskDescList.add(desc);
            }
        }
    }

    private void updateView(final AppDetailObject detailData) {
        // A null detail is ignored, so the previous data and views stay as they are.
        if (detailData == null)
            return;

        // Stored before posting so that the click and download handlers can already match against
        // the new ad.
        appDetailObject = detailData;
        generateDestList();

        handler.post(new Runnable() {

            @Override
            public void run() {
                ImageLoader.getInstance().displayImage(detailData.getIconUrl(), appIcon,
                        ImageLoderConfigUtils.loading_big);

                openOrDownloadBtn.setVisibility(View.VISIBLE);
                appName.setText(appDetailObject.getAppName());
                appVersion.setText( "版本号：" + appDetailObject.getVersionName());
                appSize.setText("大小：" + appDetailObject.getAppSize());
                appStyle.setText(appDetailObject.getAppCategory());
                appDesc.setText(appDetailObject.getDescription());
                // Re-run now that the status comes from the detail; case 4 still reads extra tasks
                // from the summary object.
                updateOpenOrDownloadButtonStatus(appDetailObject.getAdTaskStatus());
                updateListView(mTaskDescList);
                updateGridView(Arrays.asList(detailData.getScreenShotUrls()));
                mSwipeRefreshLayout.setRefreshing(false);
                rewardCount.setText( "今天已有 " + appDetailObject.getRewardsCount() + " 个用户获得奖励");

            }
        });

    }

    /**
     * Lays the screenshots out as a single row with one column per image, making the grid as wide
     * as all items together. Example: 1080 px screen width gives itemWidth (int)(1080 / 2.8) = 385
     * and a height of 385 * 5 / 3 = 641; four screenshots make the grid 4 * 385 = 1540 px wide.
     */
    private void updateGridView(List<String> scrUrls) {
        if (scrUrls == null || scrUrls.isEmpty()) {
            gridView.setVisibility(View.GONE);
        } else {
            // measure image size
            int screenWidth = this.getResources().getDisplayMetrics().widthPixels;
            int itemWidth = (int) (screenWidth / 2.8d);
            int singleIconHeight = (itemWidth * 5) / 3;
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(scrUrls.size() * itemWidth,
                    singleIconHeight);
            gridView.setLayoutParams(linearParams);
            gridView.setColumnWidth(itemWidth);
            gridView.setHorizontalSpacing(6);
            gridView.setStretchMode(GridView.NO_STRETCH);
            gridView.setNumColumns(scrUrls.size());
            gridView.setVisibility(View.VISIBLE);
            listUrl.clear();
            listUrl.addAll(scrUrls);
            gvAdapter.notifyDataSetChanged();
        }
    }

    /**
     * An empty or null list hides the task list; otherwise the adapter gets the same list object
     * that generateDestList fills.
     */
    private void updateListView(List<TaskDescObject> list) {
        if(list ==null || list.isEmpty()){
            listView.setVisibility(View.GONE);
        }else{
            listView.setVisibility(View.VISIBLE);
            lvAdapter.setData(list);
            lvAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDownloadStart(int adId) {
    }

    @Override
    public void onDownloadFailed(int adId) {
        // Callbacks for other ads are skipped by the id check, and any Throwable is logged so that
        // it does not propagate back into the SDK's notifier.
        try {
            if (appDetailObject == null)
                return;
            if (appDetailObject.getAdId() != adId)
                return;

            // Resetting to 0 and hiding the bar leaves it clean for the next download; the same
            // reset follows a success or an install.
            downlaodProgressBar.setProgress(0);
            downlaodProgressBar.setVisibility(View.GONE);
            openOrDownloadBtn.setEnabled(true);
            openOrDownloadBtn.setText("下载失败,请稍候重试!");
        } catch (Throwable e) {
            Log.d("Youmi", "", e);
        }
    }

    @Override
    public void onDownloadSuccess(int adId) {
        try {
            if (appDetailObject == null)
                return;
            if (appDetailObject.getAdId() != adId)
                return;

            downlaodProgressBar.setProgress(0);
            downlaodProgressBar.setVisibility(View.GONE);
            openOrDownloadBtn.setEnabled(true);
            openOrDownloadBtn.setText( "下载成功,请安装!");
        } catch (Throwable e) {
            Log.d("Youmi", "", e);
        }

    }

    @Override
    public void onDownloadProgressUpdate(int adId, long totalBytes, long currentBytes, int downloadProgress,
                                         long speedInBytes) {
        try {
            if (appDetailObject == null)
                return;
            if (appDetailObject.getAdId() != adId)
                return;

            downlaodProgressBar.setVisibility(View.VISIBLE);
            downlaodProgressBar.setProgress(downloadProgress);
            // The button stays disabled while a download is running, so it cannot be pressed again
            // until a failure, success or install callback enables it.
            openOrDownloadBtn.setEnabled(false);
            // %% prints a literal percent sign, and speed is whole KB/s from integer division; for
            // example, 51200 bytes/s shows as 50.
            openOrDownloadBtn.setText(String.format("正在下载,已完成%d%% ,下载速度: %dKB/s", downloadProgress, speedInBytes / 1024));
        } catch (Throwable e) {
            Log.d("Youmi", "", e);
        }
    }

    @Override
    public void onInstallSuccess(int adId) {
        try {
            if (appDetailObject == null)
                return;
            if (appDetailObject.getAdId() != adId)
                return;
            downlaodProgressBar.setProgress(0);
            downlaodProgressBar.setVisibility(View.GONE);
            openOrDownloadBtn.setEnabled(true);
            openOrDownloadBtn.setText("已安装成功,打开");
        } catch (Throwable e) {
            Log.d("Youmi", "", e);
        }

    }

    @Override
    public void onPointBalanceChange(float amount) {

    }

    public static void launch(Context context, AppSummaryObject bean) {
        Intent intent = new Intent(context, OfferWallAdDetailActivity.class);
        intent.putExtra("ad", bean);
        // NEW_TASK lets callers pass a non-Activity context such as the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
