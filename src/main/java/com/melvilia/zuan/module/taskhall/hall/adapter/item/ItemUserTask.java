/*
 * Response wrapper holding a status, a message and a list of user task records.
 */
package com.melvilia.zuan.module.taskhall.hall.adapter.item;

import java.util.ArrayList;

public class ItemUserTask {
    public int status;
    public String message;
    public ArrayList<ItemUserTaskBean> data;
}
