/*
 * Settings screen for the download tool: it loads each stored preference from SPManager into its
 * row, then attaches listeners that write changes back. A version check runs silently on create
 * and again, with a dialog or toast, when the user taps the version row; both paths end in
 * showUpdateLayout, which sets the red-circle badge and the status label. Switches for push
 * messages and animation also notify one static listener shared by all instances. The
 * no-root-install switch is gated by isLeGameHelper so that onResume can resync it with the
 * accessibility state without relaunching the settings flow.
 */
package com.melvilia.tool.download.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melvilia.tool.MelviliaTool;
import com.melvilia.tool.R;
import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.ToolFile;
import com.melvilia.tool.ToolShareParference;
import com.melvilia.tool.configure.Constants;
import com.melvilia.tool.download.DownloadManager;
import com.melvilia.tool.download.base.BaseActivity;
import com.melvilia.tool.download.manager.SPManager;
import com.melvilia.tool.download.manager.TitleBarManager;
import com.melvilia.tool.download.mode.UpdateInfo;
import com.melvilia.tool.download.service.DownloadService;
import com.melvilia.tool.download.utils.CommonUtils;
import com.melvilia.tool.getappinfo.ToolsSystem;
import com.melvilia.tool.getmobileinfo.ToolMobile;
import com.melvilia.tool.share.ToolShare;
import com.melvilia.tool.share.ToolShare.ItemShare;
import com.melvilia.tool.view.activity.WebViewActivity;
import com.melvilia.tool.view.switchbutton.SwitchButton;

import java.io.File;

/**
 * Registered as the click listener only for the time-clock row; every other row uses its own
 * anonymous listener.
 */
public class SettingActivity extends BaseActivity implements android.view.View.OnClickListener {

