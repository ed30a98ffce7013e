/*
 * Click handler that switches MainActivity to page 101, like MainRefreshClickListener.
 */
package com.prirenia.wall.point;

import android.view.View;

class MainRetryClickListener implements View.OnClickListener {

    final MainActivity activity;

    MainRetryClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.switchPage(101);
    }

}
