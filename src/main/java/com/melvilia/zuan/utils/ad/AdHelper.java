/*
 * A process-wide singleton that starts the ad SDKs, keeps the ad task lists shown in the task
 * hall, and routes clicks on tasks and offer-wall entries to a screen or an SDK call. initConfig
 * installs the single AdManager download listener, which fans events out to the keyed map filled
 * by addMdAppDownloadListener, so downloads are only reported after it has run. reqAllAdList
 * refills dyAdList in place, so anyone holding the list from getDyAdList sees the new items.
 * Offer-wall channels other than the two SDK pages are found by fetching the channel list and
 * matching a marking string.
 */
package com.melvilia.zuan.utils.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.drabevia.sdk.mdsdk.AdManager;
import com.drabevia.sdk.mdsdk.AppDownloadListener;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.ToolJson;
import com.melvilia.tool.configure.Constants;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.Request;
import com.melvilia.tool.http.RequestCallback;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.tool.json.JSONUtils;
import com.melvilia.zuan.base.AppMelvilia;
import com.melvilia.zuan.base.TabHomeActivity;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.module.taskdetail.TaskDetailUtils;
import com.melvilia.zuan.module.taskhall.advert.ActAdvertList;
import com.melvilia.zuan.module.taskhall.advert.AdvertUtils;
import com.melvilia.zuan.module.taskhall.advert.mdad.MDTaskTabActivity;
import com.melvilia.zuan.module.taskhall.advert.mdad.WechatTaskActivity;
import com.melvilia.zuan.module.taskhall.api.TaskApi;
import com.melvilia.zuan.module.taskhall.entity.TaskItem;
import com.melvilia.zuan.utils.Config;
import com.melvilia.zuan.utils.HttpUrl;
import com.melvilia.zuan.utils.PageJumpConstants;
import com.melvilia.zuan.utils.PageJumpUtils;
import com.melvilia.zuan.utils.ad.baoqu.BaoQuUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 广告和积分墙的入口: 初始化各个广告SDK, 保存大厅任务列表里插入的广告,
 * 打开积分墙页面(syzType 19-29)和广告任务的详情, 退出时通知SDK.
 */
public class AdHelper implements PageJumpConstants {
    /**
     * Created lazily by getInstance and then kept for the life of the process.
     */
    private static AdHelper instance;
    /**
     * Always an application context, and it is replaced on every getInstance call, so it never
     * holds an Activity.
     */
    private Context context;

    /**
     * 新手专享里要插入的广告类别, 由大厅首页数据的novice下发
     */
    private List<String> categoryList = new ArrayList<>();
    /**
     * 本应用自己的广告(1107), 按categorys插入到对应的任务列表
     */
    private List<TaskItem> dyAdList = new ArrayList<>();
    /**
     * 第三方SDK的广告任务. 这些SDK没有打包在项目里, 列表保持为空.
     */
    private List<TaskItem> youMiList = new ArrayList<>();
    /**
     * Nothing in this class adds to these three lists either; callers get the same list objects
     * back through the getters.
     */
    private List<TaskItem> zhongYiList = new ArrayList<>();
    private List<TaskItem> dianCaiList = new ArrayList<>();
    private List<TaskItem> quyingList = new ArrayList<>();

    /**
     * Keyed by strings the caller chooses; a second put with the same key replaces the earlier
     * listener.
     */
    private Map<String, AppDownloadListener> mdDownloadListeners = new HashMap<>();

    private AdHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The context must be non-null on every call, not only the first one, because its application
     * context overwrites the stored one each time.
     */
    public static AdHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AdHelper(context);
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    /**
     * Application创建时: 初始化暴趣游戏中心(穿山甲+小游戏SDK)
     */
    public void onAppCreate(Application application) {
        BaoQuUtils.initConfig(application);
    }

    /**
     * 首页创建和登录后: 用当前用户初始化米动
     */
    public void initConfig(Activity activity) {
        initMDAdConfig(activity);
        addMDDownloadListener();
    }

    public void initMDAdConfig(Activity activity) {
        AdManager.getInstance(activity).init(activity, "YOUR_MD_APP_ID", UserInfo.getInstance().getUid());
    }

