/*
 * Runs DetailActivity's reactions to messages from its receivers and REST tasks on the handler's
 * thread: download completion (10), app added (30), download progress (50), task list results
 * (1007/1008), creative status (1004) and toasts for submit results. Cases read or write fields on
 * the shared activity, such as userTasks, taskAdapter and preferences, and call back into it for
 * button state, status submission and app launch. Messages whose what is 0 are dispatched by arg1,
 * which is how the 1009 and 1010 results arrive.
 */
package com.prirenia.wall.point;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.prirenia.beans.UserTasks;
import com.prirenia.util.Logger;
import com.prirenia.util.network.DownloadManagerHelper;
import com.prirenia.view.TaskStepAdapter;

/**
 * 处理返回的信息
 *
 */
class DetailMessageHandler extends Handler {

    final DetailActivity activity;

    DetailMessageHandler(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // AdDetailTask and ApkStatusTask leave what at 0 and put their 1009/1010 in arg1.
        switch (msg.what == 0 ? msg.arg1 : msg.what) {
            // Sent by DownloadCompleteReceiver once a download succeeds. It re-enables both
            // buttons, hides progress, and caches the download URI in preferences keyed by the
            // recommendation title, so two recommendations with the same title share one entry.
            case 10:
                activity.downloadButton.setClickable(true);
                activity.openButton.setClickable(true);
                activity.progressBar.setVisibility(View.GONE);
                activity.progressText.setVisibility(View.GONE);
                activity.updateButtonState(10);
                DownloadManagerHelper downloadManagerHelper = DownloadManagerHelper.getInstance(activity.getApplicationContext());
                // Looks up the URI for activity.downloadId, so downloadId has to be set before
                // this message arrives.
                String uriString = downloadManagerHelper.getDownloadUri(activity.downloadId);
                Logger.log("uriString:" + uriString + ",11z:" + activity.recommInfo.getTitle());
                activity.preferences.edit().putString(activity.recommInfo.getTitle(), uriString).apply(); //缓存下载地址
                break;
            case 20:
                activity.updateButtonState(20);
                break;
            // Posted by PackageAddedReceiver after its delay. It sets the button state, submits
            // status 1 and launches the app by the package and main activity names from
            // recommInfo.
            case 30:
                activity.updateButtonState(30);
                activity.submitApkStatus(1);
                Logger.log(activity.recommInfo.getPackageName() + "," + activity.recommInfo.getMainActivity());
                activity.launchApp(activity.recommInfo.getPackageName(), activity.recommInfo.getMainActivity());
                break;
            case 50:
                activity.progressBar.setVisibility(View.VISIBLE);
                activity.progressText.setVisibility(View.VISIBLE);
                // arg1 is the part done and arg2 the whole: 512000 of 1024000 bytes gives
                // 512000*100L/1024000 = 50. The long multiply keeps counts above about 21 MB from
                // overflowing int before the divide, and a zero or negative whole shows 0.
                int totalBytes = msg.arg1;
                int sumBytes = msg.arg2;
                int number = sumBytes > 0 ? (int) (totalBytes * 100L / sumBytes) : 0;
                activity.progressBar.setProgress(number);
                String total = DownloadManagerHelper.formatSize((float) totalBytes);
                String sum = DownloadManagerHelper.formatSize((float) sumBytes);
                activity.progressText.setText(total + "/" + sum + ";已下载%" + number);
                // At 100 or more the bar and text are hidden again; a later 50 message makes them
                // visible.
                if (number >= 100) {
                    activity.progressBar.setVisibility(View.GONE);
                    activity.progressText.setVisibility(View.GONE);
                }
                //下载进度
                break;
            // TaskListTask's success code. An installed app submits status 1 before the list is
            // checked, and a null or empty task list leaves the current adapter in place.
            case 1007:
                activity.userTasks = (UserTasks) msg.obj;
                if (activity.isAppInstalled())
                    activity.submitApkStatus(1);
                Logger.log("任务列表：" + activity.userTasks);
                if (activity.userTasks.getTasks() == null)
                    break;
                if (activity.userTasks.getTasks().isEmpty())
                    break;
                //更新适配器
                activity.taskAdapter = new TaskStepAdapter(activity, activity.userTasks);
                activity.taskListView.setAdapter(activity.taskAdapter);
                DetailActivity.setListViewHeightBasedOnChildren(activity.taskListView);
                break;
            // Sent by AdDetailStatusTask; the creative status is refreshed whatever arg1 carries.
            case 1004:
                int arg1 = msg.arg1;
                activity.refreshCreativeStatus(true);
                break;
            case 1005:
                int state = activity.currentState;
                break;
            // TaskListTask's failure code.
            case 1008:
                Toast.makeText(activity.getApplication(), "网络异常，请求数据失败！", Toast.LENGTH_SHORT).show();
                break;
            case 1009:
                Toast.makeText(activity.getApplication(), "提交应用安装状态成功", Toast.LENGTH_SHORT).show();
                break;
            case 1010:
                Toast.makeText(activity.getApplication(), "应用安装信息上传失败", Toast.LENGTH_SHORT).show();
                break;
            case 1011:
                Toast.makeText(activity.getApplication(), "该应用已安装", Toast.LENGTH_SHORT).show();
                break;
            case 1012:
                Toast.makeText(activity.getApplication(), "该应用未安装", Toast.LENGTH_SHORT).show();
                break;
            case 1013:
                Toast.makeText(activity.getApplication(), "任务已提交", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
