/*
 * Hosts a mini-game hall in a fragment and rewards play time with red packets. One second after
 * the view is built, it inflates the game SDK's game view. It then registers itself for
 * game-click, play-time and ad callbacks and installs a draggable floating view whose click asks
 * the server to open a red packet. A game click fetches the seconds still required from the server
 * and starts a per-second timer. The timer counts those seconds down only while the player keeps
 * touching the screen, updates the floating progress bar and uploads played seconds in batches.
 * The fields playTime, isClickLittleGame and isLookAd link the timer, the touch handler, the
 * Handler message and the dialog callbacks.
 */
package com.melvilia.zuan.module.taskhall.advert.baoqu;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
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
import com.melvilia.zuan.base.BaseFragment;
import com.melvilia.zuan.utils.DateFormatUtils;
import com.melvilia.zuan.utils.TimeCountHelper;

import org.json.JSONObject;

import java.util.Random;

public class BaoQuListFragment extends BaseFragment implements
        IAppCallback, IGamePlayTimeCallback, IGameAdCallback {

    private BaoQuTimeDialog baoQuTimeDialog;
    /**
     * Set to 1 when the SDK reports ad action 2, then sent with every later red-packet request;
     * nothing in this class sets it back to 0.
     */
    private int isClickAd;  //1 是点击     0：默认
    /**
     * Seconds still required before a red packet can be opened, loaded from the server's
     * "difftime" and decremented on each active timer tick; it can go negative, which hides the
     * countdown UI.
     */
    private int playTime = 0;

    private ProgressBar progressBar;
    private TextView leftTimeTv;

    private TimeCountHelper timeCountHelper;
    private String mGameId;
    private ImageView lightIv;
    /**
     * Starting value of playTime from the last server response, used as the progress denominator;
     * it starts at 1, and the progress update is skipped when it is 0 or less.
     */
    private int totalTime = 1;

    /**
     * True while the player counts as active: set by a screen touch, cleared by Handler message 1
     * three to seven seconds later, and forced false while the time dialog is showing.
     */
    private boolean isClickLittleGame = false;
    /**
     * Seconds counted since the last upload; reset after each 30-second batch and when the game
     * closes.
     */
    private int playTotalTime = 0;
    /**
     * Set by any ad action; it suppresses the "keep playing" reminder that message 1 would
     * otherwise show.
     */
    private boolean isLookAd;
    /**
     * Id of the game last clicked or last reporting an ad action; every server request uses it.
     */
    private String currentGameId;
    private View root;

    /**
     * Reuses one root view across view recreations, so initView and the SDK registration run only
     * on first inflation; the root is detached from any old parent because a view can have only
     * one parent.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (root == null) {
            root = inflater.inflate(R.layout.baoqu_little_game_layout, container, false);
            initView(root);
        }
        ViewGroup parent = (ViewGroup) root.getParent();
        if (parent != null) {
            parent.removeView(root);
        }
        return root;
    }

    /**
     * The floating view, and with it progressBar, leftTimeTv and lightIv, is built only inside the
     * delayed runnable, so those fields stay null for the first second.
     */
    private void initView(final View root) {
        TitleBarManager.newInstance(getActivity())
                .setRootView(root)
                .setTitle("小游戏")
                .setStatusBarColor();
        TextView openRedRuleTv = root.findViewById(R.id.open_red_rule_tv);
        openRedRuleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaoQuRuleDialog baoQuRedFailDialog = new BaoQuRuleDialog(getActivity());
                baoQuRedFailDialog.show();
            }
        });
        timeCountHelper = new TimeCountHelper();
        // Posted through the fragment's handler, so onDestroy's removeCallbacksAndMessages drops
        // it if the fragment dies within that second.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                GameView gameView = root.findViewById(R.id.gameView);
                gameView.inflate(getActivity());
                CmGameSdk.initCmGameAccount();

                /////////////// 大厅事件监听 ///////////////
                CmGameSdk.setGameClickCallback(BaoQuListFragment.this);
                CmGameSdk.setGamePlayTimeCallback(BaoQuListFragment.this);
                CmGameSdk.setGameAdCallback(BaoQuListFragment.this);
                initMoveViewSwitch();
            }
        }, 1000);
    }

    @Override
    public void gameClickCallback(String gameName, String gameId) {
        // Below Android 5.0 only a notice is shown and no timer starts.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            ToolDialog.showOneBtnDialog("不支持低版本，仅支持android 5.0或以上版本!", getActivity(), "知道了", new ToolDialog.IDialogOkOnlickListener() {
                @Override
                public void onclick(View v) {
                }
            });
            return;
        }
        Log.d("cmgamesdk_Main2Activity", gameId + "----" + gameName);
        currentGameId = gameId;
        // The request is asynchronous, so playTime is 0 until the answer arrives. An active tick
        // in that gap drives it to -1, and the else branch hides the bar.
        reqLeftTime(currentGameId);
        playTime = 0;
        playTotalTime = 0;
        isLookAd = false;
        if (leftTimeTv != null) {
            leftTimeTv.setText(DateFormatUtils.secondToTime(playTime));
            // The bar starts full for each newly clicked game.
            progressBar.setProgress(100);
        }
        timeCountHelper.startCount(true, new TimeCountHelper.OnTimerCallback() {
            @Override
            public void onTimerCallback(int second) {
                // Ticks count only while the player is active and no time dialog is open.
                if (isClickLittleGame) {
                    playTime--;
                    if (playTime >= 0) {
                        if (baoQuTimeDialog != null) {
                            baoQuTimeDialog.setTimeText(playTime);
                        }
                        if (progressBar != null) {
                            progressBar.setVisibility(View.VISIBLE);
                            if (totalTime > 0) {
                                // Example: totalTime 120, playTime 90 gives currentProgress 30,
                                // 30/120*100 = 25, so the bar shows 75 and empties as the required
                                // time is used.
                                double currentProgress = totalTime - playTime;
                                progressBar.setProgress(100 - (int) (currentProgress * 1.0 / totalTime * 100));
                            }
                            leftTimeTv.setVisibility(View.VISIBLE);
                            leftTimeTv.setText(DateFormatUtils.secondToTime(playTime));
                        }
                        // Each counted tick stops and hides the light, and it restarts only when
                        // playTime hits exactly 0. Later ticks take the else branch, so the light
                        // keeps spinning until openRedbag stops it.
                        relaserAnimator(animation);
                        lightIv.clearAnimation();
                        lightIv.invalidate();
                        lightIv.setVisibility(View.INVISIBLE);
                        // Counted only in this branch, so seconds after playTime has passed 0 are
                        // not uploaded.
                        playTotalTime++;
                        if (playTime == 0) {
                            lightIv.setVisibility(View.VISIBLE);
                            if (animation == null) {
                                animation = getAnimatorRotateAchievements(lightIv);
                            }
                            if (!animation.isRunning()) {
                                animation.start();
                            }
                        }
                        // Played seconds go to the server in 30-second batches. A remainder under
                        // 30 is sent when the game closes.
                        if (playTotalTime == 30) {
                            playTotalTime = 0;
                            reqUploadTime(currentGameId, 30, null);
                        }
                    } else {
                        leftTimeTv.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                    }
                } else {
                    // Inactive tick: the countdown is frozen, and visibility only reflects whether
                    // required time remains.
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
     * On an OK response it sets both playTime and totalTime from "difftime", which refills the
     * bar. A non-OK response leaves them unchanged, and an error only shows a toast.
     */
    private void reqLeftTime(String cpaId) {
        BaoQuApi baoQuApi = new BaoQuApi();
        baoQuApi.reqLeftTime(cpaId, new IHttpRequest() {
            @Override
            public void onSucess(String result) {
                if (JSONUtils.isResponseOK(result)) {
                    JSONObject dataResult = JSONUtils.formatJSONObjectWithData(result);
                    playTime = dataResult.optInt("difftime");
                    totalTime = playTime;
                    if (leftTimeTv != null) {
                        leftTimeTv.setText(DateFormatUtils.secondToTime(playTime));
                    }
                }
                Log.i("json", "result xxxx = " + result);
            }

            @Override
            public void onError(String error) {
                ToolDialog.ShowToast(getActivity(), error);
            }
        });
    }

    /**
     * The optional callback receives the raw result or error; when it is null, the outcome is only
     * logged.
     */
    private void reqUploadTime(String cpaId, int time, final IHttpRequest iHttpRequest) {
        Log.i("json", "开始上传时间" + time);
        BaoQuApi baoQuApi = new BaoQuApi();
        baoQuApi.reqUploadPlayTime(cpaId, time, new IHttpRequest() {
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
     * Sends the game id and the ad-click flag. On an OK status it plays a sound and shows the
     * award. Status "5" shows the fail dialog, "4", "6" and "1" show the remaining-time dialog,
     * and any other status shows the server's message as a toast. Every success callback ends by
     * stopping the light.
     */
    private void openRedbag(final String cpaId) {
        BaoQuApi baoQuApi = new BaoQuApi();
        baoQuApi.reqOpenRedBag(cpaId, isClickAd, new IHttpRequest() {
            @Override
            public void onSucess(String result) {
                // Once the required time is used up, the remaining time is refreshed whatever the
                // outcome of this request.
                if (playTime <= 0) {
                    reqLeftTime(cpaId);
                }
                Log.i("json", "result xxxx" + result);
                String errno = JSONUtils.getStatus(result);
                if (JSONUtils.isResponseOK(result)) {
                    try {
                        // The player releases itself on completion; a failure here is caught and
                        // logged, so the award dialog still shows.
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
                    JSONObject dataResult = JSONUtils.formatJSONObjectWithData(result);
                    String redCount = dataResult.optString("award");
                    BaoQuRedSuccessDialog baoQuRedSuccessDialog = new BaoQuRedSuccessDialog(AppMelvilia.currentActivity);
                    baoQuRedSuccessDialog.setMoney(Tools.getDefartMoney(redCount) + "元");
                    baoQuRedSuccessDialog.show();

                } else {
                    if ("5".equals(errno)) {
                        BaoQuRedFailDialog baoQuRedFailDialog = new BaoQuRedFailDialog(AppMelvilia.currentActivity);
                        baoQuRedFailDialog.show();
                    } else if ("4".equals(errno) || "6".equals(errno) || "1".equals(errno)) {
                        // Kept in a field so each timer tick can update its text. Counting pauses
                        // while it is open, because isClickLittleGame is cleared after show, and
                        // resumes when it is dismissed.
                        baoQuTimeDialog = new BaoQuTimeDialog(AppMelvilia.currentActivity);
                        baoQuTimeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                isClickLittleGame = true;
                            }
                        });
                        baoQuTimeDialog.show();
                        // Negative remaining time is shown as 0.
                        baoQuTimeDialog.setTimeText(playTime < 0 ? 0 : playTime);
                        isClickLittleGame = false;
                    } else {
                        ToolDialog.ShowToast(getActivity(), JSONUtils.getMessage(result));
                    }
                }
                relaserAnimator(animation);
                lightIv.clearAnimation();
                lightIv.invalidate();
                lightIv.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onError(String error) {
                ToolDialog.ShowToast(getActivity(), error);
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Message 1 arrives 3 to 7 seconds after the latest screen touch and marks the player idle,
     * which freezes the countdown. Unless an ad was seen, a reminder toast appears while time
     * remains.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                isClickLittleGame = false;
                if (!isLookAd) {
                    if (playTime > 0) {
                        ToolDialog.ShowToast(getActivity(), "请继续试玩小游戏");
                    }
                }
            }
            return false;
        }
    });


    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Stops the timer and sends the seconds played since the last batch. The next game click
     * starts it again.
     */
    @Override
    public void gamePlayTimeCallback(String gameName, int playTimeInSeconds) {
        Log.d("cmgamesdk_Main2Activity", "play game ：" + gameName + "playTimeInSeconds : " + playTimeInSeconds);
        if (timeCountHelper != null) {
            timeCountHelper.shutdown();
        }
        // The SDK's playTimeInSeconds is only logged; the upload uses this fragment's own count of
        // seconds since the last batch.
        if (playTotalTime > 0) {
            reqUploadTime(currentGameId, playTotalTime, null);
            playTotalTime = 0;
        }
        isLookAd = false;
    }

    /**
     * Ad action 2 marks the ad as clicked for later red-packet requests. Any action sets isLookAd,
     * which silences the idle reminder until the next touch or game close.
     */
    @Override
    public void onGameAdAction(String gameId, int adType, int adAction) {
        currentGameId = gameId;
        Log.d("cmgamesdk_Main2Activity", "onGameAdAction gameId: " + gameId + " adType: " + adType + " adAction: " + adAction);
        if (adAction == 2) {
            isClickAd = 1;
        }
        isLookAd = true;
    }

    /**
     * Stops the timer, drops the pending idle message and the delayed init runnable, then
     * unregisters every SDK callback and the floating view.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (timeCountHelper != null) {
            timeCountHelper.shutdown();
        }
        handler.removeCallbacksAndMessages(null);

        ////// 注销大厅游戏事件监听 ///////
        CmGameSdk.removeGameClickCallback();
        CmGameSdk.setMoveView(null);
        CmGameSdk.removeGamePlayTimeCallback();
        CmGameSdk.removeGameAdCallback();
    }

    private void initMoveViewSwitch() {
        initMoveView();
    }

    /**
     * A click on the floating view always requests a red packet for the current game, and also
     * prompts the player to start playing if they are idle and time remains.
     */
    private void initMoveView() {
        //打开红包操作
        LayoutInflater inflater = LayoutInflater.from(getActivity());//加载浮动View的布局文件
        View moveView = inflater.inflate(R.layout.test_move_layout, null);
        CmGameTopView CmGameTopView = new CmGameTopView(moveView, new CmGameTopView.CmViewClickCallback() {
            @Override
            public void onClick(View view) {
                openRedbag(currentGameId);
                if (!isClickLittleGame) {
                    if (playTime > 0) {
                        ToolDialog.ShowToast(getActivity(), "请开始试玩小游戏");
                    }
                }
            }
        });

        // These are the only assignments of these fields.
        progressBar = moveView.findViewById(R.id.progressBar);
        leftTimeTv = moveView.findViewById(R.id.left_time);
        lightIv = moveView.findViewById(R.id.light_iv);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Placed at the bottom-end corner, 10dp from the right and 150dp from the bottom.
        layoutParams.gravity = Gravity.BOTTOM | Gravity.END;
        layoutParams.rightMargin = Tools.dip2px(getActivity(), 10);
        layoutParams.bottomMargin = Tools.dip2px(getActivity(), 150);

        CmGameTopView.setLayoutParams(layoutParams);    //设置控件位置和尺寸

        CmGameTopView.setMoveEnable(true);          //是否允许移动
        CmGameTopView.setNeedShowAfterGameShow(true);   //游戏界面显示后是否显示移动控件
        //事件监听，现在可以获取到屏幕点击事件
        CmGameTopView.setScreenCallback(new CmGameTopView.ScreenEventCallback() {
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
                // Each touch marks the player active and restarts the idle timeout.
                isClickLittleGame = true;
                isLookAd = false;
                handler.removeMessages(1);
                // nextInt(5) yields 0 to 4, so the idle message fires 3 to 7 seconds after the
                // touch.
                int randomNum = 3 + new Random().nextInt(5 - 0);
                handler.sendEmptyMessageDelayed(1, randomNum * 1000);
            }
        });
        CmGameSdk.setMoveView(CmGameTopView);
    }

    //传入需要旋转的ImageView
    public ObjectAnimator getAnimatorRotateAchievements(ImageView imageView) {
        ObjectAnimator rotation = ObjectAnimator.ofFloat(imageView, "rotation", 0f, 359f);
        rotation.setInterpolator(new LinearInterpolator());
        //动画执行时间
        rotation.setDuration(2000);
        //无限旋转
        rotation.setRepeatCount(ObjectAnimator.INFINITE);
        return rotation;
    }

    //属性动画
    private ObjectAnimator animation;

    //释放动画
    public void relaserAnimator(ObjectAnimator animation) {
        try {
            if (animation != null && animation.isRunning()) {
                animation.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
