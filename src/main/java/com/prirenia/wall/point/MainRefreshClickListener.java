/*
 * Click handler that asks MainActivity to switch to page 101, the same page MainRetryClickListener
 * selects.
 */
package com.prirenia.wall.point;

import android.view.View;

class MainRefreshClickListener implements View.OnClickListener {
    final MainActivity activity;

    MainRefreshClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.switchPage(101);
    }
}
