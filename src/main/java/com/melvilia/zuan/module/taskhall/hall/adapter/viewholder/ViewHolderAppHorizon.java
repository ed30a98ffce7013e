/*
 * Builds or recycles one list cell showing an item's icon, title and bonus, with the bonus
 * formatted by Tools.getDefartMoney and prefixed with "+ ".
 */
package com.melvilia.zuan.module.taskhall.hall.adapter.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.tool.Tools;
import com.melvilia.tool.image.ImageLoderConfigUtils;
import com.melvilia.zuan.R;
import com.melvilia.zuan.module.taskhall.hall.adapter.item.ItemHomeAppItem;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ViewHolderAppHorizon {
    public static View getView(Context context, ItemHomeAppItem item, View view) {
        ViewHolder holder;
        // A fresh view is inflated once and its child views are looked up into a ViewHolder stored
        // as the tag. A recycled view reuses that tag, so the view passed in must have come from
        // this method. Inflating with a null parent means the root's layout attributes from XML
        // are not applied.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.layout_shiwan_youxi_item_vertical, null);
            holder = new ViewHolder();
            holder.img_logo = (ImageView) view.findViewById(R.id.img_logo);
            holder.text_name = (TextView) view.findViewById(R.id.text_name);
            holder.text_produ_1 = (TextView) view.findViewById(R.id.text_produ_1);
            holder.layout_all = view.findViewById(R.id.layout_all);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        ImageLoader.getInstance().displayImage(item.icon, holder.img_logo, ImageLoderConfigUtils.loading_big);
        holder.text_name.setText(item.title);
        holder.text_produ_1.setText("+ " + Tools.getDefartMoney(item.bonus));
        return view;
    }

    static class ViewHolder {
        public ImageView img_logo;
        public TextView text_name;
        public TextView text_produ_1;
        public View layout_all;
    }
}
