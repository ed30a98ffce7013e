/*
 * Shows the task steps of a detail page as plain TextViews, one per TaskDescObject, with text,
 * points and a status label. setData swaps the list without refreshing it, so the caller must call
 * notifyDataSetChanged afterwards when the list is already on screen.
 */
package com.melvilia.zuan.module.taskhall.advert.youmi;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分墙详情页的任务说明列表
 */
public class ListViewAdapter_TaskDesc extends BaseAdapter {

    private Context context;
    private List<TaskDescObject> list = new ArrayList<>();

    public ListViewAdapter_TaskDesc(Context context, List<TaskDescObject> list) {
        this.context = context;
        setData(list);
    }

    public void setData(List<TaskDescObject> list) {
        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        this.list = list == null ? new ArrayList<TaskDescObject>() : list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public TaskDescObject getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = convertView == null ? new TextView(context) : (TextView) convertView;
        // Padding is in pixels, 20 left and right and 16 top and bottom.
        textView.setPadding(20, 16, 20, 16);
        TaskDescObject item = getItem(position);
        // Status 2 reads "已完成", 1 reads "进行中" and every other value reads "未开始". For example
        // status 1, text "Install", points 50 gives "Install  +50  进行中".
        String state = item.status == 2 ? "已完成" : item.status == 1 ? "进行中" : "未开始";
        textView.setText(item.text + "  +" + item.points + "  " + state);
        // Finished steps are grey; all others use the dark text colour.
        textView.setTextColor(item.status == 2 ? Color.GRAY : Color.parseColor("#333333"));
        return textView;
    }
}
