/*
 * Builds or recycles a task-hall list row with an icon, a title and two HTML-rendered text lines.
 * Tapping the item area starts the item's task through TaskUtils.doTaskTypes. Child views are
 * cached in a ViewHolderItem tag and all of them are rebound on each call.
 */
package com.melvilia.zuan.module.taskhall.hall.adapter.viewholder;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.tool.image.ImageLoderConfigUtils;
import com.melvilia.zuan.R;
import com.melvilia.zuan.module.taskhall.TaskUtils;
import com.melvilia.zuan.module.taskhall.hall.adapter.item.ItemHomeAppItem;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ViewHolderNormal {

    public static View getView(final Activity context, final ItemHomeAppItem item, View view, int position) {
        ViewHolderItem holder;
        // A recycled view must carry a ViewHolderItem tag, meaning it was built here; a tag of
        // another type makes the cast fail.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.layout_listview_hall_item, null);
            holder = new ViewHolderItem();
            holder.layout_item = view.findViewById(R.id.layout_item);
            holder.img_logo = (ImageView) view.findViewById(R.id.img_logo);
            holder.text_name = (TextView) view.findViewById(R.id.text_name);
            holder.text_produ_1 = (TextView) view.findViewById(R.id.text_produ_1);
            holder.text_produ_2 = (TextView) view.findViewById(R.id.text_produ_2);
            view.setTag(holder);
        } else {
            holder = (ViewHolderItem) view.getTag();
        }

        ImageLoader.getInstance().displayImage(item.icon, holder.img_logo, ImageLoderConfigUtils.loading_big);
        holder.text_name.setText(item.title);
        // Parsing failures in details or intro are only logged. The label is then cleared, and the
        // rest of the row still binds.
        try {
            holder.text_produ_1.setText(Html.fromHtml(item.details));
        } catch (Exception e) {
            e.printStackTrace();
            holder.text_produ_1.setText("");
        }
        try {
            holder.text_produ_2.setText(Html.fromHtml(item.intro));
        } catch (Exception e) {
            e.printStackTrace();
            holder.text_produ_2.setText("");
        }

        // The listener is replaced on every bind, so a recycled row opens the item now bound to it
        // rather than the one it first showed. The anonymous class captures the item and the
        // activity.
        holder.layout_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskUtils.doTaskTypes(item, context);
            }
        });
        return view;
    }

    /**
     * Holds the row's child views so findViewById runs only once per inflated view.
     */
    static class ViewHolderItem {
        public ImageView img_logo;
        public TextView text_name;
        public TextView text_produ_1;
        public TextView text_produ_2;
        public View layout_item;
    }
}
