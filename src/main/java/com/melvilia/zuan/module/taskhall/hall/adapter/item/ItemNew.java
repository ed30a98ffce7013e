/*
 * Plain data holder for one news entry: ids, titles, intro, publish time and two classification
 * names.
 */
package com.melvilia.zuan.module.taskhall.hall.adapter.item;

public class ItemNew {
    public String id;
    public String title;
    public String intro;
    public String publish_time;
    public String classify_id1_name;
    public String classify_id2_name;
    public String task_id;
    public String subtitle;
}