    /**
     * Message codes for the handler; they drive the same badge/label visibility pair that
     * showUpdateLayout sets.
     */
    public static final int CHECK_VERSION_SUCCESS = 2;
    public static final int CHECK_VERSION_FAIL = 3;
    private View checkVersionLayout;
    private TextView maxNum;
    private SwitchButton deleteApkCheckBox;
    private SwitchButton pushMessageCheckBox;
    private SwitchButton wifiCheckBox;
    private SwitchButton installTipsCheckBox;
    private SwitchButton noRootInstallCheckBox;
    private View aboutLayout;
    /**
     * Choices for the max-num dialog, kept as strings because SPManager stores and compares the
     * value as text.
     */
    private String[] nums = {"1", "2", "3"};
    private View feedbackLayout;
    private Dialog dialogCreate;
    private TextView checkVersionRedCircle;
    private View maxNumLayout;
    private TextView alreadyLastVersion;
    private View shareLayout;
    private String loginresult;
    private View timeClockLayout;
    private TextView text_clock;
    /**
     * The index in this array is the stored time-clock type: type "0" shows the first entry and
     * "1" the second.
     */
    private String[] time_clock_types = new String[]{"" +
            "方式一（系统兼容模式）", "方式二（辅助模式）"};
    /**
     * Shows the badge and hides the latest-version label on success, and does the reverse on
     * failure.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == CHECK_VERSION_SUCCESS) {
                checkVersionRedCircle.setVisibility(View.VISIBLE);
                alreadyLastVersion.setVisibility(View.GONE);
            } else if (msg.what == CHECK_VERSION_FAIL) {
                checkVersionRedCircle.setVisibility(View.GONE);
                alreadyLastVersion.setVisibility(View.VISIBLE);
            }
        }
    };
    private SwitchButton chatMessageCheckBox;
    private SwitchButton close_anim_checkbox;
    private View testNetworkLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A non-empty value here changes onBackPressed so that it returns RESULT_OK to the
            // caller.
            loginresult = extras.getString("loginresult");
        }
        initView();
        ToolsSystem.changeTitleBarColor(this, getResources().getColor(R.color.tool_blue));
        // Silent check: only the badge and label change, with no dialog or toast.
        appVersionCheck(false);
    }

    private void initView() {
        TitleBarManager.newInstance(getActivity()).setBack().setTitle("设置");
        timeClockLayout = findViewById(R.id.layout_time_clock);
        text_clock = (TextView) findViewById(R.id.text_clock);
        checkVersionLayout = findViewById(R.id.check_vesion_layout);
        feedbackLayout = findViewById(R.id.feedback_layout);
        shareLayout = findViewById(R.id.share_friend_layout);
        maxNumLayout = findViewById(R.id.max_num_layout);
        maxNum = (TextView) findViewById(R.id.max_num);
        alreadyLastVersion = (TextView) findViewById(R.id.already_last_version);
        checkVersionRedCircle = (TextView) findViewById(R.id.check_version_red_circle);
        deleteApkCheckBox = (SwitchButton) findViewById(R.id.delete_apk_checkbox);
        pushMessageCheckBox = (SwitchButton) findViewById(R.id.push_message_checkbox);
        wifiCheckBox = (SwitchButton) findViewById(R.id.wifi_checkbox);
        installTipsCheckBox = (SwitchButton) findViewById(R.id.install_tips_checkbox);
        noRootInstallCheckBox = (SwitchButton) findViewById(R.id.no_root_install_checkbox);
        close_anim_checkbox = (SwitchButton) findViewById(R.id.close_anim_checkbox);
        chatMessageCheckBox = (SwitchButton) findViewById(R.id.chat_message_checkbox);
        testNetworkLayout = findViewById(R.id.test_network_layout);
        aboutLayout = findViewById(R.id.about_layout);

        // The stored values are applied before any listener is attached, so loading them does not
        // write them back. The no-root switch is left alone here; onResume sets it.
        maxNum.setText(SPManager.getMaxNum(getActivity()));
        deleteApkCheckBox.setChecked(SPManager.isDeleteApk(getActivity()));
        pushMessageCheckBox.setChecked(SPManager.isPushMessage(getActivity()));
        close_anim_checkbox.setChecked(SPManager.isShowAnim(getActivity()));
        wifiCheckBox.setChecked(SPManager.is3GNetWarning(getActivity()));
        installTipsCheckBox.setChecked(SPManager.isInstallTips(getActivity()));
        chatMessageCheckBox.setChecked(SPManager.isChatMessageTips(getActivity()));

        // Parses the stored type string back into an array index, the inverse of the position + ""
        // written in onClick.
        text_clock.setText("" + time_clock_types[Integer.valueOf(SPManager.getTimeClockType(getApplicationContext()))]);

        timeClockLayout.setOnClickListener(this);
        timeClockLayout.setVisibility(View.VISIBLE);
        checkVersionLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabled until showUpdateLayout re-enables it, so repeated taps cannot start
                // overlapping requests.
                checkVersionLayout.setEnabled(false);
                appVersionCheck(true);
            }
        });
        feedbackLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startFeedbackActivity(getActivity());
            }
        });
        shareLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ItemShare itemShare = new ItemShare();
                // The stored avatar is used as the share logo only when it is non-empty; otherwise
                // ItemShare keeps its own default.
                String logo = ToolFile.getShare("avatar", "", getApplicationContext(), ToolShareParference.SHARE_FILE_NAME_LOGIN);
                if (!TextUtils.isEmpty(logo)) {
                    itemShare.url_logo = logo;
                }
                new ToolShare(SettingActivity.this, itemShare).showAsDropDown();
            }
        });
        maxNumLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMaxNumDialog();
            }
        });
        deleteApkCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPManager.setDeleteApk(getActivity(), isChecked);
            }
        });
        pushMessageCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPManager.setPushMessage(getActivity(), isChecked);
                // The shared static listener gets the switch view itself, so a receiver can tell
                // which setting changed by the view it is passed.
                if (SettingActivity.onClickListener != null) {
                    SettingActivity.onClickListener.onClick(buttonView);
                }

            }
        });
        close_anim_checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPManager.setShowAnim(getActivity(), isChecked);
                if (SettingActivity.onClickListener != null) {
                    SettingActivity.onClickListener.onClick(buttonView);
                }
            }
        });
        wifiCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPManager.set3GNetWarning(getActivity(), isChecked);
            }
        });
        installTipsCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPManager.setInstallTips(getActivity(), isChecked);
            }
        });
        noRootInstallCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // While true, the change came from the delayed resync in onResume, not from the
                // user, so no action is taken.
                if (!isLeGameHelper) {
                    if (isChecked) {
                        // With the accessibility service off, turning the switch on opens the
                        // system accessibility settings, records auto-install as wanted and opens
                        // the helper screen. When the user returns, onResume rechecks the service
                        // and turns the switch back off if it is still disabled.
                        if (!CommonUtils.isAccessibilitySettingsOn(getApplicationContext())) {
                            try {
                                Intent intent = new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
                                startActivity(intent);
                                SPManager.setAutoInstall(getActivity(), true);
                                showLeGameHelperDialog();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            showToast("助手智能安装已经开启");
                        }
                    } else {
                        // Turning the switch off only clears the stored flag; the accessibility
                        // service itself is not touched.
                        SPManager.setAutoInstall(getActivity(), false);
                    }
                }
            }
        });
        aboutLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutActivity.launch(getActivity());
            }
        });
        chatMessageCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPManager.setChatMessageTips(getActivity(), isChecked);
            }
        });
        findViewById(R.id.user_service_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.launch(getActivity(), "用户服务协议", "http://api.app.example/help/user_agreement.html");
            }
        });
        findViewById(R.id.user_private_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.launch(getActivity(), "用户隐私协议", "http://api.app.example/help/privacy_agreement.html");
            }
        });

        testNetworkLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Explicit component in another package, so this row works only when that app and
                // activity are present.
                ComponentName componentName = new ComponentName("com.melvilia.zuan", "com.melvilia.zuan.module.me.login.TestNetworkActivity");
                Intent mIntent = new Intent();
                mIntent.setComponent(componentName);
                startActivity(mIntent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (TextUtils.isEmpty(loginresult)) {
            finish();
        } else {
            // -1 is Activity.RESULT_OK.
            setResult(-1);
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private boolean isLeGameHelper;

    @Override
    protected void onResume() {
        super.onResume();
        // Raised before the delayed sync so that the setChecked calls below do not run the switch
        // listener's settings flow.
        isLeGameHelper = true;
        // The 300 ms delay lets the accessibility state settle after returning from system
        // settings. The switch shows the stored auto-install flag only when the service is on;
        // otherwise it is forced off, whatever is stored.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (CommonUtils.isAccessibilitySettingsOn(getApplicationContext())) {
                    noRootInstallCheckBox.setChecked(SPManager.isAutoInstall(getActivity()));
                } else {
                    noRootInstallCheckBox.setChecked(false);
                }
                // Cleared only after the resync, so user changes are handled again from this point
                // on.
                isLeGameHelper = false;
            }
        }, 300);
    }

    private void showLeGameHelperDialog() {
        Intent intent = new Intent(getActivity(), LeGameHelperActiviy.class);
        startActivity(intent);
    }

    private void showMaxNumDialog() {
        // dialogCreate is a field so the item listener can dismiss the dialog it belongs to. Each
        // call builds a new dialog.
        View view = LayoutInflater.from(this).inflate(R.layout.setting_max_num_listview_layout, null);
        ListView listView = (ListView) view.findViewById(R.id.listview);
        listView.setAdapter(new CommonAdapter(nums));
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Position maps directly to the value, so tapping the second row stores "2".
                SPManager.setMaxNum(getActivity(), nums[position]);
                maxNum.setText(nums[position]);
                dialogCreate.dismiss();
            }
        });
        dialogCreate = new Dialog(getActivity(), R.style.Theme_ToolCustomDialog);
        // -2 is WRAP_CONTENT for both width and height.
        dialogCreate.setContentView(view, new LinearLayout.LayoutParams(-2, -2));
        dialogCreate.show();
    }

    /**
     * Inner class so that getView can reach the activity and the current SPManager value.
     */
    class CommonAdapter extends BaseAdapter {

