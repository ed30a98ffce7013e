/*
 * Keeps a process-wide list of balance listeners and fetches the user's balance and a hall advert
 * over HTTP. One lazily created instance holds the listener list. Pages add themselves with
 * register and remove themselves with unregister. getMoney copies the returned fields into the
 * UserInfo singleton and calls the optional one-shot listener. It then notifies every registered
 * listener through update, whether the request succeeded, failed or returned a non-zero status.
 * getHallItamAdvart hands back only the first advert item.
 */
package com.melvilia.zuan.utils.money;

import com.melvilia.tool.getmobileinfo.ToolMobile;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.tool.json.ToolJson;
import com.melvilia.zuan.base.AppMelvilia;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.module.taskhall.hall.adapter.item.ItemAdvart;
import com.melvilia.zuan.module.taskhall.hall.adapter.item.ItemHomeAppItem;
import com.melvilia.zuan.utils.Config;
import com.melvilia.zuan.utils.HttpUrl;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新余额操作
 */
public class ToolUpdateMoney {

    private static ToolUpdateMoney install;
    private ToolUpdateMoney(){}
    /**
     * Double-checked creation: the outer check skips locking once the instance exists, and the
     * inner check stops two threads that both saw null from each creating one.
     */
    public static ToolUpdateMoney getInstall() {
        if (install == null) {
            synchronized (ToolUpdateMoney.class) {
                if (install == null) {
                    install = new ToolUpdateMoney();
                }
            }
        }
        return install;
    }

    /**
     * Listeners in registration order. register rejects null and anything already contained (by
     * equals), so each listener appears at most once.
     */
    private ArrayList<IMoneyChanged> list = new ArrayList<IMoneyChanged>();

    /**
     * 添加金额改变监听，响应到监听对象
     */
    public void register(IMoneyChanged changed) {
        if (changed == null) {
            return;
        }
        if (list.contains(changed)) {
            return;
        }
        list.add(changed);
    }

    /**
     * 去除金额改变监听
     */
    public void unregister(IMoneyChanged changed) {
        if (changed == null) {
            return;
        }
        if (list.contains(changed)) {
            list.remove(changed);
        }
    }

    /**
     * 触发监听列表更新金额
     */
    private void update() {
        // Iterating a copy lets a listener register or unregister inside onMoneyChanged without a
        // ConcurrentModificationException on the live list.
        ArrayList<IMoneyChanged> snapshot = new ArrayList<IMoneyChanged>(list);
        for (int i = 0; i < snapshot.size(); i++) {
            IMoneyChanged changed = snapshot.get(i);
            if (changed == null) {
                continue;
            }
            changed.onMoneyChanged();
        }
    }

    /**
     * 获取余额成功回调
     */
    public interface IGetMoneyListener {
        public void onSucess();
    }
    /**
     * 请求接口获取最新余额并更新全局余额数据，会触发update()监听列表
     * 直接上传IGetMoneyListener的实现者，页面长时间关闭，该对象引用的对象无法回收，最好不用
     */
    public static void getMoney(final IGetMoneyListener getMoneyListener) {
        // The UserInfo change flag is cleared before the request is sent, so it is reset even when
        // the request later fails.
        UserInfo.getInstance().setIschangeMoney(false);
        final HashMap<String, String> map = new HashMap<String, String>();
        map.put("auth", UserInfo.getInstance().getAuth());
        map.put("cdkey", ToolMobile.getCDKey(AppMelvilia.context));
        ToolHttp.doget(map, HttpUrl.getInstance().getUrl(1045), new IHttpRequest() {
            @Override
            public void onSucess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only status 0 copies the data fields and calls the one-shot listener. Any
                    // other status skips both, but finally still notifies registered listeners.
                    int status = jsonObject.getInt("status");
                    if (status == 0) {
                        JSONObject object = jsonObject.optJSONObject("data");
                        UserInfo.getInstance().setCredits(object.optString("credits"));
                        UserInfo.getInstance().setIncome(object.optString("income"));
                        UserInfo.getInstance().setStatus_signin(object.optString("signin_status"));
                        UserInfo.getInstance().setSuccessful_exchange(object.optString("successful_exchange"));
                        // optString yields an empty string for a missing key; exchange_status is
                        // read with optInt and becomes 0 when absent.
                        UserInfo.getInstance().setIsOneYuan(object.optInt("exchange_status"));
                        //通知监听列表余额已改变 (在finally中)
                        if (getMoneyListener != null) {
                            getMoneyListener.onSucess();
                        }
                    }
                } catch (JSONException e) {
                } finally {
                    // Runs after success, a non-zero status or a JSON parse error, so registered
                    // pages redraw from whatever UserInfo now holds.
                    ToolUpdateMoney.getInstall().update();
                }
            }

            @Override
            public void onError(String error) {
                // A network error also notifies listeners, which then show the previously stored
                // values.
                ToolUpdateMoney.getInstall().update();
            }
        });
    }

    /**
     * Receives only the first advert item from getHallItamAdvart.
     */
    public interface IGetAdvert {
        public void onSucess(ItemHomeAppItem item);
    }
    /**
     * 获取活动广告
     */
    public static void getHallItamAdvart(final IGetAdvert iGetAdvert) {
        UserInfo.getInstance().setIschangeMoney(false);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("auth", UserInfo.getInstance().getAuth());
        map.put("types", "1");
        map.put("adtype", "2");
        ToolHttp.dopost(map, Config.BASE_URL_API + "newindex/adlist.html", new IHttpRequest() {
            @Override
            public void onSucess(String result) {
                try {
                    // Any exception from parsing or the checks below is caught and printed, and
                    // then no callback fires.
                    ItemAdvart itemAdvart = (ItemAdvart) ToolJson.Json2Object(result, ItemAdvart.class);
                    // Returns without a callback for a non-zero status, a null listener, null data
                    // or an empty list. Example: a list of three items delivers only the one at
                    // index 0.
                    if (itemAdvart.status != 0) {
                        return;
                    }
                    if (iGetAdvert == null) {
                        return;
                    }
                    if (itemAdvart.data == null) {
                        return;
                    }
                    if (itemAdvart.data.size() < 1) {
                        return;
                    }
                    iGetAdvert.onSucess(itemAdvart.data.get(0));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                // The error path notifies the balance listeners; the advert callback is not
                // called.
                ToolUpdateMoney.getInstall().update();
            }
        });
    }
}
