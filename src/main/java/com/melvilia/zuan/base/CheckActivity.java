/*
 * Blocking screen, plus the static checks that open it. checkUserIslegal posts account and device
 * identifiers, saves the server's sign_share flag in AppConfig, and opens the screen with the
 * returned status and message when that status is nonzero. checkIsRisk fetches a list of package
 * names, reports any that are installed through requestUploadEmulator, and opens the screen with
 * type 3. The screen shows the message and one button. For TYPE_UPDATE the button starts a version
 * check and closes the screen. For any other type it exits the app, and the back key is swallowed.
 * A failed request in either check opens nothing.
 */
package com.melvilia.zuan.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melvilia.tool.ToolJson;
import com.melvilia.tool.ToolsApp;
import com.melvilia.tool.configure.Constants;
import com.melvilia.tool.download.service.DownloadService;
import com.melvilia.tool.getmobileinfo.IDKeyUtils;
import com.melvilia.tool.getmobileinfo.ToolMobile;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.tool.json.JSONUtils;
import com.melvilia.zuan.R;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.utils.HttpUrl;
import com.melvilia.zuan.utils.ad.AdHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 账号和设备检测: 账号被封, 设备异常(多开/风险应用)或版本过低时显示的拦截页面.
 * type 2 = 版本过低(可以去更新), 其它 = 不能继续使用(只能退出).
 */
public class CheckActivity extends BaseActivity {

    /**
     * 服务器下发的开关, 由 api/appstatus.html 更新
     */
    public static class AppConfig {
        /**
         * 签到分享: 0开启 1关闭
         */
        public static int IS_SIGN_SHARE_OPEN = 0;
    }

    /**
     * The only type that lets the user leave; every other type blocks, including 0, which is what
     * a missing extra reads as.
     */
    public static final int TYPE_UPDATE = 2;

    /**
     * 检查账号状态: status不为0时打开拦截页面
     */
    public static void checkUserIslegal(final Activity activity) {
        Map<String, String> map = new HashMap<>();
        map.put("auth", UserInfo.getInstance().getAuth());
        map.put("cdkey", ToolMobile.getCDKey(activity));
        map.put("idkey", IDKeyUtils.getIDkey(activity));
        ToolHttp.dopost(map, HttpUrl.getInstance().getUrl(1059), new IHttpRequest() {
            @Override
            public void onSucess(String response) {
                JSONObject data = JSONUtils.formatJSONObjectWithData(response);
                // Without an OK response and a data object nothing changes, not even the share
                // flag.
                if (!JSONUtils.isResponseOK(response) || data == null) {
                    return;
                }
                // Falls back to the current value, so a response without sign_share keeps the
                // earlier setting.
                AppConfig.IS_SIGN_SHARE_OPEN = data.optInt("sign_share", AppConfig.IS_SIGN_SHARE_OPEN);
                // status is passed on unchanged as the screen type, so a server status of 2 shows
                // the update button and any other nonzero value blocks.
                int status = data.optInt("status");
                // isFinishing stops the screen from being started from an activity that closed
                // while the request was in flight.
                if (status != 0 && !activity.isFinishing()) {
                    startToCheckActivity(activity, status, data.optString("message"));
                }
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    /**
     * 检查手机上是否装了服务器列出的风险应用(改机/多开等), 有则上报并拦截
     */
    public static void checkIsRisk(final Activity activity) {
        Map<String, String> map = new HashMap<>();
        map.put("auth", UserInfo.getInstance().getAuth());
        ToolHttp.doget(map, HttpUrl.getInstance().getUrl(1085), new IHttpRequest() {
            @Override
            public void onSucess(String response) {
                if (!JSONUtils.isResponseOK(response)) {
                    return;
                }
                // Collects each entry that is a JSON object and whose packname ToolsApp.isInstall
                // reports as installed, keeping its display name alongside.
                JSONArray array = ToolJson.formatJSONObject(response).optJSONArray("data");
                List<HashMap<String, String>> list = new ArrayList<>();
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    if (item != null && ToolsApp.isInstall(activity, item.optString("packname"))) {
                        HashMap<String, String> app = new HashMap<>();
                        app.put("appName", item.optString("appName"));
                        app.put("packname", item.optString("packname"));
                        list.add(app);
                    }
                }
                if (list.size() > 0) {
                    requestUploadEmulator(list);
                    if (!activity.isFinishing()) {
                        // All matches are reported, but only the first is named in the message;
                        // type 3 is not TYPE_UPDATE, so the screen blocks.
                        startToCheckActivity(activity, 3, "检测到手机安装了风险应用:" + list.get(0).get("appName") + ",请卸载后再使用");
                    }
                }
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    /**
     * 上报检测到的异常应用
     */
    public static void requestUploadEmulator(List<HashMap<String, String>> list) {
        // Each map becomes a JSON object with appName and packname keys, and the whole list goes
        // out as one JSON array string in the data field.
        JSONArray array = new JSONArray();
        for (HashMap<String, String> app : list) {
            array.put(new JSONObject(app));
        }
        Map<String, String> map = new HashMap<>();
        map.put("auth", UserInfo.getInstance().getAuth());
        map.put("cdkey", ToolMobile.getCDKey(AppMelvilia.context));
        map.put("data", array.toString());
        map.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);
        ToolHttp.dopost(map, HttpUrl.getInstance().getUrl(1088), new IHttpRequest() {
            @Override
            public void onSucess(String response) {
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    /**
     * Starts the screen on top of the given activity without finishing it; the blocking comes from
     * the screen's own back-key and exit handling.
     */
    public static void startToCheckActivity(Activity activity, int type, String msg) {
        Intent intent = new Intent(activity, CheckActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("msg", msg);
        activity.startActivity(intent);
    }

    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_check_activity);
        // A missing type reads as 0, which blocks.
        type = getIntent().getIntExtra("type", 0);
        String msg = getIntent().getStringExtra("msg");
        TextView msgTv = (TextView) findViewById(R.id.check_msg_tv);
        Button btn = (Button) findViewById(R.id.check_btn);
        // Falls back to a generic account-problem message when none was passed in.
        msgTv.setText(TextUtils.isEmpty(msg) ? "账号异常,暂时无法使用" : msg);
        if (type == TYPE_UPDATE) {
            btn.setText("立即更新");
        } else {
            btn.setText("退出应用");
        }
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == TYPE_UPDATE) {
                    // Starts the version check, then closes only this screen, which returns to the
                    // activity underneath.
                    DownloadService.appVersionCheck(getActivity());
                    finish();
                } else {
                    // exitApp runs first; finishAffinity then closes this activity and every
                    // activity below it in the task that shares its affinity.
                    AdHelper.getInstance(getApplicationContext()).exitApp();
                    finishAffinity();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 不能继续使用时返回键也不能回到应用
        if (keyCode == KeyEvent.KEYCODE_BACK && type != TYPE_UPDATE) {
            // Returning true consumes the back key so the default handling never runs; for
            // TYPE_UPDATE, back behaves normally.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
