/*
 * Decides at start-up between a first-run path and a returning-user path, and both end by
 * forwarding the current intent to TabHomeActivity and finishing. On first launch, a
 * shared-preference flag read as "true" leads it to ask for storage, phone-state and location
 * permissions, store the flag as "false", and show a guide pager with two buttons. One button
 * starts a third-party login that runs through the ThirdPlatform callbacks into LoginUtils; the
 * other starts a quick visitor registration. On later launches it shows splash images and then
 * either fetches a splash ad or waits one second. The canJump flag, shared by next(), onPause()
 * and onResume(), holds back the jump after an ad closes until the screen is in the foreground.
 */
package com.melvilia.zuan.base;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.ToolFile;
import com.melvilia.tool.ToolsApp;
import com.melvilia.tool.configure.Constants;
import com.melvilia.tool.download.DownloadManager;
import com.melvilia.tool.encrypt.Encrpty_MD5;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.share.ShareUtils;
import com.melvilia.tool.view.viewpager.ZoomOutPageTransformer;
import com.melvilia.zuan.R;
import com.melvilia.zuan.module.me.login.login.bean.ILoginView;
import com.melvilia.zuan.module.me.login.login.bean.LoginUtils;
import com.melvilia.zuan.module.me.login.login.third.IPlatFormListener;
import com.melvilia.zuan.module.me.login.login.third.ThirdPlatform;
import com.melvilia.zuan.module.me.login.login.third.ThirdUser;
import com.melvilia.zuan.module.me.login.utils.QuickRegisterUtils;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.melvilia.zuan.utils.AnimatorUtils;
import com.melvilia.zuan.utils.ad.TencentAdManager;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The login-error and login-success callbacks are left empty, so leaving this screen after a
 * third-party login happens through onSucessDoFinish.
 */
