/*
 * Shows a bottom popup for one task step: its HTML detail in a WebView, an upload/submit button
 * and a claim/give-up button. showAsDropDown builds the popup through initPop on the first call,
 * which stores the flow, task and app models, and each later call only toggles it, so later model
 * arguments are not stored while pop exists. initButtonResource derives both buttons' looks and
 * the isCanUpload flag from the flow's fields, and the claim and give-up success callbacks update
 * flow.isapply_status and run it again. An upload click passes several checks, then starts an
 * install-time check whose callbacks open an upload screen or show an uninstall prompt.
 */
package com.melvilia.zuan.module.taskdetail.tasklistitem;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.ToolDialog.IDialogOkOnlickListener;
import com.melvilia.tool.ToolSpan;
import com.melvilia.tool.Tools;
import com.melvilia.tool.ToolsApp;
import com.melvilia.tool.view.activity.ToolWebViewActivity;
import com.melvilia.zuan.R;
import com.melvilia.zuan.module.taskdetail.ActTaskDetail;
import com.melvilia.zuan.module.taskdetail.adapter.ItemAppInfo;
import com.melvilia.zuan.module.taskdetail.adapter.ItemFlowInfo;
import com.melvilia.zuan.module.taskdetail.adapter.ItemFlowInfo.Flow;
import com.melvilia.zuan.module.taskdetail.adapter.ItemTaskInfo;
import com.melvilia.zuan.module.taskhall.uploadsource.ActUploadImage;
import com.melvilia.zuan.module.taskhall.uploadsource.ActUploadInformation;
import com.melvilia.zuan.utils.ViewUtils;

/**
 * Implements the ITasklistItem callbacks so that TaskListItemUtils can report claim, give-up and
 * install-time check results back to this popup.
 */
@SuppressLint("SetJavaScriptEnabled")
@SuppressWarnings("ALL")
public class Text_buttom_btn_Dialog implements OnClickListener, ITasklistItem
{
	/**
	 * Stays null until initPop runs with a non-null flow; showAsDropDown uses this to decide
	 * whether to build the popup.
	 */
	private PopupWindow pop;
	private Flow flow;
	private ItemTaskInfo taskInfo;
	private ActTaskDetail activity;
	private Button btn_upload_resourece, btn_lingqu;
	private ItemAppInfo appInfo;
	private LayoutInflater inflater;

	/**
	 * Only keeps the activity and an inflater; the popup itself is built on the first
	 * showAsDropDown call.
	 */
	public Text_buttom_btn_Dialog(ActTaskDetail activity)
	{
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
	}

