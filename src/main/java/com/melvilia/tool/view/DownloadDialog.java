/*
 * Shows the download of an update package. download() starts DownloadService and registers the
 * inner callback. The callback stores byte counts in the dialog's fields and posts a status code
 * through sendMessage, and the handler turns each code into view changes: button labels and
 * enabling, progress percent, MB sizes and a speed sampled every two seconds. On success the
 * handler installs the APK named from the version name and dismisses the dialog. download()
 * touches cancelBtn, so onCreate must have run first, which happens on the first show(). A retry
 * from the ok button reuses the stored UpdateInfo.
 */
package com.melvilia.tool.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvilia.tool.R;
import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.download.DownloadManager;
import com.melvilia.tool.download.mode.UpdateInfo;
import com.melvilia.tool.download.service.DownloadService;
import com.melvilia.tool.download.utils.PackageUtils;
import org.xutils.common.Callback;

import java.io.File;
import java.text.DecimalFormat;

public class DownloadDialog extends Dialog {

    private static final int SUCCESS = 0;
    private static final int FAIL = 1;
    private static final int LOADING = 2;
    private static final int START = 3;
    private static final int APK_PROBLEM = 4;
    /**
     * Start of the current speed sample in milliseconds. 0 means no sample yet; the callback
     * resets it on wait, success, error, cancel and finish.
     */
    long lastTime = 0;
    /**
     * Byte count at the start of the current speed sample.
     */
    long lastLength = 0;
    DecimalFormat df = new DecimalFormat("0.00");
    private ProgressBar progressBar;

    private TextView message;
    private TextView size;
    private TextView speedTextView;
    private TextView cancelBtn;
    private TextView okBtn;

