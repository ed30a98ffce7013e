/*
 * Static helpers that open the right detail screen for a task and send task-state requests to the
 * server. Navigation compares the task UI string with HallEnum values to pick an activity, and
 * falls back to a URL jump or a toast. Each request method builds a parameter map that includes
 * the logged-in user's auth token and posts it with ToolHttp. It then parses the JSON reply and
 * reports the outcome through toasts, the activity result and ITaskDetailView callbacks.
 * Successful claim, give-up and delete calls set Activity.RESULT_OK on the passed activity, so an
 * activity started for a result hands success back to its caller.
 */
package com.melvilia.zuan.module.taskdetail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.ToolsApp;
import com.melvilia.tool.channel.ChannelUtil;
import com.melvilia.tool.configure.Constants;
import com.melvilia.tool.getmobileinfo.IDKeyUtils;
import com.melvilia.tool.getmobileinfo.ToolMobile;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.zuan.R;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.module.taskhall.hall.adapter.item.HallEnum;
import com.melvilia.zuan.utils.Config;
import com.melvilia.zuan.utils.PageJumpUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 任务详情相关工具方法
 *
 */
public class TaskDetailUtils {
	public static int CATEGORY_ID_DETAIL = 4;
	public static int CATEGORY_ID_DETAIL_WEDAN = 5;

	/**
	 * 点击后跳转详情页面（带返回值）
	 * @param context
	 * @param taskId 该任务的taskid
	 */
	public static void gotoDetailActivityForResult(final Activity context, String taskId, int requestCode, String taskUI) {
		// An empty or null UI key leaves no screen to choose, so the user sees a toast and no
		// activity starts.
		if (TextUtils.isEmpty(taskUI)){
          	ToolDialog.ShowToast(context, "未找到页面");
          	return;
        }
		
		Intent intent = new Intent();
		
		// Only task_info_4 and task_info_5 are routed here. Unlike gotoDetailActivity, this method
		// has no task_info_131 screen and no URL fallback, and it passes no fromType extra.
		if (taskUI.equals(HallEnum.task_info_4)) {
			intent.setClass(context, ActTaskDetail.class);
			intent.putExtra("taskid", taskId);
			// Starting for a result means whatever the detail activity sets with setResult reaches
			// the caller under requestCode.
			context.startActivityForResult(intent, requestCode);
		}else if (taskUI.equals(HallEnum.task_info_5)) {
			intent.setClass(context, ActTaskDetailWeike.class);
			intent.putExtra("taskid", taskId);
			context.startActivityForResult(intent, requestCode);
		}else {
			ToolDialog.ShowToast(context, "该版本不支持，请升级到最新版或联系客服");
		}
	}
	
	/**
	 * 点击后跳转详情页面
	 * @param context
	 * @param taskId 该任务的id
	 */
	public static void gotoDetailActivity(final Context context, String taskId, String taskUI, String taskUrl) {
		// Delegates with fromType 0.
		gotoDetailActivity(context, taskId, taskUI, 0, taskUrl);
	}
	/**
	 * 点击后跳转详情页面
	 * @param context
	 * @param taskId 该任务的id
	 */
	public static void gotoDetailActivity(final Context context, String taskId, String taskUI, int fromType, String taskUrl) {


        // As in the for-result variant, an empty UI key only shows a toast.
        if (TextUtils.isEmpty(taskUI)){
          	ToolDialog.ShowToast(context, "未找到页面");
          	return;
        }
		
		Intent intent = new Intent();
        // NEW_TASK is set because context may be a plain Context rather than an Activity, and
        // starting an activity from such a context needs this flag.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		// Each known UI key maps to its own activity and gets the same taskid and fromType extras.
		// For example, a taskUI equal to HallEnum.task_info_131 opens TaskDetail131Activity.
		if (taskUI.equals(HallEnum.task_info_4)) {
			intent.setClass(context, ActTaskDetail.class);
			intent.putExtra("fromType", fromType);
			intent.putExtra("taskid", taskId);
			context.startActivity(intent);
		}else if (taskUI.equals(HallEnum.task_info_5)) {
			intent.setClass(context, ActTaskDetailWeike.class);
			intent.putExtra("fromType", fromType);
			intent.putExtra("taskid", taskId);
			context.startActivity(intent);
		}else if (taskUI.equals(HallEnum.task_info_131)) {

        	  intent.setClass(context, TaskDetail131Activity.class);
              intent.putExtra("fromType", fromType);
              intent.putExtra("taskid", taskId);
              context.startActivity(intent);
		}else {
			// An unknown UI key falls back to opening taskUrl through PageJumpUtils. The upgrade
			// toast appears only when taskUrl is empty as well.
			if (!TextUtils.isEmpty(taskUrl)) {
				PageJumpUtils.jumpByUrl(context, taskUrl);
			}else {
				ToolDialog.ShowToast(context, "该版本不支持，请升级到最新版或联系客服");
			}
		}
	}
	
	
	/****************
	* 检测任务是否完成
	******************/
	public static void checkAppInstallTime(final Activity context,final String appid,final String packName,
		final ITaskDetailView iTaskDetailView,final boolean isForUpladInfo,final String taskId) {
		// Without a view there is nowhere to report, so no check and no request take place.
		if(iTaskDetailView==null){
			return;
		}
		// When checkChannelFromApk returns true for the package, the check passes locally and no
		// request is sent. Here and in the reply handler, isForUpladInfo selects which success or
		// error callback fires.
		if (ChannelUtil.checkChannelFromApk(context, packName)) {
			if (isForUpladInfo) {
				iTaskDetailView.onSucessCheckInstallTimeForUploadInfo();
			} else {
				iTaskDetailView.onSucessCheckInstallTime();
			}
			return;
		}

            // The request identifies the device (cdkey, devickey, idkey), the user (auth) and the
            // task (appid, tid), and carries the package's install time from ToolsApp for the
            // server to check.
            HashMap<String, String> p = new HashMap<String, String>();
            p.put("cdkey", ToolMobile.getCDKey(context));
            p.put("appid", appid);
            p.put("auth", UserInfo.getInstance().getAuth());
            p.put("devickey", ToolMobile.getDeviceKey(context));
            p.put("installtime", ToolsApp.getUpdateInstallTime(context, packName));
            p.put("tid", taskId);//任务id
            p.put("idkey", IDKeyUtils.getIDkey(context));
            // ENCRYPT set to ENCRYPT_RSA marks this request for RSA handling; giveUpTask,
            // receiveTask and onTaskPast do not add it.
            p.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);