public class LauncherActivity extends BaseActivity implements
        IPlatFormListener, ILoginView {


    @Override
    public void onLoiginEroor(String msg, String logintype) {

    }

    @Override
    public void onLoginSucess() {
    }


    /**
     * Created while the activity is constructed, so its tasks (the one-second jump and the 300 ms
     * animation start) run on the main thread; onDestroy clears them so none fire after the
     * activity is gone.
     */
    private Handler handler = new Handler();

    private ViewPager viewPager;

    private PagerAdapter adapter;
    ObjectAnimator animator;
    /**
     * Read once in onCreate; besides choosing the branch, it makes onKeyDown consume Back for the
     * whole life of the first-run guide.
     */
    boolean isFirstLauncher = false;
    /**
     * Starts false, becomes true in onResume or when next() is first called, and is cleared in
     * onPause.
     */
    public boolean canJump = false;

    private ThirdPlatform platform;
    /**
     * Stays "0" unless wxLogin replaces it with ThirdPlatform.TYPE_WX; onSucessLogin sends it as
     * "logintype" and folds it into "userkey".
     */
    private String loginType = "0";

    private ImageView wechatIv;
    private ImageView visitorIv;
    private ImageView textView1;
    private ImageView splashHolder;
    private ImageView appLogo;
    private View visitorWechatLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-root instance started by a MAIN/LAUNCHER intent means the app's task is already
        // running, so finishing here brings the user back to that task instead of replaying the
        // splash flow.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
        // Window features must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        UserInfo.getInstance().setIschangeMoney(true);
        setContentView(R.layout.launcher_activity);
        // The flag is stored as text, and the default "true" sends a fresh install with no stored
        // value into the first-run branch; Boolean.valueOf turns any other stored text into false.
        isFirstLauncher = Boolean.valueOf(ToolFile.getShare("isFirstLauncher", "true", getApplicationContext()));
        if (isFirstLauncher) {//第一次打开应用
            requestPermissions();
            // Saved before the user answers the permission prompt, so the guide is shown only once
            // even if the app is killed part-way through it.
            ToolFile.saveShare("isFirstLauncher", "false", getApplicationContext());//存入状态文件 下次不是第一次打开应用
            initViewPager();
        } else {//不是第一次打开应用
            initLauncher();
        }
        ShareUtils.getShare();
        DownloadManager.deleteExistSyzApk(this);
    }

    private String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Requests the whole array if any single permission is missing, using request code 0;
     * onRequestPermissionsResult takes no action on the answer, and every exception is caught and
     * only printed.
     */
    private void requestPermissions() {
        try {
            boolean isRequest = false;
            for (int i = 0; i < permissions.length; i++) {
                if (ActivityCompat.checkSelfPermission(getBaseContext(), permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    isRequest = true;
                    break;
                }
            }
            if (isRequest) {
                ActivityCompat.requestPermissions(getActivity(), permissions, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //==========================腾讯平台
    private ViewGroup container;
    /**
     * Filled with whole seconds in onADTick.
     */
    private static final String SKIP_TEXT = "点击跳过 %d";

    private void initLauncher() {
        textView1 = (ImageView) findViewById(R.id.textView1);
        textView1.setVisibility(View.GONE);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setVisibility(View.GONE);
        splashHolder = (ImageView) findViewById(R.id.splash_holder);
        appLogo = (ImageView) findViewById(R.id.app_logo);
        splashHolder.setImageResource(R.drawable.splash1);
        appLogo.setImageResource(R.drawable.splash2);
        appLogo.setVisibility(View.VISIBLE);
        splashHolder.setVisibility(View.VISIBLE);
        // When the ad manager's isKpMoreThanLimitNum check returns true, a splash ad is fetched;
        // otherwise the splash images stay for 1000 ms before the jump.
        if (TencentAdManager.getInstance().isKpMoreThanLimitNum(getActivity())) {
            initAdLayout();
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startToHomeTabActivity();
                }
            }, 1000);
        }
    }

    private static final long MIN_WAIT_TIME = 1000;

    /**
     * Each ad outcome leads to the home screen: tapping skip and onNoAD jump at once, while
     * onADDismissed goes through next() so the jump waits for the foreground.
     */
    private void initAdLayout() {
        container = (ViewGroup) findViewById(R.id.splash_container);
        skipView = (TextView) findViewById(R.id.skip_view);
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startToHomeTabActivity();
            }
        });
        TencentAdManager.getInstance().fetchSplashAD(getActivity(), container, skipView, new SplashADListener() {
            @Override
            public void onADDismissed() {
                next();
            }

            @Override
            public void onNoAD(AdError adError) {
                Log.i("json", "广告:" + "onNoAD");
                startToHomeTabActivity();
            }

            @Override
            public void onADPresent() {
                skipView.setVisibility(View.VISIBLE);
                splashHolder.setVisibility(View.GONE);
                // Runs only when an ad is actually shown, and records the showing through the ad
                // manager.
                TencentAdManager.getInstance().saveKpAlreadyLookNum(getActivity());
            }

            @Override
            public void onADClicked() {
            }

            @Override
            public void onADTick(long l) {
                // The float division keeps the fraction before rounding, so l = 4600 gives 4.6 and
                // shows 5, and l = 400 gives 0.4 and shows 0; Math.round(float) returns an int,
                // which matches %d.
                skipView.setText(String.format(SKIP_TEXT, Math.round(l / 1000f)));
            }

            @Override
            public void onADExposure() {
            }
        });
    }

    /**
     * Reuses the incoming intent, including its extras, retargeted to TabHomeActivity, and
     * finishes so Back does not return here.
     */
    private void startToHomeTabActivity() {
        Intent intent = getIntent();
        intent.setClass(getActivity(), TabHomeActivity.class);
        startActivity(intent);
        finish();
    }

    private TextView skipView;

    // 广告关闭后，仅在页面处于前台时才跳转
    private void next() {
        if (canJump) {
            startToHomeTabActivity();
        } else {
            canJump = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag here makes an ad dismissal that arrives in the background defer its
        // jump.
        canJump = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume canJump is still false, so this only acts when a dismissal came in
        // while paused.
        if (canJump) {
            next();
        }
        canJump = true;
    }

    //==========================腾讯平台

    private void initViewPager() {
        visitorWechatLayout = findViewById(R.id.visitor_wechat_layout);
        textView1 = (ImageView) findViewById(R.id.textView1);
        wechatIv = (ImageView) findViewById(R.id.wechat_login_iv);
        visitorIv = (ImageView) findViewById(R.id.visitor_login_iv);
        textView1.setVisibility(View.GONE);
        visitorWechatLayout.setVisibility(View.VISIBLE);
        wechatIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wxLogin();
            }
        });
        visitorIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                quickLogin();
            }
        });
        intListView();
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        adapter = new MyAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new MyChangeListener());
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        // intListView adds exactly one page, so this branch runs. textView1 gets an endlessly
        // repeating tada animation after 300 ms, and the animation is kept in a field so onDestroy
        // can cancel it.
        if (listViews.size() == 1) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animator = AnimatorUtils.tada(textView1);
                    animator.setRepeatCount(ObjectAnimator.INFINITE);
                    animator.start();
                }
            }, 300);
        } else {
            textView1.setVisibility(View.GONE);
        }
    }

    private void quickLogin() {
        // Disabled to block repeat taps while registration runs, and re-enabled on error. Both
        // outcomes still go to TabHomeActivity, starting it before the dialog is dismissed.
        visitorIv.setEnabled(false);
        ToolDialog.showLoadingDialog(LauncherActivity.this, "正在初始化数据...");
        QuickRegisterUtils.quickRegister(getApplicationContext(), new IHttpRequest() {
            @Override
            public void onSucess(String string) {
                startToHomeTabActivity();
                ToolDialog.dismissDialog();
            }

            @Override
            public void onError(String string) {
                visitorIv.setEnabled(true);
                startToHomeTabActivity();
                ToolDialog.dismissDialog();
            }
        });
    }

    private void wxLogin() {
        // Stops with a toast unless the package named here is installed, before any dialog or
        // platform object is created.
        boolean isInstallWX = ToolsApp.isInstall(getApplicationContext(), "com.tencent.mm");
        if (!isInstallWX) {
            ToolDialog.ShowToast(getApplicationContext(), "没有安装微信，不能使用微信登录");
            return;
        }
        ToolDialog.showLoadingDialog(getActivity(), "正在转入第三方登录...");
        // Set before the platform login starts, so onSucessLogin hashes and sends the matching
        // type.
        loginType = ThirdPlatform.TYPE_WX;
        platform = ThirdPlatform.getPlatFram(ThirdPlatform.NAME_WX);
        platform.setiPlatFormListener(this);
        platform.doLogin(this);
    }


    @Override
    public void onSucessDoFinish() {
        if (getActivity() == null) return;
        // runOnUiThread runs the jump at once when already on the main thread, and otherwise posts
        // it there.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startToHomeTabActivity();
            }
        });
    }

    @Override
    public void onSucessLogin(ThirdUser user) {
        // The platform object is released first in the success, cancel and error callbacks alike.
        if (platform != null) platform.destoryPlatform();
        if (user == null) {
            ToolDialog.dismissDialog();
            ToolDialog.ShowToast(getActivity(), "登录失败！");
            return;
        }
        Log.i("json", "wxuserid = " + user.userid);
        // The server request carries the profile fields, a fixed appid "2", the login type, and an
        // RSA marker from Constants. userkey is the MD5 of userid followed directly by loginType,
        // with no separator.
        HashMap params = new HashMap<>();
        params.put("userid", user.userid);
        params.put("nickname", user.nickname);
        params.put("avatar", user.avatar);
        params.put("gender", user.gender);
        params.put("appid", "2");
        params.put("logintype", loginType);
        params.put("userkey", Encrpty_MD5.getMd5(user.userid + loginType));
        params.put(Constants.ENCRYPT, Constants.ENCRYPT_RSA);
        LoginUtils.doLogin(getActivity(), params, this, loginType);
    }

    @Override
    public void onCancleLogin() {
        if (platform != null) platform.destoryPlatform();
        ToolDialog.dismissDialog();
        ToolDialog.ShowToast(getApplicationContext(), "取消登录");
    }

    @Override
    public void onError() {
        if (platform != null) platform.destoryPlatform();
        ToolDialog.dismissDialog();
        ToolDialog.ShowToast(getApplicationContext(), "登录失败");
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private ArrayList<View> listViews = new ArrayList<>();// 需要滑动的图片
    private ArrayList<ImageView> listPoints = new ArrayList<>();

    /**
     * Only one drawable is listed, so listRes.size() > 1 is false, no indicator dots are built,
     * and listPoints stays empty. With two or more drawables, each dot gets 12 px on each side,
     * which puts 24 px between neighbours; the params passed to addView replace the 20x20 set
     * earlier.
     */
    private void intListView() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.viewGroup);
        ArrayList<Integer> listRes = new ArrayList<>();
        listRes.add(R.drawable.launcher_6);
        for (int i = 0; i < listRes.size(); i++) {
            View view = LayoutInflater.from(getApplicationContext()).inflate(
                    R.layout.tool_dialog_imageshow, null);
            ImageView imageView = (ImageView) view
                    .findViewById(R.id.imageView1);
            imageView.setImageResource(listRes.get(i));
            // The ImageView is stored rather than the inflated root, so it still has that root as
            // its parent; instantiateItem detaches it before adding it to the pager.
            listViews.add(imageView);
            if (listRes.size() > 1) {
                ImageView point = new ImageView(this);// 小圆点
                point.setLayoutParams(new android.view.ViewGroup.LayoutParams(
                        20, 20));
                point.setScaleType(ScaleType.CENTER);
                listPoints.add(point);
                if (i == 0) {// 进入应用时，默认设置第一个点进入时为选中状态
                    point.setImageResource(R.drawable.splash_page_indicator_focused);
                } else {
                    point.setImageResource(R.drawable.splash_page_indicator);
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        new android.view.ViewGroup.LayoutParams(
                                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                                android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
                params.leftMargin = 12;// 代表没一个圆点之间的间距
                params.rightMargin = 12;
                layout.addView(point, params);
            }
        }
    }

    public class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return listViews.size();
        }

        @Override
        public void destroyItem(View container, int position, Object object) {

        }

        @Override
        public Object instantiateItem(View pager, int position) {
            // getCount equals the list size, so the modulo leaves the position unchanged. A view
            // with no parent is inserted at child index 0; a view that still has a parent is
            // removed from it first and then appended.
            int index = position % listViews.size();
            View v = listViews.get(index);
            if (v.getParent() == null) {
                ((ViewPager) pager).addView(v, 0);
            } else {
                ((ViewGroup) v.getParent()).removeView(listViews.get(index));
                ((ViewPager) pager).addView(v);
            }
            return v;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    public class MyChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Highlights the dot at the selected index and shows textView1 only on the last page;
            // for example, with three dots, position 2 is the last index, so textView1 becomes
            // visible.
            int index = position % listPoints.size();
            for (int i = 0; i < listPoints.size(); i++) {
                ImageView imageView = listPoints.get(i);
                if (i == index) {
                    imageView.setImageResource(R.drawable.splash_page_indicator_focused);
                } else {
                    imageView.setImageResource(R.drawable.splash_page_indicator);
                }
            }
            if (index == listPoints.size() - 1) {
                textView1.setVisibility(View.VISIBLE);
            } else {
                textView1.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the first-run guide is up, Back and Home key events are consumed so the guide
        // cannot be closed by key.
        if (isFirstLauncher && (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes startToHomeTabActivity forward the newest intent.
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message on this handler.
        handler.removeCallbacksAndMessages(null);
        if (animator != null) {
            animator.cancel();
        }
        super.onDestroy();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets any caller start this screen, and onCreate's task-root check
     * then decides whether it stays.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, LauncherActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
