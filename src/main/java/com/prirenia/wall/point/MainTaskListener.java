/*
 * Maps the WallActionListener callbacks for tasks: the primary action starts a MainTaskPrimaryTask
 * and the secondary a MainTaskSecondaryTask, each handed this listener.
 */
package com.prirenia.wall.point;

import com.prirenia.view.WallActionListener;

class MainTaskListener implements WallActionListener {
    final MainActivity activity;

    MainTaskListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrimaryAction() {
        new MainTaskPrimaryTask(this).execute();
    }

    @Override
    public void onSecondaryAction() {
        new MainTaskSecondaryTask(this).execute();
    }
}
