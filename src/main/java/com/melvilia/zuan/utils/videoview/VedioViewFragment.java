/*
 * Runs an in-page video player: a VideoView with a seek bar, elapsed and total time labels, a
 * controller bar that slides in and out, a cover image, loading and error views, and switching
 * between portrait and landscape. The host passes in the cover URL, the JSON and the URI from
 * outside. setLocalVedio marks the player as playing, so once the media is ready onPrepared sizes
 * the seek bar and starts playback. From then on a Handler message re-posts itself every 100 ms to
 * move the seek bar and time label for as long as isPlay stays true. The isPlay flag is the state
 * shared by the play/pause buttons, completion, layout taps and that loop, and each controller
 * interaction restarts one hide Runnable so the bar slides away after a spell with no input.
 */
package com.melvilia.zuan.utils.videoview;

import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melvilia.tool.ToolDialog;
import com.melvilia.tool.Tools;
import com.melvilia.tool.download.mode.AppInfo;
import com.melvilia.tool.download.utils.DialogUtils;
import com.melvilia.tool.ToolNetwork;
import com.melvilia.tool.image.ImageLoderConfigUtils;
import com.melvilia.zuan.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

public class VedioViewFragment extends Fragment {
    private RelativeLayout videoViewLayout;

    private VideoView videoView;
    private ImageView playStopBtn;// 播放或停止

    /**
     * Delay in milliseconds before the callback Runnable slides the controller bar away; every
     * interaction handler removes that callback before posting it again, so only the most recent
     * timer runs.
     */
    private final static int TIME_FOR_HIDING = 3000;
    private SeekBar vedioSeekBar;
    private TextView totalTime;
    private TextView playedTime;
    private View controllerLayout;

    private final static int PROGRESS_CHANGED = 0;// seekBar进度改变
    /**
     * Drives the progress loop on the main thread: each PROGRESS_CHANGED message copies the
     * playback position into the seek bar and label, then schedules the next one while isPlay is
     * true.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == PROGRESS_CHANGED) {
                int currentPosition = videoView.getCurrentPosition();// 得到当前播放时间

                // Both progress and max are in milliseconds, since onPrepared sets max to
                // getDuration().
                vedioSeekBar.setProgress(videoView.getCurrentPosition());// 进度条跟随当前播放时间

                // 缓冲进度（0~100）换算为进度条上的第二进度
                vedioSeekBar.setSecondaryProgress((videoView
                        .getBufferPercentage() * vedioSeekBar.getMax()) / 100);
                // 显示播放时间
                playedTime.setText(progressTime(currentPosition));

                // Clearing isPlay ends the loop, because the last tick simply fails to reschedule
                // itself.
                if (isPlay)
                    sendEmptyMessageDelayed(PROGRESS_CHANGED, 100);
            }
        }
    };
    private ImageView bigStartPause;
    private TextView errorTextview;
    /**
     * Tells whether the player should be playing; the progress loop, onPrepared, playOrStop and
     * the layout tap all branch on it.
     */
    private boolean isPlay = false;
    private ImageView fullScreen;// 全屏按钮
    private TextView loadingText;
    private ImageView videoImgBg;
    private View videoProgress;
    private MarqueeTextView from;

    private ImageView close;

    /**
     * Held for startSystemOrLocalVideoView, which the cover click passes it to.
     */
    private JSONObject vedioJson;

