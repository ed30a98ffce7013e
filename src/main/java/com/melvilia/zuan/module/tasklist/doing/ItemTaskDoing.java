/*
 * Holds the parsed task-list response: a status and message, date groups of tasks, and the flat
 * Item rows the adapter displays, where PINNED_TYPE tells headers from tasks.
 */
package com.melvilia.zuan.module.tasklist.doing;

import java.util.ArrayList;

/**
 * 正在做的任务列表
 */
public class ItemTaskDoing {

    public static int ITEM = 1;
    public static int SECTION = 0;

    /**
     * Starts at -1, so the fragment treats the response as a success only when parsing sets it to
     * 0.
     */
    public int status = -1;
    public String message;
    public ArrayList<TaskDoing> data;

    public class TaskDoing {
        public String time;
        public String sumAward;
        public int type;
        public ArrayList<Item> cont;
    }

    public static class Item {
        public String name;
        public String icon;
        public String jumpUrl;
        public String time;
        public String status;
        public String bonus;
        public String flowname;
        public String starttime;
        public String taskstypes;
        public String task_id;
        public int category_id, categorys, flow_attribute, type;
        public String sumAward;
        boolean isEnd = false;
        public int PINNED_TYPE = ITEM;

        /**
         * A categorys value of 1 gives the game label; any other value, including 0, gives the app
         * label.
         */
        public String getCategorysName() {
            if (categorys == 1) {
                return "游戏";
            }
            return "应用";
        }
    }


}
