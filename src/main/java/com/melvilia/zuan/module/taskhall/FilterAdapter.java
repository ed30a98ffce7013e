/*
 * Builds the rows of the task list filter menu, one TextView per TabInfo showing its name. Rows
 * are created in code and reused when the list passes one back. A tap reports the row position to
 * the OnItemClickListener set through setOnItemClickListener; the listener is looked up at tap
 * time, so it can be set after rows are shown.
 */
package com.melvilia.zuan.module.taskhall;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvilia.zuan.module.taskhall.entity.TabInfo;

import java.util.List;

/**
 * 任务列表的筛选菜单: 每行一个子分类的名字, 点击回调其位置
 */
public class FilterAdapter extends BaseAdapter {

    private Activity activity;
    private List<TabInfo> list;
    private OnItemClickListener onItemClickListener;

    public FilterAdapter(Activity activity, List<TabInfo> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public TabInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(activity);
            // 44 dp turned into pixels for this screen, for example 88 pixels at density 2.0.
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, activity.getResources().getDisplayMetrics());
            // AbsListView.LayoutParams are used because the row sits directly in a list view.
            textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setTextColor(Color.parseColor("#333333"));
            textView.setBackgroundColor(Color.WHITE);
        }
        // Text and click handler are set on every bind, since a reused TextView still holds the
        // name and position of the row it showed before.
        textView.setText(getItem(position).getName());
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before a listener is set are ignored.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClickListener(position);
                }
            }
        });
        return textView;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClickListener(int position);
    }
}
