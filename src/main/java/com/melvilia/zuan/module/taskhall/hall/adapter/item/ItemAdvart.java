/*
 * Response wrapper holding a status code, a message and a list of items.
 */
package com.melvilia.zuan.module.taskhall.hall.adapter.item;

import java.util.List;

public class ItemAdvart  {
    public int status;
    public String message;

    public List<ItemHomeAppItem> data;

}
