/*
 * Bridges the list's two actions to background tasks: the primary action starts RefreshTask and
 * the secondary starts LoadMoreTask, each given this listener.
 */
package com.prirenia.wall;

import com.prirenia.view.WallActionListener;

class ListRefreshListener implements WallActionListener {
    final MainActivity mainActivity;

    ListRefreshListener(MainActivity activity) {
        this.mainActivity = activity;
    }

    @Override
    public void onPrimaryAction() {
        new RefreshTask(this).execute();
    }

    @Override
    public void onSecondaryAction() {
        new LoadMoreTask(this).execute();
    }
}
