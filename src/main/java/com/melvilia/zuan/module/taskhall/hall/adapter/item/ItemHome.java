/*
 * Describes one home section by its key, titles, tips, color, icon and view-type number, with the
 * items it lists.
 */
package com.melvilia.zuan.module.taskhall.hall.adapter.item;

import java.util.ArrayList;

public class ItemHome {
    public String key;
    public String title;
    public String type;
    public String tip1;
    public String tip2;
    public String color;
    public String icon;
    public int type_view;
    public ArrayList<ItemHomeAppItem> data;

}
