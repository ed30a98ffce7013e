/*
 * Single-method callback interface; implementations receive a SwipeMenu through create.
 */
package com.melvilia.tool.view.listview.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
