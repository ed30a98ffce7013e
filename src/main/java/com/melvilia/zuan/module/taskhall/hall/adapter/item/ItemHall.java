/*
 * Holds the task hall response: status, invitation flag and tips, a count, and ItemHomeAppItem
 * lists for headlines, navigation and the user's own tasks.
 */
package com.melvilia.zuan.module.taskhall.hall.adapter.item;

import java.util.ArrayList;

public class ItemHall {
    public int status;
    public int invitation_status;
    public String invitation_tips;
    public String message;
    public int num = 0;
    public ArrayList<ItemHomeAppItem> headlines;
    public Recommend recommend;
    public ArrayList<ItemHomeAppItem> homenav;
    public ArrayList<ItemHomeAppItem> mytasks;
    public ArrayList<ItemUserTaskBean> usertask;

    /**
     * A titled recommendation section with its tips, color and item list.
     */
    public static class Recommend {
        public String title_name;
        public String title_tips;
        public String title_color;
        public ArrayList<ItemHomeAppItem> data;


    }
}
