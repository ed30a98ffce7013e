/*
 * Hosts the cmgame SDK game view with a draggable overlay that runs a per-game countdown of
 * required play seconds, fetched from the server, and lets the player claim a red bag by tapping
 * the overlay. onCreate builds the overlay and registers the activity as the SDK's click,
 * play-time and ad callback before any game starts. gameClickCallback resets the counters and
 * starts a one-second ticker. The ticker counts down only while isClickLittleGame is true, which
 * screen touches set and a delayed handler message clears. Played seconds are uploaded in batches
 * of 30 during play, and the remainder is uploaded in gamePlayTimeCallback when the game exits.
 */
package com.melvilia.zuan.module.taskhall.advert.baoqu;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cmcm.cmgame.CmGameSdk;
import com.cmcm.cmgame.GameView;
import com.cmcm.cmgame.IAppCallback;
import com.cmcm.cmgame.IGameAdCallback;
import com.cmcm.cmgame.IGamePlayTimeCallback;
import com.cmcm.cmgame.view.CmGameTopView;
import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.Tools;
import com.melvilia.tool.download.manager.TitleBarManager;
import com.melvilia.tool.http.IHttpRequest;
import com.melvilia.tool.json.JSONUtils;
import com.melvilia.zuan.R;
import com.melvilia.zuan.base.AppMelvilia;
import com.melvilia.zuan.base.BaseActivity;
import com.melvilia.zuan.utils.DateFormatUtils;
import com.melvilia.zuan.utils.TimeCountHelper;

import java.util.Random;

/**
 * The activity itself is the SDK callback target for game clicks, play time and ad actions;
 * onDestroy unregisters all three along with the overlay.
 */
public class BaoQuListActivity extends BaseActivity implements IAppCallback, IGamePlayTimeCallback, IGameAdCallback {

    /**
     * Seconds still required, loaded from the server's difftime. Each active tick decrements it,
     * and it keeps falling below zero while the player stays active; any value of zero or less
     * hides the countdown.
     */
    private int playTime = 0;
    /**
     * Starting value of the countdown, used as the progress divisor; the tick skips the progress
     * update when it is 0.
     */
    private int totalTime = 1;
    /**
     * Set by any ad action and cleared by a touch, a new game or a game exit; while it is true,
     * the inactivity toast is not shown.
     */
    private boolean isLookAd;
    /**
     * Sent with the red bag request. It becomes 1 after an ad action of 2 and is never reset in
     * this class.
     */
    private int isClickAd;
    /**
     * Game id from the launching intent. When it is non-empty, the activity closes as soon as the
     * game exits.
     */
    private String mGameId;
    /**
     * Game the countdown and uploads refer to; both the click callback and the ad callback
     * overwrite it.
     */
    private String currentGameId;

    private ProgressBar progressBar;
    private TextView leftTimeTv;
    /**
     * Activity gate for the countdown. A screen touch or dismissing the time dialog sets it true;
     * it goes false when the time dialog opens or 3 to 7 seconds after the last touch.
     */
    private boolean isClickLittleGame = false;

    /**
     * Seconds counted since the last upload; it stays between 0 and 30.
     */
    private int playTotalTime = 0;
    private ImageView lightIv;
    private TimeCountHelper timeCountHelper;
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Message 1 is the inactivity timeout posted by onScreenTouch; it pauses the countdown
            // until the next touch.
            if (msg.what == 1) {
                isClickLittleGame = false;
                if (!isLookAd && playTime > 0) {
                    ToolDialog.ShowToast(getApplicationContext(), "请继续试玩小游戏");
                }
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baoqu_little_game_layout);
        TitleBarManager.newInstance(this).setBack()
                .setTitle("小游戏")
                .setStatusBarColor();

