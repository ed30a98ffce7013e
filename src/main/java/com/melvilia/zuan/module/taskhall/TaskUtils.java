/*
 * Routes a tap on a task-hall entry to the screen that matches its task type. The public entry
 * points feed into the four-argument doTaskTypes. It checks types in a fixed order: the three
 * task-list types go to the home task list without any checks. Every later branch first passes
 * isCheck, which requires a logged-in user and, when asked for, a filled-in invite code. Any type
 * that matches no branch falls back to a URL jump, and a toast is shown if that jump returns -1.
 */
package com.melvilia.zuan.module.taskhall;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.melvilia.tool.ToolDialog;
import com.melvilia.zuan.module.me.login.login.ActLogin;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.module.me.shoutucode.InviteCodeActivity;
import com.melvilia.zuan.module.taskdetail.TaskDetailUtils;
import com.melvilia.zuan.module.taskhall.activitywar.ActivityWarActivity;
import com.melvilia.zuan.module.taskhall.advert.ActAdvertList;
import com.melvilia.zuan.module.taskhall.hall.adapter.item.HallEnum;
import com.melvilia.zuan.module.taskhall.hall.adapter.item.ItemHomeAppItem;
import com.melvilia.zuan.utils.PageJumpUtils;

public class TaskUtils {

    /// <summary>
    /// 领取任务接口回调
    /// </summary>
    public interface ITaskNumsChanged {
        /**
         * 任务数量发生了改变
         */
        void onMoneyChanged(int money);

    }
    /**
     * 一个正在做的任务，需要显示的内容
     */
    public static class ItemTasking {
        public int status = 0;
        public int count = 0;// 领取的数量
        public String message;
    }

    /**
     * 首页分类点击处理逻辑
     */
    public static void OnItemHallClick(ItemHomeAppItem item, Activity context,String isInvitation,String invitationTips) {

        // Forwards unchanged, so hall clicks follow the same type order and login gate as every
        // other caller.
        doTaskTypes(item, context,isInvitation,invitationTips);
    }

    public static void doTaskTypes(ItemHomeAppItem item,
                                   Activity context) {
        // Passing "88" means the invite-code check in isCheck never fires, because it only acts on
        // "1"; only the login check applies.
        doTaskTypes(item,context,"88","0");
    }

    /**
     * Only taskstypes is set; tasks_id and both URLs keep their defaults, so detail types and the
     * URL fallback get no real target.
     */
    public static ItemHomeAppItem getItem(String taskType) {
        ItemHomeAppItem item = new ItemHomeAppItem();
        item.taskstypes=taskType;
        return item;
    }

    public static void doTaskTypes(ItemHomeAppItem item,
                                   Activity context,String isInvitation,String invitationTips) {
        // A null item is treated the same as a closed or expired task.
        if (item == null) {
            ToolDialog.ShowToast(context, "当前任务已关闭或者已过期！");
            return;
        }
        if (item.taskstypes == null) {
            // Normalising to "" lets the equals calls below run without a null check; an empty
            // type falls through to the URL jump.
            item.taskstypes = "";
        }
        if (item.taskstypes.equals(HallEnum.task_list_all)) {
            // The last argument picks the sub-list: 0 for all, 1 for app and 2 for game tasks.
            PageJumpUtils.gotoTabHomeTaskListFragment(context, 2, 0);
            return;
        }

        if (item.taskstypes.equals(HallEnum.task_list_app)) {
            PageJumpUtils.gotoTabHomeTaskListFragment(context, 2, 1);
            return;
        }

        if (item.taskstypes.equals(HallEnum.task_list_game)) {
            PageJumpUtils.gotoTabHomeTaskListFragment(context, 2, 2);
            return;
        }
        // Browsing the lists above needs no login; every branch from here on stops if the user is
        // not logged in or still owes an invite code.
        if (!isCheck(context,isInvitation,invitationTips)) {
            return;
        }
        if (item.taskstypes.equals(HallEnum.task_info_4)) {
            TaskDetailUtils.gotoDetailActivity(context, item.tasks_id,
                    item.taskstypes, null);
            return;
        }
        if (item.taskstypes.equals(HallEnum.task_info_5)) {
            TaskDetailUtils.gotoDetailActivity(context, item.tasks_id,
                    item.taskstypes, null);
            return;
        }
        if (item.taskstypes.equals(HallEnum.task_info_131)) {
            TaskDetailUtils.gotoDetailActivity(context, item.tasks_id,
                    item.taskstypes, null);
            return;
        }
        if(item.taskstypes.equals(HallEnum.union_all)){
            ActAdvertList.gotoActivity(context);
            return;
        }
        if (item.taskstypes.equals(HallEnum.apprentices_ok)) {
            ActivityWarActivity.gotoActivity(context);
            return;
        }
        if (HallEnum.NOVICE_EXCLUSIVE.equals(item.taskstypes)) {
            PageJumpUtils.gotoNoviceExclusiveActivity(context);
            return;
        }

        String pathurl = "";
        // pathurl wins whenever it is non-empty; jumpUrl is used only as the fallback.
        if (!TextUtils.isEmpty(item.pathurl)) {
            pathurl = item.pathurl;
        } else {
            pathurl = item.jumpUrl;
        }
        int jumpResult = PageJumpUtils.jumpByUrl(context, pathurl);
        if (jumpResult == -1) {
            ToolDialog.ShowToast(context, "当前任务已关闭或者已过期！");
        }

    }

    /**
     * Returns false on both failures, even when the user accepts the login dialog, so the caller
     * never goes on with the task in that same call.
     */
    private static boolean isCheck(Activity context,String isInvitation,String invitationTips) {
        Intent intent = new Intent();
        if (!UserInfo.getInstance().isLogin()) {
            ToolDialog.showTwoBtnDialog("需要登录才能完成任务，你确定现在登录吗？",context,
                    new ToolDialog.IDialogOkOnlickListener() {
                        @Override
                        public void onclick(View v) {
                            Intent intent = new Intent();
                            // Asks ActLogin for a login result by passing the string "true".
                            intent.putExtra("loginresult","true");
                            intent.setClass(context, ActLogin.class);
                            context.startActivity(intent);
                        }
                    });

            return false;
        }
        // The isEmpty test guards equals against null; only exactly "1" together with a user who
        // has no invite opens the invite-code screen, which gets the tips text.
        if (!TextUtils.isEmpty(isInvitation) && isInvitation.equals("1") && !UserInfo.getInstance().hasInvite()) {          //领取任务时判断是否填写了邀请码
            intent.setClass(context, InviteCodeActivity.class);
            intent.putExtra("invitation_tips",invitationTips);
            context.startActivity(intent);
            return false;
        }
        return true;
    }
}
