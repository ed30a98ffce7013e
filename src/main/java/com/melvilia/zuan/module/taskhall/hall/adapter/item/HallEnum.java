/*
 * Holds string keys for task and list types, plus the row view-type constants used to choose
 * between two row layouts.
 */
package com.melvilia.zuan.module.taskhall.hall.adapter.item;

import android.text.TextUtils;

public class HallEnum {

    public static String task_list_all = "task_list_all";
    public static String task_list_app = "task_list_app";
    public static String task_list_game = "task_list_game";
    public static String union_all = "union_all";
    public static String task_info_4 = "task_info_4";
    public static String task_info_5 = "task_info_5";
    public static String NOVICE_EXCLUSIVE = "novice_exclusive";
    public static String share_wukfx = "share_wukfx";
    public static String web_in = "web_in";
    public static String web_out = "web_out";
    public static String apprentices_ok = "apprentices_ok";
    public static String share_lmmob = "share_lmmob";
    public static String task_info_131 = "task_info_131";

    /**
     * Adapters expect view types in the range 0 to TYPE_COUNT minus one, so TYPE_COUNT has to stay
     * equal to the number of TYPE_ constants, which is two here.
     */
    public static final int TYPE_ITEM_APP = 0, TYPE_ITEMS_NORMAL = 1;
    public static final int TYPE_COUNT = 2;


    /**
     * A null item or an empty taskstypes gives TYPE_ITEM_APP, as do task_info_4 and task_info_5.
     * Any other value gives TYPE_ITEMS_NORMAL; for example, task_list_game returns 1.
     */
    public static int getItemViewType(ItemHomeAppItem dataBean) {
        String taskstypes = "";
        if (dataBean == null || TextUtils.isEmpty(dataBean.taskstypes))
            return TYPE_ITEM_APP;
        else
            taskstypes = dataBean.taskstypes;
        if (taskstypes.equals(HallEnum.task_info_4) || taskstypes.equals(HallEnum.task_info_5)) {
            return TYPE_ITEM_APP;
        } else
            return TYPE_ITEMS_NORMAL;
    }
}
