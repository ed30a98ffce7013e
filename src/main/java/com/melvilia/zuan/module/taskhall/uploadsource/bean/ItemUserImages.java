/*
 * Holds a task-images response: message, status and one ItemImages block. isSucess treats status 0
 * as success.
 */
package com.melvilia.zuan.module.taskhall.uploadsource.bean;

public class ItemUserImages {

    public String message;
    public ItemImages data;
    public int status;

    public boolean isSucess() {
        return status == 0;
    }

    public static class ItemImages {

        public String sample_img;
        public String domain_prefix;
        public String details;
        public String imgurl;
        public String reason;
        public int status;
        public String ease;
        public int compress;//是否应用图片压缩的标识 (1：应用，0：不应用)
        public String intro;
    }
}
