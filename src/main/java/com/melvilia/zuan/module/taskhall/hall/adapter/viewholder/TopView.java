/*
 * Binds a horizontal strip of up to four task shortcuts from a list of items, each slot showing
 * the icon and HTML-formatted title of the item at the same index. initTopView shows or hides the
 * whole strip, then initLayoutH fills slots 0 to 3. Two slots carry an unread badge whose state
 * lives in SPManager. Clicking such a slot runs the task through TaskUtils, hides the badge and
 * writes the preference, so the badge stays hidden on later binds.
 */
package com.melvilia.zuan.module.taskhall.hall.adapter.viewholder;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.tool.download.manager.SPManager;
import com.melvilia.tool.image.ImageLoderConfigUtils;
import com.melvilia.tool.stat.EventUtils;
import com.melvilia.zuan.R;
import com.melvilia.zuan.module.taskhall.TaskUtils;
import com.melvilia.zuan.module.taskhall.hall.adapter.item.ItemHomeAppItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class TopView {

    public static void initTopView(View view, final ArrayList<ItemHomeAppItem> list, final Activity context) {
        // A null list hides the strip entirely; an empty list still shows it, with all four slots
        // invisible.
        if (list == null) {
            view.findViewById(R.id.layout_hall_item_horizon).setVisibility(View.GONE);
            return;
        } else {
            view.findViewById(R.id.layout_hall_item_horizon).setVisibility(View.VISIBLE);
        }
        initLayoutH(view.findViewById(R.id.layout_h_1), list, 0, context);
        initLayoutH(view.findViewById(R.id.layout_h_2), list, 1, context);
        initLayoutH(view.findViewById(R.id.layout_h_3), list, 2, context);
        initLayoutH(view.findViewById(R.id.layout_h_4), list, 3, context);
    }

    private static void initLayoutH(View view, final ArrayList<ItemHomeAppItem> list, final int i, final Activity context) {
        // Slots past the end of the list go INVISIBLE rather than GONE, so they keep their space.
        // With two items, slots 2 and 3 are hidden and the first two keep their positions.
        if (list.size() <= i) {
            view.setVisibility(View.INVISIBLE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        final ItemHomeAppItem item = list.get(i);
        view.setTag(item);
        final TextView redCircle = (TextView) view.findViewById(R.id.message_unread_count);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskUtils.doTaskTypes(item, context);
                if (i == 3) {
                    redCircle.setVisibility(View.GONE);
                    SPManager.setIsShowActivityRed(context, 0);
                    EventUtils.onEvent(context, "hall_activity_make_money");
                } else if (i == 1) {
                    redCircle.setVisibility(View.GONE);
                    SPManager.saveValue(context, "home_hall_novice_red_is_show", true);
                }
            }
        });
        ImageView img_logo = (ImageView) view.findViewById(R.id.img_logo);
        TextView text_name = (TextView) view.findViewById(R.id.text_name);
        ImageLoader.getInstance().displayImage(item.icon, img_logo, ImageLoderConfigUtils.loading_big);
        text_name.setText(Html.fromHtml(item.title));

        // Slot 3 shows its badge while the stored value equals 1, and slot 1 shows its badge while
        // its boolean has not been saved as true. Every other case hides the badge, so a reused
        // view never keeps a stale one.
        if (i == 3 && SPManager.getShowActivityRed(context) == 1) {
            redCircle.setVisibility(View.VISIBLE);
        } else if (i == 1 && !SPManager.getValue(context, "home_hall_novice_red_is_show", false)) {
            redCircle.setVisibility(View.VISIBLE);
        } else {
            redCircle.setVisibility(View.GONE);
        }
    }

}
