/*
 * Click handler that asks MainActivity to switch to page 100, the same page
 * MainSecondaryClickListener selects.
 */
package com.prirenia.wall.point;

import android.view.View;

class MainBalanceClickListener implements View.OnClickListener {
    final MainActivity activity;

    MainBalanceClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.switchPage(100);
    }
}
