/*
 * Draws a month grid for sign-in days: a Sunday-first weekday header, one cell per day, filled
 * circles on signed days coloured by sign type, and a blue ring on the current day. setCurrentDay
 * picks the month and highlighted day, and setDate supplies the signed days. Both redraw, and
 * nothing is drawn until a year is set. The view's height comes from its width and the month's
 * number of week rows.
 */
package com.melvilia.tool.view.calendar;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 签到日历:显示当月日期,已签到的日子标出(分享后签到用另一种颜色),今天加框
 */
public class CalendarCard extends View {
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
    private int year, month, day;
    private List<ContentValues> signDays = new ArrayList<>();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CalendarCard(Context context) {
        super(context);
    }

    public CalendarCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** month 为 1-12 */
    public void setCurrentDay(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
        invalidate();
    }

    /** 每项 day:当月几号, signType:签到类型 */
    public void setDate(List<ContentValues> list) {
        // Null clears the marks; otherwise the given list itself is kept and read on every draw.
        signDays = list == null ? new ArrayList<ContentValues>() : list;
        invalidate();
    }

    /** 返回某天的签到类型,未签到为 -1 */
    private int signTypeOf(int d) {
        for (ContentValues values : signDays) {
            // day is compared as a string, so "5" matches day 5 but "05" does not.
            if (String.valueOf(d).equals(values.getAsString("day"))) {
                Integer type = values.getAsInteger("signType");
                // A matched day with no signType counts as type 0.
                return type == null ? 0 : type;
            }
        }
        return -1;
    }

    private int rows() {
        Calendar c = Calendar.getInstance();
        c.set(year, Math.max(month - 1, 0), 1);
        // DAY_OF_WEEK is 1 for Sunday, so first is the number of blank cells before day 1.
        int first = c.get(Calendar.DAY_OF_WEEK) - 1;
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Ceiling of (blanks + days) / 7, e.g. a 31-day month starting Friday has first 5 and
        // needs (5 + 31 + 6) / 7 = 6 rows.
        return (first + days + 6) / 7;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cell = width / 7;
        // Cells are square, and the height is one header row plus one row per week, e.g. width 700
        // with 5 rows gives 100 * 6 = 600.
        setMeasuredDimension(width, cell * (rows() + 1));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // year 0 means setCurrentDay has not been called yet.
        if (year == 0) {
            return;
        }
        float cell = getWidth() / 7f;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(cell / 3);
        paint.setColor(Color.GRAY);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK[i], cell * i + cell / 2, cell * 0.6f, paint);
        }
        Calendar c = Calendar.getInstance();
        c.set(year, month - 1, 1);
        int first = c.get(Calendar.DAY_OF_WEEK) - 1;
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int d = 1; d <= days; d++) {
            // e.g. with first 5, day 3 has index 7, so it lands in column 0 of week row 1 and is
            // drawn two cells below the top.
            int index = first + d - 1;
            float cx = cell * (index % 7) + cell / 2;
            float cy = cell * (index / 7 + 1) + cell / 2;
            int type = signTypeOf(d);
            if (type >= 0) {
                paint.setStyle(Paint.Style.FILL);
                // Type 0 is orange and any other type is red.
                paint.setColor(type == 0 ? Color.parseColor("#FF8800") : Color.parseColor("#F93F25"));
                canvas.drawCircle(cx, cy, cell * 0.4f, paint);
            }
            if (d == day) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2);
                paint.setColor(Color.parseColor("#1E90FF"));
                // The ring's 0.42 radius sits just outside the 0.4 fill, so today stays visible on
                // a signed day.
                canvas.drawCircle(cx, cy, cell * 0.42f, paint);
            }
            paint.setStyle(Paint.Style.FILL);
            // White text goes on filled days and dark grey on the rest.
            paint.setColor(type >= 0 ? Color.WHITE : Color.DKGRAY);
            // Moving the baseline down by cell / 9 centres the digits in the cell.
            canvas.drawText(String.valueOf(d), cx, cy + cell / 9, paint);
        }
    }
}
