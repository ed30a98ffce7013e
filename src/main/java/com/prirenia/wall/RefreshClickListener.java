/*
 * Retry button handler: shows the loading panel, hides the retry panel, and calls requestAdList
 * again with the current pageIndex and request state.
 */
package com.prirenia.wall;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
    final MainActivity mainActivity;

    RefreshClickListener(MainActivity activity) {
        this.mainActivity = activity;
    }

    @Override
    public void onClick(View view) {
        mainActivity.loadingLayout.setVisibility(View.VISIBLE);
        mainActivity.retryLayout.setVisibility(View.GONE);
        mainActivity.requestAdList();
    }
}
