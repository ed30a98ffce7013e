/*
 * Adapter for a vertical list that mixes row kinds. HallEnum sets how many kinds exist and which
 * kind each item is. App rows go to ViewHolderAppVersion and all others to ViewHolderNormal, each
 * given the position too. Reporting the kinds lets the list hand each holder back only a recycled
 * view of its own kind.
 */
package com.melvilia.zuan.module.taskhall.hall.adapter.viewholder;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melvilia.zuan.module.taskhall.hall.adapter.item.HallEnum;
import com.melvilia.zuan.module.taskhall.hall.adapter.item.ItemHomeAppItem;

import java.util.ArrayList;

/**
 * 大厅 "推荐" 竖向列表的适配器: 应用任务用 ViewHolderAppVersion, 其他用 ViewHolderNormal
 */
public class AdapterAppVertical extends BaseAdapter {

    private ArrayList<ItemHomeAppItem> list;
    private Activity activity;
    public String invitation_status;
    public String invitation_tips;

    public AdapterAppVertical(ArrayList<ItemHomeAppItem> list, Activity activity) {
        this.list = list;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ItemHomeAppItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // The list keeps a separate recycling pool per kind; HallEnum.getItemViewType must stay in
        // the range 0 to TYPE_COUNT minus 1.
        return HallEnum.TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        return HallEnum.getItemViewType(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The type found here decides the holder and also matches the kind of convertView the list
        // passes in.
        if (getItemViewType(position) == HallEnum.TYPE_ITEM_APP) {
            return ViewHolderAppVersion.getView(activity, getItem(position), convertView, position);
        }
        return ViewHolderNormal.getView(activity, getItem(position), convertView, position);
    }
}