    /**
     * 米动的下载进度分发给注册过的列表
     */
    public void addMDDownloadListener() {
        // Only one listener is set on the SDK, and each callback walks the current map values, so
        // listeners registered later still get events. The map must not be changed from inside one
        // of these callbacks, because that would modify it while it is being iterated.
        AdManager.getInstance(context).setDownloadListener(new AppDownloadListener() {
            @Override
            public void onDownloadStart(String s) {
                for (AppDownloadListener l : mdDownloadListeners.values()) l.onDownloadStart(s);
            }

            @Override
            public void onDownloadSuccess(String s) {
                for (AppDownloadListener l : mdDownloadListeners.values()) l.onDownloadSuccess(s);
            }

            @Override
            public void onDownloadFail(String s) {
                for (AppDownloadListener l : mdDownloadListeners.values()) l.onDownloadFail(s);
            }

            @Override
            public void onProgressUpdate(String s, int i) {
                for (AppDownloadListener l : mdDownloadListeners.values()) l.onProgressUpdate(s, i);
            }
        });
    }

    public void addMdAppDownloadListener(String key, AppDownloadListener listener) {
        mdDownloadListeners.put(key, listener);
    }

    public void removeMdAppDownloadListener(String key, AppDownloadListener listener) {
        // Removes the entry only when the stored listener is the very same object, so a caller
        // holding a stale listener cannot unregister a newer one that reused the same key.
        if (mdDownloadListeners.get(key) == listener) {
            mdDownloadListeners.remove(key);
        }
    }

    /**
     * 有米和点彩的SDK没有打包在项目里, 没有要初始化和恢复的
     */
    public void initYouMiConfig() {
    }

    public void dianCaiOnResume() {
    }

    /**
     * 请求本应用自己的广告列表
     */
    public void reqAllAdList(Activity activity) {
        TaskApi.reqAdList(new RequestCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // A response that is not OK leaves the previous list untouched.
                if (!JSONUtils.isResponseOK(response)) {
                    return;
                }
                // Parsing happens before clear, so malformed data throws here and the old items
                // stay in the list.
                try {
                    // Fields declared protected on TaskItem are skipped during parsing, so they
                    // keep their default values.
                    List<TaskItem> list = new GsonBuilder().excludeFieldsWithModifiers(Modifier.PROTECTED).create()
                            .fromJson(JSONUtils.formatJSONObject(response).optString("data"), new TypeToken<List<TaskItem>>() {
                            }.getType());
                    // The list is cleared and refilled rather than replaced, which keeps the
                    // object that getDyAdList handed out; a null parse result leaves it empty.
                    dyAdList.clear();
                    if (list != null) {
                        dyAdList.addAll(list);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }
        });
    }

    public void setCategoryList(List<String> list) {
        // A null argument becomes a fresh empty list, so getCategoryList never returns null.
        categoryList = list == null ? new ArrayList<String>() : list;
    }

    public List<String> getCategoryList() {
        return categoryList;
    }

    public List<TaskItem> getDyAdList() {
        return dyAdList;
    }

    public List<TaskItem> getYouMiList() {
        return youMiList;
    }

    public List<TaskItem> getZhongYiList() {
        return zhongYiList;
    }

    public List<TaskItem> getDianCaiList() {
        return dianCaiList;
    }

    public List<TaskItem> getQuyingList() {
        return quyingList;
    }

    /**
     * 打开一个任务: 米动广告由SDK打开, 其它有链接的打开链接, 普通任务进任务详情
     */
    public void startTaskDetail(Context context, TaskItem item) {
        if (item == null) {
            return;
        }
        // The checks run in a fixed priority. An ITEM_AD_MI_DONG item with adData and an Activity
        // context is opened by the SDK. Otherwise a jumpUrl wins, then a plain task goes to its
        // detail page, then any detailUrl is opened, and failing all of these a toast says the
        // channel is closed. An SDK item opened from a non-Activity context falls through to the
        // URL checks.
        if (item.itemType == TaskItem.ITEM_AD_MI_DONG && item.adData != null && context instanceof Activity) {
            AdManager.getInstance(context).openOrDownLoadApps((Activity) context, item.adData, 0);
        } else if (!TextUtils.isEmpty(item.jumpUrl)) {
            PageJumpUtils.jumpByUrl(context, item.jumpUrl);
        } else if (item.itemType == TaskItem.ITEM_TASK) {
            TaskDetailUtils.gotoDetailActivity(context, item.id, item.actionType, item.detailUrl);
        } else if (!TextUtils.isEmpty(item.detailUrl)) {
            PageJumpUtils.jumpByUrl(context, item.detailUrl);
        } else {
            ToolDialog.ShowToast(context, "该通道不存在，或已关闭维护!");
        }
    }

