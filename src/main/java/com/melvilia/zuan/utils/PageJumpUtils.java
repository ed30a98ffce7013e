/*
 * Turns a jump link into a navigation action: web links (http or https) open in an in-app web view
 * or an external browser, and links with the syz: scheme are routed by their integer syzType query
 * parameter to a screen, an ad page, a game or another app. jumpByIntent and the one-argument
 * jumpByUrl both lead into jumpByUrl(Context, String). That method stores the link in the static
 * jumpUrl before any check, so a link that stops at the login screen stays there and can be
 * replayed later with jumpByUrl(context). isNeedLogin and getSyzTypeByUrl read the same syzType
 * parameter without navigating.
 */
package com.melvilia.zuan.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.melvilia.tool.StringUtils;
import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.download.activity.DownloadManagerActivity;
import com.melvilia.tool.download.service.DownloadService;
import com.melvilia.tool.download.utils.CommonUtils;
import com.melvilia.tool.getmobileinfo.ToolMobile;
import com.melvilia.tool.stat.EventUtils;
import com.melvilia.tool.view.activity.WebViewActivity;
import com.melvilia.zuan.base.TabHomeActivity;
import com.melvilia.zuan.module.me.exchangecenter.ExchangeCenterActivity1;
import com.melvilia.zuan.module.me.exchangecenter.ExchangeRecordActivity;
import com.melvilia.zuan.module.me.login.login.ActLogin;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.module.me.signin.ActSignIn;
import com.melvilia.zuan.module.request.AwardRecordActivity;
import com.melvilia.zuan.module.taskdetail.TaskDetailUtils;
import com.melvilia.zuan.module.taskhall.activitywar.ActivityWarActivity;
import com.melvilia.zuan.module.taskhall.activitywar.RankActivity;
import com.melvilia.zuan.module.taskhall.advert.ActAdvertList;
import com.melvilia.zuan.module.taskhall.gonggao.ActGonggao;
import com.melvilia.zuan.module.taskhall.noviceexclusive.NoviceExclusiveActivity;
import com.melvilia.zuan.module.taskhall.oneyuantask.FollowWeChatAccountActivity;
import com.melvilia.zuan.module.taskhall.oneyuantask.OneYuanTaskActivity;
import com.melvilia.zuan.module.taskhall.shoututask.ShouTuTaskActivity;
import com.melvilia.zuan.utils.ad.AdHelper;
import com.melvilia.zuan.utils.ad.baoqu.BaoQuUtils;
import com.melvilia.zuan.utils.huanxin.HuanXinUtil;

/**
 * 页面跳转工具类
 */
public class PageJumpUtils implements PageJumpConstants {

    /**
     * Last link passed to jumpByUrl(Context, String). It is set to null only after a web or syz
     * jump is dispatched, so it still holds links that were sent to login, were rejected or threw
     * an exception.
     */
    public static String jumpUrl = null;

    /**
     * 跳转页面
     */
    public static void jumpByIntent(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        // Reads the link from the jumpUrl extra; a missing extra gives null, which jumpByUrl
        // treats as empty and answers with -1.
        String jumpUrl = intent.getStringExtra("jumpUrl");
        jumpByUrl(context, jumpUrl);
    }

    /**
     * 通过静态地址jumpUrl跳转
     */
    public static void jumpByUrl(Context context) {
        jumpByUrl(context, jumpUrl);
    }

