/*
 * Holds a form response: message, status, task flow info and the list of form field definitions.
 * isSucess treats status 0 as success.
 */
package com.melvilia.zuan.module.taskhall.uploadsource.bean;

import java.util.List;

public class ItemDataForm {

    public String message;
    public Tasks_flow_info tasks_flow_info;
    public int status;
    /**
     * Each entry carries eName, cName, showCount, tips and val, the same field names that
     * ItemImageUploade has for one entry.
     */
    public List<Task_user_formdata> tasks_user_formdata;

    public boolean isSucess() {
        return status == 0;
    }

    public static class Tasks_flow_info {

        public String domain_prefix;
        public String title;
        public String intro;
        public String details;
        public String reason;
        public String sample_img= "";
        public int status;
        public String ease;
        public int compress;
        public String imgurl;
        public int assessment;
        public int award;
        public int id;
    }

    public static class Task_user_formdata {

        public String eName;
        public String cName;
        public int showCount;
        public String tips;
        public String val;
        public String lenght;
    }
}
