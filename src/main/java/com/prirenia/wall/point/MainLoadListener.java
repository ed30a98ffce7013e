/*
 * Maps the two WallActionListener callbacks to MainActivity loads: the primary action starts a
 * MainLoadPrimaryTask and the secondary a MainLoadSecondaryTask, each given this listener.
 */
package com.prirenia.wall.point;

import com.prirenia.view.WallActionListener;

class MainLoadListener implements WallActionListener {

    final MainActivity activity;

    MainLoadListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrimaryAction() {
        new MainLoadPrimaryTask(this).execute();
    }

    @Override
    public void onSecondaryAction() {
        new MainLoadSecondaryTask(this).execute();
    }

}
