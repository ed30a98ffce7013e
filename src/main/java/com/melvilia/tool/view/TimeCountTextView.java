/*
 * Counts down a number of seconds on a java.util.Timer thread and shows the remaining time between
 * a leading and a trailing text, with the time part colored. setDateFormat stores the seconds and
 * the listener and starts a fresh Timer that ticks every second. Each tick builds a
 * SpannableString into sbs and posts code 0; at zero it posts code 1. The handler then either sets
 * the text, or stops the timer and calls the listener, on its own thread. Detaching pauses the
 * count, and reattaching resumes it minus the time spent detached.
 */
package com.melvilia.tool.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.melvilia.tool.R;
import com.melvilia.tool.ToolData;
import com.melvilia.tool.ToolSpan;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 倒计时
 */
public class TimeCountTextView extends TextView {

    private long days;
    private long hours;
    private long minutes;
    private long second;
    private long msMinute = 1 * 60 * 1000;
    private long msHours = 24 * msMinute;
    private IFinishTickListener listener;
    private String dateGoal;
    private String textStart = "任务在 ";
    private String textEnd = " 后开始";

    private SpannableString sbs;
    /**
     * Resolved once from resources when the view is built; it colors the time part of every text.
     */
    private int colorTime = getResources().getColor(R.color.tool_red);
    private Timer timer;
    private TimerTask task;
    /**
     * Seconds left. The task reads and decrements it on each tick, and onAttachedToWindow lowers
     * it by the time spent detached.
     */
    private int timeSeconds = 0;
    private boolean pausedByDetach;
    private long detachedAt;


    public TimeCountTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeCountTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TimeCountTextView(Context context) {
        super(context);
    }

    /**
     * 设置“之前”“之后”文字
     *
     * @param textStart
     * @param textEnd
     */
    public void setTextStartAndEnd(String textStart, String textEnd) {
        this.textStart = textStart;
        this.textEnd = textEnd;
    }


    /**
     * 设置时间和回调
     *
     * @param listener
     * @param timeSeconds 秒
     */
    public void setDateFormat(IFinishTickListener listener, int timeSeconds) {
        this.listener = listener;
        this.timeSeconds = timeSeconds;
        initTimeAndTaskCount();
        // The first tick runs immediately, then one runs every 1000 ms.
        timer.schedule(task, 0, 1000);
        Log.i("xx", "startTick------------------->");
    }

    private void initTimeAndTaskCount() {
        // A cancelled Timer cannot schedule again, so any running one is stopped and a new Timer
        // and task are made each time.
        stopTick();
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                // The decrement below runs on every tick. A start of 2 shows 2, then 1, and the
                // third tick posts the finish code.
                if (timeSeconds <= 0) {
                    handler.sendEmptyMessage(1);
                } else {
                    long[] longs = ToolData.secondToTime(timeSeconds);
                    initText(longs);
                }
                timeSeconds--;
            }
        };
    }

    private void initText(long[] timeMs) {
        days = timeMs[0];
        hours = timeMs[1];
        minutes = timeMs[2];
        second = timeMs[3];

        // Only the largest non-zero unit and the next one are shown. With values 0, 1, 2, 5 the
        // hours branch builds textStart + "1小时2分钟" + textEnd. The span runs from
        // textStart.length() to the length minus textEnd.length(), which covers just the time
        // part.
        StringBuffer sb = new StringBuffer();


        //天
        if (days > 0) {
            sb.append(textStart);
            sb.append(days + "天" + hours + "小时");
            sb.append(textEnd);
            sbs = new SpannableString(sb);
            //先指定字符串，再设置染色样式及范围
            sbs = ToolSpan.addForeColorSpan(sbs, textStart.length(), sbs.length() - textEnd.length(), colorTime);
            handler.sendEmptyMessage(0);
            //小时
        } else if (hours > 0) {

            sb.append(textStart);
            sb.append(hours + "小时" + minutes + "分钟");
            sb.append(textEnd);
            sbs = new SpannableString(sb);
            //先指定字符串，再设置染色样式及范围
            sbs = ToolSpan.addForeColorSpan(sbs, textStart.length(), sbs.length() - textEnd.length(), colorTime);
            handler.sendEmptyMessage(0);
            //分钟
        } else if (minutes > 0) {
            sb.append(textStart);
            sb.append(minutes + "分钟" + second + "秒");
            sb.append(textEnd);
            sbs = new SpannableString(sb);
            //先指定字符串，再设置染色样式及范围
            sbs = ToolSpan.addForeColorSpan(sbs, textStart.length(), sbs.length() - textEnd.length(), colorTime);
            handler.sendEmptyMessage(0);
            //秒
        } else if (second > 0) {
            sb.append(textStart);
            sb.append(second + "秒");
            sb.append(textEnd);
            sbs = new SpannableString(sb);
            //先指定字符串，再设置染色样式及范围
            sbs = ToolSpan.addForeColorSpan(sbs, textStart.length(), sbs.length() - textEnd.length(), colorTime);
            handler.sendEmptyMessage(0);
        } else {

            // All four values at zero also finishes the countdown.
            handler.sendEmptyMessage(1);
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Drops any other queued update, since each would only set the same latest sbs
                    // again.
                    handler.removeMessages(0);
                    setText(sbs);
                    break;
                case 1:
                    handler.removeMessages(1);
                    stopTick();
                    if (listener != null) {
                        listener.onFiishTick();
                    }
                    stopTick();
                    break;
            }
        }
    };




    public interface IFinishTickListener {
        void onFiishTick();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (pausedByDetach) {
            pausedByDetach = false;
            // Subtracts the whole seconds that elapsed: 100 left and 30.5 s away gives 70. If the
            // time away exceeds what was left, the count is at or below zero and the first tick
            // posts the finish code.
            timeSeconds -= (int) ((SystemClock.elapsedRealtime() - detachedAt) / 1000);
            initTimeAndTaskCount();
            timer.schedule(task, 0, 1000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // TimerTask.cancel() returns true only for a task that still had runs pending, so a
        // finished or never-started countdown is not resumed on reattach.
        pausedByDetach = task != null && task.cancel();
        detachedAt = SystemClock.elapsedRealtime();
        stopTick();
        super.onDetachedFromWindow();
    }


    public void stopTick() {
        Log.i("xx", "stopTick------------------->");
        if (task != null) {
            task.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
    }

}
