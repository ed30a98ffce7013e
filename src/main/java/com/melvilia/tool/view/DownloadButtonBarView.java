/*
 * Drives one app's download, install and launch button over a progress bar, using the numeric
 * BTN_STATUS kept on an AppInfo object. initDownloadData builds that AppInfo from a string map,
 * gives it to DownloadManager and calls initDownloadButtonStatus, which picks the label and
 * progress from the installed state and BTN_STATUS and sets the click listener. A click branches
 * on BTN_STATUS to download, pause, resume, install or start the app. The inner listener's
 * download callbacks post messages to a Handler, whose cases change the label, progress bar and
 * spinner. packageReceiver, when registered, moves the status on package installs and removals.
 */
package com.melvilia.tool.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvilia.tool.R;
import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.download.DownloadManager;
import com.melvilia.tool.download.OnDownloadListener;
import com.melvilia.tool.download.mode.AppInfo;
import com.melvilia.tool.download.utils.CommonUtils;
import com.melvilia.tool.download.utils.DialogUtils;
import com.melvilia.tool.view.AVLoadingIndicatorView.AVLoadingIndicatorView;

import java.io.File;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * 功能描述：下载界面的状态自定义view
 */
public class DownloadButtonBarView extends RelativeLayout {
    private ProgressBar progressbar;
    private TextView button;
    /**
     * Root of the inflated layout. It holds the click listener and the enabled flag, so disabling
     * it blocks clicks on the whole bar.
     */
    public View view;
    /**
     * Null until initDownloadData runs. The click listener and the handler's CANCEL case read it
     * without a null check, so initDownloadData must come first.
     */
    private AppInfo appInfo;
    /**
     * Set in initDownloadData or download(). The click listener calls it unchecked, so one of
     * those must run before the first click.
     */
    private DownloadManager manager;
    /**
     * Built in the constructor, so its messages run on the thread that created the view, whatever
     * thread the download callbacks use.
     */
    private Handler handler ;
    private AVLoadingIndicatorView avloadingIndicatorView ;
    /**
     * Keeps BTN_STATUS in step with installs and removals of this app's package. The data string
     * looks like "package:com.a.b". Only an exact match with appInfo's package name counts.
     */
    public BroadcastReceiver packageReceiver = new BroadcastReceiver() {

        // 接收广播的回调方法
        @Override
        public void onReceive(Context arg0, Intent intent) {
            String packageData = intent.getDataString();
            if (TextUtils.isEmpty(packageData)) {
                return;
            }
            if (appInfo == null) {
                return;
            }
            // Install of this package: status 7 makes the next click start the app. The label is
            // changed directly here, not through the handler.
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                if (packageData.equals("package:" + appInfo.getPackageName())) {
                    appInfo.setInstalled(true);
                    appInfo.BTN_STATUS = 7;
                    button.setText("启动");
                }
            }else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                if (packageData.equals("package:" + appInfo.getPackageName())) {
                // Removal goes back to status 5 through the handler, so the next click tries to
                // install the saved package again.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                    appInfo.BTN_STATUS = 5;
                    button.setVisibility(View.VISIBLE);
                    button.setText("安装");
                    }
                });
                }
            }
        }
    };
    /**
     * Message codes sent from DownloadListener to the handler. They only need to be distinct from
     * each other.
     */
    private static final int WAITING = 100;
    private static final int SUCCESS = 101;
    private static final int ERROR = 102;
    private static final int CANCEL = 103;
    private static final int FINISH = 104;
    private static final int INSALLINT = 105;
    private static final int LOADING = 106;
    /**
     * From the map's downloadTips key. When it is non-empty, a download from status 0 starts only
     * after the user confirms a one-button dialog.
     */
    private String downloadTips;
    public DownloadButtonBarView(Context context) {
        this(context, null);
    }

    public DownloadButtonBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadButtonBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // ViewGroups skip onDraw by default. This turns drawing back on for this layout.
        setWillNotDraw(false);
        // Inflated without a parent and then added as the only child. The button, progress bar and
        // spinner are looked up inside it.
        this.view = View.inflate(getContext(), R.layout.download_progress_bar_layout, null);
        this.button = (TextView) this.view.findViewById(R.id.start_game);
        this.progressbar = (ProgressBar) this.view.findViewById(R.id.progressBar);
        this.avloadingIndicatorView = (AVLoadingIndicatorView) this.view.findViewById(R.id.avloadingIndicatorView);
        addView(this.view);
        this.handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Example: total 200 and current 50 give 50.0/200*100 = 25, which formats with
                    // "#0.00" as "25.00%". The bar takes arg1 from format2Progress.
                    case LOADING:
                        stopAnim();
                        view.setEnabled(true);
                        progressbar.setProgress(msg.arg1);
                        Bundle bundle = msg.getData();
                        long total = bundle.getLong("total");
                        long current = bundle.getLong("current");
                        // Guards against division by zero. When total is 0 the bar still moves,
                        // but the label keeps its old text.
                        if (total > 0) {
                            DecimalFormat df = new DecimalFormat("#0.00");
                            button.setText(df.format((current * 1.0) / total * 100d) + "%");
                        }
                        break;
                    case INSALLINT:
                        view.setEnabled(true);
                        progressbar.setProgress(100);
                        button.setText("安装中");
                        break;
                    // Only hides the spinner, so the label set by SUCCESS, ERROR or CANCEL stays.
                    case FINISH:
                        stopAnim();
                        break;
                    case CANCEL:
                        stopAnim();
