/*
 * Hosts the app's main screen: a bottom tab bar that switches among four fragments, plus start-up
 * work that runs once the screen exists. onCreate builds the tabs, asks the server for a one-time
 * popup and registers for login events. It also handles any jump carried by the launch intent,
 * requests storage and phone-state permissions, and schedules version and account checks five
 * seconds later. onResume refreshes two badges: a daily marker on the first tab and an animated
 * dot over the second tab. onNewIntent lets other screens reopen this activity on a given tab.
 * onDestroy undoes the EventBus registration and animation that onCreate and onResume set up.
 */
package com.melvilia.zuan.base;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melvilia.tool.ToolData;
import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.ToolFile;
import com.melvilia.tool.Tools;
import com.melvilia.tool.configure.Constants;
import com.melvilia.tool.dialog.TextTwoDialog;
import com.melvilia.tool.download.manager.SPManager;
import com.melvilia.tool.download.service.DownloadService;
import com.melvilia.tool.download.utils.CommonUtils;
import com.melvilia.tool.download.utils.Constant;
import com.melvilia.tool.getappinfo.ToolsSystem;
import com.melvilia.tool.getmobileinfo.ToolMobile;
import com.melvilia.tool.getmobileinfo.ToolUploadBasic;
import com.melvilia.tool.gettongji.ToolTJ;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.http.ToolHttp;
import com.melvilia.tool.json.JSONUtils;
import com.melvilia.tool.stat.EventUtils;
import com.melvilia.tool.view.activity.WebViewActivity;
import com.melvilia.zuan.R;
import com.melvilia.zuan.module.me.FragmentMe;
import com.melvilia.zuan.module.me.login.login.event.LoginEvent;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.module.taskhall.FragmentTabTaskHall;
import com.melvilia.zuan.module.taskhall.advert.baoqu.BaoQuApi;
import com.melvilia.zuan.module.taskhall.advert.baoqu.BaoQuListFragment;
import com.melvilia.zuan.module.taskrecord.TaskRecordTobTabFragment;
import com.melvilia.zuan.utils.AnimatorUtils;
import com.melvilia.zuan.utils.HttpUrl;
import com.melvilia.zuan.utils.PageJumpUtils;
import com.melvilia.zuan.utils.TabEntity;
import com.melvilia.zuan.utils.ad.AdHelper;
import com.melvilia.zuan.utils.money.ToolUpdateMoney;
import com.melvilia.zuan.utils.push.PushConstants;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页
 */
public class TabHomeActivity extends FragmentActivity {
    private CommonTabLayout mBottomTabLayout;
    /**
     * Titles, both icon arrays and mFragments are parallel: index i of each is tab position i, so
     * all four must keep the same length and order.
     */
    private String[] mTitles = {"大厅", "小游戏", "参与记录", "我的"};
    private int[] mIconUnselectIds = {
            R.drawable.home, R.drawable.home_little_game_normal,
            R.drawable.home_task_list_normal, R.drawable.home_me };
    private int[] mIconSelectIds = {
            R.drawable.home_hover, R.drawable.home_little_game_sel,
            R.drawable.home_task_list_hover, R.drawable.home_me_hover};
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    /**
     * Created during construction on the main thread, so every posted Runnable runs on the UI
     * thread.
     */
    private Handler handler = new Handler();
    /**
     * Built lazily on the first positive red-dot response and then reused, so repeated onResume
     * calls never stack animators.
     */
    private ObjectAnimator animator;
    private ImageView baoquIv;
    /**
     * Updated on every tab selection so other code can read which tab is showing.
     */
    public int currentTabPosition = 0;
    private String[] permissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        ToolsSystem.changeTitleBarColor(this,
                getResources().getColor(R.color.tool_blue));
        getPopDate();
        // Cleared here and set again in onDestroy, so the flag is false exactly while this screen
        // is alive.
        PushConstants.isMainFinishing = false;
        // Must be balanced by the unregister in onDestroy; LoginEvent posts reach onMessageEvent
        // only between the two.
        EventBus.getDefault().register(this);

