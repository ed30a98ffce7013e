/*
 * Data holder for one user reward record. created, task_name and nickname start as empty strings
 * rather than null.
 */
package com.melvilia.zuan.module.taskhall.hall.adapter.item;

public class ItemUserTaskBean {
    public String uid;
    public String award_id;
    public String category_id;
    public String task_id;
    public String award_type;
    public String icon;
    public String award;
    public String created = "";
    public String Channels_key1;
    public String Channels_key2;
    public String Channels_marking;
    public String task_name = "";
    public String nickname = "";
    public String taskstypes;
    /**
     * Builds a new ItemHomeAppItem carrying only taskstypes and tasks_id, the latter taken from
     * task_id. Every other field keeps its default.
     */
    public ItemHomeAppItem getItemHomeAppItem() {
        ItemHomeAppItem itemHomeAppItem = new ItemHomeAppItem();
        itemHomeAppItem.taskstypes = taskstypes;
        itemHomeAppItem.tasks_id = task_id;
        return itemHomeAppItem;
    }
}
