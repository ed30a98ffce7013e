/*
 * Decides whether the user may open an offer-wall channel, then opens it through that channel's
 * SDK. goToAdvertItem first runs initSDK once per item, which sets isInit. It then checks the SIM
 * and the item's permit_status, and may show a tips dialog. After that, showAdvert asks the server
 * for the daily limit, and only a positive answer reaches gotoItem, which picks the SDK call by
 * the item's marking. The static appConnectSydedor is shared between initSDK and gotoItem.
 * initDrawable is a separate lookup from marking to an icon resource.
 */
package com.melvilia.zuan.module.taskhall.advert;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.android.main.qy.DataInit;
import com.sydedor.AdPublisher.AppConfig;
import com.sydedor.AdPublisher.AppConnect;
import com.dc.wall.DianCai;
import com.dlnetwork.DevInit;
import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.tool.json.ToolJson;
import com.melvilia.tool.mobile.SIMUtils;
import com.melvilia.zuan.R;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.module.taskhall.advert.mdad.WechatTaskActivity;
import com.melvilia.zuan.utils.Config;
import com.melvilia.zuan.utils.ad.AdHelper;
import com.zy.phone.SDKInit;

import java.util.HashMap;

public class AdvertUtils {

    /**
     * Set only when a "sydedor" item is initialised, and read when that wall is opened, so
     * initSDK must run before gotoItem for that marking.
     */
    public static AppConnect appConnectSydedor;

    /**
     * The checks run in a fixed order: SDK init, SIM, permit_status, optional tips, then the
     * server limit. A failure at any step stops before the later ones.
     */
    public static void goToAdvertItem(final ActAdvertList.Item itemAdvert, final Activity activity) {
        if(!itemAdvert.isInit){
            // initSDK returns false for markings it has no branch for. For example, "waps" gets an
            // icon in initDrawable but has no init branch, so tapping it ends at this toast.
            boolean initStatus=initSDK(itemAdvert,activity);
            if(!initStatus){
                ToolDialog.ShowToast(activity,"启动服务失败咯，请联系我们");
                return;
            }
        }

        if(!SIMUtils.SIMIsOK(activity)){
            ToolDialog.showOneBtnDialog("请插入有效的SIM卡后再操作，如有问题请联系我们客服！",
                    activity,"知道了",null);
            return;
        }
        // Null or empty permit_status is treated the same as "0" and lets the user in. Any other
        // value, for example "1", shows the closed-for-today dialog.
        if (TextUtils.isEmpty(itemAdvert.permit_status)||itemAdvert.permit_status.equals("0")) {//0为可以进入
            // When tips are present they are shown as HTML, and showAdvert runs only from the
            // dialog's OK listener.
            if (TextUtils.isEmpty(itemAdvert.tips)) {
                showAdvert(itemAdvert,activity);
            } else {
                ToolDialog.showTwoBtnDialogHtmlString(itemAdvert.tips, activity, "温馨提示", "知道了", "取消", new ToolDialog.IDialogOkOnlickListener() {
                    @Override
                    public void onclick(View v) {
                        showAdvert(itemAdvert,activity);
                    }
                });
            }
        } else {
            ToolDialog.showOneBtnDialog("当前渠道今天不能进了，请明天再来吧！", activity, "知道了", null);
        }
    }

    private static void showAdvert(final ActAdvertList.Item itemAdvert, final Activity context) {
        // A user who is not logged in is stopped here with no message shown.
        if (!UserInfo.getInstance().isLogin())
            return;
        HashMap params = new HashMap<>();
        params.put("auth", UserInfo.getInstance().getAuth());
        params.put("id",itemAdvert.id);
        // The server decides the per-day limit. A parse exception and a network error both show
        // the same refusal text as a negative answer, so the user cannot tell the three cases
        // apart.
        ToolHttp.dopost(context, params, Config.BASE_URL_API + "post/dayslimits.html", new IHttpRequest() {
            @Override
            public void onSucess(String str) {
                try {
                    AdvertEnum.DaysLimits daysLimits = (AdvertEnum.DaysLimits) ToolJson.Json2Object(str, AdvertEnum.DaysLimits.class);
                    if(daysLimits.canGoto())
                        gotoItem(itemAdvert, context);
                    else
                        ToolDialog.showOneBtnDialog("当前渠道不能进了，请明天再来吧！", context, "温馨提示", null);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToolDialog.showOneBtnDialog("当前渠道不能进了，请明天再来吧！", context, "温馨提示", null);
                }
            }

            @Override
            public void onError(String str) {
                ToolDialog.showOneBtnDialog("当前渠道不能进了，请明天再来吧！", context, "温馨提示", null);
            }
        });
    }