        PageJumpUtils.jumpByIntent(this, getIntent());
        AdHelper.getInstance(getApplicationContext()).initConfig(this);
        requestPermissions();
        // The 5000 ms delay lets the first frame and tabs appear before the version check and the
        // two account checks run; the isFinishing test skips them if the user has already left.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try{
                    if (TabHomeActivity.this == null
                            || TabHomeActivity.this.isFinishing()) {
                        return;
                    }
                    DownloadService.appVersionCheck(TabHomeActivity.this);
                    CheckActivity.checkUserIslegal(TabHomeActivity.this);
                    CheckActivity.checkIsRisk(TabHomeActivity.this);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 5000);
    }
    // 申请相关权限
    private void requestPermissions() {
        try{
            boolean cant = false;
            for (String permission : permissions) {
                // One missing permission is enough to request all three together in a single
                // dialog.
                if (ActivityCompat.checkSelfPermission(getBaseContext(),permission) != PackageManager.PERMISSION_GRANTED) {
                    cant = true;
                    break;
                }
            }
            // Request code 0 is checked in onRequestPermissionsResult. If anything is missing,
            // path setup and the upload wait for that callback.
            if (cant) {
                ActivityCompat.requestPermissions(this, permissions, 0);
            } else {
                // Both path setups run only here or in onRequestPermissionsResult, so storage
                // paths are not initialised before permission has been checked.
                Constants.initSdCardPath(getApplicationContext());
                Constant.SDCard.initSdCardPath(getApplicationContext());
                // Device info is gathered and uploaded 5 s later on both paths, keyed by the
                // current user id.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ToolUploadBasic.initDeviceInfoMap(getApplicationContext(), UserInfo.getInstance().getUid(), "", "");
                        // 上传手机信息
                        ToolMobile.uploadMobileInfoInThread(getApplicationContext(), UserInfo.getInstance().getUid());
                    }
                }, 5000);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 0, the one used by requestPermissions, is handled.
        if (requestCode != 0) {
            return;
        }
        try{
            // Only the first entry is inspected, which is READ_EXTERNAL_STORAGE given the array
            // order; if the request was cancelled and the arrays are empty, the index throws, is
            // caught, and setup below still runs.
            if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[0])) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    ToolDialog.showTwoBtnDialog(Html.fromHtml("手游赚需要存储权限，不开启，下载将无法使用！"), this, "温馨提示",
                            "确定", "取消", new ToolDialog.IDialogOkOnlickListener() {
                                @Override
                                public void onclick(View v) {
                                    // The confirm button sends the user to this app's system
                                    // settings page to grant storage by hand; cancel does nothing.
                                    CommonUtils.launchAppDetailsSettings();
                                }
                            }, new ToolDialog.IDialogOkOnlickListener() {
                                @Override
                                public void onclick(View v) {
                                }
                            });
                }
            }
        }catch (Exception e) {e.printStackTrace();
        }
        // Runs whether or not permission was granted, matching the already-granted branch in
        // requestPermissions.
        Constants.initSdCardPath(getApplicationContext());
        Constant.SDCard.initSdCardPath(getApplicationContext());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ToolUploadBasic.initDeviceInfoMap(getApplicationContext(), UserInfo.getInstance().getUid(), "", "");
                // 上传手机信息
                ToolMobile.uploadMobileInfoInThread(getApplicationContext(), UserInfo.getInstance().getUid());
            }
        }, 5000);
    }


    /**
     * 首页弹层
     */
    private void getPopDate (){
        // The request body is empty; endpoint 1006 is resolved by HttpUrl.
        HashMap<String, String> map = new HashMap<>();
        IHttpRequest mIHttpRequest = new IHttpRequest() {
            @Override
            public void onSucess(String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    boolean isok = JSONUtils.isResponseOK(response);
                    if (isok) {
                        JSONArray arr = jo.optJSONArray("list");
                        if (arr == null || arr.length() == 0) {
                            return;
                        }
                        // Only the first list entry is shown, even if the server sends several.
                        JSONObject jsonObject = (JSONObject) arr.get(0);
                        String title = jsonObject.optString("title");
                        String intro = jsonObject.optString("intro");
                        final String id = jsonObject.optString("id");
                        // The stored id defaults to "-1", so a popup is shown until its id has
                        // been saved once; a new id from the server shows again.
                        String oldId = ToolFile.getShare("TabHomeActivity.id", "-1", TabHomeActivity.this);
                        if (id.equals(oldId)){
                            return;
                        }
                        // Checked after the network reply because the activity may have closed
                        // while the request was pending, and a dialog cannot attach to a finishing
                        // activity.
                        if (isFinishing()) {
                            return;
                        }

                        TextTwoDialog.IDialogTextOnlickListener iDialogTextOnlickListener = new TextTwoDialog.IDialogTextOnlickListener() {
                            @Override
                            public void onTextclick(View v) {
                                // Saving the id here is what stops this popup from reappearing;
                                // the other callbacks do not save it, so it returns next launch.
                                ToolFile.saveShare("TabHomeActivity.id", id + "", TabHomeActivity.this);
                            }

                            @Override
                            public void onOkclick(View v) {

                            }

                            @Override
                            public void onNoclick(View v) {
                                String _url = "http://www.site.example/article/{id}.html";
                                // The article address is the template with {id} replaced by the
                                // popup's id.
                                _url = _url.replace("{id}", id);
                                WebViewActivity.launch(TabHomeActivity.this, "", _url);
                            }
                        };
                        TextTwoDialog.showTwoBtnDialog(intro, TabHomeActivity.this, title, "知道了", "查看详情", iDialogTextOnlickListener);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {

            }
        };
        ToolHttp.dopost(map, HttpUrl.getInstance().getUrl(1006), mIHttpRequest);
    }

    private void initView() {
        mBottomTabLayout = (CommonTabLayout) findViewById(R.id.bottom_tab_layout);
        baoquIv = (ImageView) findViewById(R.id.baoqu_red_iv);
        // The dot sits centred on the second of four tabs: with a 1080 px screen and 36 dp
        // converting to 108 px, leftMargin = 540 − 108 = 432.
        int width = Tools.getScreenWidth(this)/2;
        int dimen = Tools.dip2px(this, 36);
        int leftMargin = width - dimen;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) baoquIv.getLayoutParams();
        layoutParams.leftMargin = leftMargin;
        baoquIv.setLayoutParams(layoutParams);
        baoquIv.setVisibility(View.VISIBLE);
        mFragments.add(new FragmentTabTaskHall());
        mFragments.add(new BaoQuListFragment());
        mFragments.add(new TaskRecordTobTabFragment());
        mFragments.add(new FragmentMe());
        for (int i = 0; i < mTitles.length; i++) {
            mTabEntities.add(new TabEntity(mTitles[i], mIconSelectIds[i], mIconUnselectIds[i]));
        }
        // Hands fragment switching to the tab layout, which places the selected fragment in
        // R.id.fl_change.
        mBottomTabLayout.setTabData(mTabEntities, TabHomeActivity.this, R.id.fl_change, mFragments);
        mBottomTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                currentTabPosition = position;
                if (position == 0){
                    //刷新余额
                    ToolUpdateMoney.getMoney(null);
                    EventUtils.onEvent(getApplicationContext(), "main_hall");
                }else if (position == 1){
                    EventUtils.onEvent(getApplicationContext(), "main_shitu");
                }else if (position == 2){
                    EventUtils.onEvent(getApplicationContext(), "main_me");
                }

                if (position == 1) {
                    // The second tab requires a login; the check may show a login dialog instead
                    // of blocking the switch.
                    UserInfo.getInstance().isLoginWithDialog(TabHomeActivity.this);
                }
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
    }

    /**
     * Time of the last back press that showed the exit toast; 0 means none yet, so the first press
     * always shows the toast.
     */
    private long mExitTime = 0;

    @Override
    public void onBackPressed() {
        //退出
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            ToolDialog.ShowToast(getApplicationContext(),"再按一次返回键退出");
            mExitTime = System.currentTimeMillis();
        } else {
            // Lets the ad helper run its exit handling before the activity finishes.
            AdHelper.getInstance(this).exitApp();
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to every attached fragment so a fragment that started an activity
        // through this host still receives the result.
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragmentList) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //统计
        ToolTJ.doPost();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both badges are recomputed on every resume, because sign-in state and server status may
        // change while other screens are open.
        showRedCircle();
        reqBaoQuRedStatus();
    }

    private void reqBaoQuRedStatus(){
        BaoQuApi baoQuApi = new BaoQuApi();
        // A positive response shows and animates the dot; a negative response or a network error
        // cancels the animation and hides the dot.
        baoQuApi.reqRedStatus(new IHttpRequest() {
            @Override
            public void onSucess(String response) {
                try{
                    boolean isok = JSONUtils.isResponseOK(response);
                    if (isok) {
                        baoquIv.setVisibility(View.VISIBLE);
                        if (animator == null){
                            animator = AnimatorUtils.tada(baoquIv);
                            // Repeats without end, so the dot keeps moving until cancelled in the
                            // hide branches or onDestroy.
                            animator.setRepeatCount(ValueAnimator.INFINITE);
                        }
                        if (!animator.isRunning()){
                            animator.start();
                        }
                    }else {
                        if (animator != null) {
                            animator.cancel();
                        }
                        baoquIv.clearAnimation();
                        baoquIv.invalidate();
                        baoquIv.setVisibility(View.GONE);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                try{
                    if (animator != null) {
                        animator.cancel();
                    }
                    baoquIv.clearAnimation();
                    baoquIv.invalidate();
                    baoquIv.setVisibility(View.GONE);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /***
     * 设置是否显示小红点
     */
    public void showRedCircle() {
        if (mTitles == null) {
            return;
        }
        // The stored value is compared with today's date as yyyy-MM-dd text, so the first tab's
        // badge stays hidden for the rest of a day once that date is stored.
        String day = ToolData.date2Str(new Date(), "yyyy-MM-dd");
        String versionCircle = SPManager.getVersionCircle(this);
        if (day.equals(versionCircle)) {
            mBottomTabLayout.hideMsg(0);
        } else {
            // On other days the badge shows unless sign-in status is the string "0"; a null status
            // also shows it.
            if (!"0".equals(UserInfo.getInstance().getStatus_signin())) {
                mBottomTabLayout.showMsg(0, 0);
            } else {
                mBottomTabLayout.hideMsg(0);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // Stored so later getIntent calls see the newest intent rather than the one that first
            // created the activity.
            setIntent(intent);
            // Routing by type: 1 selects tab 0 and scrolls its list, 2 only scrolls (tab
            // unchanged), 3 selects tab 1, 4 selects tab 2, 5 or more does nothing, and 0 or below
            // falls back to PageJumpUtils.
            int findex = intent.getIntExtra("type", 0);
            if (findex > 0) {
                if (findex == 1) {
                    mBottomTabLayout.setCurrentTab(0);
                    try{
                        int currentTab = intent.getIntExtra("taskTab", 0);
                        // Index 0 is always the task-hall fragment given the order in initView;
                        // the cast and scroll are wrapped because the fragment may not be ready to
                        // scroll yet.
                        FragmentTabTaskHall tabHall = (FragmentTabTaskHall) mFragments.get(0);
                        tabHall.scrollToTaskFragment(currentTab);
                    }catch(Exception e) {e.printStackTrace();}
                } else if (findex == 2) {
                    try{
                        int currentTab = intent.getIntExtra("taskTab", 0);
                        FragmentTabTaskHall tabHall = (FragmentTabTaskHall) mFragments.get(0);
                        tabHall.scrollToTaskFragment(currentTab);
                    }catch(Exception e) {e.printStackTrace();}
                } else if (findex == 3) {
                    mBottomTabLayout.setCurrentTab(1);
                } else if (findex == 4) {
                    mBottomTabLayout.setCurrentTab(2);
                }
            } else {
                PageJumpUtils.jumpByIntent(this, intent);
            }
        }

    }

    /**
     * Neither saves anything nor calls super, so the activity and its fragment manager write
     * nothing into outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    public static void launch(Context context, int type) {
        Intent intent = new Intent(context, TabHomeActivity.class);
        // NEW_TASK lets callers start this screen from a non-activity context such as a service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }


    /**
     * Used with type 1 or 2 so onNewIntent scrolls the task hall to currentTab.
     */
    public static void launchHomeTaskList(Context context, int type, int currentTab) {
        Intent intent = new Intent(context, TabHomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("type", type);
        intent.putExtra("taskTab", currentTab);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Cleanup is wrapped so a failure in one step cannot stop super.onDestroy from running.
        try{
            EventBus.getDefault().unregister(this);
            if (animator != null) {
                animator.cancel();
            }
            PushConstants.isMainFinishing = true;
            ToolDialog.dismissDialog();
            TextTwoDialog.dismissDialog();
        }catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginEvent event) {
        // Only status 1 acts: ad configuration is reloaded with the logged-in state, and any jump
        // held by PageJumpUtils is carried out.
        if (event.status == 1) {
            AdHelper.getInstance(getApplicationContext()).initConfig(this);
            PageJumpUtils.jumpByUrl(this);
        }
    }
}