//                        若为暂停状态，重置为可点击的状态
                        view.setEnabled(true);
                        // Status 3 makes the next click call resume.
                        appInfo.BTN_STATUS = 3;
                        button.setText("继续");
                        break;
                    case ERROR:
                        stopAnim();
//                        若为下载失败状态，重置为可点击的状态
                        view.setEnabled(true);
                        // arg1 holds format2Progress as it was when the error came in.
                        progressbar.setProgress(msg.arg1);//将数据恢复为失败时的数据
                        // The same tip is shown as a toast and then left as the button label.
                        String tips = msg.getData().getString("tips");
                        ToolDialog.ShowToast(getContext(), tips);
                        button.setText(tips);
                        break;
                    case SUCCESS:
                        stopAnim();
//                        成功的状态下，view可点击（直为安装状态）
                        view.setEnabled(true);
                        progressbar.setProgress(100);
                        button.setText("安装");
                        break;
                    case WAITING:
//                        进入等待状态，（准备进入下载状态），不可点击view
                        view.setEnabled(false);
                        button.setText("连接中");
                        startAnim();
                        break;
                }
            }
        };
    }

    /**
     * 功能描述：下载按钮状态
     */
    public View.OnClickListener onButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Status codes as the branches use them: 0 start download, 2 downloading (pause), 3
            // paused and 4 failed (resume), 5 downloaded and 6 installing (install), 7 installed
            // (start). No branch handles 1 or 8, so those clicks do nothing.
            if (appInfo.BTN_STATUS == 5) {
                // 下载完成状态，点击进行安装
                int state= manager.install(appInfo);
                if (state == 1) {
                    downloadAppWhenNotExist(appInfo, "安装包不存在，是否重新下载？");
                } else if (state == 2) {
                    downloadAppWhenNotExist(appInfo, "文件完整性校验失败，已被删除，请" + "重新下载。");
                }
            } else if (appInfo.BTN_STATUS == 3) {
                // Every start or resume gets a new DownloadListener, so each transfer has its own
                // cancel flag.
                manager.resume((Activity) getContext(), appInfo, new DownloadListener());
            } else if (appInfo.BTN_STATUS == 2) {
                // Label and spinner change at once. "Continue" appears only when onCancelled later
                // posts CANCEL.
                button.setText("暂停中");
                startAnim();
                manager.pause(appInfo);
            } else if (appInfo.BTN_STATUS == 4) {
                manager.resume((Activity) getContext(), appInfo, new DownloadListener());
            } else if (appInfo.BTN_STATUS == 0) {
                if (!TextUtils.isEmpty(downloadTips)) {
                    ToolDialog.showOneBtnDialog(downloadTips, (Activity) getContext(), "我知道了", new ToolDialog.IDialogOkOnlickListener() {
                        @Override
                        public void onclick(View view) {
                            manager.download((Activity) getContext(), appInfo, new DownloadListener());
                        }
                    });
                } else {
                    manager.download((Activity) getContext(), appInfo, new DownloadListener());
                }
            } else if (appInfo.BTN_STATUS == 6) {
                // 安装中状态，点击重新调起安装
                int state = manager.install(appInfo);
                if (state == 1) {
                    downloadAppWhenNotExist(appInfo, "安装包不存在，是否重新下载？");
                } else if (state == 2) {
                    downloadAppWhenNotExist(appInfo, "文件完整性校验失败，已被删除，请" + "重新下载。");
                }
            } else if (appInfo.BTN_STATUS == 7) {
                // An exception from the hook or from start is caught and turned into a prompt to
                // download again.
                try {
                    // With no hook set, b stays true and the app starts. A hook that returns false
                    // stops the start.
                    boolean b=true;
                    if(onStartAppListener!=null) {
                        b=onStartAppListener.onStratClick(view);
                    }
                    if(b){
                        manager.start(appInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    downloadAppWhenNotExist(appInfo, "启动应用不存在，是否重新下载？");
                }
            }
        }
    };

    /**
     * app 不存在,重新下载
     */
    public void downloadAppWhenNotExist(final AppInfo app, String mesage) {
        // The positive button downloads the app again. The null argument is passed through to
        // DialogUtils unchanged.
        DialogUtils.showDialog((Activity) getContext(), mesage, new OnClickListener() {
            @Override
            public void onClick(View v) {
                manager.download((Activity) (getContext()), app, new DownloadListener());
            }
        }, null);
    }

    /**
     * 功能简述:初始化下载数据
     *
     * @param mapValue
     */
    public void initDownloadData(Map<String, String> mapValue) {
        // A null map returns early and keeps any earlier appInfo and button state.
        if (mapValue == null) {
            return;
        }
        // Each call replaces appInfo with a new object. Keys missing from the map become null
        // fields.
        appInfo = new AppInfo();
        appInfo.setAppId(mapValue.get("id"));
        appInfo.setDownloadUrl(mapValue.get("downloadUrl"));
        appInfo.setName(mapValue.get("name"));
        appInfo.setLogo(mapValue.get("logo"));
        appInfo.setLogo160(mapValue.get("logo160"));
        appInfo.setPackageName(mapValue.get("packageName"));
        appInfo.setSize(mapValue.get("size"));
        this.downloadTips=mapValue.get("downloadTips");
        List<AppInfo> list = new ArrayList<AppInfo>();
        list.add(appInfo);
        manager = DownloadManager.getInstance(this.getContext());
        manager.setAppParamsInDmList(list);
        // Read after the list holding this object has been given to the manager. A listener is
        // attached only if the status is then 1 or 2.
        if (appInfo.BTN_STATUS == 2 || appInfo.BTN_STATUS == 1) {
            manager.putMapListener(appInfo, new DownloadListener());
        }
        initDownloadButtonStatus();
    }

    /**
     * 功能简述:是否可领取的情况
     */
    public void setDownloadButtonGreyColor() {
        // Replaces the click listener with a toast. A later initDownloadButtonStatus with a
        // non-empty URL puts the normal listener back.
        button.setBackgroundResource(R.drawable.tool_pressbg_gray_graydark);
        button.setTextColor(getResources().getColor(R.color.grey_878787));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToolDialog.ShowToast(getContext(), "你需要领取以后，才能操作！");
            }
        });
    }

    /**
     * 功能描述：初始化下载按钮的状态
     */
    public void initDownloadButtonStatus() {
        if (appInfo != null) {
            // With no download URL the bar is disabled and the method returns before a click
            // listener is set. BTN_STATUS is left as it was.
            if(TextUtils.isEmpty(appInfo.getDownloadUrl())){
                button.setText("暂未开放，敬请关注");
                view.setEnabled(false);
                button.setTextColor(this.getResources().getColor(R.color.tool_gray_lightest));
                button.setBackgroundResource(R.drawable.tool_pressbg_gray_graydark);
                return;
            }
            // Installed state is checked again on every call, so it overrides any download status
            // below.
            appInfo.setInstalled(CommonUtils.isAppInstalled(this.getContext(), appInfo.getPackageName()));
            stopAnim();
            view.setEnabled(true);
            button.setBackgroundDrawable(null);
            button.setTextColor(this.getResources().getColor(R.color.tool_white));
            if (appInfo.isInstalled()) {
                // Installed apps get status 8 when a newer version exists and 7 otherwise.
                if (CommonUtils.isAppHasNewVersion(this.getContext(), appInfo)) {
                    appInfo.BTN_STATUS = 8;
                    button.setText("更新");
                    progressbar.setProgress(100);
                } else {
                    appInfo.BTN_STATUS = 7;
                    button.setText("启动");
                    progressbar.setProgress(100);
                }
                button.setVisibility(View.VISIBLE);
            } else {
                if (appInfo.BTN_STATUS == 5) {
                    button.setText("安装");
                    progressbar.setProgress(100);
                } else if (appInfo.BTN_STATUS == 3) {
                    button.setText("继续");
                    // Paused, downloading, failed and connecting states redraw the bar from the
                    // lengths saved on appInfo.
                    progressbar.setProgress(appInfo.format2Progress());
                } else if (appInfo.BTN_STATUS == 2) {
                    button.setText(appInfo.format2Progress() + "%");
                    progressbar.setProgress(appInfo.format2Progress());
                } else if (appInfo.BTN_STATUS == 4) {
                    button.setText("下载失败");
                    progressbar.setProgress(appInfo.format2Progress());
                } else if (appInfo.BTN_STATUS == 1) {
                    button.setText("连接中");
                    progressbar.setProgress(appInfo.format2Progress());
                    startAnim();
                } else if (appInfo.BTN_STATUS == 0) {
                    if (!TextUtils.isEmpty(appInfo.getSize())) {
                        button.setText("下载("+appInfo.getSize()+")");
                    } else {
                        button.setText("开始下载");
                    }
                    progressbar.setProgress(100);
                } else if (appInfo.BTN_STATUS == 6) {
                    button.setText("安装中...");
                    progressbar.setProgress(100);
                } else if (appInfo.BTN_STATUS == 7) {
                    // Status 7 while not installed means the app is gone. It falls back to 5 so
                    // the saved package can be installed again.
                    appInfo.BTN_STATUS = 5;
                    button.setText("安装");
                    progressbar.setProgress(100);
                } else {
                    // Any other value, 8 included, shows the download label but keeps BTN_STATUS
                    // unchanged.
                    if (!TextUtils.isEmpty(appInfo.getSize())) {
                        button.setText("下载("+appInfo.getSize()+")");
                    } else {
                        button.setText("开始下载");
                    }
                    progressbar.setProgress(100);
                }
            }

            view.setOnClickListener(onButtonClickListener);

        }
    }


    /**
     * Connects DownloadManager callbacks to the view. Status changes happen in the callback, and
     * screen changes go through handler messages.
     */
    class DownloadListener extends OnDownloadListener {

        /**
         * Set only in onCancelled and never cleared. A new listener is made for each start, so it
         * covers one transfer.
         */
        private boolean isCancle;

        @Override
        public void cancel() {
        }

        @Override
        public boolean isCancelled() {
            return isCancle;
        }

        @Override
        public void onWaiting() {
            Log.i("json", "download = onWaiting()");
            handler.sendEmptyMessage(WAITING);
        }

        @Override
        public void onStarted() {
            Log.i("json", "download = onStarted()");
        }

        @Override
        public void onSuccess(File saveFile) {
            // Status 5 is set before posting, so a click that arrives before the message runs
            // already installs.
            app.BTN_STATUS = 5;
            handler.sendEmptyMessage(SUCCESS);
        }

        @Override
        public void onError(Throwable t, boolean isOnCallback) {
            // Status 3 lets a click resume the download. An unknown-host error gets the network
            // tip instead of the generic one.
            app.BTN_STATUS = 3;
            String tips = "下载失败，请重试";
            if (t instanceof UnknownHostException) {
                tips = "网络异常，请重试";
            }
            Message error = new Message();
            error.what = ERROR;
            error.arg1 = app.format2Progress();
            Bundle data = new Bundle();
            data.putString("tips", tips);
            error.setData(data);
            handler.sendMessage(error);
        }

        @Override
        public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
            // isCancelled returns true from here on, and status 3 lets a click resume.
            isCancle = true;
            appInfo.BTN_STATUS = 3;
            Log.i("json", "download = onCancelled()");
            handler.sendEmptyMessage(CANCEL);
        }

        @Override
        public void onFinished() {
            handler.sendEmptyMessage(FINISH);
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            // Saves both lengths before computing arg1, because format2Progress and later redraws
            // read them from the object.
            app.BTN_STATUS = 2;
            app.setDownloadedLength(current);
            app.setDownloadTotal(total);
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putLong("total", total);
            data.putLong("current", current);
            msg.what = LOADING;
            msg.arg1 = app.format2Progress();
            msg.setData(data);
            handler.sendMessage(msg);
        }

        @Override
        public void OnInstalling() {
//            下载完成，开始安装
            handler.sendEmptyMessage(INSALLINT);
        }
    }

    /**
     * 功能描述：手动下载，需要在initDownloadData（初始化数据）后操作
     */
    public void download() {
        // Without initDownloadData there is no appInfo, so the method only shows a toast.
        if (appInfo == null) {
            ToolDialog.ShowToast(getContext(), "请初始化下载数据");
            return;
        }
        // Fetches the manager again, so this works even when initDownloadData was not the caller
        // that set it.
        manager = DownloadManager.getInstance(getContext());
        manager.download((Activity) getContext(), appInfo, new DownloadListener());
    }
    //启动App前判断
    private OnStartClickLisenter onStartAppListener;

    public OnStartClickLisenter getOnStartAppListener() {
        return onStartAppListener;
    }

    /**
     *
     * @param onStartAppListener 启动监听，return true为启动App
     */
    public void setOnStartAppListener(OnStartClickLisenter onStartAppListener) {
        this.onStartAppListener = onStartAppListener;
    }

    /**
     * Asked before each start from status 7. Returning true lets the start go ahead.
     */
    public interface OnStartClickLisenter{
        boolean onStratClick(View view);
    }

    private void startAnim(){
        avloadingIndicatorView.setVisibility(VISIBLE);
    }

    private void stopAnim(){
        // Hides the spinner only when it is showing, so repeated calls leave it hidden.
        if(avloadingIndicatorView.getVisibility()==VISIBLE){
            avloadingIndicatorView.setVisibility(GONE);
        }
    }
}
