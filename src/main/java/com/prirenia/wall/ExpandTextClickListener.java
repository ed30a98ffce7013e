/*
 * Toggles DetailActivity's description between 30 and 5 visible lines, using the parity of the
 * activity's expandClickCount to pick the state.
 */
package com.prirenia.wall;

import android.text.TextUtils;
import android.view.View;

class ExpandTextClickListener implements View.OnClickListener {
    final DetailActivity detailActivity;

    ExpandTextClickListener(DetailActivity activity) {
        this.detailActivity = activity;
    }

    @Override
    public void onClick(View v) {

        // An even count (0, 2, …) expands and an odd count collapses with an end ellipsis; the
        // count rises after every click.
        if (this.detailActivity.expandClickCount % 2 == 0) {
            this.detailActivity.descriptionView.setMaxLines(30);
            this.detailActivity.expandToggle.setText("收起");
        } else {
            this.detailActivity.descriptionView.setMaxLines(5);
            this.detailActivity.descriptionView.setEllipsize(TextUtils.TruncateAt.END);
            this.detailActivity.expandToggle.setText("展开");
        }
        this.detailActivity.expandClickCount++;
    }
}
