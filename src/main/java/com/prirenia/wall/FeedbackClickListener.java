/*
 * Opens FeedbackActivity, passing the currently loaded ad creatives as a serializable "list" extra
 * and "RecommonWall" as its "type".
 */
package com.prirenia.wall;

import android.content.Intent;
import android.view.View;

import com.prirenia.wall.point.FeedbackActivity;

import java.io.Serializable;

class FeedbackClickListener implements View.OnClickListener {
    final MainActivity mainActivity;

    FeedbackClickListener(MainActivity activity) {
        this.mainActivity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this.mainActivity, FeedbackActivity.class);
        // Dereferences the last response, so adCreativeList must be non-null by the time the
        // feedback text is clicked.
        intent.putExtra("list", (Serializable) this.mainActivity.adCreativeList.getAdCreativeList());
        intent.putExtra("type", "RecommonWall");
        this.mainActivity.startActivity(intent);
    }
}