        private String[] nums;

        public CommonAdapter(String[] nums) {
            this.nums = nums;
        }

        @Override
        public int getCount() {
            return nums.length;
        }

        @Override
        public Object getItem(int position) {
            return nums[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.setting_max_num_listview_item, null);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.text1);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
            textView.setText(nums[position]);
            // Reads the stored value for every row, so the checked icon follows the latest saved
            // choice each time the list is drawn.
            if (SPManager.getMaxNum(getActivity()).equals(nums[position])) {
                imageView.setBackgroundResource(R.drawable.icon_dialog_select);
            } else {
                imageView.setBackgroundResource(R.drawable.icon_dialog_normal);
            }
            return convertView;
        }
    }

    @Override
    public void onClick(View v) {

        // Only the time-clock row is routed here; other ids fall through and do nothing.
        if (v.getId() == R.id.layout_time_clock) {
            ToolDialog.showSelectDialog(time_clock_types, this, new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Saved as a string index, which initView parses back with Integer.valueOf.
                    SPManager.setTimeClockType(getActivity(), position + "");
                    text_clock.setText(time_clock_types[position]);
                }
            });
        }

    }

    /**
     * isShowDialog is true only for user-started checks; the callback passes it on to
     * showUpdateLayout.
     */
    private void appVersionCheck(final boolean isShowDialog) {
        DownloadService.requestUpdateVersion(this, new DownloadService.OnUpdateListener<UpdateInfo>() {
            @Override
            public void onUpdateListener(UpdateInfo t) {
                showUpdateLayout(t, isShowDialog);
            }
        });
    }

    private void showUpdateLayout(UpdateInfo updateInfo, boolean isShowDialog) {
        // Re-enables the row disabled by its click handler, on every status including failure.
        checkVersionLayout.setEnabled(true);
        // Status 1 means an update exists, status 0 means the app is current, and any other value
        // is treated as a failed request.
        if (updateInfo.getUpdateStatus() == 1) {
            showAlreadyLastVersion(View.GONE);
            showCheckVersionRedCircle(View.VISIBLE);
            // If the APK for the new version name is already downloaded, the latest-version label
            // is reused with upgrade-without-download text and shown next to the badge.
            File file = new File(DownloadManager.getMelviliaFullName(getActivity(), updateInfo.getVersionName(), ".apk"));
            if (file.exists()) {
                alreadyLastVersion.setText("免流量升级");
                showAlreadyLastVersion(View.VISIBLE);
            }
            if (isShowDialog) {
                // The update info is stored in DownloadService before the dialog opens.
                DownloadService.setUpdateInfo(updateInfo);
                ToolDialog.showAppVersionCheckDialog(getActivity(), updateInfo);
            }
        } else if (updateInfo.getUpdateStatus() == 0) {
            if (isShowDialog) {
                ToolDialog.ShowToast(getActivity(), "已经是最新版本");
            }
            showAlreadyLastVersion(View.VISIBLE);
            showCheckVersionRedCircle(View.GONE);
        } else {
            if (isShowDialog) {
                ToolDialog.ShowToast(getActivity(), "网络请求失败，请稍后再试");
            }
            // On failure both the badge and the label are hidden, and the silent check gives no
            // other sign.
            showCheckVersionRedCircle(View.GONE);
            showAlreadyLastVersion(View.GONE);
        }
    }

    /**
     * Static, so one listener is shared by every SettingActivity and stays set until
     * setOnClickListener replaces it.
     */
    private static OnClickListener onClickListener;

    private void showCheckVersionRedCircle(int visible) {
        checkVersionRedCircle.setVisibility(visible);
    }

    private void showAlreadyLastVersion(int visibility) {
        alreadyLastVersion.setVisibility(visibility);
    }

    /**
     * 启动反馈界面
     */
    public static void startFeedbackActivity(Activity activity) {
        try {
            // The feedback URL is a template: each bracketed placeholder such as [packname] is
            // replaced with the matching value, for example the package name. Any exception is
            // caught and printed, so the feedback page is simply not opened.
            String baseUrl = MelviliaTool.BASE_URL_API + Constants.FEEDBACK_URL;  //获取BaseUrl
            // The channel comes from a meta-data key in the manifest; it is "" when the package
            // lookup fails.
            String url = baseUrl.replace("[packname]", "" + activity.getPackageName()).replace("[vercode]", "" + getVersionCode(activity)).
                    replace("[imei]", "" + ToolMobile.getIMEI(activity)).replace("[channel]", "" + getMetaValue(activity, "BaiduMobAd_CHANNEL"))
                    .replace("[uid]", ToolFile.getShare("uid", "", activity, ToolShareParference.SHARE_FILE_NAME_LOGIN));
            Intent intent = new Intent();
            intent.putExtra("title", "我要反馈");
            intent.putExtra("url", url);
            intent.setClass(activity, WebViewActivity.class);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取AndroidManifest.xml中Application节点下meta-data的属性
     */
    public static String getMetaValue(Context context, String key) {
        try {
            // Reads the application node's meta-data bundle through GET_META_DATA.
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            return applicationInfo.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            // Only a missing package is caught; the result is then an empty string.
            return "";
        }
    }

    /**
     * 获取当前app VersionCode
     */
    public static int getVersionCode(Context context) {
        // Stays 0 when the package lookup fails, so 0 means the version is unknown.
        int versionCode = 0;
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Sets the shared static listener for the push and animation switches; passing null stops the
     * notifications.
     */
    public static void setOnClickListener(OnClickListener onClickListener) {
        SettingActivity.onClickListener = onClickListener;
    }
}
