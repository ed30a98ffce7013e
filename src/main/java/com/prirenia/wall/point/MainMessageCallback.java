/*
 * Dispatches MainActivity's handler messages by what: user balance (1007), failure toast (1008),
 * pending task list (1013), creative list from AdCreativeTask (1003) and a string that starts the
 * recommendation request (1001). Results are stored in shared activity fields and the matching
 * show methods are called; the 1003 case also publishes the list to AdCreativeHolder.
 */
package com.prirenia.wall.point;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.prirenia.beans.AdCreativeList;
import com.prirenia.beans.WallAppUser;
import com.prirenia.beans.WallAppUserTaskList;
import com.prirenia.util.AdCreativeHolder;
import com.prirenia.util.Logger;
import com.prirenia.util.information.RequestBuilder;

class MainMessageCallback implements Handler.Callback {
    final MainActivity activity;

    MainMessageCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // WallUserTask's success code; obj holds the WallAppUser whose balance is shown.
            case 1007:
                WallAppUser wallAppUser = (WallAppUser) msg.obj;
                //update用户信息
                activity.balanceText.setText(String.valueOf(wallAppUser.getBalance()));
                break;
            case 1008:
                Toast.makeText(activity.getApplication(), "请求数据失败", Toast.LENGTH_SHORT).show();
                break;
            // Empty and non-empty results both set taskView to taskText; only a non-empty list
            // calls showTaskList first.
            case 1013:
                Toast.makeText(activity.getApplication(), "请求待完成任务成功", Toast.LENGTH_SHORT).show();
                activity.userTaskList = (WallAppUserTaskList) msg.obj;
                if (activity.userTaskList == null || activity.userTaskList.getTaskList().size() == 0){
                    activity.taskView.setText(activity.taskText);
                    Toast.makeText(activity.getApplicationContext(), "wallAppUserTaskList请求返回null", Toast.LENGTH_SHORT).show();
                } else {
                    Logger.log("任务：" + activity.userTaskList.getTaskList());
                    activity.showTaskList();
                    activity.taskView.setText(activity.taskText);
                }
                break;
            // Trace: a non-null list with arg1 1006 ends with onLoadFinished(true); a non-null
            // list with 1005 calls onLoadFinished(false) only when loadMode is 1; a null list
            // calls onLoadFinished(false) once, and only in loadMode 1.
            case 1003:
                activity.creativeList = (AdCreativeList) msg.obj;
                Logger.log("数据：" + String.valueOf(activity.creativeList));
                if (activity.creativeList != null) {
                    activity.did = activity.creativeList.getDId();
                    activity.showCreatives();
                    AdCreativeHolder.creativeList = activity.creativeList;
                } else {
                    if (activity.loadMode == 1)
                        activity.onLoadFinished(false);
                }
                if (activity.creativeList != null && msg.arg1 == 1006)
                    activity.onLoadFinished(true);
                else {
                    if (activity.loadMode == 1 && activity.creativeList != null)
                        activity.onLoadFinished(false);
                }
                break;
            // Skipped while phoneInfoEnabled is false. Otherwise obj goes to RequestBuilder to
            // build the static phoneInfo before requestRecommendList runs, and
            // RecommendItemClickListener later passes that phoneInfo to DetailActivity.
            case 1001:
                if (!activity.phoneInfoEnabled)
                    break;
                final String WifiMacStr = (String) msg.obj;
                MainActivity.phoneInfo = RequestBuilder.buildRequestJson(activity, WifiMacStr, 8, activity.loadMode);
                activity.requestRecommendList();
                break;
        }
        // Returning false lets the Handler's own handleMessage run after this callback too.
        return false;
    }
}
