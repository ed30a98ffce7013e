/*
 * Adapter for a horizontal list of ItemHomeAppItem rows. Count and item come from the list passed
 * in, and each row is built by ViewHolderAppHorizon.getView, which is given the activity, the item
 * and the recycled view.
 */
package com.melvilia.zuan.module.taskhall.hall.adapter.viewholder;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melvilia.zuan.module.taskhall.hall.adapter.item.ItemHomeAppItem;

import java.util.ArrayList;

/**
 * 大厅 "我的任务" 横向列表的适配器, 行由 ViewHolderAppHorizon 绑定
 */
public class AdapterAppHorizon extends BaseAdapter {

    private ArrayList<ItemHomeAppItem> list;
    private Activity activity;

    public AdapterAppHorizon(ArrayList<ItemHomeAppItem> list, Activity activity) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        return ViewHolderAppHorizon.getView(activity, getItem(position), convertView);
    }
}
