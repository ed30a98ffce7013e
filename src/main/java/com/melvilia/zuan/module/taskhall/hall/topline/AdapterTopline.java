/*
 * Supplies pager pages for a headline carousel, one FragmentTopline per item, with the item passed
 * in the fragment's arguments. With more than two items the count is made very large and positions
 * wrap around, so the carousel can keep scrolling.
 */
package com.melvilia.zuan.module.taskhall.hall.topline;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.melvilia.zuan.module.taskhall.hall.adapter.item.ItemHomeAppItem;

import java.util.ArrayList;
import java.util.HashMap;

public class AdapterTopline extends FragmentStatePagerAdapter {
    private ArrayList<ItemHomeAppItem> list;
    private HashMap<Integer, FragmentTopline> map;

    public AdapterTopline(FragmentManager fm, ArrayList<ItemHomeAppItem> list) {
        super(fm);
        this.list = list;
        map = new HashMap<>();
    }

    @Override
    public Fragment getItem(int position) {
        // Wraps the pager position onto the list; for example, position 7 with 3 items gives item
        // 1.
        position = position % list.size();
        FragmentTopline fragmentTopline = null;
        if (map.containsKey(position)) {
            fragmentTopline = map.get(position);
        }
        if (fragmentTopline == null) {
            fragmentTopline = new FragmentTopline();
            Bundle bundle = new Bundle();
            bundle.putSerializable("ItemHomeAppItem", list.get(position));
            fragmentTopline.setArguments(bundle);
        }
        return fragmentTopline;

    }

    @Override
    public int getCount() {
        if (list.size() <= 2) {
            return list.size();
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Returning null means no page state is saved.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

}
