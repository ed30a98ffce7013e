// Stand-in for FlycoTabLayout (tab bars): small working tab layouts that show the tabs, switch on tap and call the listener.
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
