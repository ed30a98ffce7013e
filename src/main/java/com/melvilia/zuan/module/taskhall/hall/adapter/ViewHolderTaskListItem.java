/*
 * Declares one public no-argument method whose body is empty.
 */
package com.melvilia.zuan.module.taskhall.hall.adapter;

public class ViewHolderTaskListItem {
    public void getTaskListItemNormal() {
    }
}
