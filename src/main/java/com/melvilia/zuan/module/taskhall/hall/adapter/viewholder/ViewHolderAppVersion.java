/*
 * Builds or recycles a task row with the usual holder pattern: child views are inflated and cached
 * on first use, then every field is rebound from the item on each call. Optional texts such as the
 * remainder and the end time appear only when non-empty.
 */
package com.melvilia.zuan.module.taskhall.hall.adapter.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.tool.Tools;
import com.melvilia.tool.image.ImageLoderConfigUtils;
import com.melvilia.zuan.R;
import com.melvilia.zuan.module.taskhall.hall.adapter.item.ItemHomeAppItem;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ViewHolderAppVersion {

    public static View getView(final Context context, ItemHomeAppItem item, View view, int position) {
        HolderVertical holder;
        // Later calls read back the HolderVertical stored as the tag, so any view given to this
        // method must have been created by it.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.layout_shiwan_youxi_item, null);
            holder = new HolderVertical();
            holder.img_logo = (ImageView) view.findViewById(R.id.img_logo);
            holder.line_top = view.findViewById(R.id.line_top);
            holder.line = view.findViewById(R.id.line);
            holder.line_1 = view.findViewById(R.id.line_1);
            holder.text_name = (TextView) view.findViewById(R.id.text_name);
            holder.text_produ_1 = (TextView) view.findViewById(R.id.text_produ_1);
            holder.tv_wuxiane = (TextView) view.findViewById(R.id.tv_wuxiane);
            holder.tv_size = (TextView) view.findViewById(R.id.tv_size);
            holder.tv_money = (TextView) view.findViewById(R.id.tv_money);
            holder.tv_status = (TextView) view.findViewById(R.id.tv_status);
            holder.tv_wuxiane = (TextView) view.findViewById(R.id.tv_wuxiane);
            holder.tv_size = (TextView) view.findViewById(R.id.tv_size);
            view.setTag(holder);
        } else {
            holder = (HolderVertical) view.getTag();
        }
        // The bonus goes through Tools.getDefartMoney and gets a "+ " prefix and a fixed currency
        // suffix.
        holder.tv_money.setText("+ " + Tools.getDefartMoney(item.bonus) + "元");
        ImageLoader.getInstance().displayImage(item.icon, holder.img_logo, ImageLoderConfigUtils.loading_big);
        holder.text_name.setText(item.title);
        // Divider visibility is reset on every bind, so only the top line shows.
        holder.line_top.setVisibility(View.VISIBLE);
        holder.line.setVisibility(View.GONE);
        holder.line_1.setVisibility(View.GONE);

        // Each optional label is hidden when its value is null or empty, which also clears
        // whatever a recycled row showed before.
        if (!TextUtils.isEmpty(item.remainder)) {
            holder.tv_wuxiane.setText(item.remainder);
            holder.tv_wuxiane.setVisibility(View.VISIBLE);
        } else {
            holder.tv_wuxiane.setVisibility(View.GONE);
        }
        // The size text is set, but the view is hidden on every bind.
        holder.tv_size.setText(item.size);
        holder.tv_size.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(item.endtimeNumber)) {
            holder.text_produ_1.setText(item.endtimeNumber);
            holder.text_produ_1.setVisibility(View.VISIBLE);
        } else {
            holder.text_produ_1.setVisibility(View.GONE);
        }
        return view;
    }


    /**
     * Public holder for the row's child views, filled once per inflated view.
     */
    public static class HolderVertical {
        public ImageView img_logo;
        public TextView text_name;
        public TextView text_produ_1;
        public TextView tv_wuxiane;
        public TextView tv_size;
        public TextView tv_status;
        public TextView tv_money;
        public View line_top, line, line_1;
    }
}