    /**
     * 打开积分墙, type为syzType
     */
    public void startAdPage(int type) {
        // Each syzType constant maps to one destination: the two SDK task pages, five offer-wall
        // channels looked up by marking, or home tab 3. Any other value shows the closed-channel
        // toast.
        switch (type) {
            case AD_MD_COMMONT_TAST:
                MDTaskTabActivity.launch(context);
                break;
            case AD_MD_WECHAT_TASK:
                WechatTaskActivity.launch(context);
                break;
            case AD_DIAN_LE:
                openAdvertChannel("dianjoy");
                break;
            case AD_DA_TOU_NIAO:
                openAdvertChannel("sydedor");
                break;
            case AD_DIAN_CAI:
                openAdvertChannel("dianmoney");
                break;
            case AD_ZHONG_YI:
                openAdvertChannel("chinazmob");
                break;
            case AD_QU_YING:
                openAdvertChannel("quyimobi");
                break;
            case AD_TYPE_BAO_QU_LITTLE_GAME:
                TabHomeActivity.launch(context, 3);
                break;
            default:
                ToolDialog.ShowToast(context, "该通道不存在，或已关闭维护!");
                break;
        }
    }

    /**
     * 从渠道列表(1044)找到这个平台, 按积分墙列表的点击流程打开
     */
    private void openAdvertChannel(final String marking) {
        // Without a live foreground Activity, the plain channel list page is opened instead of
        // looking up this channel.
        final Activity activity = AppMelvilia.currentActivity;
        if (activity == null || activity.isFinishing()) {
            ActAdvertList.gotoActivity(context);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("auth", UserInfo.getInstance().getAuth());
        params.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);
        // The data array in the reply is scanned in order, and the first item whose marking equals
        // the argument is opened. No match, a null array or a parse error all end in the
        // closed-channel toast.
        ToolHttp.dopost(params, HttpUrl.getInstance().getUrl(1044), new IHttpRequest() {
            @Override
            public void onSucess(String result) {
                try {
                    JSONArray array = new JSONObject(result).optJSONArray("data");
                    for (int i = 0; array != null && i < array.length(); i++) {
                        ActAdvertList.Item item = (ActAdvertList.Item) ToolJson.JsonStringTObject(array.getString(i), ActAdvertList.Item.class);
                        if (marking.equals(item.marking)) {
                            AdvertUtils.goToAdvertItem(item, activity);
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ToolDialog.ShowToast(activity, "该通道不存在，或已关闭维护!");
            }

            @Override
            public void onError(String error) {
                ToolDialog.ShowToast(activity, error);
            }
        });
    }

    /**
     * 赚客微信小程序任务列表
     */
    public void reqZuanKeWechatTaskList(String page, RequestCallback<String> callback) {
        // Both zuanke requests send the user's auth along with their own fields and hand the raw
        // response string to the caller's callback unparsed.
        ArrayMap<String, String> body = new ArrayMap<>();
        body.put("auth", UserInfo.getInstance().getAuth());
        body.put("page", page);
        Request.post(body, Config.BASE_URL_API + "zuanke/wechattask.html", callback);
    }

    /**
     * 赚客微信小程序的打开路径
     */
    public void reqZuankeWechatPath(String loginId, String weappid, RequestCallback<String> callback) {
        ArrayMap<String, String> body = new ArrayMap<>();
        body.put("auth", UserInfo.getInstance().getAuth());
        body.put("login_id", loginId);
        body.put("weappid", weappid);
        Request.post(body, Config.BASE_URL_API + "zuanke/wechatpath.html", callback);
    }

    /**
     * 退出应用时通知广告SDK
     */
    public void exitApp() {
        // Uses the application context stored by the last getInstance call.
        AdManager.getInstance(context).onAppExit();
    }
}