    /**
     * Dispatches on marking to the matching SDK entry point. Any exception from these branches is
     * only printed, so a failing channel shows nothing to the user. The "sydedor" branch reads the
     * static connection that initSDK stored.
     */
    private static void gotoItem(final ActAdvertList.Item actAdvertItem,Activity activity){
        try {
            if (actAdvertItem.marking.equals("dianjoy")) {//点乐
                DevInit.showOffers(activity);
            } else if (actAdvertItem.marking.equals("sydedor")) {//大头鸟
                // The user's auth value is passed to the wall as its user identifier, as it is in
                // the dianjoy and dianmoney setup.
                appConnectSydedor.ShowAdsOffers(UserInfo.getInstance().getAuth());
            } else if (actAdvertItem.marking.equals("dianmoney")) {//点彩
                DianCai.showOfferWall();
            }else if(actAdvertItem.marking.equals("chinazmob")){
                SDKInit.initAdList(activity);
            }else if(actAdvertItem.marking.equals("quyimobi")){
                DataInit.showList(activity,actAdvertItem.key1, UserInfo.getInstance().getAuth());
            }else if("midong".equals(actAdvertItem.marking)){//蜜动
                WechatTaskActivity.launch(activity);
            } else if ("youmi".equals(actAdvertItem.marking)) {//有米
                AdHelper.getInstance(activity).startAdPage(26);
            } else if ("zuankenews".equals(actAdvertItem.marking)) {//zuanke
                AdHelper.getInstance(activity).startAdPage(28);
            } else {
                ToolDialog.ShowToast(activity, "该通道不存在，或已关闭维护!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * "quyimobi", "midong" and "zuankenews" need no SDK setup but are still marked as initialised. Any other
     * marking leaves isInit false and returns false.
     */
    private static boolean initSDK(ActAdvertList.Item item, Activity activity){
        // An item that is already initialised returns true without calling its SDK setup again.
        if(item.isInit)
            return true;
        if (item.marking.equals("dianjoy")) {// 点乐
            DevInit.initGoogleContext(activity,item.key1);
            DevInit.setCurrentUserID(activity, UserInfo.getInstance().getAuth());
            item.isInit=true;
        } else if (item.marking.equals("sydedor")) {// 大头鸟
            AppConfig appConfig=new AppConfig();
            appConfig.setAppID(item.key1);
            appConfig.setSecretKey(item.key2);
            appConfig.setCtx(activity);
            // The connection is kept in the static field because gotoItem later needs it to show
            // this wall.
            appConnectSydedor=AppConnect.getInstance(appConfig);
            item.isInit=true;
        } else if (item.marking.equals("dianmoney")) {//点彩
            DianCai.initApp(activity,item.key1,item.key2);
            DianCai.setUserId(UserInfo.getInstance().getAuth());
            item.isInit=true;
        }else if(item.marking.equals("chinazmob")){
            SDKInit.initAd(activity,item.key1,UserInfo.getInstance().getAuth());
            item.isInit=true;
        }else if("youmi".equals(item.marking)){//有米
            AdHelper.getInstance(activity).initYouMiConfig();
            item.isInit = true;
        }else if(item.marking.equals("quyimobi")){
            item.isInit=true;
        }else if("midong".equals(item.marking) || "zuankenews".equals(item.marking)) {//蜜动、资讯
            item.isInit = true;
        }else{
            // isInit is reset to false so that a later tap tries initialisation again.
            item.isInit=false;
            return false;
        }
        return true;
    }

    /**
     * The icon list does not match the list of channels that can be opened. "zuankenews" can be
     * opened but gets no icon here, while "waps", "beiduoad" and others get icons but cannot be
     * initialised. Returns false for a null item, an empty marking or an unknown marking, and
     * leaves drawableId unchanged in those cases.
     */
    public static boolean initDrawable(ActAdvertList.Item actAdvertItem) {
        if (actAdvertItem == null || TextUtils.isEmpty(actAdvertItem.marking))
            return false;

        if (actAdvertItem.marking.equals("dianjoy")) {
            actAdvertItem.drawableId = R.drawable.dianle;
        } else if (actAdvertItem.marking.equals("sydedor")) {
            actAdvertItem.drawableId = R.drawable.sydedor;
        } else if (actAdvertItem.marking.equals("waps")) {
            actAdvertItem.drawableId = R.drawable.wanpu;
        } else if (actAdvertItem.marking.equals("beiduoad")) {
            actAdvertItem.drawableId = R.drawable.beiduo;
        } else if (actAdvertItem.marking.equals("dianmoney")) {
            actAdvertItem.drawableId = R.drawable.diancai;
        } else if (actAdvertItem.marking.equals("guomob")) {
            actAdvertItem.drawableId = R.drawable.guomeng;
        } else if (actAdvertItem.marking.equals("chinazmob")) {
            actAdvertItem.drawableId = R.drawable.zongyi;
        } else if (actAdvertItem.marking.equals("quyimobi")) {
            actAdvertItem.drawableId = R.drawable.qvying;
        } else if (actAdvertItem.marking.equals(AdvertEnum.AD_MARKING_QUMI)) {
            actAdvertItem.drawableId = R.drawable.qumi;
        } else if (actAdvertItem.marking.equals(AdvertEnum.AD_MARKING_JY)) {
            actAdvertItem.drawableId = R.drawable.juyou;
        } else if (actAdvertItem.marking.equals(AdvertEnum.AD_MARKING_DIANRU)) {
            actAdvertItem.drawableId = R.drawable.dianru;
        } else if ("midong".equals(actAdvertItem.marking)) {
            actAdvertItem.drawableId = R.drawable.md;
        } else if ("youmi".equals(actAdvertItem.marking)) {
            actAdvertItem.drawableId = R.drawable.youmi;
        } else {
            return false;
        }

        return true;
    }

}