        findViewById(R.id.open_red_rule_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new BaoQuRuleDialog(getActivity()).show();
            }
        });

        timeCountHelper = new TimeCountHelper();
        // The dialog finishes the activity only when its button is pressed, so the setup below
        // still runs on old devices.
        if (Build.VERSION.SDK_INT < 21) {
            ToolDialog.showOneBtnDialog("不支持低版本，仅支持android 5.0或以上版本!", this, "知道了", new ToolDialog.IDialogOkOnlickListener() {
                @Override
                public void onclick(View view) {
                    finish();
                }
            });
        }

        GameView mGameView = (GameView) this.findViewById(R.id.gameView);
        /**
         * 加载CmGame
         */
        mGameView.inflate(this);
        //初始化Sdk
        CmGameSdk.initCmGameAccount();

        /**
         * 设置游戏点击事件接口
         */
        CmGameSdk.setGameClickCallback(this);
        /**
         * 设置游戏前后台游戏游玩时间回调
         */
        CmGameSdk.setGamePlayTimeCallback( this);
        CmGameSdk.setGameAdCallback(this);

        //插入自定义顶层view
        this.initMoveViewSwitch();

        // A direct launch with a game id starts the game immediately and runs the same
        // reset-and-count path that a game picked in the SDK list would trigger.
        mGameId = getIntent().getStringExtra("gameId");
        if (!TextUtils.isEmpty(mGameId)) {
            CmGameSdk.startH5Game(mGameId);
            gameClickCallback("", mGameId);
        }
    }

    /**------------------------------------回调函数-----------------------------------------------*/
    @Override
    public void gameClickCallback(String gameName, String gameId) {
        // reqLeftTime is issued before playTime is reset to 0, and its asynchronous response
        // overwrites playTime and totalTime when it arrives. Until then, the ticks see zero.
        Log.d("cmgamesdk_Main2Activity", gameId + "----" + gameName);
        currentGameId = gameId;
        reqLeftTime(currentGameId);
        playTime = 0;
        playTotalTime = 0;
        isLookAd = false;
        if (leftTimeTv != null) {
            leftTimeTv.setText(DateFormatUtils.secondToTime(playTime));
            progressBar.setProgress(100);
        }
        // The tick ignores its second argument and works only from the fields, so an inactive tick
        // freezes the countdown without losing time.
        timeCountHelper.startCount(true, new TimeCountHelper.OnTimerCallback() {
            @Override
            public void onTimerCallback(int second) {
                if (isClickLittleGame) {
                    playTime--;
                    if (playTime >= 0) {
                        if (baoQuTimeDialog != null) {
                            baoQuTimeDialog.setTimeText(playTime);
                        }
                        if (progressBar != null) {
                            progressBar.setVisibility(View.VISIBLE);
                            if (totalTime > 0) {
                                // Example: totalTime 120 and playTime 90 give p = 30 / 120 * 100 =
                                // 25, so the bar shows 75 and drains from 100 to 0 as the
                                // countdown runs.
                                int p = (int) ((totalTime - playTime) * 1.0d / totalTime * 100);
                                progressBar.setProgress(100 - p);
                            }
                            leftTimeTv.setVisibility(View.VISIBLE);
                            leftTimeTv.setText(DateFormatUtils.secondToTime(playTime));
                        }

                        // Each counting tick stops and hides the spinning light. Only the tick
                        // that lands exactly on 0 starts it again, and later ticks take the branch
                        // that leaves it alone, so it keeps spinning until openRedbag stops it.
                        relaserAnimator(animation);
                        lightIv.clearAnimation();
                        lightIv.invalidate();
                        lightIv.setVisibility(View.INVISIBLE);
                        // Only ticks that leave playTime at 0 or above are counted. For example,
                        // going from 1 to 0 counts, but going from 0 to -1 does not, so time after
                        // the countdown ends is never uploaded.
                        playTotalTime++;
                        if (playTime == 0) {
                            lightIv.setVisibility(View.VISIBLE);
                            // The animator is created once and reused by later rounds.
                            if (animation == null) {
                                animation = getAnimatorRotateAchievements(lightIv);
                            }
                            if (!animation.isRunning()) {
                                animation.start();
                            }
                        }
                        // Play time is reported in 30-second batches. Seconds short of a full
                        // batch are sent when the game closes.
                        if (playTotalTime == 30) {
                            playTotalTime = 0;
                            reqUploadTime(currentGameId, 30, null);
                        }
                    } else {
                        leftTimeTv.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                    }
                } else {
                    // While the player is inactive, only the visibility is refreshed and playTime
                    // stays untouched.
                    if (playTime > 0) {
                        leftTimeTv.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                    } else {
                        leftTimeTv.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                    }
                }

            }
        });
    }

    /**
     * Only a response that JSONUtils accepts as OK updates the countdown. Setting totalTime equal
     * to playTime restarts the progress bar at full, and errors are shown as a toast.
     */
    private void reqLeftTime(String gameId) {
        BaoQuApi baoQuApi = new BaoQuApi();
        baoQuApi.reqLeftTime(gameId, new IHttpRequest() {
            @Override
            public void onSucess(String result) {
                if (JSONUtils.isResponseOK(result)) {
                    playTime = JSONUtils.formatJSONObjectWithData(result).optInt("difftime");
                    totalTime = playTime;
                    if (leftTimeTv != null) {
                        leftTimeTv.setText(DateFormatUtils.secondToTime(playTime));
                    }

                }

                Log.i("json", "result xxxx = " + result);
            }

            @Override
            public void onError(String error) {
                ToolDialog.ShowToast(getApplicationContext(), error);
            }
        });
    }

    /**
     * Forwards the outcome to an optional callback. Both callers here pass null, so upload results
     * are only logged.
     */
    private void reqUploadTime(String gameId, int time, IHttpRequest iHttpRequest) {
        Log.i("json", "开始上传时间" + time);
        BaoQuApi baoQuApi = new BaoQuApi();
        baoQuApi.reqUploadPlayTime(gameId, time, new IHttpRequest() {
            @Override
            public void onSucess(String result) {
                Log.i("json", "开始上传时间 返回" + result);
                if (iHttpRequest != null) {
                    iHttpRequest.onSucess(result);
                }
            }

            @Override
            public void onError(String error) {
                Log.i("json", "开始上传时间 返回" + error);
                if (iHttpRequest != null) {
                    iHttpRequest.onError(error);
                }
            }
        });
    }

    /**
     * Holds the most recent time dialog so the ticker can update its text while it is open.
     */
    private BaoQuTimeDialog baoQuTimeDialog;

    /**
     * Every success response first re-fetches the remaining time if the countdown has finished,
     * which starts a new round, and then picks a dialog by status. The request carries isClickAd.
     */
    private void openRedbag(String gameId) {
        BaoQuApi baoQuApi = new BaoQuApi();
        baoQuApi.reqOpenRedBag(gameId, isClickAd, new IHttpRequest() {
            @Override
            public void onSucess(String result) {
                if (playTime <= 0) {
                    reqLeftTime(gameId);
                }

                Log.i("json", "result xxxx" + result);
                String status = JSONUtils.getStatus(result);
                if (JSONUtils.isResponseOK(result)) {
                    try {
                        // MediaPlayer.create returns null when it fails, and the resulting
                        // exception is caught here, so a sound failure never blocks the dialog.
                        // The player releases itself when playback completes.
                        MediaPlayer mp = MediaPlayer.create(getActivity(), R.raw.sound);
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer player) {
                                player.release();
                            }
                        });
                        mp.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String data = JSONUtils.formatJSONObjectWithData(result).optString("award");
                    // Result dialogs are shown on whichever activity AppMelvilia.currentActivity
                    // holds, not necessarily this one.
                    BaoQuRedSuccessDialog baoQuRedSuccessDialog = new BaoQuRedSuccessDialog(AppMelvilia.currentActivity);
                    baoQuRedSuccessDialog.setMoney(Tools.getDefartMoney(data) + "元");
                    baoQuRedSuccessDialog.show();
                } else if ("5".equals(status)) {
                    new BaoQuRedFailDialog(AppMelvilia.currentActivity).show();
                } else if ("4".equals(status) || "6".equals(status) || "1".equals(status)) {//游戏时间不够
                    // 倒计时的Dialog
                    baoQuTimeDialog = new BaoQuTimeDialog(AppMelvilia.currentActivity);
                    // The countdown stays paused while this dialog is open and resumes as active
                    // once the dialog is dismissed.
                    baoQuTimeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            isClickLittleGame = true;
                        }
                    });
                    baoQuTimeDialog.show();
                    // A countdown that has gone negative is shown as 0.
                    baoQuTimeDialog.setTimeText(playTime >= 0 ? playTime : 0);
                    isClickLittleGame = false;
                } else {
                    ToolDialog.ShowToast(getApplicationContext(), JSONUtils.getMessage(result));
                }
                // After any success response, the light is stopped and hidden whichever dialog was
                // shown.
                relaserAnimator(animation);
                lightIv.clearAnimation();
                lightIv.invalidate();
                lightIv.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onError(String error) {
                ToolDialog.ShowToast(getApplicationContext(), error);
            }
        });
    }

    /**
     * Runs when a game exits. It stops the ticker and flushes seconds short of a batch; for
     * example, 75 counted seconds give two 30-second uploads from the ticker and 15 here. When the
     * activity was launched with a game id, it then closes.
     */
    @Override
    public void gamePlayTimeCallback(String gameName, int playTimeInSeconds) {
        Log.d("cmgamesdk_Main2Activity", "play game ：" + gameName + "playTimeInSeconds : " + playTimeInSeconds);
        if (timeCountHelper != null) {
            timeCountHelper.shutdown();
        }
        if (playTotalTime > 0) {
            reqUploadTime(currentGameId, playTotalTime, null);
            playTotalTime = 0;
        }
        isLookAd = false;
        if (!TextUtils.isEmpty(mGameId)) {
            finish();
        }
    }

    @Override
    public void onGameAdAction(String gameId, int adType, int adAction) {
        currentGameId = gameId;
        Log.d("cmgamesdk_Main2Activity", "onGameAdAction gameId: " + gameId + " adType: " + adType + " adAction: " + adAction);
        if (adAction == 2) {
            isClickAd = 1;
        }
        isLookAd = true;
    }


    /**------------------------------------生命周期函数-----------------------------------------------*/
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The ticker and any pending inactivity message are stopped here, and the SDK callbacks
        // and overlay are cleared, so none of them fire into a destroyed activity.
        if (timeCountHelper != null) {
            timeCountHelper.shutdown();
        }
        handler.removeCallbacksAndMessages(null);

        CmGameSdk.removeGameClickCallback();
        CmGameSdk.setMoveView(null);
        CmGameSdk.removeGamePlayTimeCallback();
        CmGameSdk.removeGameAdCallback();
    }

    /**------------------------------------顶层View相关-----------------------------------------------*/
    /* 插入自定义顶层view初始化入口 */
    private void initMoveViewSwitch() {
        this.initMoveView();
    }

    private void initMoveView() {
        // 新建自定义顶层view
        View test_move_view = LayoutInflater.from(this).inflate(R.layout.test_move_layout, null);
        //注册点击事件
        CmGameTopView moveView = new CmGameTopView(test_move_view,
                new CmGameTopView.CmViewClickCallback() {
                    @Override
                    public void onClick(View v) {
                        // The red bag request goes out on every tap, even mid-countdown, and the
                        // server status decides the dialog. The toast appears only when time
                        // remains and the player is inactive.
                        openRedbag(currentGameId);
                        if (!isClickLittleGame && playTime > 0) {
                            ToolDialog.ShowToast(getApplicationContext(), "请开始试玩小游戏");
                        }
                    }
                }
        );
        // The ticker and openRedbag use these views, so the overlay must be built before a game
        // starts, as onCreate does.
        progressBar = test_move_view.findViewById(R.id.progressBar);
        leftTimeTv = test_move_view.findViewById(R.id.left_time);
        lightIv = test_move_view.findViewById(R.id.light_iv);

        //设置初始位置
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Starts at the bottom-end corner, 10dp from the right and 150dp from the bottom; dragging
        // is enabled below.
        params.gravity = Gravity.BOTTOM | Gravity.END;
        params.rightMargin = Tools.dip2px(this, 10);
        params.bottomMargin = Tools.dip2px(this, 150);
        moveView.setLayoutParams(params);

        //设置是否可以拖拽
        moveView.setMoveEnable(true);
        //设置游戏显示时候一起显示
        moveView.setNeedShowAfterGameShow(true);
        //设置屏幕事件回调
        moveView.setScreenCallback(new CmGameTopView.ScreenEventCallback() {

            @Override
            public void onViewVisible() {
            }

            @Override
            public void onDrag(MotionEvent event) {
                Log.d("cmgamesdk_Main2Activity", "控件拖拽：" + event.getAction() + ":" + event.getX() + "," + event.getY());
            }

            @Override
            public void onScreenTouch(MotionEvent event) {
                Log.d("cmgamesdk_Main2Activity", "屏幕点击：" + event.getAction() + ":" + event.getX() + "," + event.getY());
                // Each touch marks the player active, clears the ad flag and reschedules the
                // timeout. nextInt(5) + 3 gives 3 to 7 seconds, for example 0 → 3 s and 4 → 7 s,
                // and removeMessages keeps only the latest touch's timeout pending.
                isClickLittleGame = true;
                isLookAd = false;
                handler.removeMessages(1);
                int time = new Random().nextInt(5) + 3;
                handler.sendEmptyMessageDelayed(1, time * 1000);
            }
        });

        //添加到CmGameSdk
        CmGameSdk.setMoveView(moveView);
    }

    private ObjectAnimator animation;

    /**
     * Spins the target once every 2000 ms at constant speed, and a repeat count of -1 makes it
     * repeat without end. Ending at 359 rather than 360 avoids drawing the same angle twice where
     * the loop wraps around.
     */
    public ObjectAnimator getAnimatorRotateAchievements(ImageView target) {
        ObjectAnimator animObj = ObjectAnimator
                .ofFloat(target, "rotation", 0f, 359f);
        animObj.setInterpolator(new LinearInterpolator());
        animObj.setDuration(2000);
        animObj.setRepeatCount(-1);
        return animObj;
    }

    /**
     * Cancels the animator only if it is running; a null animator is ignored and exceptions are
     * printed.
     */
    public void relaserAnimator(ObjectAnimator anim) {
        try {
            if (anim != null && anim.isRunning()) {
                anim.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this be called with a non-activity context. The gameId extra
     * makes onCreate start that game directly.
     */
    public static void launch(Context context, String gameId) {
        Intent i = new Intent(context, BaoQuListActivity.class);
        i.putExtra("gameId", gameId);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
}
