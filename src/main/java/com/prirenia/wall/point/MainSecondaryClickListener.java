/*
 * Click handler that asks MainActivity to switch to page 100, the same page as
 * MainBalanceClickListener.
 */
package com.prirenia.wall.point;

import android.view.View;

class MainSecondaryClickListener implements View.OnClickListener {
    final MainActivity activity;

    MainSecondaryClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.switchPage(100);
    }
}