            Log.i("json", "检测第一次安装时间 = " + ToolsApp.getUpdateInstallTime(context, packName));
            ToolHttp.dopost(context, p, Config.BASE_URL_API+"anothertask/getinstalltime.html",
                    new IHttpRequest() {

                        @Override
                        public void onSucess(String result) {
                            try {
                                JSONObject json = new JSONObject(result);
                                String check_status = json.optString("check_status");
                                // A check_status of "0" passes. Any other value, including a
                                // missing field (optString gives ""), sends the raw reply string
                                // to the matching error callback.
                                if (check_status.equals("0")){//通过检测
									if (isForUpladInfo) {
										iTaskDetailView.onSucessCheckInstallTimeForUploadInfo();
									} else {
										iTaskDetailView.onSucessCheckInstallTime();
									}
                                }else {
                                    //没有安装该程序或者安装渠道不正确
									if (isForUpladInfo) {
										iTaskDetailView.onErrorCheckInstallTimeForUploadInfo(result);
									} else {
										iTaskDetailView.onErrorCheckInstallTime(result);
									}
                                }
                            } catch (Exception e) {
                                // An unparseable reply only shows the server-error toast and calls
                                // neither callback.
                                ToolDialog.ShowToast(context, context.getResources().getString(R.string.server_error));
                            }
                        }

                        @Override
                        public void onError(String result) {
                            // A network failure also only toasts the message, without any view
                            // callback.
                            ToolDialog.ShowToast(context, result);
                        }
                    });

	}
	/****************
	* 删除任务记录
	******************/
	public static void deleteTaskItem(final Activity context, final String taskid, final String tid) {
		// An empty taskid returns without sending a request.
		if (TextUtils.isEmpty(taskid)) {
			return;
		}
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("taskid", taskid);
		p.put("auth", UserInfo.getInstance().getAuth());
		p.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);
		ToolHttp.dopost(context, p, Config.BASE_URL_API+"anothertask/usergiveuptask.html",
				new IHttpRequest() {

					@Override
					public void onSucess(String result) {
						JSONObject json;
						try {
							json = new JSONObject(result);
							// This reply is judged by check_status, while giveUpTask and
							// receiveTask read status.
							String check_status = json.optString("check_status");
							if (check_status.equals("0")) {//修改任务状态成功
								// RESULT_OK on the passed activity tells whatever started it for a
								// result that the task was removed.
								context.setResult(Activity.RESULT_OK);
								ToolDialog.ShowToast(context, "移除任务成功");
							} else {// 修改任务状态失败
								String message=json.optString("message");
								ToolDialog.ShowToast(context, message);
							}
						} catch (Exception e) {
							ToolDialog.ShowToast(context, context.getResources().getString(R.string.server_error));
						}
					}

					@Override
					public void onError(String result) {
						ToolDialog.ShowToast(context, result);
					}
		});
	}
	/****************
	* 放弃领取
	******************/
	public static void giveUpTask(final Activity context,final ITaskDetailView iTaskDetailView, final String tasksId, final String tasksFlowId) {
		// Both ids are required; if either is empty the method returns with no request and no
		// callback.
		if (TextUtils.isEmpty(tasksFlowId) || TextUtils.isEmpty(tasksId)) {
			return;
		}
		
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("tasks_id", tasksId);
		p.put("tasks_flow_id", tasksFlowId);//放弃领取有tasks_flow_id
		p.put("auth", UserInfo.getInstance().getAuth());
		ToolHttp.dopost(context, p, Config.BASE_URL_API+"anothertask/canceltasks.html",
				new IHttpRequest() {

					@Override
					public void onSucess(String result) {
						JSONObject json;
						try {
							json = new JSONObject(result);
							// The reply's status field, not check_status, is read here; "0" means
							// success.
							String check_status = json.optString("status");
							if (check_status.equals("0")) {//修改任务状态成功
								context.setResult(Activity.RESULT_OK);
								ToolDialog.ShowToast(context, "放弃任务成功");
								// Success shows a toast, sets RESULT_OK and then calls
								// onSucessFangqiLingqu. Every failure path (a non-zero status, bad
								// JSON or a network error) shows a toast and calls
								// onErrorFangqiLingqu with the same text.
								iTaskDetailView.onSucessFangqiLingqu();
							} else {// 修改任务状态失败
								String message=json.optString("message");
								ToolDialog.ShowToast(context, message);
								iTaskDetailView.onErrorFangqiLingqu(message);
							}
						} catch (Exception e) {
							ToolDialog.ShowToast(context, context.getResources().getString(R.string.server_error));
							iTaskDetailView.onErrorFangqiLingqu(context.getResources().getString(R.string.server_error));
						}
					}

					@Override
					public void onError(String result) {
						ToolDialog.ShowToast(context, result);
						iTaskDetailView.onErrorFangqiLingqu(result);
					}
		});
	}
	
	
	/****************
	* 领取任务
	******************/
	public static void receiveTask(final Activity context,final ITaskDetailView iTaskDetailView, final String tasksId, final String tasksFlowId) {
		// Both ids are required; if either is empty the method returns before any request.
		if (TextUtils.isEmpty(tasksFlowId) || TextUtils.isEmpty(tasksId)) {
			return;
		}
		
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("tasks_id", tasksId);
		p.put("tasks_flow_id", tasksFlowId);
    	p.put("auth", UserInfo.getInstance().getAuth());
    	// Besides the ids and auth, a claim carries the device's identity: cdkey, IMEI,
    	// manufacturer, model and idkey.
    	p.put("cdkey", ToolMobile.getCDKey(context));
    	p.put("imei", ToolMobile.getIMEI(context));
    	p.put("phonename", Build.MANUFACTURER);
    	p.put("phonemodel", Build.MODEL);
    	p.put("idkey", IDKeyUtils.getIDkey(context));
		ToolHttp.dopost(context, p, Config.BASE_URL_API+"anothertask/gettasks.html",
				new IHttpRequest() {

					@Override
					public void onSucess(String result) {
						JSONObject json;
						try {
							json = new JSONObject(result);
							// optInt yields 0 when status is missing or not a number, and the
							// first branch treats 0 as a successful claim.
							int code = json.optInt("status");
							if (code == 0) {//修改任务状态成功
								context.setResult(Activity.RESULT_OK);
								ToolDialog.ShowToast(context, "领取任务成功");
								iTaskDetailView.onSucessLingqu();
							}else if (code == 3) {
								// A final reference for the anonymous listener to capture.
								final JSONObject finalJson = json;
								ToolDialog.showTwoBtnDialogHtmlString(json.optString("messageNew"), context, "温馨提示", "去看看", "我知道了", new ToolDialog.IDialogOkOnlickListener() {
									@Override
									public void onclick(View view) {
										String url = finalJson.optString("syzUrl");
										PageJumpUtils.jumpByUrl(context, url);
									}
								});
							} else {//修改任务状态失败
								String message = json.optString("message");
								ToolDialog.ShowToast(context, message);
								// Other statuses pass the server's own code and message to
								// onErrorLingqu, while parse and network failures pass -1.
								iTaskDetailView.onErrorLingqu(json.optInt("status"), message);
							}
						} catch (Exception e) {
							ToolDialog.ShowToast(context, context.getResources().getString(R.string.server_error));
							iTaskDetailView.onErrorLingqu(-1, context.getResources().getString(R.string.server_error));
						}
					}

					@Override
					public void onError(String result) {
						ToolDialog.ShowToast(context, result);
						iTaskDetailView.onErrorLingqu(-1, result);
					}
		});
	}

	/****************
	* 任务已经过期
	******************/
	public static void onTaskPast(final Activity context, final ITaskDetailView iTaskDetailView, final String tasksId, final String tasksFlowId) {
		// Both ids are required; if either is empty no request is made and rePostBFlowInfo is not
		// called.
		if (TextUtils.isEmpty(tasksFlowId) || TextUtils.isEmpty(tasksId)) {
			return;
		}

		HashMap<String, String> p = new HashMap<String, String>();
		p.put("tasks_id", tasksId);
		p.put("tasks_flow_id", tasksFlowId);
		p.put("auth", UserInfo.getInstance().getAuth());
		ToolHttp.dopost(context, p, Config.BASE_URL_API+"anothertask/taskpast.html",
				new IHttpRequest() {

					@Override
					public void onSucess(String result) {
                        // The reply body is ignored. Success and failure alike ask the view to
                        // rePostBFlowInfo.
                        iTaskDetailView.rePostBFlowInfo();
					}

					@Override
					public void onError(String result) {
						iTaskDetailView.rePostBFlowInfo();
					}
				});
	}
	
}