    private AppInfo app;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view tree comes from the inflated layout, and initView must run before any other
        // method, because every field it assigns is used without a null check.
        View v = inflater.inflate(R.layout.video_view_fragment, null);
        initView(v);
        return v;
    }

    private void initView(View v) {
        videoView = (VideoView) v.findViewById(R.id.video_view);
        fullScreen = (ImageView) v.findViewById(R.id.full_screen);
        videoViewLayout = (RelativeLayout) v
                .findViewById(R.id.video_view_layout);
        playStopBtn = (ImageView) v.findViewById(R.id.video_start);
        vedioSeekBar = (SeekBar) v.findViewById(R.id.vedioSeekBar);
        playedTime = (TextView) v.findViewById(R.id.playedTime);
        totalTime = (TextView) v.findViewById(R.id.totalTime);
        controllerLayout = v.findViewById(R.id.controller_layout);
        bigStartPause = (ImageView) v.findViewById(R.id.big_start_pause);
        errorTextview = (TextView) v.findViewById(R.id.error_textview);
        loadingText = (TextView) v.findViewById(R.id.loading_text);
        videoImgBg = (ImageView) v.findViewById(R.id.video_img_bg);
        videoProgress = v.findViewById(R.id.video_progress);
        from = (MarqueeTextView) v.findViewById(R.id.from);
        close = (ImageView) v.findViewById(R.id.close);

        // The seek bar takes two listeners: the change listener seeks on user drags, and the touch
        // listener also seeks on release and controls the hide timer.
        vedioSeekBar.setOnSeekBarChangeListener(OnVedioSeekBarCL);
        vedioSeekBar.setOnTouchListener(onVedioSeekBarTouchL);
        videoView.setOnPreparedListener(onPreparedListener);
        videoView.setOnCompletionListener(onVedioCompletionL);
        videoView.setmOnBufferingUpdateListener(onBufferingUpdateListener);
        videoView.setmOnInfoListener(onInfoListener);

        // A tap on the cover starts playback straight away on Wi-Fi; on any other network it asks
        // for confirmation in a dialog first, and with no network it only shows a toast.
        videoImgBg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ToolNetwork.isNetworkAvaliable(getActivity())) {
                    if (ToolNetwork.getNetworkType(getActivity()) == ConnectivityManager.TYPE_WIFI) {
                        // 在wifi下
                        startSystemOrLocalVideoView(vedioJson);
                    } else {
                        DialogUtils
                                .showDialog(
                                        getActivity(),
                                        "\u4eb2,\u4f60\u6b63\u5728\u4f7f\u7528\u624b\u673a\u6d41\u91cf,\u89c2\u770b\u89c6\u9891\u5c06\u6d88\u8017\u60a8\u7684\u6d41\u91cf\u8d39\u7528,\u60a8\u786e\u5b9a\u8981\u8fd9\u6837\u505a\u5417?",
                                        new OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                startSystemOrLocalVideoView(vedioJson);
                                            }
                                        }, null);
                    }
                } else {
                    showToast("\u6ca1\u6709\u7f51\u7edc\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc");
                }
            }
        });

        fullScreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                fullOrPartScreen();
                // Removing the callback before posting it again keeps a single pending hide, so
                // the bar stays up for the full delay after this tap.
                handler.removeCallbacks(callback);
                handler.postDelayed(callback, TIME_FOR_HIDING);
            }
        });

        playStopBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                playOrStop();
                handler.removeCallbacks(callback);
                handler.postDelayed(callback, TIME_FOR_HIDING);
            }
        });

        // A tap on the video area toggles the controller bar, but only while the loading view is
        // gone; when paused, the same tap also resumes playback.
        videoViewLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoProgress.getVisibility() == View.GONE) {
                    if (controllerLayout.getVisibility() == View.VISIBLE)
                        startTraslateAnimation(controllerLayout, 0, 1);
                    else
                        startTraslateAnimation(controllerLayout, 1, 0);
                }
                if (!isPlay) {
                    startVideoView();
                }
            }

        });

        // stopVideoView shows the big play button, and showErrorTips then hides it again, so an
        // error leaves only the message visible; the order of these two calls decides that.
        videoView.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                stopVideoView();
                showErrorTips(View.VISIBLE, "网络异常，请检测网络后重试");
                videoProgress.setVisibility(View.GONE);
                // Returning true marks the error as handled, so the completion listener is not called.
                return true;
            }
        });

        // Taps on the controller bar itself only push back the auto-hide, keeping it visible while
        // in use.
        controllerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                handler.removeCallbacks(callback);
                handler.postDelayed(callback, TIME_FOR_HIDING);
            }
        });

        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                getActivity().finish();
            }
        });

    }

    /**
     * Passing View.VISIBLE also hides the big play button so the two never overlap; passing
     * View.GONE leaves that button as it is.
     */
    private void showErrorTips(int visibility, String msg) {
        errorTextview.setText(msg);
        errorTextview.setVisibility(visibility);
        if (visibility == View.VISIBLE)
            bigStartPause.setVisibility(View.GONE);
    }

    /**
     * Converts milliseconds to an hh:mm:ss string; for example 3725000 ms gives 3725 s, 62 min and
     * 1 h, leaving 5 s and 2 min, which yields "01:02:05". Hours are not wrapped, so a duration of
     * 100 hours prints as "100:00:00".
     */
    private String progressTime(int progress) {
        String time; // 小时:分钟:秒

        int seconds = progress / 1000;// 总秒数

        int minites = seconds / 60;// 总分钟数

        int hours = minites / 60; // 总小时数

        int sseconds = seconds - minites * 60;// 秒

        int mminites = minites - hours * 60;// 分钟

        time = String.format("%02d:%02d:%02d", hours, mminites, sseconds);

        return time;
    }

    /**
     * Offsets are fractions of the parent's height: 0 to 1 slides the view down out of sight, and
     * 1 to 0 slides it up into place. fillAfter is false, so visibility is switched right away
     * instead of keeping the end position.
     */
    private void startTraslateAnimation(View view, float fromY, float toY) {
        TranslateAnimation animat = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, fromY, Animation.RELATIVE_TO_PARENT,
                toY);
        animat.setDuration(500);
        animat.setFillAfter(false);
        view.startAnimation(animat);
        // Making the bar visible also starts the auto-hide timer; hiding it needs no timer.
        if (view.getVisibility() == View.GONE) {
            view.setVisibility(View.VISIBLE);
            handler.removeCallbacks(callback);
            handler.postDelayed(callback, TIME_FOR_HIDING);
        } else
            view.setVisibility(View.GONE);
    }

    private void fullOrPartScreen() {
        // The decision uses the requested orientation, which only fullScreen sets to landscape,
        // rather than the device's actual rotation.
        if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            smallScreen();
        } else
            fullScreen();
    }

    private void playOrStop() {
        if (isPlay)
            stopVideoView();
        else
            startVideoView();

    }

    /**
     * true clears FLAG_FULLSCREEN to bring the status bar back, and false sets it to hide the bar
     * during landscape playback.
     */
    protected void toggleSystemStatusBar(boolean isShow) {
        if (isShow) {
            getActivity().getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else
            getActivity().getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

    }

    private void stopVideoView() {
        // Clearing the flag first stops the progress loop at its next tick.
        isPlay = false;
        videoView.pause();
        playStopBtn
                .setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.vedio_start_selector));
        bigStartPause.setVisibility(View.VISIBLE);
    }

    private void startVideoView() {
        playStopBtn.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.video_pause_selector));
        // isPlay must be true before the message is sent, or the first handleMessage would not
        // reschedule and the seek bar would stop after one update.
        isPlay = true;
        videoView.start(); // 播放视频
        showErrorTips(View.GONE, null);
        bigStartPause.setVisibility(View.GONE);
        handler.sendEmptyMessage(PROGRESS_CHANGED); // 发个消息在seekBar中显示当前播放时间
    }

    /**
     * Stops any current playback before loading the new URI; setting isPlay here is what makes
     * onPrepared start playing once loading finishes.
     */
    public void setLocalVedio(String uriStr) {
        Uri uri = Uri.parse(uriStr);
        videoView.stopPlayback();
        videoView.setVideoURI(uri); // 设置Video的Uri
        isPlay = true;
    }

    /**
     * Runs when the media is ready: it sets the seek bar's range to the duration in ms, shows the
     * total time, and, if setLocalVedio or a tap has set isPlay, slides the controller bar in and
     * starts playback.
     */
    private MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {// 视频加载完成后
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    int videoTotalTime = videoView.getDuration();// 得到视频总时间，返回的是毫秒
                    vedioSeekBar.setMax(videoTotalTime); // 设置seekBar长度
                    // 显示视频长度
                    totalTime.setText(progressTime(videoTotalTime));
                    handler.sendEmptyMessage(PROGRESS_CHANGED);
                    videoProgress.setVisibility(View.GONE);
                    if (isPlay) {
                        startTraslateAnimation(controllerLayout, 1, 0);
                        startVideoView();
                    }
                }
            };

    private SeekBar.OnSeekBarChangeListener OnVedioSeekBarCL = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        // 只有当手动拖动进度条时才改变视频，如果不做判断自动播放完后会自动调用该方法
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Only user changes seek; setProgress calls from the progress loop report fromUser as
            // false, so they cannot feed back into seekTo.
            if (fromUser)
                videoView.seekTo(progress);
        }
    };

    private MediaPlayer.OnInfoListener onInfoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mediaPlayer, int what, int i1) {
            // Info code 701 shows the loading view and hides the from label, and 702 hides the
            // loading view again; other codes change nothing, yet returning true still reports
            // each one as handled.
            if (what == 701) {
                videoProgress.setVisibility(View.VISIBLE);
                from.setVisibility(View.GONE);
            } else if (what == 702) {
                videoProgress.setVisibility(View.GONE);
            }
            return true;
        }
    };

    private MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {
            // The percentage from the player is shown as it is in the loading text beside the
            // spinner.
            loadingText.setText("正在缓冲" + i + "%");
        }
    };

    private View.OnTouchListener onVedioSeekBarTouchL = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (1 == motionEvent.getAction()) { // MotionEvent.ACTION_UP
                // Maps the touch x to a time; for example with max 120000 ms, x = 270 and a width
                // of 540, progress = 120000 * 270 / 540 = 60000.
                int progress = (int) (vedioSeekBar.getMax()
                        * motionEvent.getX() / vedioSeekBar.getWidth());

                vedioSeekBar.setProgress(progress);// 设置当前的播放点

                videoView.seekTo(vedioSeekBar.getProgress());

                // Releasing the touch restarts the auto-hide, which a press cancels so the bar
                // stays up during a drag.
                handler.postDelayed(callback, TIME_FOR_HIDING);
            } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                handler.removeCallbacks(callback);
            }
            // Returning false lets the SeekBar still handle the event itself, so dragging and its
            // change listener work as usual.
            return false;
        }
    };

    private MediaPlayer.OnCompletionListener onVedioCompletionL = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // isPlay is normally true at completion, so this pauses, shows the big play button and
            // ends the progress loop; a tap on the video area can then start again.
            playOrStop();
        }
    };

    private void videoViewShowOrHide(int goneOrVisible) {
        videoView.setVisibility(goneOrVisible);
    }

    /**
     * Switches from the cover to the loading state but does not start playback; playback starts in
     * onPrepared once a URI has been set.
     */
    public void play() {
        videoImgBg.setVisibility(View.GONE);

        bigStartPause.setVisibility(View.GONE);
        videoProgress.setVisibility(View.VISIBLE);
        videoViewShowOrHide(View.VISIBLE);

    }

    /**
     * Returns to the cover state of play(): the cover and big play button show again and the
     * loading view hides.
     */
    private void whenGetVideoUrlError() {
        videoImgBg.setVisibility(View.VISIBLE);
        bigStartPause.setVisibility(View.VISIBLE);
        videoProgress.setVisibility(View.GONE);
    }

    /**
     * Locks landscape, makes the video area as high as the display, swaps the icon to the shrink
     * image and hides the status bar.
     */
    public void fullScreen() {
        getActivity().setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        changeVideoLayoutMargin(-1);
        fullScreen.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.video_small_screen_selector));
        handler.sendEmptyMessageDelayed(5, 100);
        toggleSystemStatusBar(false);
    }

    /**
     * Locks portrait, restores a 200 dp high video area with the full-screen icon, and shows the
     * status bar again.
     */
    public void smallScreen() {
        getActivity().setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        fullScreen.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.video_full_screen_selector));
        changeVideoLayoutMargin(200);
        toggleSystemStatusBar(true);
    }

    /**
     * Width always comes from the display; a height of -1 or 0 uses the full display height, and
     * any other value is taken as dp and converted with Tools.dip2px, so 200 gives a 200 dp high
     * area.
     */
    private void changeVideoLayoutMargin(int featureHeight) {
        Display mDisplay = getActivity().getWindowManager().getDefaultDisplay();
        ViewGroup.LayoutParams layoutParams = videoViewLayout
                .getLayoutParams();
        Rect frame = new Rect();
        getActivity().getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        if (featureHeight == -1)
            layoutParams.height = mDisplay.getHeight();
        else if (featureHeight == 0)
            layoutParams.height = mDisplay.getHeight();
        else
            layoutParams.height = Tools.dip2px(getActivity(), featureHeight);
        layoutParams.width = mDisplay.getWidth();
        videoViewLayout.setLayoutParams(layoutParams);
    }

    // 3秒后自动隐藏
    private Runnable callback = new Runnable() {
        @Override
        public void run() {
            // Does nothing when the bar is already hidden, so a stale timer cannot toggle it back
            // in.
            if (controllerLayout.getVisibility() == View.VISIBLE) {
                startTraslateAnimation(controllerLayout, 0, 1);
            }
        }
    };

    public AppInfo getApp() {
        return app;
    }

    public void setApp(AppInfo app) {
        this.app = app;
    }

    public void startSystemOrLocalVideoView(JSONObject obj) {

    }

    public JSONObject getVedioJson() {
        return vedioJson;
    }

    public void setVedioJson(JSONObject vedioJson) {
        this.vedioJson = vedioJson;
    }

    public void setVideoViewCover(String videoInImgUrl) {
        // Loads the cover image into the ImageView, with icon_default_pic_72 as the placeholder
        // set through the options.
        ImageLoader.getInstance().displayImage(videoInImgUrl, videoImgBg,
                ImageLoderConfigUtils.newOptions(R.drawable.icon_default_pic_72));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // isPlay is cleared first so the progress loop cannot reschedule, and
        // removeCallbacksAndMessages(null) then drops both pending progress messages and the hide
        // callback before playback stops.
        isPlay = false;
        handler.removeCallbacksAndMessages(null);
        videoView.stopPlayback();
    }

    private void showToast(String msg) {
        ToolDialog.ShowToast(getActivity(), msg);
    }
}
