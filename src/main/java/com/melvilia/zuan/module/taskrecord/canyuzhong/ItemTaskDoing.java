/*
 * Models the task record response: a status, a message, and groups that each hold a date, a total,
 * a type and their task rows. Item serves both as a task row and, with PINNED_TYPE set to SECTION,
 * as the group header row that the fragment builds.
 */
package com.melvilia.zuan.module.taskrecord.canyuzhong;

import java.util.ArrayList;

public class ItemTaskDoing {
    public static int SECTION = 0;
    public static int ITEM = 1;//正常的条

    /**
     * The default of -1 means a response without a status is not read as success, which the
     * fragment takes to be 0.
     */
    public int status = -1;
    public String message;
    public ArrayList<TaskDoing> data;

    public class TaskDoing {
        public int type;
        public String time;
        public String sumAward;
        public ArrayList<Item> cont;

    }

    public static class Item {
        public String task_id;
        public String name;
        public String icon;
        public String bonus;
        public String status;
        public String starttime;
        public int type;
        boolean isEnd = false;

        public String taskstypes;
       public int categorys;
       public int category_id;
       public String flowname;
       public int flow_attribute;
        public String jumpUrl;
        public String time;
        public String sumAward;


        /**
         * A categorys value of 1 gives one label; any other value, including 0, gives the other.
         */
        public String getCategorysName(){
            String categoryName="应用";
            if(categorys==1){
                categoryName="游戏";
            }
            return categoryName;
        }
        public int PINNED_TYPE = ITEM;
    }
}
