/*
 * Runs the one-yuan task page. requestData posts the user's auth to one server endpoint. It uses
 * the response to enable or grey out the claim button, to set the URL behind the title bar's right
 * button, and to inflate one row per task item. Tapping the claim button on a device that passes
 * the emulator, Xposed and root checks posts to a second endpoint. Success clears the user's
 * one-yuan flag, then either jumps to a returned URL or closes the page. A row whose jump URL
 * resolves to type 17 starts WeChat authorization, and this activity itself receives the platform
 * and login callbacks, which end by reloading the list.
 */
package com.melvilia.zuan.module.taskhall.oneyuantask;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.ToolJson;
import com.melvilia.tool.Tools;
import com.melvilia.tool.configure.Constants;
import com.melvilia.tool.download.manager.TitleBarManager;
import com.melvilia.tool.download.utils.ShellUtils;
import com.melvilia.tool.encrypt.Encrpty_MD5;
import com.melvilia.tool.getmobileinfo.ToolMobile;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.tool.image.ImageLoderConfigUtils;
import com.melvilia.tool.json.DataResult;
import com.melvilia.tool.json.JSONUtils;
import com.melvilia.tool.stat.EventUtils;
import com.melvilia.tool.view.activity.WebViewActivity;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.BaseActivity;
import com.melvilia.zuan.module.me.login.login.bean.ILoginView;
import com.melvilia.zuan.module.me.login.login.bean.LoginUtils;
import com.melvilia.zuan.module.me.login.login.third.IPlatFormListener;
import com.melvilia.zuan.module.me.login.login.third.ThirdPlatform;
import com.melvilia.zuan.module.me.login.login.third.ThirdUser;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.module.taskhall.oneyuantask.entity.OneYuanItem;
import com.melvilia.zuan.utils.HttpUrl;
import com.melvilia.zuan.utils.PageJumpUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OneYuanTaskActivity extends BaseActivity implements
        IPlatFormListener,ILoginView {
    private ImageView oneYuanImg;
    private TextView commit;
    /**
     * Help URL from the last OK list response. The title bar's right button opens it in
     * WebViewActivity, and the button is hidden while it is empty or null.
     */
    private String url;
    private LinearLayout oneYuanItemsLayout;
    /**
     * Most recent list response parsed as JSON, assigned only on an OK response.
     */
    private JSONObject jsonObject;
    /**
     * Set only by bindWeChatAccount, and destroyed in each of the three platform callbacks before
     * they do anything else.
     */
    private ThirdPlatform platform;

    /**
     * No data is loaded here; onResume follows onCreate and makes the first requestData call.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.one_yuan_money_get_layout);
        initView();

    }

    /**
     * 初始化所有baseTitleBar 所有view
     */
    private void initView() {
        // The right-button listener reads url when tapped, not when built, so it always opens the
        // value from the latest successful load.
        TitleBarManager.newInstance(getActivity())
                .setTitle("")
                .setBack()
                .setStatusBarColor(R.color.red_ff5b4d)
                .setRight(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(),
                                WebViewActivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                    }

                });

        oneYuanItemsLayout = (LinearLayout) findViewById(R.id.one_yuan_items_layout);
        oneYuanImg = (ImageView) findViewById(R.id.one_yuan_img);
        commit = (TextView) findViewById(R.id.commit);
        // Sizing needs oneYuanImg, so it must come after the findViewById calls above.
        initOneYuanLayoutParams();
        // The listener given to refresh re-runs requestData, so the same request serves the first
        // load and every retry.
        refresh(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestData();
            }
        });
        commit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EventUtils.onEvent(getActivity(), "one_yuan_commit");
                // All three checks must pass to submit: an emulator, an Xposed version above 0 or
                // root permission each block it and show a toast instead.
                if (!Tools.isDeviceEmulator(getActivity())
                        && Tools.getXPosedJarInstalledVersion() <= 0
                        && !ShellUtils.checkRootPermission()) {  // 非模拟器、无Xposed、未root
                    commitOneYuanTask();
                } else {
                    ToolDialog.ShowToast(getActivity(), "设备异常，请删除root软件重启手机");
                }
            }
        });
    }

    /**
     * 加载动态一元任务列表
     *
     * @param list 数据
     */
    private void initOneYuanItemsLayout(List<OneYuanItem> list) {
        // A null or empty list returns before removeAllViews, so rows from an earlier load stay on
        // screen.
        if (list == null || list.size() <= 0) {
            return;
        }
        // The list reloads on every resume, so old rows are cleared first to avoid duplicates.
        oneYuanItemsLayout.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            final OneYuanItem oneYuanItem = list.get(i);
            // Inflating with a null parent means the row root's layout attributes from XML are not
            // applied.
            View view = (View) getLayoutInflater().inflate(
                    R.layout.one_yuan_listview_item, null);
            View completeInfoLayout = (View) view
                    .findViewById(R.id.complete_info_layout);
            ImageView iconIv = (ImageView) view.findViewById(R.id.icon_iv);
            TextView titleTv = (TextView) view.findViewById(R.id.title_tv);
            ImageView statusIv = (ImageView) view.findViewById(R.id.status_iv);
            titleTv.setText(oneYuanItem.getTitle());
            // Only status 1 counts as completed; any other value shows the not-completed image.
            if (oneYuanItem.getStatus() == 1) {// 已完成
                statusIv.setImageResource(R.drawable.one_yuan_commpetion);
            } else {
                statusIv.setImageResource(R.drawable.one_yuan_no_commplete);
            }
            ImageLoader.getInstance().displayImage(oneYuanItem.getIcon(), iconIv, ImageLoderConfigUtils.logoOptions);
            completeInfoLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 点击事件的上传
                    EventUtils.onEvent(getActivity(),
                            oneYuanItem.getClickEvent());
                    // The jump URL is mapped to a type number. Only 17 binds WeChat here; every
                    // other type goes through jumpByUrl.
                    int syzType = PageJumpUtils.getSyzTypeByUrl(oneYuanItem
                            .getJumpUrl());
                    switch (syzType) {
                        case 17:// 绑定微信
                            bindWeChatAccount();
                            break;

                        default:
                            PageJumpUtils.jumpByUrl(getActivity(),
                                    oneYuanItem.getJumpUrl());
                            break;
                    }

                }
            });
            oneYuanItemsLayout.addView(view);
        }
    }


    /**
     * 微信绑定
     */
    private void bindWeChatAccount() {
        // On the path where a user arrives, this dialog is not dismissed in this class; that path
        // hands over to LoginUtils.
        ToolDialog.showLoadingDialog(getActivity(), "正在获取授权...");
        platform = ThirdPlatform.getPlatFram(ThirdPlatform.NAME_WX);
        platform.setiPlatFormListener(this);
        // The activity is passed as the host for authorization and, on the line above, also
        // registered as the listener for its result.
        platform.doLogin(this);
        EventUtils.onEvent(getActivity(),
                "personal_info_bind_wechat");
    }

    /**
     * 启动当前页面
     *
     * @param context 上下文
     */
    public static void gotoActivity(Context context) {
        Intent intent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK lets callers start this page from a context that is not an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, OneYuanTaskActivity.class);
        context.startActivity(intent);
    }

    /**
     * 动态适配 标题+进度的布局大小
     */
    public void initOneYuanLayoutParams() {
        int width = ToolMobile.getScreenWidth(getActivity());
        ViewGroup.LayoutParams params = oneYuanImg.getLayoutParams();
        // Fixed 18:7 ratio to screen width; for example, a width of 1080 gives a height of 1080 *
        // 7 / 18 = 420.
        params.height = width * 7 / 18;// 高为默认参数 7/18
        params.width = width;
        oneYuanImg.setLayoutParams(params);

    }

    /**
     * 获取一元任务列表
     **/
    public void requestData() {
        // Shows loading and hides any old error page before sending; both callbacks below hide
        // loading again.
        showOrHideErrorPage(View.GONE);
        showOrHideLoadPage(View.VISIBLE);
        Map<String, String> params = new HashMap<String, String>();
        params.put("auth", UserInfo.getInstance().getAuth());
        params.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);
        ToolHttp.dopost(params,
                HttpUrl.getInstance().getUrl(1098),
                new IHttpRequest() {
                    @Override
                    public void onSucess(String response) {
                        showOrHideLoadPage(View.GONE);
                        if (JSONUtils.isResponseOK(response)) {
                            showOrHideErrorPage(View.GONE);
                            jsonObject = ToolJson.formatJSONObject(response);
                            url = jsonObject.optString("url");
                            // Only exchangeStatus 0 makes the button claimable; any other value
                            // greys it out and disables it.
                            if (jsonObject.optInt("exchangeStatus") == 0) {// 领取按钮
                                commit.setBackgroundResource(R.drawable.tool_pressbg_blue_bluedark);
                                commit.setTextColor(getResources().getColor(
                                        R.color.white));
                                commit.setEnabled(true);
                            } else {
                                commit.setBackgroundResource(R.drawable.btn_6_gray);
                                commit.setTextColor(getResources().getColor(
                                        R.color.tool_black_light));
                                commit.setEnabled(false);
                            }
                            // The same response is parsed a second time, with Gson, to get the
                            // typed item list from DataResult.
                            Gson gson = new Gson();
                            DataResult<List<OneYuanItem>> dataResult = gson
                                    .fromJson(response,
                                            new TypeToken<DataResult<List<OneYuanItem>>>() {
                                            }.getType());
                            List<OneYuanItem> list = dataResult.getData();
                            initOneYuanItemsLayout(list);
                        } else {
                            showOrHideErrorPage(View.VISIBLE);
                            ToolDialog.ShowToast(getActivity(),
                                    ToolJson.getResponseMessage(response));
                        }
                        // This runs for failed responses too; url then keeps the value from an
                        // earlier load, so the right button can stay visible.
                        if (TextUtils.isEmpty(url)) {
                            TitleBarManager.newInstance(getActivity()).setRightVisible(View.GONE);
                        } else {
                            TitleBarManager.newInstance(getActivity()).setRightVisible(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        showOrHideErrorPage(View.VISIBLE);
                        showOrHideLoadPage(View.GONE);
                        // On a network error the right button is hidden whatever url holds.
                        TitleBarManager.newInstance(getActivity()).setRightVisible(View.GONE);
                    }
                });

    }

    /**
     * 提交一元任务
     **/
    private void commitOneYuanTask() {
        // Submission reaches the server only through the device check in the click listener.
        commit();
    }

    /**
     * 提交一元任务并处理结果
     **/
    private void commit() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("auth", UserInfo.getInstance().getAuth());
        params.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);
        // Unlike requestData, this overload also receives the activity as its first argument.
        ToolHttp.dopost(
                this,
                params,
                HttpUrl.getInstance().getUrl(1079),
                new IHttpRequest() {
                    @Override
                    public void onSucess(String response) {
                        if (ToolJson.isResponseOK(response)) {
                            // Clears the one-yuan flag on the shared UserInfo once the server
                            // accepts the claim.
                            UserInfo.getInstance()
                                    .setIsOneYuan(0);
                            JSONObject jsonObject = JSONUtils
                                    .formatJSONObject(response);
                            commit.setText(jsonObject.optString("wordText"));
                            // 任务提交成功后， 跳转
                            String jumpUrl = jsonObject.optString("jumpUrl");// 跳转url  为空则退出页面
                            if (!TextUtils.isEmpty(jumpUrl)) {
                                PageJumpUtils.jumpByUrl(getActivity(),
                                        jumpUrl);
                            } else {
                                finish();
                            }
                        }
                        // The server message is toasted for OK and failed responses alike.
                        ToolDialog.ShowToast(getActivity(),
                                ToolJson.getResponseMessage(response));
                    }

                    @Override
                    public void onError(String error) {
                        ToolDialog.ShowToast(getActivity(), error);
                    }
                });
    }

    @Override
    public void onSucessLogin(ThirdUser userinfo) {
        // The platform is released before the user is checked, so it is freed on both branches.
        if (platform != null) {
            platform.destoryPlatform();
        }
        if (userinfo == null) {
            ToolDialog.dismissDialog();
            ToolDialog.ShowToast(this, "绑定失败！");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("auth", UserInfo.getInstance().getAuth());
        params.put("userid", userinfo.userid);
        params.put("nickname", userinfo.nickname);
        params.put("avatar", userinfo.avatar);
        params.put("gender", userinfo.gender);
        params.put("appid", "2");
        params.put("logintype", ThirdPlatform.TYPE_WX);
        // userkey is the MD5 of userid followed by TYPE_WX, the same login type sent above.
        params.put("userkey",
                Encrpty_MD5.getMd5(userinfo.userid + ThirdPlatform.TYPE_WX));
        params.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);
        // The activity acts as the login view, so the outcome comes back through onLoiginEroor or
        // onSucessDoFinish.
        LoginUtils.doLogin(this, params, this, ThirdPlatform.TYPE_WX);
    }

    @Override
    public void onCancleLogin() {
        if (platform != null) {
            platform.destoryPlatform();
        }
        ToolDialog.dismissDialog();
        ToolDialog.ShowToast(getApplicationContext(), "取消绑定");
    }



    @Override
    public void onError() {
        if (platform != null) {
            platform.destoryPlatform();
        }
        ToolDialog.dismissDialog();
        ToolDialog.ShowToast(getApplicationContext(), "绑定失败");
    }

    /**
     * Reloading on each resume refreshes the list and button after returning from jump pages, the
     * web page or WeChat authorization.
     */
    @Override
    protected void onResume() {
        super.onResume();
        requestData();
    }

    @Override
    public void onLoiginEroor(String code, String errmsg) {
        ToolDialog.ShowToast(getApplicationContext(), errmsg);
    }

    @Override
    public void onLoginSucess(){

    }
    @Override
    public void onSucessDoFinish() {
        // Skips the reload once the activity is finishing; otherwise requestData is posted to the
        // UI thread because it updates views.
        if (getActivity() != null && !getActivity().isFinishing()){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    requestData();
                }
            });
        }
    }
}
