/*
 * Fills a task's time label with a start countdown, a remaining-time phrase, a long-term label or
 * an expired label. The overloads reach the two-argument remaining_time version once no start
 * countdown is left. In auto-tick mode a positive countdown is handed to TimeCountTextView with a
 * finish listener. When that listener fires, it sets item.countdown to zero and redraws the label
 * as remaining time. Without auto-tick, the countdown is printed once as static text.
 */
package com.melvilia.zuan.module.taskhall;

import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.widget.TextView;

import com.melvilia.tool.ToolData;
import com.melvilia.tool.ToolSpan;
import com.melvilia.tool.view.TimeCountTextView;
import com.melvilia.zuan.R;
import com.melvilia.zuan.module.taskhall.hall.adapter.item.ItemHomeAppItem;

public class TaskViewUtils {


    public static void initRemainingTime(final TimeCountTextView tv_start_time,
                                         final ItemHomeAppItem item) {
        // Auto-tick is the default, so callers get a live countdown unless they opt out.
        initRemainingTime(tv_start_time, item, true);
    }

    public static void initRemainingTime(final TimeCountTextView tv_start_time,
                                         final ItemHomeAppItem item, boolean autoTick) {
        if (autoTick) {
            if (item.countdown > 0) {
                tv_start_time.setTextStartAndEnd("", " 后开始");
                tv_start_time.setDateFormat(
                        new TimeCountTextView.IFinishTickListener() {

                            @Override
                            public void onFiishTick() {
                                // Clearing countdown means a later redraw of this item goes
                                // straight to the remaining-time text and does not restart the
                                // countdown.
                                item.countdown = 0;
                                TaskViewUtils.initRemainingTime(tv_start_time,
                                        item.remaining_time, item.partic_survey);
                            }
                        },
                        item.countdown);
            } else {
                TaskViewUtils.initRemainingTime(tv_start_time,
                        item.remaining_time, item.partic_survey);
            }
        } else if (item.countdown > 0) {
            // Static mode: the countdown is formatted once and never updates or switches over by
            // itself.
            tv_start_time.setText(ToolData.getCountTimeString(item.countdown, tv_start_time.getContext()));
        } else {
            TaskViewUtils.initRemainingTime(tv_start_time,
                    item.remaining_time, item.partic_survey);
        }
    }

    public static void initRemainingTime(TextView tv_start_time,
                                         int beginTime, int endTime, String partacs) {

        // A beginTime of zero or below means the task has started, so the label shows time left
        // until endTime instead.
        if (beginTime > 0) {
            tv_start_time.setText(ToolData.getCountTimeString(beginTime, tv_start_time.getContext()));
        } else {
            initRemainingTime(tv_start_time, endTime, partacs);
        }
    }

    /**
     * 判断最新的,是否开始(天 时分秒开始),还是已过期，长期有效
     */
    public static void initRemainingTime(TextView tv_start_time,
                                         int remaining_time, String partic_survey) {

        // Zero is long-term: without partic_survey it shows the blue long-term label, otherwise
        // that string rendered as HTML. Negative means expired.
        if (remaining_time == 0) {
            // 长期有效
            if (TextUtils.isEmpty(partic_survey)) {

                tv_start_time.setText("长期有效");
                tv_start_time.setTextColor(tv_start_time.getResources().getColor(
                        R.color.tool_blue));
            } else {
                tv_start_time.setText(Html.fromHtml(partic_survey));
            }
        } else if (remaining_time < 0) {

            tv_start_time.setText("已过期");
            tv_start_time.setTextColor(tv_start_time.getResources().getColor(R.color.tool_gray_dark));
        } else {
            // secondToTime gives day, hour, minute and second in that order; only the largest
            // non-zero unit is shown, apart from the hour case, which also shows minutes.
            long[] times = ToolData.secondToTime(remaining_time);
            long day = times[0];
            long hour = times[1];
            long minute = times[2];
            long second = times[3];

            if (day > 0) {
                SpannableString startstring = new SpannableString(
                        "剩余 " + day + " 天结束");
                // For "剩余 3 天结束" (length 8) the span covers 2 to 5, which is " 3 ", so only the
                // number turns orange.
                startstring = ToolSpan.addForeColorSpan(startstring, 2, startstring.length() - 3, tv_start_time.getResources().getColor(R.color.tool_orange));
                tv_start_time.setText(startstring);
            } else if (hour > 0) {

                SpannableString startstring = new SpannableString(
                        "剩余 " + hour + " 小时 " + minute + " 分结束");
                int index = startstring.toString().indexOf("小时");
                // For "剩余 2 小时 15 分结束", index is 5: the first span covers 3 to 5 ("2 "), and the
                // second covers 8 to 11 ("15"), both in orange.
                startstring = ToolSpan.addForeColorSpan(startstring, 3, index, tv_start_time.getResources().getColor(R.color.tool_orange));
                startstring = ToolSpan.addForeColorSpan(startstring, index + 3, startstring.length() - 3, tv_start_time.getResources().getColor(R.color.tool_orange));
                tv_start_time.setText(startstring);
            } else if (minute > 0) {
                SpannableString startstring = new SpannableString("剩余 " + minute + " 分结束");
                startstring = ToolSpan.addForeColorSpan(startstring, 2, startstring.length() - 3,tv_start_time.getResources().getColor(R.color.tool_orange));
                tv_start_time.setText(startstring);
            } else {

                SpannableString startstring = new SpannableString(
                        "剩余 " + second + " 秒结束");
                startstring = ToolSpan.addForeColorSpan(startstring, 2, startstring.length() - 3, tv_start_time.getResources().getColor(R.color.tool_orange));
                tv_start_time.setText(startstring);

            }
        }
    }
}
