/*
 * Opens DetailActivity for a tapped recommendation, passing the activity's did, the static
 * phoneInfo and the chosen item as extras.
 */
package com.prirenia.wall.point;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.io.Serializable;

class RecommendItemClickListener implements AdapterView.OnItemClickListener {
    final MainActivity activity;

    RecommendItemClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view
            , int position, long id) {
        // List positions are offset by one for the header: position 1 opens the first recommendation.
        if (position < 1 || activity.recommendList.size() < position)
            return;
        // Position 0 and positions past the list size return early; with 3 items, positions 1 to 3
        // open items 0 to 2.
        Intent intent = new Intent(activity, DetailActivity.class);
        intent.putExtra("Did", activity.did);
        intent.putExtra("PhoneInfo", MainActivity.phoneInfo);
        // The item has to be Serializable, or the cast throws ClassCastException before the
        // activity starts.
        intent.putExtra("RecommInfo", (Serializable) (activity.recommendList.get(position - 1)));
        activity.startActivity(intent);
    }
}
