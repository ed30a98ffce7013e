/*
 * Toggles DetailActivity's description between expanded and collapsed on each click, using the
 * parity of the activity's shared click counter to pick the state and updating the toggle label to
 * match.
 */
package com.prirenia.wall.point;

import android.text.TextUtils;
import android.view.View;

class DescriptionToggleListener implements View.OnClickListener {

    final DetailActivity activity;

    DescriptionToggleListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // An even count, e.g. 0, expands to 30 lines; an odd count collapses to 5 with an end
        // ellipsis. The increment afterwards flips the next click.
        if (activity.descriptionClickCount % 2 == 0) {
            //展开简介
            activity.descriptionText.setMaxLines(30);
            activity.toggleText.setText("收起");
        } else {
            //收起简介
            activity.descriptionText.setMaxLines(5);
            activity.descriptionText.setEllipsize(TextUtils.TruncateAt.END);
            activity.toggleText.setText("展开");
        }
        activity.descriptionClickCount++;
    }
}