	/**
	 * The three models are stored even when flow is null, but pop is then never created, so
	 * showAsDropDown returns without showing anything.
	 */
	private void initPop(View parent, Flow flow, ItemTaskInfo taskInfo,
			ItemAppInfo appInfo)
	{
		this.flow = flow;
		this.taskInfo = taskInfo;
		this.appInfo = appInfo;
		if (flow == null)
		{
			return;
		}
		View view = inflater.inflate(R.layout.dialog_two_btn_dialog, null);
		pop = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, false);
		// A non-null background lets the outside-touch setting dismiss the popup on older platform
		// versions.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		// Every dismissal restores full window opacity, undoing the 0.8 dim applied when the popup
		// is shown.
		pop.setOnDismissListener(new OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				backgroundAlpha(1);
			}
		});
		view.findViewById(R.id.imageView1).setOnClickListener(this);
		WebView webView = (WebView) view.findViewById(R.id.webView1);
		// 步骤详情
		if (TextUtils.isEmpty(flow.intro) && TextUtils.isEmpty(flow.details))
		{
			// With neither intro nor details, the close image is hidden as well, leaving outside
			// touch, back or a repeat showAsDropDown call to close the popup.
			webView.setVisibility(View.GONE);
			view.findViewById(R.id.imageView1).setVisibility(View.GONE);
		} else
		{
			// Details win over intro; for example, an empty details field with intro "a" shows
			// "a".
			String text = !TextUtils.isEmpty(flow.details) ? flow.details
					: flow.intro;
			@SuppressWarnings("deprecation")
			WebView webView2 = (WebView) view.findViewById(R.id.webView1);
			webView2.getSettings().setCacheMode(
					WebSettings.LOAD_NO_CACHE);
			webView2.getSettings().setJavaScriptEnabled(true);
			webView2.getSettings().setJavaScriptCanOpenWindowsAutomatically(
					true);
			webView2.getSettings().setLayoutAlgorithm(
					LayoutAlgorithm.SINGLE_COLUMN);
			webView2.setLongClickable(true);
			// Link navigation stays inside this web view instead of being handed to another app.
			webView2.setWebViewClient(new WebViewClient()
			{
				public boolean shouldOverrideUrlLoading(WebView view, String url)
				{
					view.loadUrl(url);
					return true;
				}
			});

			text = ToolWebViewActivity.add100Width(text);
			webView2.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
			Log.i("xx", "text:" + text);
			// Any occurrence of "img" in the HTML, even in plain text, picks the taller size: on a
			// 1920 px screen that is 1920*5/7 = 1371 px in integer math, against 1920/4 = 480 px
			// otherwise.
			if (text.indexOf("img") > -1)
			{
				ViewUtils.setViewHeight(webView2,
						Tools.getScreenHeight(activity) * 5 / 7);
				ViewUtils.setViewWidth(webView2,
						Tools.getScreenWidth(activity));
			} else
			{
				ViewUtils.setViewHeight(webView2,
						Tools.getScreenHeight(activity) / 4);
				ViewUtils.setViewWidth(webView2,
						Tools.getScreenWidth(activity));
			}
		}
		// 上传资源
		btn_upload_resourece = (Button) view
				.findViewById(R.id.btn_upload_resourece);
		// 领取或放弃
		btn_lingqu = (Button) view.findViewById(R.id.btn_lingqu);
		btn_lingqu.setOnClickListener(this);
		btn_upload_resourece.setOnClickListener(this);
		initButtonResource();
	}

	/**
	 * Recomputes both buttons and isCanUpload from flow_attribute, flow_status, isapply and
	 * isapply_status. It runs again after claim or give-up, so each branch resets every property
	 * an earlier run may have changed.
	 */
	private void initButtonResource()
	{
		int attribute = flow.flow_attribute; // 1.截图上传 2.信息上传
		switch (attribute)
		{
		case 1:
			btn_upload_resourece.setText("上传截图");
			btn_upload_resourece.setBackgroundResource( R.drawable.tool_pressbg_orange_orangedark_circle);
			// Status 3 turns the button into a red "view reason" button.
			if (flow.flow_status == 3)
			{
				btn_upload_resourece.setText("查看原因");
				btn_upload_resourece.setBackgroundResource( R.drawable.tool_pressbg_red_reddark);
			}
			break;
		case 2:
			btn_upload_resourece.setText("提交账号");
			btn_upload_resourece.setBackgroundResource(R.drawable.tool_pressbg_orange_orangedark_circle);
			if (flow.flow_status == 3)
			{
				btn_upload_resourece.setText("查看原因");
				btn_upload_resourece.setBackgroundResource(R.drawable.tool_pressbg_red_reddark);
			}
			break;
		// Any other attribute hides the upload button, and the later switches leave it hidden
		// because they only touch attributes 1 and 2.
		default:
			btn_upload_resourece.setVisibility(View.GONE);
			break;
		}
		int is_draw = flow.isapply; // 是否领取任务
		int isapply_status = flow.isapply_status; // 0表示已领取;非0表示未领取
		// With isapply 0 the claim button is hidden; its label and colors below are still set but
		// not seen.
		if (is_draw == 0)
		{
			btn_lingqu.setVisibility(View.GONE);
		} else
		{
			btn_lingqu.setVisibility(View.VISIBLE);
		}
		if (isapply_status != 0)
		{
			btn_lingqu.setText("领取");
			btn_lingqu.setBackgroundResource( R.drawable.tool_pressbg_greenlight_greenlightdark_circle);
			btn_lingqu.setTextColor(ContextCompat.getColor(activity,R.color.white));
		} else
		{
			btn_lingqu.setText("放弃");
			btn_lingqu.setBackgroundResource( R.drawable.tool_pressbg_gray_graydark);
			btn_lingqu.setTextColor(ContextCompat.getColor(activity,R.color.grey_878787));
		}
		// Example: isapply 1 with isapply_status -1 greys the upload button and sets isCanUpload
		// false, while isapply 0 enables upload whatever the status.
		if (is_draw == 1 && isapply_status != 0) // 需要领取任务，且任务未领取时，不能执行任务
		{
			switch (attribute)
			{
			case 1:
			case 2:
				btn_upload_resourece.setBackgroundResource( R.drawable.tool_pressbg_gray_graydark);
				btn_upload_resourece
						.setTextColor(ContextCompat.getColor(activity,R.color.grey_878787));
				break;
			default:
				break;
			}
			isCanUpload = false;
		} else
		{
			switch (attribute)
			{
			case 1:
			case 2:
				btn_upload_resourece
						.setBackgroundResource(R.drawable.tool_pressbg_orange_orangedark_circle);
				if (flow.flow_status == 3)
				{
					btn_upload_resourece.setBackgroundResource(R.drawable.tool_pressbg_red_reddark);
				}
				btn_upload_resourece.setTextColor(ContextCompat.getColor(activity,R.color.white));
				btn_upload_resourece.setClickable(true);
				break;
			default:
				break;
			}
			isCanUpload = true;
		}
	}

	/**
	 * Starts true and is overwritten on each initButtonResource call; onClick checks it before any
	 * other upload condition.
	 */
	boolean isCanUpload = true;

	/**
	 * Dims the whole activity window by setting its alpha; 1 restores it.
	 */
	public void backgroundAlpha(float bgAlpha)
	{
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		activity.getWindow().setAttributes(lp);
	}

	/**
	 * Despite the name, the popup is shown at the bottom of the anchor's window, and a call while
	 * it is showing dismisses it instead.
	 */
	public void showAsDropDown(View anchor, Flow flow, ItemTaskInfo taskInfo,
			ItemAppInfo appInfo)
	{
		if (pop == null)
		{
			initPop(anchor, flow, taskInfo, appInfo);
			if (pop == null)
			{
				return;
			}
		}
		if (pop.isShowing())
		{
			pop.dismiss();
		} else
		{
			pop.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
			backgroundAlpha(0.8f);
		}
	}

	@Override
	public void onClick(View view)
	{
		// Upload guards run in order: claim flag, missing flow, blocked status, attribute, app
		// info, installed package, claim state again, then the install-time check.
		if (view.getId() == R.id.btn_upload_resourece) // 上传资源
		{
			if (!isCanUpload)
			{
				ToolDialog.ShowToast(activity, "需要先领取任务，才能上传资料");
				return;
			}
			if (flow == null)
			{
				return;
			}

			// Statuses -1 and 9 both report "not started", and FLOWSTATUS_OVERED reports expiry;
			// every other status, including 3, goes on to the attribute checks.
			switch (flow.flow_status)
			{
			// 审核状态
			case -1: // 未开始
				ToolDialog.ShowToast(activity, "任务未开始");
				return;
			case 9:
				ToolDialog.ShowToast(activity, "任务未开始");
				return;
			case ItemFlowInfo.FLOWSTATUS_OVERED:// 已过期
				ToolDialog.ShowToast(activity, "已过期");
				return;
			}

			int attribute = flow.flow_attribute; // 1.截图上传 2.信息上传
			switch (attribute)
			{
			case 1:
			case 2:
				if (appInfo == null)
				{
					return;
				}

				if (!ToolsApp.isInstall(activity, appInfo.packname))
				{
					ToolDialog.ShowToast(activity, "需要安装应用才能参与任务");
					return;
				}

				// Repeats the isCanUpload condition against the flow's current values.
				if (flow.isapply == 1 && flow.isapply_status != 0)
				{
					ToolDialog.ShowToast(activity, "需要领取才能参与任务");
					return;
				}

				// Returns at once; the result comes back later through this class's install-time
				// check callbacks.
				TaskListItemUtils.checkAppInstallTime(activity, appInfo.id,
						appInfo.packname, this, true, taskInfo.id);
				return;
			}
		} else if (view.getId() == R.id.btn_lingqu) // 领取或放弃任务
		{
			if (flow == null)
			{
				return;
			}
			// isapply_status == 0表示已领取;非0表示未领取
			if (flow.isapply_status != 0)
			{
				// On success onSucessLingqu marks the flow claimed and refreshes the buttons.
				TaskListItemUtils.receiveTask(activity, this, taskInfo.id,
						flow.id);
			} else
			{
				// Indices 16 to 20 color the ten-minute phrase of the warning red.
				SpannableString string = ToolSpan
						.addForeColorSpan(
								new SpannableString(
										"你确定要放弃任务吗，任务放弃以后10分钟内将不能再次领取了噢？"),
								16,
								20,
								ContextCompat.getColor(activity,R.color.tool_red_dark));
				ToolDialog.showTwoBtnDialog(string, activity, "温馨提示",
						new IDialogOkOnlickListener()
						{
							@Override
							public void onclick(View view)
							{
								// Give-up runs only after the user confirms; on success the status
								// is set to -1.
								TaskListItemUtils.giveUpTask(activity,
										Text_buttom_btn_Dialog.this,
										taskInfo.id, flow.id);
							}
						});
			}
		} else if (view.getId() == R.id.imageView1)
		{
			if (pop != null)
			{
				pop.dismiss();
			}
		}
	}

	/**
	 * Builds a colored uninstall-and-retry message; true adds an uninstall action, and both
	 * callers in this class pass true.
	 */
	protected void showErrorStartApp(boolean isCanUninstall)
	{
		String tip = "检测到您的设备已安装非手游赚推荐的应用,您需要先卸载之前安装的应用,才能获取到当前任务的参与资格,如有延迟问题请稍后再试或联系客服。";
		String text1 = "\n\n① 卸载";
		String text2 = "已安装的应用";
		String text3 = "\n\n② 回到任务";
		String text4 = "重新下载安装";
		String start = "\n\n③ 启动";
		// text1 is six characters long, so this span covers its last two characters, the word for
		// uninstall.
		SpannableString string = ToolSpan.addForeColorSpan(
				new SpannableString(tip + text1 + text2 + text3 + text4 + start),
				tip.length() + text1.length() - 2, tip.length() + text1.length(),
				ContextCompat.getColor(activity,R.color.tool_red));

		string = ToolSpan.addForeColorSpan(string, tip.length() + text1.length()
				+ text2.length() + text3.length(), tip.length() + text1.length()
				+ text2.length() + text3.length() + text4.length(),
				ContextCompat.getColor(activity,R.color.tool_blue));
		// Colors the last two characters of the whole string, which are the end of start.
		string = ToolSpan.addForeColorSpan(string, string.length() - 2,
				string.length(),ContextCompat.getColor(activity, R.color.tool_blue));

		if (isCanUninstall)
		{
			ToolDialog.showTwoBtnDialog(string, activity, "温馨提示", "立即卸载",
					"取消", new IDialogOkOnlickListener()
					{
						@Override
						public void onclick(View view)
						{
							if (appInfo != null)
							{
								if (!ToolsApp.unInstallPackage(activity,
										appInfo.packname))
								{
									ToolDialog.ShowToast(activity, "卸载失败");
								}
							}
						}
					});
		} else
		{
			// Without uninstall permission the dialog only acknowledges, with no listener.
			ToolDialog.showTwoBtnDialog(string, activity, "温馨提示", "知道了", "取消",
					null);
		}
	}

	@Override
	public void onErrorCheckInstallTime(String error)
	{
		showErrorStartApp(true);
	}

	/**
	 * A successful check needs no action here.
	 */
	@Override
	public void onSucessCheckInstallTime()
	{

	}

	@Override
	public void onErrorLingqu(String error)
	{

	}

	@Override
	public void onErrorFangqiLingqu(String error)
	{

	}

	/**
	 * Asks the activity to reload the flow data, and meanwhile sets a nonzero status locally so
	 * the buttons show "claim" and greyed upload immediately.
	 */
	@Override
	public void onSucessFangqiLingqu()
	{
		activity.rePostBFlowInfo();

		flow.isapply_status = -1;
		initButtonResource();
	}

	/**
	 * Status 0 means claimed, so the claim button becomes "give up" and upload is enabled for
	 * attributes 1 and 2.
	 */
	@Override
	public void onSucessLingqu()
	{
		activity.rePostBFlowInfo();

		flow.isapply_status = 0;
		initButtonResource();
	}

	@Override
	public void onErrorCheckInstallTimeForUploadInfo(String error)
	{
		showErrorStartApp(true);
	}

	/**
	 * Request code 0 opens image upload and 1 opens information upload, letting the activity tell
	 * their results apart.
	 */
	@Override
	public void onSucessCheckInstallTimeForUploadInfo()
	{
		if (flow == null)
		{
			return;
		}
		int attribute = flow.flow_attribute; // 1.截图上传 2.信息上传
		Intent intent = new Intent();
		// 截图上传
		if (attribute == 1)
		{
			intent.setClass(activity, ActUploadImage.class);
			intent.putExtra("tasks_id", taskInfo.id);
			intent.putExtra("tasks_flow_id", flow.id);
			intent.putExtra("title", flow.title);
			intent.putExtra("maxLength", flow.amount);
			intent.putExtra("sample_img", flow.sample_img);
			activity.startActivityForResult(intent, 0);
		}
		// 信息上传
		else if (attribute == 2)
		{
			intent.setClass(activity, ActUploadInformation.class);
			intent.putExtra("tasks_id", taskInfo.id);
			intent.putExtra("tasks_flow_id", flow.id);
			intent.putExtra("template", flow.template);
			activity.startActivityForResult(intent, 1);
		}
	}
}