    /**
     * 通过链接跳转
     */
    public static int jumpByUrl(Context context, String url) {
        // Stored before any check so that a login redirect below leaves the link in place for a
        // later jumpByUrl(context) call.
        jumpUrl = url;

        if (TextUtils.isEmpty(url)) {
            // Return codes: -1 for an empty, rejected or login-blocked web link or a thrown
            // exception, 10000 for a handled web link or a syz link sent to login, otherwise the
            // parsed syzType.
            return -1;
        }

        try {
            Uri uri = Uri.parse(url);
            // The clickEvent query value (null when absent) goes to EventUtils before the link is
            // routed.
            EventUtils.onEvent(context, uri.getQueryParameter("clickEvent"));

            //网页链接：在应用内或浏览器中打开
            if (url.startsWith("http:") || url.startsWith("https:")) {
                // Every flag is parsed with StringUtils.praseToInt, and only the value 1 turns
                // browseType, isLogin or isImei on.
                int browseType = StringUtils.praseToInt(uri.getQueryParameter("browseType"));
                String title = uri.getQueryParameter("title");
                int isLogin = StringUtils.praseToInt(uri.getQueryParameter("isLogin"));
                int isImei = StringUtils.praseToInt(uri.getQueryParameter("isImei"));

                // A web link marked isLogin=1 opens login instead while no user is logged in,
                // returns -1 and keeps jumpUrl set.
                if (isLogin == 1 && !UserInfo.getInstance().isLogin()) {
                    ActLogin.startLogin(context);
                    return -1;
                }

                String newUrl;
                // A link is on its own host when its host equals the host of Config.BASE_URL or
                // Config.BASE_URL_API; only such links get the auth token and the IMEI.
                boolean ownHost = TextUtils.equals(uri.getHost(), Uri.parse(Config.BASE_URL).getHost())
                        || TextUtils.equals(uri.getHost(), Uri.parse(Config.BASE_URL_API).getHost());
                if (!ownHost) {
                    // a page on another host gets neither the user's token nor the IMEI
                    newUrl = jumpUrl;
                } else if (jumpUrl.contains("?")) {
                    newUrl = jumpUrl + "&auth=" + UserInfo.getInstance().getAuth();
                } else {
                    newUrl = jumpUrl + "?auth=" + UserInfo.getInstance().getAuth();
                }
                // Joining with & works here because every own-host URL already carries ?auth or
                // &auth from the branch above.
                if (isImei == 1 && ownHost) {
                    newUrl = newUrl + "&imei=" + ToolMobile.getIMEI(context);
                }

                if (browseType == 1) {
                    //直接跳转到第三方浏览器
                    startToBrowser(context, newUrl);
                } else {
                    WebViewActivity.launch(context, title, newUrl);
                }
                // Cleared after a web dispatch so that a later jumpByUrl(context) does not replay
                // the same link.
                jumpUrl = null;
                return 10000;
            }

            // Any link that is neither http(s) nor syz: gets a toast and -1.
            if (!url.startsWith("syz:")) {
                ToolDialog.ShowToast(context, "跳转链接错误");
                return -1;
            }

            // Types listed in isNeedLogin open login instead while logged out; this path returns
            // 10000 rather than -1 and keeps jumpUrl for a replay.
            if (isNeedLogin(url) && !UserInfo.getInstance().isLogin()) {
                ActLogin.startLogin(context);
                return 10000;
            }

            // An unmatched value falls to the default branch, does nothing and is still returned
            // as the result.
            int syzType = StringUtils.praseToInt(uri.getQueryParameter("syzType"));
            switch (syzType) {
                case SYZ_TYPE_MAIN:
                    // The tabPosition and taskTab query values are passed straight through to
                    // TabHomeActivity.launchHomeTaskList.
                    gotoTabHomeTaskListFragment(context, StringUtils.praseToInt(uri.getQueryParameter("tabPosition")),
                            StringUtils.praseToInt(uri.getQueryParameter("taskTab")));
                    break;

                case SYZ_TYPE_TASK_DETAIL:
                    String taskid = uri.getQueryParameter("taskId");
                    String tasktype = uri.getQueryParameter("taskType");
                    TaskDetailUtils.gotoDetailActivity(context, taskid, tasktype, null);
                    break;

                case SYZ_TYPE_ONE_YUAN_COMMIT:
                    OneYuanTaskActivity.gotoActivity(context);
                    break;

                case SYZ_TYPE_WANG_MENG_HALL:
                    ActAdvertList.gotoActivity(context);
                    break;

                case SYZ_TYPE_ACTIVITY_WAR:
                    ActivityWarActivity.gotoActivity(context);
                    break;

                case SYZ_TYPE_RANK_LIST:
                    String type = uri.getQueryParameter("type");
                    RankActivity.launch(context, null, StringUtils.praseToInt(type));
                    break;

                case SYZ_TYPE_SHOU_TU_TASK:
                    ShouTuTaskActivity.gotoActivity(context);
                    break;

                case SYZ_TYPE_AWARD_RECORD:
                    AwardRecordActivity.launch(context);
                    break;

                case SYZ_TYPE_EXCHANGE_CENTER:
                    ExchangeCenterActivity1.startToExchangeCenterActivity1(context);
                    break;

                case SYZ_TYPE_EXCHANGE_RECORD:
                    ExchangeRecordActivity.launch(context);
                    break;

                case SYZ_TYPE_SIGN:
                    ActSignIn.launch(context);
                    break;

                case SYZ_TYPE_CHAT:
                    // Customer chat and the version dialog need an Activity; with any other
                    // Context these cases do nothing but still return their syzType.
                    if (context instanceof Activity) {
                        HuanXinUtil.startKeFu((Activity) context);
                    }
                    break;

                case SYZ_TYPE_DOWNLOAD_MANAGER:
                    DownloadManagerActivity.launch(context);
                    break;

                case SYZ_TYPE_SYSTEM_NOTICE:
                    ActGonggao.gotoActivity(context);
                    break;

                case SYZ_TYPE_UPDATE_VERSION:
                    if (context instanceof Activity) {
                        DownloadService.checkAppVersionTwoBtnDialog((Activity) context);
                    }
                    break;

                case SZY_TYPE_START_APP:
                    String packageName = uri.getQueryParameter("packageName");
                    // The named app is started only when a package name is given and that package
                    // is installed; otherwise the case does nothing.
                    if (!TextUtils.isEmpty(packageName) && CommonUtils.isAppInstalled(context, packageName)) {
                        CommonUtils.startApp(context, packageName);
                    }
                    break;

                case SYZ_TYPE_FOLLOW_WECHAT_ACCOUNT:
                    FollowWeChatAccountActivity.launch(context);
                    break;

                case SYZ_TYPE_NOVICE:
                    NoviceExclusiveActivity.launch(context);
                    break;

                case SYZ_TYPE_LOGIN:
                    // Request code 99 goes to the login screen's result-based start.
                    ActLogin.startLoginForResult(context, 99);
                    break;

                case AD_MD_COMMONT_TAST:
                case AD_MD_WECHAT_TASK:
                case AD_DIAN_LE:
                case AD_DA_TOU_NIAO:
                case AD_DIAN_CAI:
                case AD_ZHONG_YI:
                case AD_QU_YING:
                case AD_YOU_MI:
                case AD_TYPE_ZUANKE_NEWS:
                case AD_TYPE_BAO_QU_LITTLE_GAME:
                    // All these ad types share one entry point, which receives the syzType itself
                    // to choose the ad page.
                    AdHelper.getInstance(context).startAdPage(syzType);
                    break;

                case AD_TYPE_BAO_QU_LITTLE_GAME_SINGLE:
                    String gameid = uri.getQueryParameter("gameid");
                    BaoQuUtils.startH5Game(context, gameid);
                    break;

                default:
                    break;
            }

            // Every syz link reaches here, even when its case did nothing, so jumpUrl is cleared
            // for each dispatched type.
            jumpUrl = null;
            return syzType;
        } catch (Exception e) {
            // An exception while parsing or launching leaves jumpUrl set and returns -1.
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 跳转到第三方浏览器
     */
    public static void startToBrowser(Context context, String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK lets a non-Activity Context start the browser; a failure, such as no app
            // handling the URI, is only logged.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否需要登录
     */
    public static boolean isNeedLogin(String url) {
        // Gives true only for the syzType values listed below; null, empty or unparseable input
        // gives false.
        if (TextUtils.isEmpty(url)) return false;
        try {
            Uri uri = Uri.parse(url);
            int type = StringUtils.praseToInt(uri.getQueryParameter("syzType"));
            if (type == SYZ_TYPE_TASK_DETAIL || type == SYZ_TYPE_ONE_YUAN_COMMIT || type == SYZ_TYPE_SHOU_TU_TASK
                    || type == SYZ_TYPE_AWARD_RECORD || type == SYZ_TYPE_EXCHANGE_RECORD || type == SYZ_TYPE_SIGN
                    || type == SYZ_TYPE_FOLLOW_WECHAT_ACCOUNT || type == AD_MD_COMMONT_TAST || type == AD_MD_WECHAT_TASK
                    || type == AD_DA_TOU_NIAO || type == AD_DIAN_LE || type == AD_DIAN_CAI
                    || type == AD_ZHONG_YI || type == AD_QU_YING || type == AD_YOU_MI
                    || type == SYZ_TYPE_NOVICE) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取链接的syzType类型
     */
    public static int getSyzTypeByUrl(String url) {
        // Gives -1 for empty input or a parse exception, otherwise whatever praseToInt makes of
        // the syzType parameter.
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        try {
            Uri uri = Uri.parse(url);
            int syzType = StringUtils.praseToInt(uri.getQueryParameter("syzType"));
            return syzType;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 打开赚客首页
     */
    public static void gotoTabHomeActivity(Context context, int currentTab) {
        // These helpers forward straight to the target activity's own launcher.
        TabHomeActivity.launch(context, currentTab);
    }

    /**
     * 跳转到赚客首页任务模块
     */
    public static void gotoTabHomeTaskListFragment(Context context, int tabPo, int currentTab) {
        TabHomeActivity.launchHomeTaskList(context, tabPo, currentTab);
    }

    /**
     * 跳转到新手专享
     */
    public static void gotoNoviceExclusiveActivity(Context context) {
        NoviceExclusiveActivity.launch(context);
    }
}