    private long downloadCurrent;
    private long downloadTotal;
    private UpdateInfo updateInfo;
    private Activity context;
    private OnRequestCallBack onRequestCallBack = new OnRequestCallBack();
    /**
     * Handler() with no Looper binds to the thread that builds the dialog, so callback events
     * reach the views only through these messages.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS:
                    Log.i("Download", "onSuccess");
                    // Rebuilds the downloaded file's name from the version name and hands it to
                    // the installer.
                    String fullName = DownloadManager.getMelviliaFullName(context, updateInfo.getVersionName(), ".apk");
                    PackageUtils.installNormal2(context, fullName);
                    dismiss();
                    break;
                case FAIL:
                    // Keeps the reached position visible as secondary progress while the main bar
                    // drops to 0. Re-enabling the ok button lets a click call download() again.
                    progressBar.setSecondaryProgress(progressBar.getProgress());
                    progressBar.setProgress(0);
                    message.setText("升级包下载失败...");
                    speedTextView.setVisibility(View.GONE);
                    okBtn.setEnabled(true);
                    okBtn.setText("重试");
                    break;
                case LOADING:
                    okBtn.setText("下载中...");
                    message.setText("正在下载升级包...");
                    if (lastTime != 0) {
                        long offset = System.currentTimeMillis();
                        // Bytes per millisecond are labelled KB/s. Example: 4,096,000 bytes over
                        // 2000 ms gives 2048, which is at least 1024, so the text reads 2.00MB/s.
                        if (offset - lastTime >= 2000) {
                            double v = downloadCurrent - lastLength;
                            double speed = v * 1.0 / (offset - lastTime);
                            if (speed >= 1024) {
                                speedTextView.setText(df.format(speed / 1024) + "MB/s");
                            } else {
                                speedTextView.setText(df.format(speed) + "KB/s");
                            }
                            lastTime = offset;
                            lastLength = downloadCurrent;
                        }
                    } else {
                        // Takes the first sample now, so the first speed text appears about
                        // two seconds later.
                        lastTime = System.currentTimeMillis();
                        lastLength = downloadCurrent;
                    }
                    progressBar.setProgress(getProgress(downloadCurrent, downloadTotal));
                    size.setText(b2Mb(downloadCurrent) + "/" + b2Mb(downloadTotal));
                    break;
                // Disables the ok button until FAIL or APK_PROBLEM enables it again, so repeated
                // clicks do not restart the service meanwhile.
                case START:
                    speedTextView.setVisibility(View.VISIBLE);
                    okBtn.setText("加载中...");
                    okBtn.setEnabled(false);
                    break;
                case APK_PROBLEM:
                    progressBar.setSecondaryProgress(progressBar.getProgress());
                    progressBar.setProgress(0);
                    message.setText(Html.fromHtml("升级包校验错误..."));
                    speedTextView.setVisibility(View.GONE);
                    okBtn.setEnabled(true);
                    okBtn.setText("重新下载");
                    break;
            }
        }
    };

    public DownloadDialog(Activity context) {
        super(context);
        this.context = context;
    }

    /**
     * Only this constructor makes the dialog non-cancelable by the back key or an outside touch.
     */
    public DownloadDialog(Activity context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        setCancelable(false);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_version_update_layout);
        initView();
    }

    public void initView() {
        cancelBtn = (TextView) findViewById(R.id.btn_no);
        okBtn = (TextView) findViewById(R.id.btn_ok);
        speedTextView = (TextView) findViewById(R.id.speed);
        message = (TextView) findViewById(R.id.message);
        size = (TextView) findViewById(R.id.size);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        message.setText("连接网络中...");

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides this dialog behind a confirmation. Its keep-going button calls show()
                // again, and its other button calls cancel(), which also unregisters the callback.
                cancelDialog();
                dismiss();
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                download(updateInfo);
            }
        });
    }

    public void download(UpdateInfo updateInfo) {
        this.updateInfo = updateInfo;
        DownloadService.startService(getContext(), "START");
        DownloadService.setmRequestCallback(onRequestCallBack);
        // A remind value of 1 hides the cancel button, so the update cannot be stopped from this
        // dialog. Any other value shows the button.
        if (updateInfo.getRemind() == 1) {
            cancelBtn.setVisibility(View.GONE);
        } else {
            cancelBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Closes the dialog and stops service callbacks from reaching this dialog.
     */
    @Override
    public void cancel() {
        DownloadService.setmRequestCallback(null);
        super.cancel();
    }

    private void cancelDialog() {
        ToolDialog.showTwoBtnDialog(Html.fromHtml("确定取消升级吗？"), context, "温馨提示", "继续升级", "取消", new ToolDialog.IDialogOkOnlickListener() {
            @Override
            public void onclick(View view) {
                show();
            }
        }, new ToolDialog.IDialogOkOnlickListener() {
            @Override
            public void onclick(View view) {
                cancel();
            }
        });
    }

    /**
     * Writes only the shared counters and its cancelled flag, then posts codes, leaving all view
     * work to the handler.
     */
    class OnRequestCallBack implements DownloadService.RequestCallback {
        private boolean cancelled = false;

        @Override
        public void onStarted() {

        }

        @Override
        public void onWaiting() {
            // Clearing the sample makes the first LOADING after a start take a fresh sample
            // instead of measuring across the pause.
            lastLength = 0;
            lastTime = 0;
            sendMessage(START);
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            downloadCurrent = current;
            downloadTotal = total;
            Log.i("Download", "current = " + current);
            sendMessage(LOADING);
        }

        @Override
        public void onSuccess(File result) {
            lastTime = 0;
            lastLength = 0;
            sendMessage(SUCCESS);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // Only an exception whose message is exactly "apk is problem" gets the
            // verification-error state. A null exception or any other message is a plain failure.
            if (ex != null && "apk is problem".equals(ex.getMessage())) {
                lastTime = 0;
                lastLength = 0;
                sendMessage(APK_PROBLEM);
            } else {
                lastTime = 0;
                lastLength = 0;
                sendMessage(FAIL);
            }
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            // Lets isCancelled() report true until onFinished clears the flag.
            cancelled = true;
            lastTime = 0;
            lastLength = 0;
        }

        @Override
        public void onFinished() {
            lastTime = 0;
            lastLength = 0;
            cancelled = false;
        }

        @Override
        public void cancel() {

        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }
    }

    private void sendMessage(int num) {
        Message msg = new Message();
        msg.what = num;
        handler.sendMessage(msg);
    }

    /**
     * Converts bytes to megabytes with two decimals; for example, 1,572,864 becomes "1.50MB".
     */
    private String b2Mb(long b) {
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        return decimalFormat.format((1.0 * b / (1024 * 1024))) + "MB";
    }

    /**
     * Percent for the bar, truncated toward zero: 5,242,880 of 10,485,760 gives 50, and 1 of 3
     * gives 33. A total of 0 or less yields 0, which avoids dividing by zero before the size is
     * known.
     */
    private int getProgress(long current, long total) {
        int p = 0;
        if (total > 0) {
            p = (int) (current * 1.0 / total * 100);
        }
        return p;
    }

}
